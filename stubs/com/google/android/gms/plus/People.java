/*
 * Stand-in for Google+ services' People API (GoogleApiClient era), written for this project from its
 * callers; not Google's code. The current person is the Google account a test put on the stand-in
 * device (PlayGamesStandIn.setAccount).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.standin.PlayGamesStandIn;

public class People {

    public Person getCurrentPerson(GoogleApiClient client) {
        client.checkUsable(Plus.API);
        return PlayGamesStandIn.getAccountPerson();
    }
}
