// Stand-in for Merlin 1.x: between bind and unbind, follows the system's default-network callbacks.
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Merlin {
    private final ConnectivityManager connectivityManager;
    private final boolean connectableCallbacks;
    private final boolean disconnectableCallbacks;
    private final List<Connectable> connectables = new ArrayList<>();
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private boolean bound = false;

    // Registered with a main-thread handler, so the callbacks run on the main thread.
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (connectableCallbacks)
                for (Connectable connectable : connectables)
                    connectable.onConnect();
        }

        @Override
        public void onLost(Network network) {
            if (disconnectableCallbacks)
                for (Disconnectable disconnectable : disconnectables)
                    disconnectable.onDisconnect();
        }
    };

    private Merlin(Context context, Builder builder) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectableCallbacks = builder.connectableCallbacks;
        disconnectableCallbacks = builder.disconnectableCallbacks;
    }

    public void registerConnectable(Connectable connectable) {
        connectables.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    public void bind() {
        if (!bound)
            connectivityManager.registerDefaultNetworkCallback(networkCallback, new Handler(Looper.getMainLooper()));
        bound = true;
    }

    public void unbind() {
        if (bound)
            connectivityManager.unregisterNetworkCallback(networkCallback);
        bound = false;
    }

    public static class Builder {
        private boolean connectableCallbacks = false;
        private boolean disconnectableCallbacks = false;

        public Builder withConnectableCallbacks() {
            connectableCallbacks = true;
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            disconnectableCallbacks = true;
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context, this);
        }
    }
}
