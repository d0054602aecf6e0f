// Stand-in for the Play Games v1 saved-game contents: the bytes of an open snapshot, unusable
// (IllegalStateException) once the snapshot is committed or discarded.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;
    private boolean closed;

    public SnapshotContents(byte[] data) {
        this.data = data;
    }

    public synchronized byte[] readFully() throws IOException {
        check();
        return data.clone();
    }

    public synchronized boolean writeBytes(byte[] content) {
        check();
        data = content.clone();
        return true;
    }

    /** Closes the contents and returns their final bytes. */
    public synchronized byte[] close() {
        check();
        closed = true;
        return data;
    }

    private void check() {
        if (closed) throw new IllegalStateException("Snapshot already closed");
    }
}
