package com.garlelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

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
import com.garlelio.sdk.ad.callback.RewardedAdLoadCallback;
import com.garlelio.sdk.ad.callback.RewardedAdShowCallback;
import com.garlelio.sdk.consent.ConsentProviderConfig;
import com.garlelio.sdk.consent.ExternalConsentConfig;
import com.garlelio.sdk.consent.GarleLioConsentConfig;
import com.garlelio.sdk.consent.MaxConsentConfig;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.strategy.StrategyManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.AdBackendEndpoints;
import standin.server.StandInServer;

/**
 * The ad jobs through the ad SDK's entry points, called as SDKManager calls them; events are kept
 * as SDKManager would send them to Unity ("adType.event"). The SDK is a process-wide singleton
 * that inits once, so the tests run in name order: init, rewarded, cap, consent.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GarleLioSdkTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void a_initRunsOnTheBundledDefaultStrategy() {
        init(new MaxConsentConfig());
        assertEquals("default", StrategyManager.getInstance().current().sid);
    }

    @Test
    public void b_rewardedShowsOnlyAfterLoadAndReachesEveryUnityEvent() {
        init(new MaxConsentConfig());
        RewardAd.getInstance().show(new RewardAd.ShowRequest(activity, "p1", rewardShow()));
        await(() -> !events.isEmpty());
        assertEquals("[rewarded.displayFailed -12]", events.toString());

        events.clear();
        RewardAd.getInstance().load(new RewardAd.LoadRequest(activity, "p1", rewardLoad()));
        await(() -> !events.isEmpty());
        assertEquals("[rewarded.loaded default-rewarded-unit]", events.toString());
        assertTrue(RewardAd.getInstance().isReady());

        events.clear();
        RewardAd.getInstance().show(new RewardAd.ShowRequest(activity, "p1", rewardShow()));
        await(() -> events.size() >= 4);
        assertEquals("[rewarded.displayed default-rewarded-unit, rewarded.revenuePaid default-rewarded-unit,"
                + " rewarded.userRewarded default-rewarded-unit, rewarded.hidden default-rewarded-unit]", events.toString());
        assertFalse(RewardAd.getInstance().isReady());
    }

    @Test
    public void c_theServerStrategysDailyCapStopsLoadsAndShowsOnceReached() {
        init(new MaxConsentConfig());
        StandInServer server = new StandInServer();
        AdBackendEndpoints.install(server);
        System.setProperty("standin.ads.dailyDisplayCap", "2");
        try {
            NetworkClient.getInstance().setBaseUrl(server.url().substring(0, server.url().length() - 1));
            GarleLioSdk.getInstance().setUserId("u1");
            await(() -> "s-app1-u1".equals(StrategyManager.getInstance().current().sid));

            // The rewarded show of b_ counted once; the cap of 2 leaves one more display today.
            InterstitialAd.getInstance().load(new InterstitialAd.LoadRequest(activity, "p2", interstitialLoad()));
            await(() -> !events.isEmpty());
            InterstitialAd.getInstance().show(new InterstitialAd.ShowRequest(activity, "p2", interstitialShow()));
            await(() -> events.size() >= 4);
            assertEquals("[interstitial.loaded app1-release-interstitial, interstitial.displayed app1-release-interstitial,"
                    + " interstitial.revenuePaid app1-release-interstitial, interstitial.hidden app1-release-interstitial]",
                    events.toString());

            events.clear();
            InterstitialAd.getInstance().load(new InterstitialAd.LoadRequest(activity, "p2", interstitialLoad()));
            RewardAd.getInstance().show(new RewardAd.ShowRequest(activity, "p1", rewardShow()));
            await(() -> events.size() >= 2);
            assertEquals("[interstitial.loadFailed -17, rewarded.displayFailed -17]", events.toString());
        } finally {
            System.clearProperty("standin.ads.dailyDisplayCap");
            server.stop();
        }
    }

    @Test
    public void d_consentStatusFollowsTheConsentMode() throws Exception {
        // MAX: no consent string after init; one that the CMP stores is read back once its form closes.
        init(new MaxConsentConfig());
        GarleLioSdk sdk = GarleLioSdk.getInstance();
        assertEquals("not_required", sdk.getConsentStatus().value);
        assertFalse(sdk.isConsentFormRequired(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CPtc").commit();
        gatherConsent();
        assertEquals("[consent.gatherConsentCompleted obtained]", events.toString());

        // sdk (Google UMP, consent deferred) in a region that requires consent: required until the form.
        System.setProperty("standin.ump.consentRequired", "true");
        try {
            restartWith(new GarleLioConsentConfig(true));
            assertEquals("required", GarleLioSdk.getInstance().getConsentStatus().value);
            assertTrue(GarleLioSdk.getInstance().isConsentFormRequired(activity));
            gatherConsent();
            assertEquals("[consent.gatherConsentCompleted obtained]", events.toString());
        } finally {
            System.clearProperty("standin.ump.consentRequired");
        }

        // external: pending until the host reports that ads may be requested.
        restartWith(new ExternalConsentConfig());
        assertEquals("pending", GarleLioSdk.getInstance().getConsentStatus().value);
        assertFalse(GarleLioSdk.getInstance().isConsentFormRequired(activity));
        GarleLioSdk.getInstance().updateExternalConsentState(activity, true);
        assertEquals("obtained", GarleLioSdk.getInstance().getConsentStatus().value);
    }

    /** A new app start with another consent mode: the SDK singleton is created again. */
    private void restartWith(ConsentProviderConfig consent) throws Exception {
        java.lang.reflect.Field instance = GarleLioSdk.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        init(consent);
    }

    private void gatherConsent() {
        events.clear();
        GarleLioSdk.getInstance().showConsentForm(activity,
                (status, error) -> events.add("consent.gatherConsentCompleted " + status.value));
        await(() -> !events.isEmpty());
    }

    /** InitGarleLioSDK with {"appId":"app1","projectId":"p1"} and the given consent mode. */
    private void init(ConsentProviderConfig consent) {
        events.clear();
        GarleLioConfig.Builder builder = new GarleLioConfig.Builder().appId("app1").projectId("p1")
                .hasUserConsent(false).doNotSell(false).debug(false);
        if (consent instanceof MaxConsentConfig) builder.maxConsent((MaxConsentConfig) consent);
        if (consent instanceof GarleLioConsentConfig) builder.garlelioConsent((GarleLioConsentConfig) consent);
        if (consent instanceof ExternalConsentConfig) builder.externalConsent((ExternalConsentConfig) consent);
        GarleLioSdk.getInstance().init(builder.build(), activity, new InitCallback() {
            @Override public void onInitSuccess() { events.add("sdk.initialized true"); }
            @Override public void onInitFailed(int code, String message) { events.add("sdk.initialized false " + code + " " + message); }
        });
        await(() -> !events.isEmpty());
        assertEquals("[sdk.initialized true]", events.toString());
        events.clear();
    }

    private void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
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
        events.add(name + " " + info.adValue.adUnitId);
    }

    private void failed(String name, AdError error) {
        events.add(name + " " + error.errorCode);
    }

    private RewardedAdLoadCallback rewardLoad() {
        return new RewardedAdLoadCallback() {
            @Override public void onAdLoaded(AdLoadInfo info) { events.add("rewarded.loaded " + info.adValue.adUnitId); }
            @Override public void onAdLoadFailed(AdError error) { failed("rewarded.loadFailed", error); }
        };
    }

    private RewardedAdShowCallback rewardShow() {
        return new RewardedAdShowCallback() {
            @Override public void onAdShowFailed(AdError error) { failed("rewarded.displayFailed", error); }
            @Override public void onAdShown(AdShowInfo info) { event("rewarded.displayed", info); }
            @Override public void onAdClicked(AdShowInfo info) { event("rewarded.clicked", info); }
            @Override public void onAdClosed(AdShowInfo info) { event("rewarded.hidden", info); }
            @Override public void onAdRevenuePaid(AdRevenueInfo info) { events.add("rewarded.revenuePaid " + info.adValue.adUnitId); }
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
