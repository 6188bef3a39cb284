/*
 * Calls SDKManager's static entry points as a Unity script would, inside a Robolectric-built
 * TYUnityActivity, and checks what arrives in UnityPlayer.messages, on the event bus, in the test
 * servers' logs and in the lists that the ad, review, share and analytics classes record into.
 * Before each test, start() builds a fresh activity, points ConfigManager at the class-wide login
 * and pay server, and calls InitSDK. After it, stop() finishes the activity, clears every standin.
 * and ga.url. property, and stops the extra servers. Replies are consumed in order through two
 * cursors into the message list, and await pumps the main looper until a condition holds.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.login.LocalDataManager;
import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.share.widget.ShareDialog;
import com.garlelio.sdk.GarleLioSdk;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.strategy.StrategyManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import rx.Subscription;
import standin.server.AdBackendEndpoints;
import standin.server.CollectorEndpoints;
import standin.server.LoginEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

/**
 * The jobs as a Unity script calls them on SDKManager, and as Android drives TYUnityActivity,
 * against the stand-in servers: one test a job, its error cases with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /** One SDK server for the class: the SDK keeps its server once initialised, as in an app. */
    private static final StandInServer server = sdkServer();
    /**
     * Ad config with a non-blank appId. A blank appId makes init report failure, and the ad unit
     * and strategy ids asserted below embed this appId, for example ft-app-release-rewarded.
     */
    private static final String ADS_CONFIG = "{\"appId\":\"ft-app\",\"projectId\":\"ft\"}";
    /**
     * Servers a test starts besides the class-wide one. stop() stops each of them after the test.
     */
    private final List<StandInServer> others = new ArrayList<>();
    /**
     * Drives the activity's lifecycle steps and is also used to read the activity itself.
     */
    private ActivityController<TYUnityActivity> controller;
    private Activity activity;

    /**
     * Builds a server that answers the login and pay endpoints. It is used both for the class-wide
     * server and for the second server that the server-reset test moves to.
     */
    private static StandInServer sdkServer() {
        StandInServer server = new StandInServer();
        LoginEndpoints.install(server);
        PayEndpoints.install(server);
        return server;
    }

    @Before
    public void start() {
        // Marks the credential service unavailable before the activity is built, so neither the
        // activity nor the SDK finds one.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        // Clears messages left by an earlier test, so that index 0 lines up with this test's
        // zeroed read and adRead cursors.
        UnityPlayer.messages.clear();
        // Set before InitSDK, because the SDK keeps the server it was initialised with.
        ConfigManager.SDK_LOGIN_SERVER_URL = server.url();
        ConfigManager.SDK_GAMEID = "1001";
        // setup() takes the activity through create, start and resume, so it is in front when
        // InitSDK runs.
        controller = Robolectric.buildActivity(TYUnityActivity.class).setup();
        activity = controller.get();
        SDKManager.InitSDK(activity);
        // Gives work started by init time to post back to the main looper before a test begins.
        idle(300);
    }

    @After
    public void stop() {
        // The game's activity ends with the test; the SDK follows the activity in front.
        activity.finish();
        // Removes the account, error and consent switches a test set, so they cannot leak into the
        // next test.
        System.getProperties().stringPropertyNames().stream()
                .filter(name -> name.startsWith("standin.") || name.startsWith("ga.url."))
                .forEach(System::clearProperty);
        others.forEach(StandInServer::stop);
    }

    @Test
    public void initSdkAndEachLifecycleStepReachTheSdk() {
        // InitSDK turns light mode on before init, and init keeps it.
        assertTrue(SDKWrapper.getInstance().isLightMode());
        // A thread-safe list, because the handlers add to it while the test reads it.
        List<String> seen = new CopyOnWriteArrayList<>();
        List<Subscription> subscriptions = new ArrayList<>();
        // Each name is subscribed as ACTIVITY_<name>, and the handler records the short name in
        // seen.
        for (String event : new String[]{"START", "RESTART", "RESUME", "PAUSE", "STOP", "DESTROY", "NEW_INTENT", "RESULT"}) {
            subscriptions.add(EventBus.subscribe("ACTIVITY_" + event, (EventHandler<Object>) value -> seen.add(event)));
        }
        try {
            // Calling InitSDK again after subscribing, with the activity already resumed, yields
            // exactly START then RESUME.
            SDKManager.InitSDK(activity);
            idle(300);
            assertEquals("[START, RESUME]", seen.toString());
            seen.clear();
            // Expected mapping: pause→PAUSE, stop→STOP, restart→RESTART and START, resume→RESUME,
            // newIntent→NEW_INTENT, the result call→RESULT, then PAUSE, STOP and DESTROY again.
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::restart,
                    controller::resume, () -> controller.newIntent(new Intent(Intent.ACTION_VIEW)),
                    () -> shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null),
                    controller::pause, controller::stop, controller::destroy}) {
                step.run();
                // Draining after each step keeps the events in step order before the next step
                // runs.
                idle(0);
            }
            assertEquals("[PAUSE, STOP, RESTART, START, RESUME, NEW_INTENT, RESULT, PAUSE, STOP, DESTROY]", seen.toString());
        } finally {
            // The bus is static, so handlers left subscribed would keep adding to this test's list
            // during later tests.
            subscriptions.forEach(Subscription::unsubscribe);
        }
    }

    @Test
    public void guestAndTokenLogins() throws Exception {
        // reply waits for the next LoginResult after the last one consumed, so each call here
        // pairs with exactly one reply.
        SDKManager.UnityLogin("tyGuest");
        JSONObject guest = loginData(reply("LoginResult"));
        // The locally kept last login holds the server's userId as its id.
        assertEquals(guest.getString("userId"), LocalDataManager.getIns().getLastLoginInfo().getId());
        // The identity call for tyGuest answers with the same user that the guest login created.
        SDKManager.UnityGetIdentityFun("tyGuest");
        assertEquals(guest.getInt("userId"), loginData(reply("LoginResult")).getInt("userId"));
        // An unknown channel gets code 1 rather than no reply, so the cursor stays aligned.
        SDKManager.UnityLogin("noSuchChannel");
        assertEquals(1, reply("LoginResult").getInt("code"));
        // The token from the guest login logs the same user in again, while an unknown token gets
        // code 1.
        SDKManager.UnityLoginByTokenFun(guest.getString("token"));
        assertEquals(guest.getInt("userId"), loginData(reply("LoginResult")).getInt("userId"));
        SDKManager.UnityLoginByTokenFun("made-up-token");
        assertEquals(1, reply("LoginResult").getInt("code"));
    }

    @Test
    public void channelLoginsEndOnThePickedAccountOrACancelAndLogoutForgetsTheAccount() throws Exception {
        // Each row holds the login argument, the property suffix the sign-in screen reads, and the
        // code expected after logout. With no account set after logout, the Google channel reports
        // 1 and the Facebook channel reports -1.
        for (String[] channel : new String[][]{{"hwGoogle", "google", "1"}, {"hwFacebook", "facebook", "-1"}}) {
            // Names the account the sign-in screen picks. With the property absent, the screen is
            // cancelled.
            System.setProperty("standin." + channel[1] + ".account", channel[1] + "-login");
            SDKManager.UnityLogin(channel[0]);
            assertEquals(channel[0], 0, reply("LoginResult").getInt("code"));
            // The player would cancel the next sign-in screen; the account kept from the login
            // logs in without one, until the channel logs out.
            System.clearProperty("standin." + channel[1] + ".account");
            SDKManager.UnityLogin(channel[0]);
            assertEquals(channel[0], 0, reply("LoginResult").getInt("code"));
            // Logout drops the kept account, so the next login needs the screen again, which is
            // cancelled.
            SDKManager.UnityLogOutByChannel(channel[0]);
            SDKManager.UnityLogin(channel[0]);
            assertEquals(channel[0], Integer.parseInt(channel[2]), reply("LoginResult").getInt("code"));
        }
        // The google property was cleared above, so the Play Games identity succeeds only once its
        // own property is set.
        SDKManager.UnityGetIdentityFun("hwGoogleGame");
        assertEquals(1, reply("LoginResult").getInt("code"));
        System.setProperty("standin.playgames.account", "p-login");
        SDKManager.UnityGetIdentityFun("hwGoogleGame");
        assertEquals(0, reply("LoginResult").getInt("code"));
    }

    @Test
    public void accountLinkingMovesAConflictingAccountOnlyWhileItIsKept() throws Exception {
        // With no link info kept, UnityLoginBySnsInfo returns an empty channel and Unity gets code
        // 1.
        assertEquals("", SDKManager.UnityLoginBySnsInfo());
        assertEquals(1, reply("LoginResult").getInt("code"));
        SDKManager.UnityLogin("tyGuest");
        int guestUser = loginData(reply("LoginResult")).getInt("userId");

        System.setProperty("standin.google.account", "g-link");
        // Links the current Google account to the guest user. The user id is passed as a string.
        SDKManager.LinkAccount("hwGoogle", String.valueOf(guestUser));
        assertEquals(0, reply("LinkAccoutResult").getInt("code"));
        // The account's password goes in the request's body, not in its URL.
        assertTrue(server.log.contains("POST open/v6/user/bindBySnsId"));
        // LinkCheck answers with raw text: "1" while the signed-in Google account is the linked
        // one, and "0" for another account.
        SDKManager.LinkCheck("hwGoogle");
        assertEquals("1", rawReply("CheckLinkResult"));
        System.setProperty("standin.google.account", "g-unlinked");
        SDKManager.LinkCheck("hwGoogle");
        assertEquals("0", rawReply("CheckLinkResult"));

        // A Facebook user links the guest's Google account: a conflict, kept until cleaned.
        System.setProperty("standin.facebook.account", "f-link");
        SDKManager.UnityLogin("hwFacebook");
        int facebookUser = loginData(reply("LoginResult")).getInt("userId");
        System.setProperty("standin.google.account", "g-link");
        // The Google account is already linked to the guest, so the reply has code -1 and the
        // holder's userId.
        SDKManager.LinkAccount("hwGoogle", String.valueOf(facebookUser));
        JSONObject conflict = reply("LinkAccoutResult");
        assertEquals(-1, conflict.getInt("code"));
        assertEquals(guestUser, conflict.getInt("userId"));
        // Cleaning drops the kept conflict, so the move fails with the message "tmpSnsInfo is
        // null".
        SDKManager.CleanLinkTmpSnsInfo();
        // Arguments are channel, the user now holding the account, then the user it moves to.
        SDKManager.ChangeLinkAccount("hwGoogle", guestUser, facebookUser);
        assertEquals("tmpSnsInfo is null", reply("ChangeLinkAccountResult").getString("msg"));

        // The conflict again: the account moves over, and logs the Facebook user in.
        SDKManager.LinkAccount("hwGoogle", String.valueOf(facebookUser));
        assertEquals(-1, reply("LinkAccoutResult").getInt("code"));
        // The Facebook user does not hold the account: the server's refusal reaches Unity as msg.
        SDKManager.ChangeLinkAccount("hwGoogle", facebookUser, guestUser);
        JSONObject refused = reply("ChangeLinkAccountResult");
        assertEquals(1, refused.getInt("code"));
        assertTrue(refused.getString("msg"), refused.getString("msg").contains("not bound to this user"));
        SDKManager.ChangeLinkAccount("hwGoogle", guestUser, facebookUser);
        assertEquals(0, reply("ChangeLinkAccountResult").getInt("code"));
        // After the move, the kept link info logs in by channel hwGoogle and yields the Facebook
        // user.
        assertEquals("hwGoogle", SDKManager.UnityLoginBySnsInfo());
        assertEquals(facebookUser, loginData(reply("LoginResult")).getInt("userId"));
    }

    @Test
    public void serverResetMovesLoginsThereAndTurnsDnsOverHttpsOff() throws Exception {
        SDKManager.UnityLogin("tyGuest");
        String token = loginData(reply("LoginResult")).getString("token");
        // Toggles SDKAPI.mEnableDoh both ways, then leaves it on, so the reset below must be what
        // turns it off.
        SDKManager.SetDNSIPsEnable(true);
        assertTrue(SDKAPI.mEnableDoh);
        SDKManager.SetDNSIPsEnable(false);
        assertFalse(SDKAPI.mEnableDoh);
        SDKManager.SetDNSIPsEnable(true);
        StandInServer other = sdkServer();
        others.add(other);
        try {
            // The URL as a script may give it, without its trailing "/".
            SDKManager.UnityResetServerUrl(other.url().replaceAll("/$", ""));
            assertFalse(SDKAPI.mEnableDoh);
            // The new server never issued the old token, so the token login there gets code 1,
            // while a fresh guest login succeeds.
            SDKManager.UnityLoginByTokenFun(token);
            assertEquals(1, reply("LoginResult").getInt("code"));
            SDKManager.UnityLogin("tyGuest");
            assertEquals(0, reply("LoginResult").getInt("code"));
            assertTrue(other.log.contains("GET open/v4/user/createGuest"));
        } finally {
            // The SDK keeps its server URL across tests, so later tests need the class-wide server
            // restored.
            SDKManager.UnityResetServerUrl(server.url());
        }
    }

    @Test
    public void analyticsJobsReachTheCollectorUnderTheirEventTypes() throws Exception {
        // Points the analytics URL property at a new collector, at its URL plus "ga".
        collector();
        SDKManager.SetGaUserInfo("777");
        SDKManager.SetGaCommonInfo("{\"server\":\"s1\"}");
        // GAReportParams' type numbers, from 1, and the event types they stand for.
        String[] types = {"track", "coin", "pay", "game", "login", "push", "garlelio", "preformance", "sdk", "track"};
        for (int type = 1; type <= types.length; type++) {
            // Each event gets a distinct name, action_<n>, so collected can find it.
            SDKManager.GAReportParams(type, "action_" + type, "{\"level\":4}");
        }
        for (int type = 1; type <= types.length; type++) {
            assertEquals("type " + type, types[type - 1], collected("action_" + type).getString("type"));
        }
        // action_4 was sent with type 4, the "game" type, with the user, common info and params
        // set above.
        JSONObject event = collected("action_4");
        assertEquals("777", event.getString("user_id"));
        assertEquals(ConfigManager.SDK_PROJECTID, event.getString("project_id"));
        assertEquals(ConfigManager.SDK_CLIENTID, event.getString("client_id"));
        assertEquals("JAVA", event.getJSONObject("lib").getString("lib_type"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("s1", properties.getString("server"));
        // The level was sent as the JSON number 4 and arrives as the string "4.0" under
        // proj_level.
        assertEquals("4.0", properties.getString("proj_level"));
        assertEquals("1001", properties.getString("game_id"));
        assertEquals("Android", properties.getString("os_name"));
        assertEquals(32, properties.getString("uuid").length());
    }

    @Test
    public void reviewAndSharesShowWhatTheyWereAsked() {
        SDKManager.Review();
        // Review shows asynchronously, so the test waits until the review factory has recorded one
        // show.
        await(() -> ReviewManagerFactory.shown.size() == 1);
        // A failed review request only logs its error code.
        System.setProperty("standin.review.error", "-1");
        SDKManager.Review();
        await(() -> ShadowLog.getLogsForTag("SDKManager").stream().anyMatch(log -> log.msg.equals("Review Error code: -1")));
        assertEquals(1, ReviewManagerFactory.shown.size());

        // The Facebook share records a ShareDialog entry containing its third argument. The
        // Messenger share records a MessageDialog entry containing its text.
        SDKManager.FBShareLink("https://game.example/a", "Join", "https://game.example/b");
        SDKManager.MessengerShareLink("https://game.example/a", "Join me", "https://game.example/c");
        idle(300);
        assertEquals(2, ShareDialog.shown.size());
        assertTrue(ShareDialog.shown.get(0).startsWith("ShareDialog: "));
        assertTrue(ShareDialog.shown.get(0).contains("https://game.example/b"));
        assertTrue(ShareDialog.shown.get(1).startsWith("MessageDialog: "));
        assertTrue(ShareDialog.shown.get(1).contains("Join me"));
    }

    @Test
    public void adListenerKeyDebugModeAndInit() throws Exception {
        try {
            // A blank key is rejected with IllegalArgumentException, and the test fails if none is
            // thrown.
            SDKManager.setEventListenerKey(" ");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The key comes back as the action field of each ad event, as checked on the failed init
        // below.
        SDKManager.setEventListenerKey("Ads");
        newAdSdk();
        SDKManager.setDebugMode(true);
        // A blank appId makes init report initialized with success false.
        SDKManager.InitGarleLioSDK("{\"appId\":\" \",\"projectId\":\"ft\"}");
        JSONObject failed = adEvent("sdk", "initialized");
        assertEquals("Ads", failed.getString("action"));
        assertFalse(failed.getJSONObject("extra").getBoolean("success"));
        // After the failed init, init on the same instance succeeds without a reset.
        SDKManager.InitGarleLioSDK(ADS_CONFIG);
        assertTrue(adEvent("sdk", "initialized").getJSONObject("extra").getBoolean("success"));
        // In debug mode the backend hands out the app's debug ad units.
        adBackend();
        SDKManager.setUserId("debug-user");
        // The strategy id reads s-<appId>-<userId>, here s-ft-app-debug-user.
        await(() -> "s-ft-app-debug-user".equals(StrategyManager.getInstance().current().sid));
        SDKManager.loadRewarded("menu");
        // The debug unit id, ft-app-debug-rewarded, differs from the release one asserted in the
        // rewarded test.
        assertEquals("ft-app-debug-rewarded", adEvent("rewarded", "loaded").getJSONObject("extra").getString("adUnitId"));
    }

    @Test
    public void adConsentFollowsTheConsentMode() throws Exception {
        // MAX's consent (the default mode): this region needs none; a consent string that its
        // platform stores is read back once its form closes.
        startAds(ADS_CONFIG);
        assertEquals("not_required", SDKManager.getConsentStatus());
        assertFalse(SDKManager.isPrivacyOptionsRequired());
        // commit() writes synchronously, so the consent string is stored before gatherConsent
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CPtc").commit();
        SDKManager.gatherConsent();
        assertEquals("obtained", adEvent("consent", "gatherConsentCompleted").getJSONObject("extra").getString("status"));
        SDKManager.showPrivacyOptions();
        assertTrue(adEvent("consent", "privacyOptionsCompleted").getJSONObject("extra").getBoolean("canRequestAds"));

        // The SDK's own consent form, deferred, in a region that requires consent.
        System.setProperty("standin.ump.consentRequired", "true");
        startAds("{\"appId\":\"ft-app\",\"projectId\":\"ft\",\"consentMode\":\"sdk\",\"consentTiming\":\"deferred\"}");
        assertEquals("required", SDKManager.getConsentStatus());
        assertTrue(SDKManager.isPrivacyOptionsRequired());
        SDKManager.gatherConsent();
        assertEquals("obtained", adEvent("consent", "gatherConsentCompleted").getJSONObject("extra").getString("status"));

        // The game's own consent: pending until it reports.
        startAds("{\"appId\":\"ft-app\",\"projectId\":\"ft\",\"consentMode\":\"external\"}");
        assertEquals("pending", SDKManager.getConsentStatus());
        SDKManager.updateExternalConsentState(true);
        // Runs whatever the update posted to the main looper before the status is read.
        idle(0);
        assertEquals("obtained", SDKManager.getConsentStatus());
    }

    @Test
    public void adUserRegisterTimeMaxEventsAndMediationDebugger() throws Exception {
        collector();
        startAds(ADS_CONFIG);
        StandInServer backend = adBackend();
        // A time one second in the past. The collector must receive it as a quoted string.
        long registered = System.currentTimeMillis() - 1000;
        SDKManager.setUserRegisterTimestamp(registered);
        SDKManager.setUserId("42");
        // Setting the user id triggers the strategy request, POST v2/ad-strategy, whose result
        // carries the sid.
        await(() -> "s-ft-app-42".equals(StrategyManager.getInstance().current().sid));
        await(() -> CollectorEndpoints.EVENTS.stream().anyMatch(e -> e.contains("\"" + registered + "\"")));
        assertTrue(backend.log.contains("POST v2/ad-strategy"));

        // The JSON params are converted to a map, so the event is recorded as "level_up
        // {level=4}".
        SDKManager.trackMaxEvent("level_up", "{\"level\":\"4\"}");
        idle(0);
        assertTrue(AppLovinEventService.tracked.toString(), AppLovinEventService.tracked.contains("level_up {level=4}"));
        // Counts shows so far, so only the debugger call below is measured.
        int shown = AppLovinSdk.shown.size();
        SDKManager.showMediationDebugger();
        idle(0);
        assertEquals(shown + 1, AppLovinSdk.shown.size());
    }

    @Test
    public void rewardedAdShowsOnceLoadedAndItsRevenueReachesFirebaseAsANumber() throws Exception {
        newAdSdk();
        // Loading before init fails, and the failure still carries the requested position.
        SDKManager.loadRewarded("early");
        assertEquals("early", adEvent("rewarded", "loadFailed").getJSONObject("extra").getString("position"));
        startAds(ADS_CONFIG);
        StandInServer backend = adBackend();
        SDKManager.setUserId("r1");
        // Waits until the SDK has fetched its event forwarding config from the backend.
        await(() -> backend.log.contains("POST v1/event-forwarding-config"));

        // Showing with nothing loaded fails with errorCode -12 and leaves nothing ready.
        SDKManager.showRewarded("early");
        assertEquals(-12, adEvent("rewarded", "displayFailed").getJSONObject("extra").getInt("errorCode"));
        assertFalse(SDKManager.isRewardedReady());
        SDKManager.loadRewarded("menu");
        JSONObject loaded = adEvent("rewarded", "loaded");
        // Without debug mode, the load reports mid rewarded-release and the release unit id.
        assertEquals("rewarded-release", loaded.getString("mid"));
        assertEquals("ft-app-release-rewarded", loaded.getJSONObject("extra").getString("adUnitId"));
        assertEquals("menu", loaded.getJSONObject("extra").getString("position"));
        assertFalse(loaded.getJSONObject("extra").getString("country").isEmpty());
        assertTrue(SDKManager.isRewardedReady());
        // One show runs displayed, revenuePaid, userRewarded and hidden in that order, after which
        // nothing is ready.
        SDKManager.showRewarded("menu");
        adEvent("rewarded", "displayed");
        adEvent("rewarded", "revenuePaid");
        assertTrue(adEvent("rewarded", "userRewarded").getJSONObject("extra").has("rewardAmount"));
        adEvent("rewarded", "hidden");
        assertFalse(SDKManager.isRewardedReady());

        List<String> firebase = FirebaseAnalytics.getInstance(activity).events;
        await(() -> firebase.stream().anyMatch(e -> e.startsWith("ad_impression ") && e.contains("REWARDED")));
        String impression = firebase.stream().filter(e -> e.startsWith("ad_impression ") && e.contains("REWARDED")).findFirst().get();
        // The pattern accepts "value=0.01," but not a quoted value=\"0.01\", so the revenue must
        // arrive as a number.
        assertTrue(impression, impression.matches(".*[{ ]value=[0-9.]+[,}].*"));
    }

    @Test
    public void interstitialAdShowsOnceLoaded() throws Exception {
        newAdSdk();
        // Same order as the rewarded test: failed load before init, failed show before a load,
        // then a load and a show.
        SDKManager.loadInterstitial("early");
        assertEquals("early", adEvent("interstitial", "loadFailed").getJSONObject("extra").getString("position"));
        startAds(ADS_CONFIG);
        SDKManager.showInterstitial("early");
        assertEquals(-12, adEvent("interstitial", "displayFailed").getJSONObject("extra").getInt("errorCode"));
        SDKManager.loadInterstitial("end");
        assertEquals("end", adEvent("interstitial", "loaded").getJSONObject("extra").getString("position"));
        assertTrue(SDKManager.isInterstitialReady());
        SDKManager.showInterstitial("end");
        adEvent("interstitial", "displayed");
        adEvent("interstitial", "revenuePaid");
        adEvent("interstitial", "hidden");
        assertFalse(SDKManager.isInterstitialReady());
    }

    @Test
    public void bannerCallsAnswerThatNoBannerIsIntegrated() throws Exception {
        // Every banner call answers that no native banner is integrated.
        SDKManager.createBanner(0, 1, 81, 0, 0);
        assertEquals("Native Banner is not integrated",
                adEvent("banner", "createFailed").getJSONObject("extra").getString("errorMessage"));
        SDKManager.loadBanner();
        adEvent("banner", "loadFailed");
        SDKManager.showBanner();
        adEvent("banner", "displayFailed");
        // Counts messages so far, so the calls below are shown to send nothing at all.
        int sent = UnityPlayer.messages.size();
        SDKManager.hideBanner();
        SDKManager.startBannerAutoRefresh();
        SDKManager.stopBannerAutoRefresh();
        SDKManager.destroyBanner();
        idle(0);
        assertEquals(sent, UnityPlayer.messages.size());
    }

    /** A new start of the app for the ad SDK: its singleton made anew, not yet initialised. */
    private static void newAdSdk() throws Exception {
        java.lang.reflect.Field instance = GarleLioSdk.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** InitGarleLioSDK on a new start of the ad SDK, which must succeed. */
    private void startAds(String configJson) throws Exception {
        newAdSdk();
        SDKManager.InitGarleLioSDK(configJson);
        assertTrue(adEvent("sdk", "initialized").getJSONObject("extra").getBoolean("success"));
    }

    /**
     * Starts a server with the ad backend endpoints and points the ad SDK's network client at it,
     * without the trailing slash. The server is added to others, so stop() stops it.
     */
    private StandInServer adBackend() {
        StandInServer backend = new StandInServer();
        AdBackendEndpoints.install(backend);
        others.add(backend);
        NetworkClient.getInstance().setBaseUrl(backend.url().replaceAll("/$", ""));
        return backend;
    }

    /**
     * Starts a collector server, points the international analytics URL property at it, and adds
     * it to others for stop().
     */
    private void collector() {
        StandInServer collector = new StandInServer();
        CollectorEndpoints.install(collector);
        others.add(collector);
        System.setProperty("ga.url.international", collector.url() + "ga");
    }

    /** The event of that name that the analytics collector received. */
    private JSONObject collected(String name) throws Exception {
        String quoted = "\"event\":\"" + name + "\"";
        await(() -> CollectorEndpoints.EVENTS.stream().anyMatch(e -> e.contains(quoted)));
        return new JSONObject(CollectorEndpoints.EVENTS.stream().filter(e -> e.contains(quoted)).findFirst().get());
    }

    /**
     * Index just after the last TYSdkFacade reply consumed.
     */
    private int read;
    /**
     * A separate cursor for ad events, so ad events and login replies can be read interleaved
     * without skipping each other.
     */
    private int adRead;

    /** The next message Unity got on the TYSdkFacade method, as its raw text. */
    private String rawReply(String method) {
        String prefix = "TYSdkFacade." + method + "(";
        read = next(read, message -> message.startsWith(prefix));
        String message = UnityPlayer.messages.get(read - 1);
        return message.substring(prefix.length(), message.length() - 1);
    }

    /** Waits for a message after index from that matches, and returns the index after it. */
    private int next(int from, Predicate<String> match) {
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
        // Parses the raw reply text of that method as a JSON object.
        return new JSONObject(rawReply(method));
    }

    /**
     * Fails with the whole reply unless code is 0, then returns its loginData object.
     */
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

    /**
     * Polls for up to ten seconds. Each round drains the looper, calls
     * UnityHost.answerStartedScreen for the activity, and sleeps 20 ms. A condition still false at
     * the end fails with "timed out".
     */
    private void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(0);
            com.unity3d.host.UnityHost.answerStartedScreen(activity);
            idle(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Drains the main looper, sleeps, then drains again, so tasks posted by background work during
     * the sleep also run. An interrupt is rethrown unchecked.
     */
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
