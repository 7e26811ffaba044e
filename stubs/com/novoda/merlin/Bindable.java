/*
 * Stand-in for Merlin's Bindable callback (com.novoda:merlin, which no registry serves).
 */
package com.novoda.merlin;

public interface Bindable {
    /**
     * Called once from Merlin.bind with the network state at that moment.
     */
    void onBind(NetworkStatus networkStatus);
}
