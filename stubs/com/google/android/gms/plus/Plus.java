/*
 * Stand-in for Google+ services' entry point Plus (GoogleApiClient era), written for this project from
 * its callers; not Google's code.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final People PeopleApi = new People();

    private Plus() {
    }
}
