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
    private final Parcel reply = Parcel.obtain();

    /** Status 5, the service binder (not for code 2), then the bundle or (code 3) the connection info holding it. */
    private Parcel postInit(int code) {
        bundle.putString("key", "value");
        Parcel data = Parcel.obtain();
        data.writeInt(5);
        if (code != 2) data.writeStrongBinder(service);
        data.writeInt(1);
        if (code == 3) {
            new com.google.android.gms.common.internal.zza(bundle).writeToParcel(data, 0);
        } else {
            bundle.writeToParcel(data, 0);
        }
        data.setDataPosition(0);
        return data;
    }

    private void assertDelivered() {
        assertEquals(5, client.statusCode);
        assertSame(service, client.service);
        assertEquals("value", client.bundle.getString("key"));
        assertEquals(7, client.callbackId);
    }

    @Test
    public void postInitReachesTheClientOnlyOnce() throws Exception {
        assertTrue(callbacks.zza(1, postInit(1), reply, 0));
        assertDelivered();
        assertNull(client.zzde);
        assertThrows(NullPointerException.class, () -> callbacks.zza(1, postInit(1), reply, 0));
    }

    @Test
    public void postInitWithConnectionInfoKeepsItOnTheClient() throws Exception {
        assertTrue(callbacks.zza(3, postInit(3), reply, 0));
        assertDelivered();
        assertEquals("value", client.zzde.zzdm.getString("key"));
        assertThrows(NullPointerException.class, () -> callbacks.zza(3, postInit(3), reply, 0));
    }

    @Test
    public void accountValidationIsOnlyLoggedAndUnknownCodesAreLeft() throws Exception {
        assertTrue(callbacks.zza(2, postInit(2), reply, 0));
        assertNull(client.service);
        assertEquals(Log.ASSERT, ShadowLog.getLogsForTag("GmsClient").get(0).type);
        assertFalse(callbacks.zza(99, postInit(1), reply, 0));
    }
}
