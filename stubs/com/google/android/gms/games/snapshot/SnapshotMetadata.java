// Stand-in for Play Games' SnapshotMetadata: names a save by its unique name; Parcelable, it travels as the
// saved-games screen's EXTRA_SNAPSHOT_METADATA result.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the unique name is carried; Play Games' SnapshotMetadata is an interface with title,
 * description and timestamps.
 */
public class SnapshotMetadata implements Parcelable {
    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueName);
    }

    public static final Parcelable.Creator<SnapshotMetadata> CREATOR = new Parcelable.Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
