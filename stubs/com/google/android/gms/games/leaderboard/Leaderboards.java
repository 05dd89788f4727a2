/*
 * Stand-in for Google Play Games services' Leaderboards API (GoogleApiClient era), written for this
 * project from its callers; not Google's code. Scores are kept in the in-memory stand-in
 * (PlayGamesStandIn), best score per leaderboard.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.standin.PlayGamesStandIn;

public class Leaderboards {

    public interface SubmitScoreResult extends Result {
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        client.checkUsable(Games.API);
        PlayGamesStandIn.submitScore(leaderboardId, score);
        final Status status = new Status(0, "score submitted");
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkUsable(Games.API);
        return new Intent(PlayGamesStandIn.ACTION_PREFIX + "SHOW_LEADERBOARDS");
    }
}
