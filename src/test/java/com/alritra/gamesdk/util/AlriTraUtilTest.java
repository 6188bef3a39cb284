/*
 * Checks AlriTraUtil's string coding and its email and password checks, CMacAddr2's kept uuid, and
 * Http's merging of common params into a request's own params. The uuid test needs SDKWrapper to
 * hold a context first. It sets CMacAddr2's private uuid field to null through reflection to act
 * as a fresh start.
 */
package com.alritra.gamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alritra.gamesdk.api.SDKWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AlriTraUtilTest {

    @Test
    public void desCodingRoundTripsAndRejectsForeignText() {
        String plain = "{\"snsId\":\"1234567890\",\"name\":\"玩家\"}";
        String coded = AlriTraUtil.desEncodeString(plain);
        // Coding gives the same text for the same input, and decoding returns the input, non-ASCII
        // characters included.
        assertNotEquals(plain, coded);
        assertFalse(coded.contains("snsId"));
        assertEquals(coded, AlriTraUtil.desEncodeString(plain));
        assertEquals(plain, AlriTraUtil.desDecodeString(coded));
        // Stored purchase caches and KV files are read back through decode: no coded text, no data.
        assertEquals("", AlriTraUtil.desDecodeString("not coded text"));
        assertEquals("", AlriTraUtil.desDecodeString(""));
    }

    @Test
    public void emailAndPasswordChecksGateTheEmailLogin() {
        assertTrue(AlriTraUtil.isValidEmail("player@example.com"));
        // Input missing the part after the @ fails, and null gives false instead of throwing.
        assertFalse(AlriTraUtil.isValidEmail("player@"));
        assertFalse(AlriTraUtil.isValidEmail(null));
        assertTrue(AlriTraUtil.isValidPwd("secret12"));
        // "12345" and "has space" are refused, while the eight letters and digits of "secret12"
        // pass.
        assertFalse(AlriTraUtil.isValidPwd("12345"));
        assertFalse(AlriTraUtil.isValidPwd("has space"));
    }

    @Test
    public void uuidIsMadeOnceKeptAndReleasesTheInitLatch() throws Exception {
        // The uuid is kept through a context, so SDKWrapper must hold one before getUuid is
        // called.
        SDKWrapper.getInstance().setContext(RuntimeEnvironment.getApplication());
        Field cached = CMacAddr2.class.getDeclaredField("uuid");
        cached.setAccessible(true);
        // Setting the cached field to null makes getUuid behave as on the first start of this
        // process.
        cached.set(CMacAddr2.getins(), null);
        assertFalse(CMacAddr2.getins().isUuidReady());
        CountDownLatch latch = new CountDownLatch(1);
        // Once the uuid is ready, getUuid counts this latch down, which releases whatever waits on
        // it.
        CMacAddr2.getins().setUuidCounterDown(latch);
        String uuid = CMacAddr2.getins().getUuid();
        assertTrue(CMacAddr2.getins().isUuidReady());
        assertEquals(0, latch.getCount());
        // 36 characters, the length of a standard UUID string with its four hyphens.
        assertEquals(36, uuid.length());
        // A new start of the app reads the kept uuid back.
        cached.set(CMacAddr2.getins(), null);
        assertEquals(uuid, CMacAddr2.getins().getUuid());
    }

    @Test
    public void requestParamsCarryCommonOnesUnderTheCallersOwn() {
        SDKWrapper.getInstance().addCommonParams("sdk_if", "common");
        SDKWrapper.getInstance().addCommonParams("appId", "common");
        HashMap<String, String> own = new HashMap<>();
        own.put("appId", "20013");
        // The caller's appId "20013" beats the common "common", and sdk_if, which only the common
        // params have, is added.
        HashMap<String, String> all = Http.addCommonParames(own);
        assertEquals("20013", all.get("appId"));
        assertEquals("common", all.get("sdk_if"));
        // A null map is accepted and gives just the common params.
        assertEquals("common", Http.addCommonParames(null).get("sdk_if"));
    }
}
