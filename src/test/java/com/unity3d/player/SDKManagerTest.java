package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKAPI;
import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.function.BooleanSupplier;

import standin.server.AdBackendEndpoints;
import standin.server.CollectorEndpoints;
import standin.server.LoginEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

/** The jobs as a Unity script calls them on SDKManager, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /** One SDK server for the class: the SDK keeps its server once initialised, as in an app. */
    private static final StandInServer server = sdkServer();
    private Activity activity;

    private static StandInServer sdkServer() {
        StandInServer server = new StandInServer();
        LoginEndpoints.install(server);
        PayEndpoints.install(server);
        return server;
    }

    @Before
    public void start() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        UnityPlayer.messages.clear();
        ConfigManager.SDK_LOGIN_SERVER_URL = server.url();
        ConfigManager.SDK_GAMEID = "1001";
        activity = Robolectric.buildActivity(TYUnityActivity.class).setup().get();
        SDKManager.InitSDK(activity);
        idle(300);
    }

    @After
    public void stop() {
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("standin."))
                .forEach(System::clearProperty);
    }

    @Test
    public void loginLogoutAndServerJobs() throws Exception {
        SDKManager.UnityLogin("tyGuest");
        JSONObject guest = loginData(reply("LoginResult"));
        SDKManager.UnityGetIdentityFun("tyGuest");
        assertEquals(guest.getInt("userId"), loginData(reply("LoginResult")).getInt("userId"));
        SDKManager.UnityLoginByTokenFun(guest.getString("token"));
        assertEquals(guest.getInt("userId"), loginData(reply("LoginResult")).getInt("userId"));
        SDKManager.UnityLoginByTokenFun("made-up-token");
        assertEquals(1, reply("LoginResult").getInt("code"));
        SDKManager.UnityLogOutByChannel("tyGuest");

        SDKManager.SetDNSIPsEnable(true);
        assertTrue(SDKAPI.mEnableDoh);
        StandInServer other = sdkServer();
        try {
            SDKManager.UnityResetServerUrl(other.url());
            assertFalse(SDKAPI.mEnableDoh);
            SDKManager.UnityLoginByTokenFun(guest.getString("token"));
            assertEquals(1, reply("LoginResult").getInt("code"));
            SDKManager.UnityLogin("tyGuest");
            assertEquals(0, reply("LoginResult").getInt("code"));
            assertTrue(other.log.contains("GET open/v4/user/createGuest"));
        } finally {
            SDKManager.UnityResetServerUrl(server.url());
            other.stop();
        }
    }

    @Test
    public void channelLoginsAndAccountLinking() throws Exception {
        assertEquals("", SDKManager.UnityLoginBySnsInfo());
        assertEquals(1, reply("LoginResult").getInt("code"));
        System.setProperty("standin.playgames.account", "p-1");
        SDKManager.UnityLogin("hwGoogleGame");
        assertEquals(0, reply("LoginResult").getInt("code"));
        System.setProperty("standin.facebook.account", "f-1");
        SDKManager.UnityLogin("hwFacebook");
        int facebookUser = loginData(reply("LoginResult")).getInt("userId");
        SDKManager.UnityLogin("tyGuest");
        int guestUser = loginData(reply("LoginResult")).getInt("userId");

        System.setProperty("standin.google.account", "g-1");
        SDKManager.LinkAccount("hwGoogle", String.valueOf(guestUser));
        assertEquals(0, reply("LinkAccoutResult").getInt("code"));
        SDKManager.LinkCheck("hwGoogle");
        assertEquals("1", rawReply("CheckLinkResult"));
        System.setProperty("standin.google.account", "g-2");
        SDKManager.LinkCheck("hwGoogle");
        assertEquals("0", rawReply("CheckLinkResult"));

        // The Facebook user links the guest's Google account: a conflict, then a move.
        System.setProperty("standin.facebook.account", "f-1");
        SDKManager.UnityLogin("hwFacebook");
        reply("LoginResult");
        System.setProperty("standin.google.account", "g-1");
        SDKManager.LinkAccount("hwGoogle", String.valueOf(facebookUser));
        JSONObject conflict = reply("LinkAccoutResult");
        assertEquals(-1, conflict.getInt("code"));
        assertEquals(guestUser, conflict.getInt("userId"));
        SDKManager.ChangeLinkAccount("hwGoogle", guestUser, facebookUser);
        assertEquals(0, reply("ChangeLinkAccountResult").getInt("code"));
        assertEquals("hwGoogle", SDKManager.UnityLoginBySnsInfo());
        assertEquals(facebookUser, loginData(reply("LoginResult")).getInt("userId"));

        SDKManager.CleanLinkTmpSnsInfo();
        SDKManager.ChangeLinkAccount("hwGoogle", guestUser, facebookUser);
        assertEquals(1, reply("ChangeLinkAccountResult").getInt("code"));
    }

    @Test
    public void unsupportedPayFormEndsInItsException() {
        try {
            SDKManager.UnityKnow("gem_300", "4.99", "300 gems", "1", "order");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void analyticsJobsReachTheCollector() throws Exception {
        StandInServer collector = new StandInServer();
        CollectorEndpoints.install(collector);
        System.setProperty("ga.url.international", collector.url() + "ga");
        try {
            SDKManager.SetGaUserInfo("777");
            SDKManager.SetGaCommonInfo("{\"server\":\"s1\"}");
            SDKManager.GAReportParams(4, "level_up", "{\"level\":4}");
            SDKManager.GAReportParams(99, "custom_action", "{}");
            await(() -> CollectorEndpoints.EVENTS.stream().anyMatch(e -> e.contains("custom_action")));
            String levelUp = CollectorEndpoints.EVENTS.stream().filter(e -> e.contains("level_up")).findFirst().get();
            JSONObject event = new JSONObject(levelUp);
            assertEquals("777", event.getString("user_id"));
            assertTrue(levelUp, levelUp.contains("\"server\":\"s1\""));
            assertTrue(levelUp, levelUp.contains("\"proj_level\":\"4.0\""));
            assertTrue(levelUp, levelUp.contains("\"type\":\"game\""));
        } finally {
            System.clearProperty("ga.url.international");
            collector.stop();
        }
    }

    @Test
    public void reviewAndSharesShowWhatTheyWereAsked() {
        SDKManager.Review();
        await(() -> !ReviewManagerFactory.shown.isEmpty());
        SDKManager.FBShareLink("https://game.example/a", "Join", "https://game.example/b");
        SDKManager.MessengerShareLink("https://game.example/a", "Join me", "https://game.example/c");
        idle(300);
        assertEquals(2, ShareDialog.shown.size());
        assertTrue(ShareDialog.shown.get(0).contains("https://game.example/b"));
        assertTrue(ShareDialog.shown.get(1).contains("Join me"));
    }

    @Test
    public void adJobsReachUnityThroughTheListenerKey() throws Exception {
        StandInServer backend = new StandInServer();
        AdBackendEndpoints.install(backend);
        try {
            try {
                SDKManager.setEventListenerKey(" ");
                fail();
            } catch (IllegalArgumentException expected) {
            }
            SDKManager.setEventListenerKey("Ads");
            SDKManager.InitGarleLioSDK("{\"appId\":\" \",\"projectId\":\"ft\"}");
            assertFalse(adEvent("sdk", "initialized").getJSONObject("extra").getBoolean("success"));
            SDKManager.setDebugMode(false);
            SDKManager.InitGarleLioSDK("{\"appId\":\"ft-app\",\"projectId\":\"ft\"}");
            assertTrue(adEvent("sdk", "initialized").getJSONObject("extra").getBoolean("success"));
            com.garlelio.sdk.infra.NetworkClient.getInstance().setBaseUrl(backend.url().replaceAll("/$", ""));
            SDKManager.setUserId("42");
            SDKManager.setUserRegisterTimestamp(System.currentTimeMillis() - 1000);
            await(() -> backend.log.contains("POST v2/ad-strategy"));

            SDKManager.updateExternalConsentState(true);
            assertEquals("not_required", SDKManager.getConsentStatus());
            assertFalse(SDKManager.isPrivacyOptionsRequired());
            SDKManager.gatherConsent();
            assertTrue(adEvent("consent", "gatherConsentCompleted").getJSONObject("extra").getBoolean("canRequestAds"));
            SDKManager.showPrivacyOptions();
            adEvent("consent", "privacyOptionsCompleted");
            SDKManager.showMediationDebugger();
            SDKManager.trackMaxEvent("level_up", "{\"level\":\"4\"}");

            SDKManager.showRewarded("early");
            assertEquals(-12, adEvent("rewarded", "displayFailed").getJSONObject("extra").getInt("errorCode"));
            SDKManager.loadRewarded("menu");
            adEvent("rewarded", "loaded");
            assertTrue(SDKManager.isRewardedReady());
            SDKManager.showRewarded("menu");
            for (String event : new String[]{"displayed", "revenuePaid", "userRewarded", "hidden"}) {
                assertEquals("Ads", adEvent("rewarded", event).getString("action"));
            }
            SDKManager.loadInterstitial("end");
            adEvent("interstitial", "loaded");
            assertTrue(SDKManager.isInterstitialReady());
            SDKManager.showInterstitial("end");
            adEvent("interstitial", "hidden");

            SDKManager.createBanner(0, 1, 81, 0, 0);
            assertEquals("Native Banner is not integrated",
                    adEvent("banner", "createFailed").getJSONObject("extra").getString("errorMessage"));
            SDKManager.loadBanner();
            adEvent("banner", "loadFailed");
            SDKManager.showBanner();
            adEvent("banner", "displayFailed");
        } finally {
            backend.stop();
        }
    }

    private int read;
    private int adRead;

    /** The next message Unity got on the TYSdkFacade method, as its raw text. */
    private String rawReply(String method) {
        String prefix = "TYSdkFacade." + method + "(";
        read = next(read, message -> message.startsWith(prefix));
        String message = UnityPlayer.messages.get(read - 1);
        return message.substring(prefix.length(), message.length() - 1);
    }

    /** Waits for a message after index from that matches, and returns the index after it. */
    private int next(int from, java.util.function.Predicate<String> match) {
        int[] found = {-1};
        await(() -> {
            for (int i = from; i < UnityPlayer.messages.size(); i++) {
                if (match.test(UnityPlayer.messages.get(i))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0] + 1;
    }

    private JSONObject reply(String method) throws Exception {
        return new JSONObject(rawReply(method));
    }

    private static JSONObject loginData(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), 0, reply.getInt("code"));
        return reply.getJSONObject("loginData");
    }

    /** The next ad event of that type and name sent to Unity. */
    private JSONObject adEvent(String adType, String event) throws Exception {
        String prefix = "NativeCallBack.UnifiedNativeCallback(";
        adRead = next(adRead, message -> message.startsWith(prefix)
                && message.contains("\"adType\":\"" + adType + "\"") && message.contains("\"event\":\"" + event + "\""));
        String message = UnityPlayer.messages.get(adRead - 1);
        return new JSONObject(message.substring(prefix.length(), message.length() - 1));
    }

    private void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(0);
            com.unity3d.host.UnityHost.answerStartedScreen(activity);
            idle(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
