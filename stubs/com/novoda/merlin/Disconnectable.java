/*
 * Stand-in for Merlin's Disconnectable callback (com.novoda:merlin, which no registry serves).
 */
package com.novoda.merlin;

public interface Disconnectable {
    /**
     * Called each time the network goes from connected to not connected after Merlin.bind.
     */
    void onDisconnect();
}
