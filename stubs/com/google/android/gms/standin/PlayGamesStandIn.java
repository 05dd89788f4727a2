/*
 * Stand-in, not Google's code: the in-memory "Play Games server and device account" behind the
 * stand-ins of Google Play Games services (GoogleApiClient era) in stubs/com/google/android/gms.
 * No registry serves that SDK, so the Android classes of this project run over these stand-ins.
 *
 * Signed out by default: no Google account is on the device until a test calls setAccount, so every
 * connect() fails with SIGN_IN_REQUIRED. No incoming gift unless a test calls giveGift. Saved games
 * (snapshots) live in memory; a test may put a cloud version or a conflicting one. Achievements and
 * leaderboard scores are recorded for tests to read. Rooms hold the local player only.
 */
package com.google.android.gms.standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class PlayGamesStandIn {

    /** Prefix of the actions of the Play Games screens the stand-in hands out as Intents. */
    public static final String ACTION_PREFIX = "com.google.android.gms.standin.";
    /** Key of the incoming requests in a connection hint or an inbox result. */
    public static final String EXTRA_REQUESTS = "requests";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static class StoredSnapshot {
        final byte[] bytes;
        final long lastModified;

        StoredSnapshot(byte[] bytes, long lastModified) {
            this.bytes = bytes.clone();
            this.lastModified = lastModified;
        }
    }

    private static Player account;
    private static String accountAvatarUrl;
    private static final ArrayList<GameRequest> inbox = new ArrayList<GameRequest>();
    private static final HashSet<String> announcedRequests = new HashSet<String>();
    private static final HashSet<String> unlockedAchievements = new HashSet<String>();
    private static final HashMap<String, Integer> achievementSteps = new HashMap<String, Integer>();
    private static final HashMap<String, Long> bestScores = new HashMap<String, Long>();
    private static final HashMap<String, StoredSnapshot> snapshots = new HashMap<String, StoredSnapshot>();
    private static final HashMap<String, StoredSnapshot> conflictingSnapshots = new HashMap<String, StoredSnapshot>();
    private static int roomCount = 0;

    private PlayGamesStandIn() {
    }

    // ---- what a test does -------------------------------------------------------------------

    /** Puts a signed-in Google account on the device: the next connect() succeeds as this player. */
    public static synchronized void setAccount(String playerId, String displayName, String avatarUrl) {
        account = new Player(playerId, displayName);
        accountAvatarUrl = avatarUrl;
    }

    /** Signs the device's account out: the next connect() fails again. */
    public static synchronized void removeAccount() {
        account = null;
        accountAvatarUrl = null;
    }

    /** Another player sends a gift: a request of type TYPE_GIFT whose data is the given text, for 7 days. */
    public static synchronized void giveGift(String requestId, String senderId, String senderName, String data) {
        inbox.add(new GameRequest(requestId, GameRequest.TYPE_GIFT, new Player(senderId, senderName),
                data.getBytes(), System.currentTimeMillis() + 7 * DAY_MILLIS));
    }

    /** The cloud's version of a saved game, as last written by any device at the given time. */
    public static synchronized void putSnapshot(String fileName, byte[] bytes, long lastModified) {
        snapshots.put(fileName, new StoredSnapshot(bytes, lastModified));
    }

    /** A version written by another device that conflicts with the cloud's one until resolved. */
    public static synchronized void putConflictingSnapshot(String fileName, byte[] bytes, long lastModified) {
        conflictingSnapshots.put(fileName, new StoredSnapshot(bytes, lastModified));
    }

    /** The bytes of the cloud's version of a saved game, or null when there is none. */
    public static synchronized byte[] getSnapshotBytes(String fileName) {
        StoredSnapshot stored = snapshots.get(fileName);
        return stored == null ? null : stored.bytes.clone();
    }

    public static synchronized boolean isAchievementUnlocked(String achievementId) {
        return unlockedAchievements.contains(achievementId);
    }

    public static synchronized int getAchievementSteps(String achievementId) {
        Integer steps = achievementSteps.get(achievementId);
        return steps == null ? 0 : steps;
    }

    /** The best score submitted to a leaderboard, or -1 when none was. */
    public static synchronized long getBestScore(String leaderboardId) {
        Long best = bestScores.get(leaderboardId);
        return best == null ? -1 : best;
    }

    public static synchronized List<GameRequest> getInbox() {
        return new ArrayList<GameRequest>(inbox);
    }

    /** Back to a new device: signed out, no gifts, no saved games, nothing unlocked or submitted. */
    public static synchronized void reset() {
        removeAccount();
        inbox.clear();
        announcedRequests.clear();
        unlockedAchievements.clear();
        achievementSteps.clear();
        bestScores.clear();
        snapshots.clear();
        conflictingSnapshots.clear();
        roomCount = 0;
    }

    // ---- used by the stand-ins of the SDK ----------------------------------------------------

    public static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static synchronized Player getAccount() {
        return account;
    }

    public static synchronized Person getAccountPerson() {
        if (account == null) {
            return null;
        }
        return new Person(account.getPlayerId(), account.getDisplayName(), accountAvatarUrl);
    }

    /** The hint a connection gets: the gifts not yet announced, as when the game is opened from their notice. */
    public static synchronized Bundle takeConnectionHint() {
        ArrayList<GameRequest> fresh = new ArrayList<GameRequest>();
        for (GameRequest request : inbox) {
            if (announcedRequests.add(request.getRequestId())) {
                fresh.add(request);
            }
        }
        if (fresh.isEmpty()) {
            return null;
        }
        Bundle hint = new Bundle();
        hint.putParcelableArrayList(EXTRA_REQUESTS, fresh);
        return hint;
    }

    /** Removes an accepted request from the inbox; false when it is not (or no longer) there. */
    public static synchronized boolean takeFromInbox(String requestId) {
        for (int i = 0; i < inbox.size(); i++) {
            if (inbox.get(i).getRequestId().equals(requestId)) {
                inbox.remove(i);
                return true;
            }
        }
        return false;
    }

    public static synchronized void unlockAchievement(String achievementId) {
        unlockedAchievements.add(achievementId);
    }

    public static synchronized void incrementAchievement(String achievementId, int numSteps) {
        achievementSteps.put(achievementId, getAchievementSteps(achievementId) + numSteps);
    }

    public static synchronized void submitScore(String leaderboardId, long score) {
        if (score > getBestScore(leaderboardId)) {
            bestScores.put(leaderboardId, score);
        }
    }

    /** A new room of the signed-in player alone, who created it. */
    public static synchronized Room openRoom() {
        roomCount++;
        String participantId = "p_" + account.getPlayerId();
        ArrayList<Participant> participants = new ArrayList<Participant>();
        participants.add(new Participant(participantId, account.getDisplayName(), accountAvatarUrl, account));
        return new Room("room_" + roomCount, participantId, participants);
    }

    /** The cloud's version opened for reading and writing; created empty when asked and missing, else null. */
    public static synchronized Snapshot openSnapshot(String fileName, boolean createIfNotFound) {
        StoredSnapshot stored = snapshots.get(fileName);
        if (stored == null) {
            if (!createIfNotFound) {
                return null;
            }
            stored = new StoredSnapshot(new byte[0], System.currentTimeMillis());
            snapshots.put(fileName, stored);
        }
        return toSnapshot(fileName, stored);
    }

    public static synchronized Snapshot openConflictingSnapshot(String fileName) {
        StoredSnapshot stored = conflictingSnapshots.get(fileName);
        return stored == null ? null : toSnapshot(fileName, stored);
    }

    public static String conflictIdOf(String fileName) {
        return "conflict:" + fileName;
    }

    /** Keeps the chosen version as the cloud's one; gives the saved game's name, or null for an unknown conflict. */
    public static synchronized String resolveConflict(String conflictId, Snapshot chosen) {
        for (String fileName : conflictingSnapshots.keySet()) {
            if (conflictIdOf(fileName).equals(conflictId)) {
                conflictingSnapshots.remove(fileName);
                snapshots.put(fileName, new StoredSnapshot(readBytes(chosen), System.currentTimeMillis()));
                return fileName;
            }
        }
        return null;
    }

    public static synchronized void commitSnapshot(Snapshot snapshot) {
        String fileName = snapshot.getMetadata().getUniqueName();
        snapshots.put(fileName, new StoredSnapshot(readBytes(snapshot), System.currentTimeMillis()));
    }

    private static Snapshot toSnapshot(String fileName, StoredSnapshot stored) {
        return new Snapshot(new SnapshotMetadata(fileName, stored.lastModified), new SnapshotContents(stored.bytes));
    }

    private static byte[] readBytes(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
