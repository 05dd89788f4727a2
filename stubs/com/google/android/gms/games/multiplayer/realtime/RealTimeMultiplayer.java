/*
 * Stand-in for Google Play Games services' RealTimeMultiplayer API (GoogleApiClient era), written for
 * this project from its callers; not Google's code. A created room holds the local player only
 * (nobody else is ever matched or invited) and is connected at once; joining an invitation fails,
 * as no invitation exists; a reliable message has no one to go to and fails. The opponent picker and
 * the waiting room are Intents nobody answers (the waiting room one carries the room as "room").
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.standin.PlayGamesStandIn;

public class RealTimeMultiplayer {

    public static final int REAL_TIME_MESSAGE_FAILED = -1;

    /** The stand-in's status for an invitation it does not know. */
    private static final int STATUS_INVITATION_NOT_FOUND = 6003;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        client.checkUsable(Games.API);
        final Room room = PlayGamesStandIn.openRoom();
        final RoomUpdateListener listener = config.getRoomUpdateListener();
        PlayGamesStandIn.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onRoomCreated(0, room);
                listener.onRoomConnected(0, room);
            }
        });
    }

    public void join(GoogleApiClient client, final RoomConfig config) {
        client.checkUsable(Games.API);
        final RoomUpdateListener listener = config.getRoomUpdateListener();
        PlayGamesStandIn.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onJoinedRoom(STATUS_INVITATION_NOT_FOUND, null);
            }
        });
    }

    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        client.checkUsable(Games.API);
        PlayGamesStandIn.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(0, roomId);
            }
        });
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        client.checkUsable(Games.API);
        Intent intent = new Intent(PlayGamesStandIn.ACTION_PREFIX + "SELECT_OPPONENTS");
        intent.putExtra("min_players", minPlayers);
        intent.putExtra("max_players", maxPlayers);
        intent.putExtra("allow_automatch", allowAutomatch);
        return intent;
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        client.checkUsable(Games.API);
        Intent intent = new Intent(PlayGamesStandIn.ACTION_PREFIX + "SHOW_WAITING_ROOM");
        intent.putExtra("room", room);
        intent.putExtra("min_participants_to_start", minParticipantsToStart);
        return intent;
    }

    /** No other participant is ever in a stand-in room, so nothing can be delivered. */
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
                                   String roomId, String recipientParticipantId) {
        client.checkUsable(Games.API);
        return REAL_TIME_MESSAGE_FAILED;
    }
}
