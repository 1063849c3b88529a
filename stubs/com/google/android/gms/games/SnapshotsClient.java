// Stand-in for Play Games' SnapshotsClient: saved games kept in the app's files dir, one folder
// snapshots/<uniqueName> a save, holding "data", "description.txt" and "cover.png".
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    // The saved-games screen; its request arrives as the extras below.
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
    public static final String EXTRA_TITLE = "com.google.android.gms.games.TITLE";
    public static final String EXTRA_ALLOW_CREATE = "com.google.android.gms.games.ALLOW_CREATE";
    public static final String EXTRA_ALLOW_DELETE = "com.google.android.gms.games.ALLOW_DELETE";
    public static final String EXTRA_MAX_SNAPSHOTS = "com.google.android.gms.games.MAX_SNAPSHOTS";

    private final File root;

    SnapshotsClient(Context context) {
        root = new File(context.getFilesDir(), "snapshots");
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
        Intent intent = new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ALLOW_CREATE, allowAdd)
                .putExtra(EXTRA_ALLOW_DELETE, allowDelete)
                .putExtra(EXTRA_MAX_SNAPSHOTS, maxSnapshots);
        return Tasks.forResult(intent);
    }

    // Only this device writes the saves, so there is never a conflict to resolve and the policy is not needed.
    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        // Opening creates nothing on disk, even with createIfNotFound; the folder appears only at
        // commitAndClose, whereas the real client creates the save when it is opened.
        File dir = new File(root, uniqueName);
        if (!dir.isDirectory() && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException("No snapshot named " + uniqueName));
        }
        // The metadata holds only the name; the description and cover that commitAndClose saves
        // are never read back, unlike the real metadata.
        Snapshot snapshot = new Snapshot(new SnapshotMetadata(uniqueName), new SnapshotContents(new File(dir, "data")));
        return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        File dir = new File(root, snapshot.getMetadata().getUniqueName());
        try {
            byte[] data = snapshot.getSnapshotContents().readFully();
            dir.mkdirs();
            write(new File(dir, "data"), data);
            if (change.getDescription() != null) {
                write(new File(dir, "description.txt"), change.getDescription().getBytes("UTF-8"));
            }
            Bitmap cover = change.getCoverImage();
            if (cover != null) {
                FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"));
                try {
                    cover.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
