/*
 * Stand-in for Google Play services' ConnectionResult (GoogleApiClient era), written for this
 * project from its callers; not Google's code. The stand-in has no sign-in screen, so a failed
 * connection never carries a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    /** No Google account is signed in on the device. */
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no sign-in screen in the Play Games stand-in (error " + errorCode + ")");
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
