package com.alritra.gamecenter.android.thirdSDK.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.gamecenter.android.thirdSDK.AppsFlyerSDK;
import com.alritra.gamecenter.android.thirdSDK.HWGuestSDK;
import com.alritra.gamecenter.android.thirdSDK.HwGooglePlaySDK;
import com.alritra.gamesdk.api.SDKAPI;
import com.unity3d.player.TYUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdSDKManagerTest {

    @Test
    public void applicationStartRegistersConfiguredSdksAndActivityCreateReachesThem() {
        // The manifest's Application has started the SDK before the test runs.
        assertTrue(LoginSDKs.get().getSDK("tyGuest") instanceof HWGuestSDK);
        assertTrue(ThirdSDKManager.getIns().validateLoginType("tyGuest"));
        // Same class, but not a login type the client id lists.
        assertFalse(ThirdSDKManager.getIns().validateLoginType("hwGuest"));
        HwGooglePlaySDK pay = (HwGooglePlaySDK) PaySDKs.get().getSDK("googleiab.global.app.sub");
        assertSame(pay, PaySDKs.get().getSDK(HwGooglePlaySDK.sEnableV4 ? "googleiab.global.app" : "googleiab.v3"));
        // One SDK under several keys is dispatched to once.
        assertEquals(1, PaySDKs.get().getAll().size());
        assertTrue(ExtendSDKs.get().getSDK("appsflyer") instanceof AppsFlyerSDK);

        // AppsFlyer learns its device id only in onActivityCreate.
        String[] afId = new String[1];
        Activity activity = Robolectric.buildActivity(TYUnityActivity.class).setup().get();
        SDKAPI.getIns().onActivityCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        SDKAPI.getIns().getAppsFlyerDeviceId((code, id) -> afId[0] = id);
        assertNotNull(afId[0]);
    }
}
