/*
 * Stand-in for Google Play Games services' OnInvitationReceivedListener (GoogleApiClient era), written
 * for this project from its callers; not Google's code.
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
