/*
 * Stand-in for Google Play Games services' RealTimeMessageReceivedListener (GoogleApiClient era),
 * written for this project from its callers; not Google's code.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
