/*
 * Drives a guest login through SDKAPI against a local StandInServer with the login endpoints
 * installed, and checks the code the listener gets when no server can be reached. start() builds
 * an activity, turns on light mode, inits SDKWrapper, calls onActivityCreate and then points
 * SDKAPI at the server. back() sets that URL again after a test has changed it. Results arrive
 * asynchronously, so next() runs the main looper until one is queued.
 */
package com.alritra.gamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.LoginEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Static, so a single server with the login endpoints serves every test of the class.
     */
    private static final StandInServer server = loginServer();

    /**
     * Copy-on-write, because the listener may add from another thread while next() reads and
     * removes on the test thread.
     */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private final SDKCallBack.Login listener = (code, msg) -> results.add(new Object[]{code, msg});

    private static StandInServer loginServer() {
        StandInServer s = new StandInServer();
        LoginEndpoints.install(s);
        return s;
    }

    @Before
    public void start() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SDKAPI.getIns().lightModeEnable();
        // The server URL goes to init here and is set again through updateServer once the activity
        // has been created.
        SDKWrapper.getInstance().init(act, 20587, "android_1.0_tyGuest.0.0.main.sub", server.url());
        SDKAPI.getIns().onActivityCreate(act);
        SDKAPI.getIns().updateServer(server.url());
    }

    @After
    public void back() {
        SDKAPI.getIns().updateServer(server.url());
    }

    @Test
    public void unreachableServerFailsAsConnectFailed() {
        // The test expects nothing to answer on this local port, so the login request cannot
        // connect.
        SDKAPI.getIns().updateServer("http://127.0.0.1:1/");
        SDKAPI.getIns().loginByType("tyGuest", listener);
        // Internal 6 (network) reaches the listener as -2.
        assertEquals(SDKCallBack.Login.LOGIN_CODE_CONNECT_FAILED, next()[0]);
    }

    /** The next login result, running the main thread until it comes. */
    private Object[] next() {
        // Waits up to 10 s, idling the main looper and sleeping 20 ms per round, so callbacks
        // posted there can fire.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertFalse("no login result", results.isEmpty());
        // The result is removed, so each call of next() returns the following one in arrival
        // order.
        return results.remove(0);
    }
}
