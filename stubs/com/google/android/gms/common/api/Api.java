/*
 * Stand-in for Google Play services' Api token (GoogleApiClient era), written for this project from
 * its callers; not Google's code. It only names an API added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
