/*
 * Runs ApiHelper's GET and POST against a local StandInServer whose handlers count calls or echo
 * the params they received. Each handler is registered for its path with server.on before the
 * request. Each result is read with toBlocking().first(), which waits for the first JSONObject or
 * rethrows the request's error. The first test covers the retry count passed to get, and the
 * second the merging of SDKWrapper's common params into a POST body.
 */
package com.alritra.gamesdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
    private final StandInServer server = new StandInServer();

    @After
    public void stop() {
        server.stop();
        // Deliver what the SDK posted to the main thread, so its subscriptions stay live for later tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedGetIsSentAgainUpToTheRetryCount() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // A throw in the handler fails that request on the server. Calls 1 and 2 fail, and call 3
        // answers, echoing the n param back.
        server.on("open/flaky", request -> {
            if (calls.incrementAndGet() < 3) {
                throw new IllegalStateException("down");
            }
            return "{\"result\":{\"code\":0,\"n\":\"" + request.param("n") + "\"}}";
        });
        Bundle params = new Bundle();
        params.putString("n", "7");

        // A retry count of 2 means the first try plus two retries, three calls in all. That
        // matches the handler, which first answers on call 3.
        JSONObject answer = ApiHelper.getInstance().get(server.url() + "open/flaky", params, false, 2)
                .toBlocking().first();
        assertEquals(3, calls.get());
        assertEquals("7", answer.getJSONObject("result").getString("n"));

        // The counter is reset, so with a null retry count the first failure, call 1, is final.
        calls.set(0);
        try {
            ApiHelper.getInstance().get(server.url() + "open/flaky", params, false, null).toBlocking().first();
            fail("a failed request without retries must reach the subscriber");
        } catch (RuntimeException expected) {
            assertEquals(1, calls.get());
        }
    }

    @Test
    public void postCarriesCommonParamsAndTheCallersValuesWin() {
        // The handler echoes every received param as JSON, so the test sees exactly what the POST
        // carried.
        server.on("open/echo", request -> new JSONObject(request.params).toString());
        SDKWrapper.getInstance().addCommonParams("test_common", "common");
        // test_own is also sent by the caller below, so the POST has to settle a clash between the
        // common value and the caller's value.
        SDKWrapper.getInstance().addCommonParams("test_own", "common");
        // This param is registered for GET only, so a POST must leave it out.
        SDKWrapper.getInstance().addGetCommonParams("test_get_only", "x");
        Bundle params = new Bundle();
        params.putString("test_own", "42");

        JSONObject echo = ApiHelper.getInstance().post(server.url() + "open/echo", params).toBlocking().first();
        assertEquals("common", echo.optString("test_common"));
        assertEquals("42", echo.optString("test_own"));
        // optString gives "" for a missing key, so this shows the GET-only param was not sent.
        assertEquals("", echo.optString("test_get_only"));
    }
}
