/*
 * Dispatches incoming Binder transactions for this callback interface to the client held by the
 * BaseGmsClient.zzd subclass. Codes 1 and 3 read an int, a binder and a bundle and pass them with
 * zzdj to onPostInitHandler. Code 3 takes its bundle from a parcelled zza and first stores that
 * zza on the client. Both then null out zzdi, so a repeated callback fails its null check. Code 2
 * reads its arguments and only logs, any other code returns false, and handled codes write an
 * empty no-exception reply.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public interface IGmsCallbacks extends IInterface {

    abstract class zza extends com.google.android.gms.internal.common.zza implements IGmsCallbacks {
        public zza() {
            super("com.google.android.gms.common.internal.IGmsCallbacks");
        }

        @Override
        public final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        // Unrecognised codes return false, so the transaction is reported as not
                        // handled and no reply is written.
                        return false;
                    }
                    // Values are read in the order the sender wrote them: int, binder, then the
                    // parcelled connection info.
                    int readInt = data.readInt();
                    IBinder readStrongBinder = data.readStrongBinder();
                    com.google.android.gms.common.internal.zza connectionInfo = com.google.android.gms.internal.common.zzd.zza(data, com.google.android.gms.common.internal.zza.CREATOR);
                    // The cast assumes each concrete subclass is BaseGmsClient.zzd; any other
                    // subclass would throw ClassCastException here.
                    BaseGmsClient.zzd callbacks = (BaseGmsClient.zzd) this;
                    Asserts.checkNotNull(callbacks.zzdi, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
                    Asserts.checkNotNull(connectionInfo);
                    BaseGmsClient baseGmsClient = callbacks.zzdi;
                    baseGmsClient.zzde = connectionInfo;
                    Bundle bundle = connectionInfo.zzdm;
                    Asserts.checkNotNull(baseGmsClient, "onPostInitComplete can be called only once per call to getRemoteService");
                    callbacks.zzdi.onPostInitHandler(readInt, readStrongBinder, bundle, callbacks.zzdj);
                    // Clearing zzdi makes the callback single-use until the field is set again.
                    callbacks.zzdi = null;
                } else {
                    // The arguments are read only to consume them; nothing is passed on.
                    data.readInt();
                    Bundle bundle = com.google.android.gms.internal.common.zzd.zza(data, Bundle.CREATOR);
                    BaseGmsClient.zzd callbacks = (BaseGmsClient.zzd) this;
                    Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
                }
            } else {
                int readInt = data.readInt();
                IBinder readStrongBinder = data.readStrongBinder();
                Bundle bundle = com.google.android.gms.internal.common.zzd.zza(data, Bundle.CREATOR);
                BaseGmsClient.zzd callbacks = (BaseGmsClient.zzd) this;
                Asserts.checkNotNull(callbacks.zzdi, "onPostInitComplete can be called only once per call to getRemoteService");
                callbacks.zzdi.onPostInitHandler(readInt, readStrongBinder, bundle, callbacks.zzdj);
                callbacks.zzdi = null;
            }
            reply.writeNoException();
            return true;
        }

    }
}
