/*
 * Stand-in for Google Play Games services' GamesActivityResultCodes (GoogleApiClient era), written for
 * this project from its callers; not Google's code.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

    /** The player left the room from the waiting room screen. */
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
