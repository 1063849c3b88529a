// Stand-in for the GMS BaseGmsClient that IGmsCallbacks.zza reports to (play-services-basement is not used):
// it keeps what the callbacks hand it.
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;

public class BaseGmsClient {
    /** The connection info of the last onPostInitCompleteWithConnectionInfo. */
    public zza zzde;

    public int statusCode;
    public IBinder service;
    public Bundle bundle;
    public int callbackId;

    /**
     * This only records the arguments; the real client passes them to its handler to finish
     * connecting.
     */
    public void onPostInitHandler(int statusCode, IBinder service, Bundle bundle, int callbackId) {
        this.statusCode = statusCode;
        this.service = service;
        this.bundle = bundle;
        this.callbackId = callbackId;
    }

    /** The callbacks of one getRemoteService call. */
    public static final class zzd extends IGmsCallbacks.zza {
        public BaseGmsClient zzdi;
        public int zzdj;

        public zzd(BaseGmsClient client, int callbackId) {
            this.zzdi = client;
            this.zzdj = callbackId;
        }
    }
}
