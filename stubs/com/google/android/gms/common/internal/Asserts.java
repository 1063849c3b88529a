// Stand-in for the GMS Asserts helper that IGmsCallbacks.zza uses (play-services-basement is not used).
package com.google.android.gms.common.internal;

public final class Asserts {

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException("null reference");
        }
        return object;
    }

    public static <T> T checkNotNull(T object, Object message) {
        if (object == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return object;
    }
}
