/*
 * Stand-in for Google Play Games services' SnapshotMetadata (saved games; GoogleApiClient era), written
 * for this project from its callers; not Google's code.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

    private final String uniqueName;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
