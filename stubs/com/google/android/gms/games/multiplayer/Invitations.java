/*
 * Stand-in for Google Play Games services' Invitations API (GoogleApiClient era), written for this
 * project from its callers; not Google's code. The stand-in has no other players: no invitation
 * ever arrives, and the inbox screen is only an Intent nobody answers.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.standin.PlayGamesStandIn;

public class Invitations {

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        client.checkUsable(Games.API);
        // nobody else plays on the stand-in, so the listener is never called
    }

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        client.checkUsable(Games.API);
        return new Intent(PlayGamesStandIn.ACTION_PREFIX + "SHOW_INVITATIONS");
    }
}
