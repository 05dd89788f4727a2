/*
 * Stand-in for Google Play Games services' room Participant (GoogleApiClient era), written for this
 * project from its callers; not Google's code.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {

    private final String participantId;
    private final String displayName;
    private final String iconImageUrl;
    private final Player player;

    public Participant(String participantId, String displayName, String iconImageUrl, Player player) {
        this.participantId = participantId;
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
        this.player = player;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    /** The Play Games player behind the participant; null for an anonymous (auto-matched) one. */
    public Player getPlayer() {
        return player;
    }
}
