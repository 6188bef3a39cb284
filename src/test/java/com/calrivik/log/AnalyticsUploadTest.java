/*
 * Checks that an analytics event whose upload failed is kept and then sent by a new IGASDK
 * instance once the collector works. pointAt stores a server's ga URL in the ga.url.international
 * property, and the SDK built after that posts there. So the property must be set before gameGa
 * builds each instance. Events reaching a collector server land in the static
 * CollectorEndpoints.EVENTS list, which is cleared before the test, and every server started is
 * stopped after it.
 */
package com.calrivik.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.CollectorEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {
    private final List<StandInServer> servers = new ArrayList<>();

    @Before
    public void clear() {
        CollectorEndpoints.EVENTS.clear();
    }

    @After
    public void stop() {
        servers.forEach(StandInServer::stop);
    }

    @Test
    public void failedUploadIsKeptAndSentLater() throws Exception {
        // Every upload to this server throws, so the SDK sees a failed POST.
        StandInServer failing = new StandInServer().on("ga", request -> {
            throw new IllegalStateException("collector down");
        });
        servers.add(failing);
        pointAt(failing);
        IGASDK ga = gameGa();
        ga.setUserId("u7");
        // Tracked with no extra params, after the user id u7 is set on the same instance.
        ga.track("while_down", ParamsBuilder.newInstance());
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s until the failing server has logged an upload try.
        while (!failing.log.contains("POST ga") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("no upload was tried", failing.log.contains("POST ga"));

        // The next start of the game (a new instance) finds the collector up again.
        pointAt(collector());
        // Building the new instance is enough to send the kept event; no new track call is made.
        gameGa();
        // The kept event still carries the user id set on the first instance.
        assertEquals("u7", awaitEvent("while_down").getString("user_id"));
    }

    /** Built as SDKManager.GetGameGa builds it, with the context that SDKWrapper holds after init. */
    private static IGASDK gameGa() {
        // Both instances get the same configuration, so the second one reads back what the first
        // one kept.
        GAConfiguration config = new GAConfiguration.Builder()
                .withContext(RuntimeEnvironment.getApplication())
                .withBaseUrl(BaseUrl.INTERNATIONAL)
                .withClientId("Android_1.0_tyGuest.0-game")
                .withProjectId("20587")
                .withGameId("4")
                .build();
        return GASDKFactory.createGASDK(config);
    }

    private StandInServer collector() {
        // A server with the collector endpoints, added to servers so the @After step stops it.
        StandInServer server = new StandInServer();
        CollectorEndpoints.install(server);
        servers.add(server);
        return server;
    }

    private static void pointAt(StandInServer server) {
        System.setProperty("ga.url.international", server.url() + "ga");
    }

    /** The first event of that name the collector received (other tests' events may come too). */
    private static JSONObject awaitEvent(String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Every round scans all received events, since events with other names may arrive
            // first.
            for (String text : CollectorEndpoints.EVENTS) {
                JSONObject event = new JSONObject(text);
                if (name.equals(event.getString("event"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError(name + " did not reach the collector");
    }
}
