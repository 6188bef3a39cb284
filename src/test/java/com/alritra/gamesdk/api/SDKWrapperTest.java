/*
 * Checks two parts of the SDKWrapper singleton. Switching DoH through SDKAPI must change the DNS
 * of the shared HTTP client and of the Retrofit built on it. Saving a parsed login result must
 * fill the current user's id, token and auth code and announce the user on the EventBus.
 */
package com.alritra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.SystemFirstDns;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {
    /**
     * Both tests work on this one process-wide wrapper, so state left by one test is seen by the
     * next.
     */
    private final SDKWrapper wrapper = SDKWrapper.getInstance();

    @After
    public void dohOff() {
        // Puts the default back even when a test stops midway with DoH on, so later tests get the
        // system resolver.
        SDKAPI.enableDoh(false);
        // Deliver what the SDK posted to the main thread, so its subscriptions stay live for later tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dohSwitchPicksTheDnsOfTheClientWithoutSending() {
        // After each switch, getHttpClient reports the DNS just chosen. True gives a
        // SystemFirstDns, and false gives exactly the Dns.SYSTEM instance.
        SDKAPI.enableDoh(true);
        assertTrue(wrapper.getHttpClient().dns() instanceof SystemFirstDns);
        SDKAPI.enableDoh(false);
        assertSame(Dns.SYSTEM, wrapper.getHttpClient().dns());
        // Retrofit must use the wrapper's own client as its call factory, so the DoH choice also
        // reaches Retrofit calls. Only the object is built here; nothing is sent to that URL.
        assertSame(wrapper.getHttpClient(), wrapper.getRetrofit("http://127.0.0.1:9/").callFactory());
    }

    @Test
    public void savedLoginIsTheCurrentUserAndIsAnnounced() {
        List<LoginInfo> announced = new ArrayList<>();
        // The subscription is made before the save, so the announcement cannot be missed. The
        // error handler does nothing.
        EventBus.subscribe("LOGIN_SUCCESS_DATA", (EventHandler<LoginInfo>) announced::add,
                (EventHandler<Throwable>) e -> { });
        // The values sit under "result". The numeric userId 7 comes back from getUid as the string
        // "7".
        wrapper.saveLoginInfo(new LoginResult().parse(
                "{\"result\":{\"code\":0,\"userId\":7,\"token\":\"tk\",\"authorCode\":\"ac\"}}"));
        assertEquals("7", wrapper.getUid());
        assertEquals("tk", wrapper.getToken());
        assertEquals("ac", wrapper.getAuthCode());
        // A single save gives exactly one announcement, which carries the same user id.
        assertEquals(1, announced.size());
        assertEquals("7", announced.get(0).userId);

        // Once cleared, the getters give empty strings, not null.
        wrapper.clearLoginInfo();
        assertEquals("", wrapper.getUid());
        assertEquals("", wrapper.getAuthCode());
    }
}
