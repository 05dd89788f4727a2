/*
 * Stand-in for Google Play services' PendingResult (GoogleApiClient era), written for this project
 * from its callers; not Google's code. The in-memory stand-in answers at once: await() returns the
 * result, and a callback receives it on the main thread, as the real one does.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.standin.PlayGamesStandIn;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        PlayGamesStandIn.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
