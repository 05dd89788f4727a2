/*
 * Stand-in for Google Play services' GoogleApiClient (the API of the GoogleApiClient era), written for
 * this project from its callers; not Google's code. connect() signs in only when a test has put a
 * Google account on the stand-in device (PlayGamesStandIn.setAccount); otherwise it fails with
 * SIGN_IN_REQUIRED. Callbacks arrive on the main thread, as with the real client.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.standin.PlayGamesStandIn;

import java.util.ArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ArrayList<Api> apis = new ArrayList<Api>();
        private final ConnectionCallbacks connectionCallbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
            this.connectionCallbacks = connectionCallbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, connectionCallbacks, failedListener);
        }
    }

    private final ArrayList<Api> apis;
    private final ArrayList<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private final OnConnectionFailedListener failedListener;
    private boolean connected = false;
    private boolean connecting = false;

    private GoogleApiClient(ArrayList<Api> apis, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.apis = new ArrayList<Api>(apis);
        this.connectionCallbacks.add(callbacks);
        this.failedListener = failedListener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        PlayGamesStandIn.postToMain(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected meanwhile
                }
                connecting = false;
                if (PlayGamesStandIn.getAccount() == null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    return;
                }
                connected = true;
                Bundle connectionHint = PlayGamesStandIn.takeConnectionHint();
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                    callbacks.onConnected(connectionHint);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (!connectionCallbacks.contains(callbacks)) {
            connectionCallbacks.add(callbacks);
        }
    }

    /** Stand-in check used by the Games/Plus/Drive stubs: the call needs a connected client with that API. */
    public void checkUsable(Api api) {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        if (!apis.contains(api)) {
            throw new IllegalStateException("GoogleApiClient is missing the API " + api);
        }
    }
}
