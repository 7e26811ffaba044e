/*
 * Stand-in for Merlin, the network-connectivity monitor (com.novoda:merlin), which no registry
 * serves. It is a small working replacement written from its callers, over ConnectivityManager.
 */
package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * bind tells every Bindable whether the network is available now, then listens for
 * CONNECTIVITY_ACTION. Each change from connected to not connected calls every Disconnectable once.
 * Callbacks run on the main thread.
 */
public class Merlin {
    private final Context context;
    private final List<Bindable> bindables = new ArrayList<>();
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private boolean connected;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            boolean nowConnected = isConnected();
            if (connected && !nowConnected) {
                for (Disconnectable disconnectable : disconnectables) {
                    disconnectable.onDisconnect();
                }
            }
            connected = nowConnected;
        }
    };

    Merlin(Context context) {
        this.context = context;
    }

    public void registerBindable(Bindable bindable) {
        bindables.add(bindable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    public void bind() {
        connected = isConnected();
        NetworkStatus networkStatus = new NetworkStatus(connected);
        for (Bindable bindable : bindables) {
            bindable.onBind(networkStatus);
        }
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Both kinds of callback are always available here, so the with...Callbacks calls only keep
     * the builder chain.
     */
    public static class Builder {
        public Builder withDisconnectableCallbacks() {
            return this;
        }

        public Builder withBindableCallbacks() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context);
        }
    }
}
