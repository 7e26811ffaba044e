package com.norlezo;

/**
 * Interface for device status information
 */
public interface DeviceStatus {
    boolean isReady();
    int getCount();
    /**
     * The valid range of statusSlot is not fixed here; each implementation decides it.
     */
    int getStatusCode(int statusSlot);
}
