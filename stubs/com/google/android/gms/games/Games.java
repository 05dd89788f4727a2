/*
 * Stand-in for Google Play Games services' entry point Games (GoogleApiClient era), written for this
 * project from its callers; not Google's code. Every API works on the in-memory stand-in of
 * com.google.android.gms.standin.PlayGamesStandIn.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

    public static final Api API = new Api("Games.API");

    public static final Achievements Achievements = new Achievements();
    public static final Invitations Invitations = new Invitations();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Requests Requests = new Requests();
    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }
}
