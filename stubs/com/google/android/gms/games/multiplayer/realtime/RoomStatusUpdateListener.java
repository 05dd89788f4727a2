/*
 * Stand-in for Google Play Games services' RoomStatusUpdateListener (GoogleApiClient era), written for
 * this project from its callers; not Google's code. Only the calls about players leaving are kept;
 * the stand-in's rooms hold the local player only, so it never calls them itself.
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface RoomStatusUpdateListener {
    void onPeerLeft(Room room, List<String> participantIds);

    void onPeersDisconnected(Room room, List<String> participantIds);

    void onDisconnectedFromRoom(Room room);
}
