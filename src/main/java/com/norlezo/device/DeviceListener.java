/*
 * Two-method contract to start and stop, with no arguments or results.
 */
package com.norlezo.device;

public interface DeviceListener {
    void start();
    void stop();
}
