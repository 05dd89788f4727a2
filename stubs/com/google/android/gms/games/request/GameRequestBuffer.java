/*
 * Stand-in for Google Play Games services' GameRequestBuffer (GoogleApiClient era), written for this
 * project from its callers; not Google's code.
 */
package com.google.android.gms.games.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameRequestBuffer implements Iterable<GameRequest> {

    private final ArrayList<GameRequest> requests;

    public GameRequestBuffer(List<GameRequest> requests) {
        this.requests = new ArrayList<GameRequest>(requests);
    }

    /** Frees the buffer: its requests are gone, only frozen copies stay. */
    public void release() {
        requests.clear();
    }

    @Override
    public Iterator<GameRequest> iterator() {
        return requests.iterator();
    }
}
