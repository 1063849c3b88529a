// Stand-in for Play Games' SnapshotContents: the bytes of an opened save; written bytes are held until
// SnapshotsClient.commitAndClose stores them in the save's data file.
package com.google.android.gms.games.snapshot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SnapshotContents {
    private final File dataFile;
    private byte[] written;

    public SnapshotContents(File dataFile) {
        this.dataFile = dataFile;
    }

    public byte[] readFully() throws IOException {
        if (written != null) {
            return written.clone();
        }
        if (!dataFile.exists()) {
            return new byte[0];
        }
        byte[] bytes = new byte[(int) dataFile.length()];
        FileInputStream in = new FileInputStream(dataFile);
        try {
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    throw new IOException("Snapshot data ended early: " + dataFile);
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    /**
     * Returns nothing and keeps the copy in memory; Play Games' writeBytes returns a boolean and
     * writes the save's file.
     */
    public void writeBytes(byte[] content) {
        written = content.clone();
    }
}
