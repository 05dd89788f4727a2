/*
 * Stand-in for Google Play Games services' Achievements API (GoogleApiClient era), written for this
 * project from its callers; not Google's code. Unlocks and increments are recorded in the in-memory
 * stand-in (PlayGamesStandIn); the list screen is only an Intent nobody answers.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.standin.PlayGamesStandIn;

public class Achievements {

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkUsable(Games.API);
        return new Intent(PlayGamesStandIn.ACTION_PREFIX + "SHOW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
        client.checkUsable(Games.API);
        PlayGamesStandIn.unlockAchievement(id);
    }

    /**
     * Unlike Play Games, steps never cap or unlock at a total.
     */
    public void increment(GoogleApiClient client, String id, int numSteps) {
        client.checkUsable(Games.API);
        PlayGamesStandIn.incrementAchievement(id, numSteps);
    }
}
