/*
 * Stand-in for Google Play services' Drive API token (GoogleApiClient era), written for this project
 * from its callers; not Google's code. Saved games (snapshots) need it on the client.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {

    public static final Api API = new Api("Drive.API");

    private Drive() {
    }
}
