/*
 * Stand-in for Google Play Games services' OnRequestReceivedListener (GoogleApiClient era), written
 * for this project from its callers; not Google's code.
 */
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
    void onRequestReceived(GameRequest request);

    void onRequestRemoved(String requestId);
}
