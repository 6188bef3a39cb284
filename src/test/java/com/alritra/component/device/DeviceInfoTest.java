/*
 * Robolectric test that a UniqueIdListener handed to DeviceInfo before init gets the Android id
 * once init runs, and that a later listener gets the same id at once.
 */
package com.alritra.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.alritra.component.listener.UniqueIdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * Records only the device id and the GAID success flag; the OAID callback is ignored.
     */
    private static class Answers implements UniqueIdListener {
        String deviceId;
        Boolean gaidOk;

        @Override
        public void onDeviceId(String id) {
            deviceId = id;
        }

        @Override
        public void onGAID(boolean success, String gaid) {
            gaidOk = success;
        }

        @Override
        public void onOAIDAvalid(boolean success, String oaid, String gaid, String serverDeviceInfo) {
        }
    }

    @Test
    public void listenerAskingBeforeInitIsAnsweredByInitWithTheAndroidId() throws Exception {
        // The singleton may have been set up by an earlier test in this JVM.
        Field ctx = DeviceInfo.class.getDeclaredField("context");
        // Clearing the private context field makes the singleton look uninitialized again, so the
        // first getDeviceId cannot answer yet.
        ctx.setAccessible(true);
        ctx.set(DeviceInfo.getInstance(), null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        Answers early = new Answers();
        DeviceInfo.getInstance().getDeviceId(early);
        // Null shows the listener was kept waiting rather than answered before init.
        assertNull(early.deviceId);

        DeviceInfo.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("a1b2c3d4e5f60718", early.deviceId);
        // The GAID lookup reports failure here, yet the device id still comes from ANDROID_ID, and
        // getDeviceMetaValue names that source.
        assertFalse(early.gaidOk);
        assertEquals("android_id", DeviceInfo.getInstance().getDeviceMetaValue());

        Answers late = new Answers();
        DeviceInfo.getInstance().getDeviceId(late);
        // After init, a new listener is answered straight away with the same id.
        assertEquals(early.deviceId, late.deviceId);
        assertNotNull(DeviceInfo.getInstance().getLocalUUID());
    }
}
