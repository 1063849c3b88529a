/*
 * Feeds raw Binder transactions into BaseGmsClient.zzd, the callback binder built for client with
 * id 7, the way a remote process would, and checks what reaches client. transact builds each
 * parcel and rethrows any failure carried back in the reply. assertDelivered checks the four
 * values that a successful post-init leaves on the client. JUnit makes a new instance per test, so
 * every test starts with a fresh client, callbacks, service and bundle.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.android.gms.common.internal.BaseGmsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GmsCallbacksTest {

    private final BaseGmsClient client = new BaseGmsClient();
    private final BaseGmsClient.zzd callbacks = new BaseGmsClient.zzd(client, 7);
    private final Binder service = new Binder();
    private final Bundle bundle = new Bundle();

    private static final String TOKEN = "com.google.android.gms.common.internal.IGmsCallbacks";

    /** Sends as the host does: the token, status 5, the service binder (not for code 2), then the bundle or (code 3)
     *  the connection info holding it; a handled call's reply rethrows what the binder failed with. */
    private boolean transact(int code, String token) throws Exception {
        // The same bundle is written on every call, so the value check holds whatever order the
        // calls run in.
        bundle.putString("key", "value");
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(token);
        data.writeInt(5);
        // Code 2 carries no service binder, which is why client.service stays null in that test.
        if (code != 2) data.writeStrongBinder(service);
        // The 1 marks a non-null object ahead of it, the usual layout for a parcelable.
        data.writeInt(1);
        if (code == 3) {
            new com.google.android.gms.common.internal.zza(bundle).writeToParcel(data, 0);
        } else {
            bundle.writeToParcel(data, 0);
        }
        Parcel reply = Parcel.obtain();
        // An unhandled code returns false, and then the reply is not read.
        boolean handled = callbacks.asBinder().transact(code, data, reply, 0);
        if (handled) reply.readException();
        return handled;
    }

    private boolean transact(int code) throws Exception {
        return transact(code, TOKEN);
    }

    private void assertDelivered() {
        assertEquals(5, client.statusCode);
        assertSame(service, client.service);
        assertEquals("value", client.bundle.getString("key"));
        // 7 is the id passed to the zzd constructor above.
        assertEquals(7, client.callbackId);
    }

    @Test
    public void postInitReachesTheClientOnlyOnce() throws Exception {
        assertTrue(transact(1));
        assertDelivered();
        // Code 1 leaves zzde null; only code 3 fills it.
        assertNull(client.zzde);
        // A second post-init on the same callbacks fails with a NullPointerException carried back
        // in the reply, so delivery happens only once.
        assertThrows(NullPointerException.class, () -> transact(1));
    }

    @Test
    public void postInitWithConnectionInfoKeepsItOnTheClient() throws Exception {
        assertTrue(transact(3));
        assertDelivered();
        assertEquals("value", client.zzde.zzdm.getString("key"));
        assertThrows(NullPointerException.class, () -> transact(3));
    }

    @Test
    public void accountValidationIsOnlyLoggedAndUnknownCodesAreLeft() throws Exception {
        assertTrue(transact(2));
        assertNull(client.service);
        // Code 2 leaves one assert-level log under the tag GmsClient and delivers nothing else.
        assertEquals(Log.ASSERT, ShadowLog.getLogsForTag("GmsClient").get(0).type);
        assertFalse(transact(99));
    }

    @Test
    public void anotherInterfacesTokenIsRefused() {
        // A wrong interface token raises SecurityException before anything reaches the client.
        assertThrows(SecurityException.class, () -> transact(1, "android.os.IServiceManager"));
        assertNull(client.service);
    }
}
