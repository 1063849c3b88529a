// Stand-in for the GMS binder base class that IGmsCallbacks.zza extends (play-services-basement is not used).
package com.google.android.gms.internal.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zza extends Binder implements IInterface {

    protected zza(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // A call parcel begins with the interface token; another interface's token is refused.
        data.enforceInterface(getInterfaceDescriptor());
        if (zza(code, data, reply, flags)) {
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /** Handles one transaction; false leaves it to Binder. */
    protected abstract boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
