/*
 * Stand-in for Merlin's NetworkStatus (com.novoda:merlin, which no registry serves).
 */
package com.novoda.merlin;

public class NetworkStatus {
    private final boolean available;

    NetworkStatus(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
