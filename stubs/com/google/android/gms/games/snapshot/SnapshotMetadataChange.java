/*
 * Stand-in for Google Play Games services' SnapshotMetadataChange (saved games; GoogleApiClient era),
 * written for this project from its callers; not Google's code. The stand-in keeps no description,
 * played time or cover image, so a change built from the metadata carries nothing to apply: the
 * commit only stores the bytes and stamps the time.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    public static final class Builder {

        public Builder() {
        }

        public Builder fromMetadata(SnapshotMetadata metadata) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }

    private SnapshotMetadataChange() {
    }
}
