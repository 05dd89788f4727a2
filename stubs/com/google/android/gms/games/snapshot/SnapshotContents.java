/*
 * Stand-in for Google Play Games services' SnapshotContents (saved games; GoogleApiClient era), written
 * for this project from its callers; not Google's code: the bytes of an opened saved game, in memory.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

    private byte[] bytes;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        this.bytes = content.clone();
        return true;
    }
}
