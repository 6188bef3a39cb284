/*
 * Checks the ad SDK's daily display cap, which comes from the backend strategy, through
 * GarleLioSdk, InterstitialAd and RewardAd calls. Every callback is written into the events list
 * as an "adType.event detail" string. startSdk clears the GarleLioSdk singleton by reflection and
 * inits it. The test then points NetworkClient at a StandInServer with the ad backend endpoints,
 * the cap set through a system property, and sets a user id. The server's strategy then replaces
 * the default one. await idles the main looper until a condition holds, since callbacks arrive
 * through it.
 */
package com.garlelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garlelio.sdk.ad.InterstitialAd;
import com.garlelio.sdk.ad.RewardAd;
import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.ad.callback.AdLoadInfo;
import com.garlelio.sdk.ad.callback.AdRevenueInfo;
import com.garlelio.sdk.ad.callback.AdRewardInfo;
import com.garlelio.sdk.ad.callback.AdShowInfo;
import com.garlelio.sdk.ad.callback.InitCallback;
import com.garlelio.sdk.ad.callback.InterstitialAdLoadCallback;
import com.garlelio.sdk.ad.callback.InterstitialAdShowCallback;
import com.garlelio.sdk.ad.callback.RewardedAdShowCallback;
import com.garlelio.sdk.consent.MaxConsentConfig;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.strategy.StrategyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.AdBackendEndpoints;
import standin.server.StandInServer;

/**
 * A rule of the ad SDK that the ad jobs rest on (the backend's daily display cap), through its entry
 * points, called as SDKManager calls them; events are kept as SDKManager would send them to Unity
 * ("adType.event").
 */
@RunWith(RobolectricTestRunner.class)
public class GarleLioSdkTest {
    /**
     * Copy-on-write, because callbacks may add from SDK threads while the test thread reads the
     * size and contents.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theServerStrategysDailyCapStopsLoadsAndShowsOnceReached() throws Exception {
        // Init runs before the backend server exists, so the first strategy cannot have come from
        // it.
        startSdk();
        // Until the backend answers, the SDK runs on the bundled default strategy.
        assertEquals("default", StrategyManager.getInstance().current().sid);
        StandInServer server = new StandInServer();
        AdBackendEndpoints.install(server);
        // Sets the cap the backend hands out to 1; the finally block clears it again.
        System.setProperty("standin.ads.dailyDisplayCap", "1");
        try {
            NetworkClient.getInstance().setBaseUrl(server.url().substring(0, server.url().length() - 1));
            GarleLioSdk.getInstance().setUserId("u1");
            // Waits until the strategy s-app1-u1 is current, that is until the backend's strategy
            // has replaced the default after setUserId.
            await(() -> "s-app1-u1".equals(StrategyManager.getInstance().current().sid));

            // The cap of 1 leaves one display today.
            InterstitialAd.getInstance().load(new InterstitialAd.LoadRequest(activity, "p2", interstitialLoad()));
            await(() -> !events.isEmpty());
            InterstitialAd.getInstance().show(new InterstitialAd.ShowRequest(activity, "p2", interstitialShow()));
            // One load and one show give four events: loaded, then displayed, revenue paid and
            // hidden.
            await(() -> events.size() >= 4);
            assertEquals("[interstitial.loaded app1-release-interstitial, interstitial.displayed app1-release-interstitial,"
                    + " interstitial.revenuePaid app1-release-interstitial, interstitial.hidden app1-release-interstitial]",
                    events.toString());

            events.clear();
            // With the one display used up, a new interstitial load and a rewarded show both fail
            // with error code -17.
            InterstitialAd.getInstance().load(new InterstitialAd.LoadRequest(activity, "p2", interstitialLoad()));
            RewardAd.getInstance().show(new RewardAd.ShowRequest(activity, "p1", rewardShow()));
            await(() -> events.size() >= 2);
            assertEquals("[interstitial.loadFailed -17, rewarded.displayFailed -17]", events.toString());
        } finally {
            System.clearProperty("standin.ads.dailyDisplayCap");
            server.stop();
        }
    }

    /** A new start of the app: the SDK singleton made anew, then InitGarleLioSDK's init with {"appId":"app1","projectId":"p1"}. */
    private void startSdk() throws Exception {
        // Setting the static sInstance to null makes getInstance build a new SDK, as a new start
        // of the app would.
        java.lang.reflect.Field instance = GarleLioSdk.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        GarleLioConfig config = new GarleLioConfig.Builder().appId("app1").projectId("p1")
                .hasUserConsent(false).doNotSell(false).debug(false).maxConsent(new MaxConsentConfig()).build();
        GarleLioSdk.getInstance().init(config, activity, new InitCallback() {
            @Override public void onInitSuccess() { events.add("sdk.initialized true"); }
            @Override public void onInitFailed(int code, String message) { events.add("sdk.initialized false " + code + " " + message); }
        });
        // Init reports through the callback; the test waits for it and expects success alone.
        await(() -> !events.isEmpty());
        assertEquals("[sdk.initialized true]", events.toString());
        events.clear();
    }

    private void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // Idles and sleeps 20 ms per round for up to 10 s. It does not fail on timeout and leaves
        // that to the asserts after it; one more idle at the end runs whatever the last round
        // posted.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void event(String name, AdShowInfo info) {
        // Show callbacks record the ad unit id, and failure callbacks record the error code.
        events.add(name + " " + info.adValue.adUnitId);
    }

    private void failed(String name, AdError error) {
        events.add(name + " " + error.errorCode);
    }

    private RewardedAdShowCallback rewardShow() {
        return new RewardedAdShowCallback() {
            @Override public void onAdShowFailed(AdError error) { failed("rewarded.displayFailed", error); }
            @Override public void onAdShown(AdShowInfo info) { event("rewarded.displayed", info); }
            @Override public void onAdClicked(AdShowInfo info) { event("rewarded.clicked", info); }
            @Override public void onAdClosed(AdShowInfo info) { event("rewarded.hidden", info); }
            @Override public void onAdRevenuePaid(AdRevenueInfo info) { events.add("rewarded.revenuePaid " + info.adValue.adUnitId); }
            // Video completion is not recorded, so it never adds to the event counts the test
            // waits on.
            @Override public void onAdVideoCompleted(AdShowInfo info) { }
            @Override public void onAdRewarded(AdRewardInfo info) { events.add("rewarded.userRewarded " + info.adValue.adUnitId); }
        };
    }

    private InterstitialAdLoadCallback interstitialLoad() {
        return new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(AdLoadInfo info) { events.add("interstitial.loaded " + info.adValue.adUnitId); }
            @Override public void onAdLoadFailed(AdError error) { failed("interstitial.loadFailed", error); }
        };
    }

    private InterstitialAdShowCallback interstitialShow() {
        return new InterstitialAdShowCallback() {
            @Override public void onAdShowFailed(AdError error) { failed("interstitial.displayFailed", error); }
            @Override public void onAdShown(AdShowInfo info) { event("interstitial.displayed", info); }
            @Override public void onAdClicked(AdShowInfo info) { event("interstitial.clicked", info); }
            @Override public void onAdClosed(AdShowInfo info) { event("interstitial.hidden", info); }
            @Override public void onAdRevenuePaid(AdRevenueInfo info) { events.add("interstitial.revenuePaid " + info.adValue.adUnitId); }
        };
    }
}
