package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.SDKManager;
import com.unity3d.player.TYUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import standin.server.LoginEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private static final StandInServer server = new StandInServer();

    static {
        LoginEndpoints.install(server);
        PayEndpoints.install(server);
    }

    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private final SDKCallBack.Login listener = (code, msg) -> results.add(new Object[]{code, msg});
    private Activity activity;

    @Before
    public void start() {
        clear();
        // A device without a credential provider: Credential Manager finds none.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        activity = Robolectric.buildActivity(TYUnityActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        TYUnityActivity.setSdkInited();
        SDKAPI.getIns().lightModeEnable();
        SDKWrapper.getInstance().init(activity, 20587, "android_1.0_tyGuest.0.0.main.sub", server.url());
        SDKAPI.getIns().onActivityCreate(activity);
        SDKAPI.getIns().updateServer(server.url());
    }

    /** No account chosen on any sign-in screen, no review failure, no sns account kept from a link. */
    @After
    public void clear() {
        SDKManager.CleanLinkTmpSnsInfo();
        System.clearProperty("standin.google.account");
        System.clearProperty("standin.playgames.account");
        System.clearProperty("standin.review.error");
    }

    @Test
    public void googleLoginFallsBackToLegacySignInAndLogsTheChosenAccountIn() throws Exception {
        System.setProperty("standin.google.account", "g-1001");
        SDKAPI.getIns().loginByType("hwGoogle", listener);
        JSONObject first = success(next());
        assertTrue(server.log.contains("GET open/v6/user/LoginBySnsId"));

        // The next login goes by the token kept from the first: the same user.
        SDKAPI.getIns().loginByType("hwGoogle", listener);
        assertEquals(first.getString("userId"), success(next()).getString("userId"));
    }

    @Test
    public void cancelledGoogleSignInFailsTheLogin() {
        SDKAPI.getIns().loginByType("hwGoogle", listener);
        assertEquals(SDKCallBack.Login.LOGIN_CODE_FAILED, next()[0]);
    }

    @Test
    public void failedReviewRequestOnlyLogsItsErrorCode() {
        System.setProperty("standin.review.error", "-1");
        int before = UnityPlayer.messages.size();
        int shown = ReviewManagerFactory.shown.size();
        SDKManager.Review();
        runUntil(() -> ShadowLog.getLogsForTag("SDKManager").stream()
                .anyMatch(log -> log.msg.equals("Review Error code: -1")));
        assertEquals(shown, ReviewManagerFactory.shown.size());
        assertEquals(before, UnityPlayer.messages.size());
    }

    private static JSONObject success(Object[] result) throws Exception {
        assertEquals("login failed: " + result[1], SDKCallBack.Login.LOGIN_CODE_SUCCESS, result[0]);
        return new JSONObject((String) result[1]).getJSONObject("result");
    }

    /** The next login result, answering the screens the login opens as Android would. */
    private Object[] next() {
        runUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Runs the main thread until done; meanwhile each screen started for result runs and its
     * result goes back to the activity, as Android does when the user leaves the screen.
     */
    private void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            com.unity3d.host.UnityHost.answerStartedScreen(activity);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
