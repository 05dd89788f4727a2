/*
 * Stand-in for Google Play Games services' Requests API (gifts; GoogleApiClient era), written for this
 * project from its callers; not Google's code. The inbox is the in-memory stand-in's
 * (PlayGamesStandIn): empty unless a test gives gifts. Accepting removes them from it. The send
 * screen is an Intent nobody answers; its extras hold what would be sent.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.standin.PlayGamesStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Requests {

    /** Outcome of an accepted request in an UpdateRequestsResult; anything else failed. */
    private static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
    private static final int REQUEST_UPDATE_OUTCOME_FAIL = 1;
    /** Sort order: the requests that expire soonest first. */
    private static final int SORT_ORDER_EXPIRING_SOON_FIRST = 0;

    public interface LoadRequestsResult extends Result {
        GameRequestBuffer getRequests(int type);
    }

    public interface UpdateRequestsResult extends Result {
        Set<String> getRequestIds();

        int getRequestOutcome(String requestId);
    }

    public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
        ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
        if (bundle != null) {
            ArrayList<GameRequest> inBundle = bundle.getParcelableArrayList(PlayGamesStandIn.EXTRA_REQUESTS);
            if (inBundle != null) {
                requests.addAll(inBundle);
            }
        }
        return requests;
    }

    public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response) {
        return getGameRequestsFromBundle(response.getExtras());
    }

    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
        client.checkUsable(Games.API);
        Intent intent = new Intent(PlayGamesStandIn.ACTION_PREFIX + "SEND_REQUEST");
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        intent.putExtra("lifetime_days", requestLifetimeDays);
        intent.putExtra("icon", icon);
        intent.putExtra("description", description);
        return intent;
    }

    public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
        client.checkUsable(Games.API);
        final HashMap<String, Integer> outcomes = new HashMap<String, Integer>();
        for (String requestId : requestIds) {
            boolean accepted = PlayGamesStandIn.takeFromInbox(requestId);
            outcomes.put(requestId, accepted ? REQUEST_UPDATE_OUTCOME_SUCCESS : REQUEST_UPDATE_OUTCOME_FAIL);
        }
        final Status status = new Status(0, "requests updated");
        return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Set<String> getRequestIds() {
                return outcomes.keySet();
            }

            @Override
            public int getRequestOutcome(String requestId) {
                Integer outcome = outcomes.get(requestId);
                return outcome == null ? REQUEST_UPDATE_OUTCOME_FAIL : outcome;
            }
        });
    }

    /** Direction 0 = inbound, the only one the stand-in holds; types is a bit mask of request types;
     *  sort order 0 = expiring soonest first, anything else = in the order given. */
    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int types, int sortOrder) {
        client.checkUsable(Games.API);
        final ArrayList<GameRequest> loaded = new ArrayList<GameRequest>();
        // Any direction other than 0 loads nothing here, whereas the real API's outbound direction
        // (1) gives the requests the player has sent.
        if (requestDirection == 0) {
            for (GameRequest request : PlayGamesStandIn.getInbox()) {
                if ((request.getType() & types) != 0) {
                    loaded.add(request);
                }
            }
        }
        if (sortOrder == SORT_ORDER_EXPIRING_SOON_FIRST) {
            Collections.sort(loaded, new Comparator<GameRequest>() {
                @Override
                public int compare(GameRequest r1, GameRequest r2) {
                    return Long.compare(r1.getExpirationTimestamp(), r2.getExpirationTimestamp());
                }
            });
        }
        final Status status = new Status(0, "requests loaded");
        return new PendingResult<LoadRequestsResult>(new LoadRequestsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public GameRequestBuffer getRequests(int type) {
                ArrayList<GameRequest> ofType = new ArrayList<GameRequest>();
                for (GameRequest request : loaded) {
                    if (request.getType() == type) {
                        ofType.add(request);
                    }
                }
                return new GameRequestBuffer(ofType);
            }
        });
    }
}
