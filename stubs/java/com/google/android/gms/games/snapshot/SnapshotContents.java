package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for a saved game's contents: the bytes of an opened snapshot. */
public class SnapshotContents {
    private byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    /**
     * This stub never throws IOException.
     */
    public byte[] readFully() throws IOException {
        return data.clone();
    }
}
