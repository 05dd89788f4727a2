/*
 * Stand-in for Google Play Games services' RoomUpdateListener (GoogleApiClient era), written for this
 * project from its callers; not Google's code.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {
    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
