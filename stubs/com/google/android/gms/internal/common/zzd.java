// Stand-in for the GMS parcel reader that IGmsCallbacks.zza uses (play-services-basement is not used).
package com.google.android.gms.internal.common;

import android.os.Parcel;
import android.os.Parcelable;

public class zzd {

    /** Reads a presence flag, then the parcelable when the flag is not 0. */
    public static <T extends Parcelable> T zza(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }
}
