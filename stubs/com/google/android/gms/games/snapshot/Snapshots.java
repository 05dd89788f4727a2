/*
 * Stand-in for Google Play Games services' Snapshots API (saved games; GoogleApiClient era), written
 * for this project from its callers; not Google's code. Saved games are kept in memory by the
 * stand-in (PlayGamesStandIn). Opening one that a test gave a conflicting version
 * (PlayGamesStandIn.putConflictingSnapshot) answers 4004 with both versions until resolveConflict.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.standin.PlayGamesStandIn;

/**
 * Each call first requires both the Games and Drive APIs on the client, and conflicts come only
 * from versions a test planted, never from saves on other devices.
 */
public class Snapshots {

    private static final int STATUS_OK = 0;
    private static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    private static final int STATUS_SNAPSHOT_CONFLICT = 4004;

    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    public interface CommitSnapshotResult extends Result {
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        checkUsable(client);
        Snapshot conflicting = PlayGamesStandIn.openConflictingSnapshot(fileName);
        if (conflicting != null) {
            Snapshot local = PlayGamesStandIn.openSnapshot(fileName, true);
            return openResult(STATUS_SNAPSHOT_CONFLICT, "snapshot conflict", local, conflicting, PlayGamesStandIn.conflictIdOf(fileName));
        }
        Snapshot snapshot = PlayGamesStandIn.openSnapshot(fileName, createIfNotFound);
        if (snapshot == null) {
            return openResult(STATUS_SNAPSHOT_NOT_FOUND, "snapshot not found", null, null, null);
        }
        return openResult(STATUS_OK, "snapshot opened", snapshot, null, null);
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        checkUsable(client);
        String fileName = PlayGamesStandIn.resolveConflict(conflictId, snapshot);
        if (fileName == null) {
            return openResult(STATUS_SNAPSHOT_NOT_FOUND, "no such conflict", null, null, null);
        }
        return openResult(STATUS_OK, "conflict resolved", PlayGamesStandIn.openSnapshot(fileName, false), null, null);
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        checkUsable(client);
        // The metadata change is ignored here, whereas the real commit also applies it, such as a
        // new description or played time.
        PlayGamesStandIn.commitSnapshot(snapshot);
        final Status status = new Status(STATUS_OK, "snapshot committed");
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /** Closes an opened snapshot without writing it: the cloud's version stays as it was. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        // Nothing is closed here, unlike the real call, which closes the snapshot so that it can
        // no longer be used.
        checkUsable(client);
    }

    private static void checkUsable(GoogleApiClient client) {
        client.checkUsable(Games.API);
        client.checkUsable(Drive.API);
    }

    private static PendingResult<OpenSnapshotResult> openResult(int statusCode, String message, final Snapshot snapshot,
                                                                final Snapshot conflicting, final String conflictId) {
        final Status status = new Status(statusCode, message);
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return conflicting;
            }

            @Override
            public String getConflictId() {
                return conflictId;
            }
        });
    }
}
