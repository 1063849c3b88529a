// Stand-in for the GMS connection info parcel that IGmsCallbacks.zza reads (play-services-basement is not used).
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class zza implements Parcelable {
    public Bundle zzdm;

    public zza(Bundle zzdm) {
        this.zzdm = zzdm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(zzdm);
    }

    public static final Parcelable.Creator<zza> CREATOR = new Parcelable.Creator<zza>() {
        @Override
        public zza createFromParcel(Parcel source) {
            return new zza(source.readBundle(zza.class.getClassLoader()));
        }

        @Override
        public zza[] newArray(int size) {
            return new zza[size];
        }
    };
}
