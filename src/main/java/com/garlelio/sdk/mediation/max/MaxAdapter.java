/*
 * Adapts the AppLovin MAX SDK to the host SDK's mediation and banner adapter interfaces. It covers
 * initialization with consent settings, fullscreen rewarded and interstitial load, show, readiness
 * and destroy, banner creation, the consent form and the mediation debugger. Public entry points
 * hand their work to ThreadUtil's main-thread helpers and check the Activity. Failures are routed
 * into the matching callback with a negative code instead of being thrown. Fullscreen ads are
 * cached per ad unit id, and each load or show installs a fresh listener wrapper that re-posts MAX
 * events to the main thread and shields MAX from exceptions thrown by host callbacks. Each banner
 * is wrapped in a BannerRecord that serves as both handle and listener and tags every loaded ad
 * with an event id so that later events can be matched to it.
 */
package com.garlelio.sdk.mediation.max;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.mediation.IBannerMediationAdapter;
import com.garlelio.sdk.mediation.IMediationAdapter;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinTermsAndPrivacyPolicyFlowSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Instance state is limited to the SDK reference and the two per-ad-unit caches. Banner state
 * lives in each returned BannerRecord, so banners are never looked up by id here.
 */
public class MaxAdapter implements IMediationAdapter, IBannerMediationAdapter {

    private static final String TAG = "MaxAdapter";
    /**
     * Written by initOnMainThread and read by trackMaxEvent from whatever thread calls it;
     * volatile makes the stored reference visible across threads. It stays null until
     * initOnMainThread reaches getInstance.
     */
    private volatile AppLovinSdk appLovinSdk;

    /**
     * Cache of rewarded ad objects by ad unit id, filled by loadRewarded and emptied per id by
     * destroy. It is a plain HashMap without locking, and every read and write in this class
     * happens inside code handed to ThreadUtil's main-thread helpers.
     */
    private final Map<String, MaxRewardedAd> rewardedAds = new HashMap<>();
    /**
     * Same contract as rewardedAds, for interstitials. One ad unit id may appear in both maps, and
     * destroyOnMainThread clears it from each.
     */
    private final Map<String, MaxInterstitialAd> interstitialAds = new HashMap<>();

    /**
     * Id passed to AppLovinPrivacySettings.getAdditionalConsentStatus when the host manages
     * consent; see applyMetaDataProcessingOptions.
     */
    private static final int META_ADDITIONAL_CONSENT_ID = 89;
    /**
     * Loaded by name through reflection, so the adapter compiles and runs without that SDK on the
     * classpath.
     */
    private static final String META_AD_SETTINGS_CLASS = "com.facebook.ads.AdSettings";
    /**
     * Limit in milliseconds handed to ThreadUtil.callOnMainThread, together with a false default,
     * by isReady and isConsentFormRequired.
     */
    private static final long READY_QUERY_TIMEOUT_MS = 1000;

    /**
     * Returns right after scheduling; all real work runs in initOnMainThread. Only a failure to
     * schedule is reported from here, through notifyInitFailed with code -1 and either the
     * throwable's message or "MAX init failed".
     */
    @Override
    public void init(final Activity activity, final InitConfig config, final InitCallback callback) {
        try {
            Logger.i(TAG, "Starting MAX SDK init (enableUmp=" + config.enableUmp + ")");
            ThreadUtil.runOnMainThread(() -> initOnMainThread(activity, config, callback));
        } catch (Throwable throwable) {
            logThrowable("Unable to schedule MAX SDK init", throwable);
            notifyInitFailed(callback, throwable, "MAX init failed");
        }
    }

    /**
     * Steps run in a fixed order: Meta data processing options, then SDK settings (mute, consent
     * flow, privacy flags, verbose logging), then initialize. The settings are applied to the
     * instance before initialize is called. Any exception from these steps ends in onInitFailed,
     * and onInitialized is delivered only from the initialize completion callback.
     */
    private void initOnMainThread(final Activity activity,
            final InitConfig config,
            final InitCallback callback) {
        // A null, finishing or destroyed Activity fails at once with the message "Invalid
        // Activity" and never reaches the SDK.
        if (!isValidActivity(activity)) {
            notifyInitFailed(callback, null, "Invalid Activity");
            return;
        }
        try {
            // Takes only config and static privacy state, so it can run before the SDK instance
            // below is obtained.
            applyMetaDataProcessingOptions(config);

            AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            // Stored before initialize is called, so trackMaxEvent can reach the instance while
            // initialization is still in flight.
            appLovinSdk = sdk;

            AppLovinSdkSettings settings = sdk.getSettings();
            settings.setMuted(config.muted);
            Logger.i(TAG, "MAX video ads start muted: " + config.muted);

            // With enableUmp set, the MAX terms and privacy flow is switched on. Each URI is set
            // only when it is non-null; a null URI is simply not written.
            if (config.enableUmp) {
                AppLovinTermsAndPrivacyPolicyFlowSettings flow = settings.getTermsAndPrivacyPolicyFlowSettings();
                flow.setEnabled(true);
                if (config.privacyPolicyUri != null) {
                    flow.setPrivacyPolicyUri(config.privacyPolicyUri);
                }
                if (config.termsOfServiceUri != null) {
                    flow.setTermsOfServiceUri(config.termsOfServiceUri);
                }
                // The separate terms and privacy alert for GDPR users is turned off, while the
                // flow itself stays enabled.
                flow.setShowTermsAndPrivacyPolicyAlertInGdpr(false);
                Logger.i(TAG, "MAX built-in UMP enabled"
                        + (config.privacyPolicyUri != null ? ", privacyPolicy=" + config.privacyPolicyUri : "")
                        + (config.termsOfServiceUri != null ? ", termsOfService=" + config.termsOfServiceUri : ""));
            } else {
                // The flow is disabled explicitly rather than left at its default, matching the
                // log line stating that consent is managed by the host.
                settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(false);
                Logger.i(TAG, "MAX built-in UMP disabled (GarleLio manages consent)");
            }

            // applyPrivacyFlags decides whether the adapter pushes hasUserConsent and doNotSell to
            // MAX; when it is false, neither flag is written here.
            if (config.applyPrivacyFlags) {
                AppLovinPrivacySettings.setHasUserConsent(config.hasUserConsent);
                AppLovinPrivacySettings.setDoNotSell(config.doNotSell);
            } else {
                Logger.i(TAG, "Skip MAX binary privacy flags (host-managed consent)");
            }

            // Read before initialize and used only for the log line; no decision in this method
            // depends on it.
            AppLovinSdkConfiguration preConfig = sdk.getConfiguration();
            Logger.i(TAG, "consentFlowUserGeography:" + preConfig.getConsentFlowUserGeography());

            settings.setVerboseLogging(config.enableVerboseLogging);

            // Passed unchanged to the initialization builder below; it is only logged here.
            List<String> advertisingIdentifiers = config.testDeviceIds;
            Logger.i(TAG, "MAX test device ids applied: " + advertisingIdentifiers);

            // The mediation provider is fixed to "max", and the SDK key comes straight from
            // config.
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                    .builder(config.sdkKey)
                    .setMediationProvider("max")
                    .setTestDeviceAdvertisingIds(advertisingIdentifiers)
                    .build();

            // The completion callback is re-posted to the main thread through
            // runMaxCallbackOnMain, and onInitialized runs under safeUserCallback, so a throwing
            // host callback is logged instead of escaping into the SDK. The catch below does not
            // cover this later callback.
            sdk.initialize(initConfig, configuration -> runMaxCallbackOnMain(
                    "MAX SDK initialization callback",
                    () -> {
                        Logger.i(TAG, "MAX SDK initialized, consent status: "
                                + configuration.getConsentDialogState());
                        safeUserCallback("InitCallback.onInitialized",
                                callback::onInitialized);
                    }));
        } catch (Throwable throwable) {
            // Covers failures from the settings steps and from the initialize call itself, but not
            // from the completion callback.
            logThrowable("MAX SDK init exception", throwable);
            notifyInitFailed(callback, throwable, "MAX init failed");
        }
    }

    /**
     * May be called from any thread. Before initOnMainThread has stored appLovinSdk the field is
     * null, and the resulting exception, like any failure from the event service, is caught and
     * only logged, so an event sent that early is dropped.
     */
    @Override
    public void trackMaxEvent(String eventName, Map<String, String> eventParams) {
        try {
            appLovinSdk.getEventService().trackEvent(eventName, eventParams);
            Logger.i(TAG, "MAX event submitted: " + eventName);
        } catch (Throwable throwable) {
            logThrowable("trackMaxEvent failed, eventName=" + eventName, throwable);
        }
    }

    /**
     * 在调用 {@link AppLovinSdk#initialize} 之前设置 Meta（Facebook Audience Network）Data Processing Options。
     * 通过反射调用 {@code com.facebook.ads.AdSettings}：未集成 Meta 时抛 {@link ClassNotFoundException}，由下方 catch 跳过。
     * 已同意时传入空数组；否则传入 {"LDU"} 与 (0, 0)。
     */
    private static void applyMetaDataProcessingOptions(final InitConfig config) {
        // Holds the consent decision. True leads to the empty options array below, and false leads
        // to the "LDU" call.
        boolean enabledLdu;
        // Readable origin of the decision, used only in the log lines.
        String source;
        // When the host manages consent (enableUmp false), the decision comes from the additional
        // consent status for META_ADDITIONAL_CONSENT_ID. With MAX's own flow enabled, it comes
        // from config.hasUserConsent instead.
        if (!config.enableUmp) {
            try {
                Boolean consent =
                        AppLovinPrivacySettings.getAdditionalConsentStatus(META_ADDITIONAL_CONSENT_ID);
                // A null status means no answer is recorded yet. The options are left unchanged
                // rather than guessed, until a later call finds a value.
                if (consent == null) {
                    Logger.i(TAG, "UMP Meta additional consent (ATP "
                            + META_ADDITIONAL_CONSENT_ID
                            + ") unavailable; skip LDU configuration until next update");
                    return;
                }
                enabledLdu = consent;
                source = "UMP additional consent (ATP " + META_ADDITIONAL_CONSENT_ID + ")";
            } catch (Throwable throwable) {
                // A failure to read the status is treated like a missing answer: it is logged as a
                // warning and nothing is set.
                Logger.w(TAG, "Unable to read UMP Meta additional consent; skip LDU configuration until next update",
                        throwable);
                return;
            }
        } else {
            // For example, hasUserConsent true gives the empty array, and false gives the "LDU"
            // call.
            enabledLdu = config.hasUserConsent;
            source = "config.hasUserConsent (MAX-managed UMP)";
        }
        try {
            // Class.forName throws ClassNotFoundException when that SDK is absent. The exception
            // lands in its own catch below and is logged at info level rather than as a failure.
            Class<?> adSettings = Class.forName(META_AD_SETTINGS_CLASS);
            if (enabledLdu) {
                Method clear = adSettings.getMethod("setDataProcessingOptions", String[].class);
                // The cast to Object makes the empty String[] a single argument. Without the cast,
                // invoke would spread it as its own varargs array and pass zero arguments to a
                // one-parameter method.
                clear.invoke(null, (Object) new String[0]);
                Logger.i(TAG, "Meta LDU disabled before MAX init, source=" + source);
            } else {
                Method enable = adSettings.getMethod(
                        "setDataProcessingOptions", String[].class, int.class, int.class);
                // Here the String[] is one of three varargs elements, so no cast is needed. The
                // two zeros are boxed to Integer and unboxed by reflection for the int parameters.
                enable.invoke(null, new String[]{"LDU"}, 0, 0);
                Logger.i(TAG, "Meta LDU enabled before MAX init, source=" + source);
            }
        } catch (ClassNotFoundException missing) {
            Logger.i(TAG, "Meta Audience Network SDK not integrated; skip LDU configuration");
        } catch (Throwable throwable) {
            // Any other reflection failure, such as a missing method, an access error or an
            // exception inside the call, is logged as a warning, and init continues either way.
            Logger.w(TAG, "Failed to set Meta Data Processing Options before MAX init", throwable);
        }
    }

    /**
     * Dispatches on the adType string. "reward" and "interstitial" are the only accepted values;
     * anything else, including null, fails with code -2. An invalid Activity or a thrown exception
     * fails with -1. A scheduling failure is reported directly on the calling thread.
     */
    @Override
    public void load(final String adUnitId, final String adType,
            final Activity activity, final LoadCallback callback) {
        try {
            Logger.adFlow(TAG, "load, adType=" + adType + ", adUnitId=" + adUnitId);
            ThreadUtil.runOnMainThread(() -> {
                if (!isValidActivity(activity)) {
                    notifyLoadFailed(callback, new AdError(-1, "Invalid Activity"));
                    return;
                }
                try {
                    // "reward".equals(adType) tolerates a null adType, which falls through to the
                    // unsupported branch.
                    if ("reward".equals(adType)) {
                        loadRewarded(adUnitId, callback);
                    } else if ("interstitial".equals(adType)) {
                        loadInterstitial(adUnitId, activity, callback);
                    } else {
                        notifyLoadFailed(callback,
                                new AdError(-2, "Unsupported ad type: " + adType));
                    }
                } catch (Throwable throwable) {
                    logThrowable("MAX load failed, adUnitId=" + adUnitId, throwable);
                    notifyLoadFailed(callback,
                            new AdError(-1,
                                    throwableMessage(throwable, "MAX load failed")));
                }
            });
        } catch (Throwable throwable) {
            logThrowable("Unable to schedule MAX load", throwable);
            notifyLoadFailed(callback,
                    new AdError(-1,
                            throwableMessage(throwable, "MAX load failed")));
        }
    }

    /**
     * Synchronous query answered through ThreadUtil.callOnMainThread, with false as the fallback
     * and READY_QUERY_TIMEOUT_MS as the limit. Boolean.TRUE.equals turns any result other than
     * true, including null, into false. An ad unit that was never loaded, was destroyed, or is
     * paired with an unknown adType reports false.
     */
    @Override
    public boolean isReady(final String adUnitId, final String adType) {
        return Boolean.TRUE.equals(ThreadUtil.callOnMainThread(
                () -> {
                    try {
                        if ("reward".equals(adType)) {
                            final MaxRewardedAd ad = rewardedAds.get(adUnitId);
                            return ad != null && ad.isReady();
                        } else if ("interstitial".equals(adType)) {
                            final MaxInterstitialAd ad = interstitialAds.get(adUnitId);
                            return ad != null && ad.isReady();
                        }
                    } catch (Throwable throwable) {
                        logThrowable("MAX isReady failed, adUnitId=" + adUnitId, throwable);
                    }
                    // Reached for an unknown adType and after a caught exception.
                    return false;
                },
                false,
                READY_QUERY_TIMEOUT_MS));
    }

    /**
     * Uses the same dispatch and error codes as load, plus -3 from showRewarded or
     * showInterstitial when the ad is missing or not ready. Readiness is checked again on the main
     * thread at show time, so an earlier isReady result of true does not guarantee a display.
     */
    @Override
    public void show(final String adUnitId, final String adType,
            final Activity activity, final ShowCallback callback) {
        try {
            Logger.adFlow(TAG, "show, adType=" + adType + ", adUnitId=" + adUnitId);
            ThreadUtil.runOnMainThread(() -> {
                if (!isValidActivity(activity)) {
                    notifyDisplayFailed(callback, new AdError(-1, "Invalid Activity"));
                    return;
                }
                try {
                    if ("reward".equals(adType)) {
                        showRewarded(adUnitId, activity, callback);
                    } else if ("interstitial".equals(adType)) {
                        showInterstitial(adUnitId, activity, callback);
                    } else {
                        notifyDisplayFailed(callback,
                                new AdError(-2, "Unsupported ad type: " + adType));
                    }
                } catch (Throwable throwable) {
                    logThrowable("MAX show failed, adUnitId=" + adUnitId, throwable);
                    notifyDisplayFailed(callback,
                            new AdError(-1,
                                    throwableMessage(throwable, "MAX show failed")));
                }
            });
        } catch (Throwable throwable) {
            logThrowable("Unable to schedule MAX show", throwable);
            notifyDisplayFailed(callback,
                    new AdError(-1,
                            throwableMessage(throwable, "MAX show failed")));
        }
    }

    /**
     * Removal runs through runOnMainThread. Banners are not affected; each one is destroyed
     * through its own BannerHandle.
     */
    @Override
    public void destroy(final String adUnitId) {
        try {
            ThreadUtil.runOnMainThread(() -> destroyOnMainThread(adUnitId));
        } catch (Throwable throwable) {
            logThrowable("Unable to schedule MAX destroy, adUnitId=" + adUnitId, throwable);
        }
    }

    private void destroyOnMainThread(final String adUnitId) {
        // The entry is removed before destroy is called, so even if destroy throws, the id no
        // longer maps to that object and a later load goes through the uncached path again.
        MaxRewardedAd rewardedAd = rewardedAds.remove(adUnitId);
        if (rewardedAd != null) {
            try {
                rewardedAd.destroy();
            } catch (Throwable throwable) {
                logThrowable("MAX rewarded destroy failed, adUnitId=" + adUnitId, throwable);
            }
        }

        // The same id is checked in both maps, since nothing here prevents one id from being used
        // for both ad types.
        MaxInterstitialAd interstitialAd = interstitialAds.remove(adUnitId);
        if (interstitialAd != null) {
            destroyInterstitial(interstitialAd, adUnitId);
        }
    }

    /**
     * Returns null for a blank ad unit id or for any creation failure, so callers must check the
     * handle. Banners from this path start with auto refresh stopped, and the host turns it on
     * through startAutoRefresh.
     */
    @Override
    public BannerHandle createBanner(final String adUnitId, final Context context,
            final BannerConfig config, final String placement,
            final BannerCallback callback) {
        return buildBannerRecord(adUnitId, context, config, placement, callback, false);
    }

    /**
     * The BannerRecord is both the returned handle and the view's listener for ad, revenue and
     * request events, which ties every callback to this one view.
     */
    private BannerRecord buildBannerRecord(final String adUnitId, final Context context,
            final BannerConfig config, final String placement,
            final BannerCallback callback, final boolean autoRefreshEnabled) {
        // A whitespace-only id such as "  " returns null before any view is built. adUnitId itself
        // must be non-null, because trim is called outside the try.
        if (adUnitId.trim().isEmpty()) {
            return null;
        }
        try {
            // Width is clamped to at least 1 dp, so a widthDp of 0 or -5 becomes 1. It is applied
            // only for the adaptive types.
            int widthDp = Math.max(1, config.widthDp);
            MaxAdViewConfiguration.Builder builder = MaxAdViewConfiguration.builder();
            // adaptiveType 0 maps to NONE and 2 maps to INLINE. Every other value, including 1 or
            // any out-of-range number, maps to ANCHORED.
            if (config.adaptiveType == 0) {
                builder.setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.NONE);
            } else if (config.adaptiveType == 2) {
                builder.setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.INLINE);
                builder.setAdaptiveWidth(widthDp);
                // An inline maximum height of 0 or less is left unset.
                if (config.inlineMaximumHeightDp > 0) {
                    builder.setInlineMaximumHeight(config.inlineMaximumHeightDp);
                }
            } else {
                builder.setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED);
                builder.setAdaptiveWidth(widthDp);
            }

            final MaxAdView adView = new MaxAdView(adUnitId, builder.build());
            // The record keeps the application context instead of the one passed in. It also keeps
            // a private copy of config, so later edits to the caller's object do not change
            // getViewInfo.
            final BannerRecord record = new BannerRecord(adUnitId, placement, adView,
                    context.getApplicationContext(), copyBannerConfig(config), callback,
                    autoRefreshEnabled);
            adView.setListener(record);
            adView.setRevenueListener(record);
            adView.setRequestListener(record);
            adView.setPlacement(placement);
            adView.setBackgroundColor(config.backgroundColor);
            // This extra parameter is set on every banner before auto refresh is stopped below.
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            // A refresh interval is sent only when autoRefresh is true and the interval is
            // positive. For example, autoRefresh true with 30 sends "30", while an interval of 0
            // sends nothing.
            if (config.autoRefresh && config.refreshIntervalSeconds > 0) {
                adView.setExtraParameter("ad_refresh_seconds",
                        String.valueOf(config.refreshIntervalSeconds));
            }
            // createBanner always passes false, so every banner from that path starts with refresh
            // stopped, even when config.autoRefresh is true.
            if (!autoRefreshEnabled) {
                adView.stopAutoRefresh();
            }
            return record;
        } catch (Throwable throwable) {
            logThrowable("MAX banner create failed, adUnitId=" + adUnitId, throwable);
            return null;
        }
    }

    /**
     * A null record is ignored. active is cleared first, so any callback already posted through
     * runMaxCallbackOnMain sees an inactive record and returns without reaching the host.
     * Listeners are detached and the view is removed from its parent before adView.destroy. A
     * failure in that sequence is logged and skips the remaining steps inside the try.
     */
    private void destroyBannerRecord(final BannerRecord record) {
        if (record == null) {
            return;
        }
        record.active = false;
        try {
            record.adView.stopAutoRefresh();
            record.adView.setListener(null);
            record.adView.setRevenueListener(null);
            record.adView.setRequestListener(null);
            // Detaches the view from whichever ViewGroup holds it, so the host layout does not
            // keep a destroyed view.
            ViewParent parent = record.adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(record.adView);
            }
            record.adView.destroy();
        } catch (Throwable throwable) {
            logThrowable("MAX banner destroy failed", throwable);
        }
        // Placed outside the try so it runs even when destroy throws. Afterwards, any late event
        // maps to no event id.
        record.eventIds.clear();
    }

    /**
     * Copies only the six fields the adapter reads or writes. The record later mutates this copy
     * in setBackgroundColor, never the caller's object.
     */
    private static BannerConfig copyBannerConfig(final BannerConfig source) {
        final BannerConfig copy = new BannerConfig();
        copy.adaptiveType = source.adaptiveType;
        copy.widthDp = source.widthDp;
        copy.inlineMaximumHeightDp = source.inlineMaximumHeightDp;
        copy.backgroundColor = source.backgroundColor;
        copy.autoRefresh = source.autoRefresh;
        copy.refreshIntervalSeconds = source.refreshIntervalSeconds;
        return copy;
    }

    /**
     * Returns true only when MAX reports the consent flow geography as GDPR. An invalid Activity,
     * any other geography, an exception, or a main-thread call that does not yield true all give
     * false. It obtains the SDK through getInstance on the Activity rather than the stored
     * appLovinSdk field.
     */
    @Override
    public boolean isConsentFormRequired(final Activity activity) {
        return Boolean.TRUE.equals(ThreadUtil.callOnMainThread(
                () -> {
                    if (!isValidActivity(activity)) {
                        return false;
                    }
                    try {
                        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                        AppLovinSdkConfiguration config = sdk.getConfiguration();
                        AppLovinSdkConfiguration.ConsentFlowUserGeography geography =
                                config.getConsentFlowUserGeography();
                        boolean required = geography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR;
                        Logger.i(TAG, "isConsentFormRequired (MAX CMP, geography=" + geography
                                + ") = " + required);
                        return required;
                    } catch (Throwable throwable) {
                        logThrowable("isConsentFormRequired failed", throwable);
                        return false;
                    }
                },
                false,
                READY_QUERY_TIMEOUT_MS));
    }

    /**
     * Reports every outcome through onConsentFormDismissed: null after a normal dismissal; code -4
     * for an invalid Activity, a missing supported CMP or a CMP error; and code -1 for exceptions
     * while scheduling or starting the flow.
     */
    @Override
    public void showConsentForm(final Activity activity, final ConsentFormCallback callback) {
        try {
            ThreadUtil.runOnMainThread(() -> {
                if (!isValidActivity(activity)) {
                    notifyConsentDismissed(callback, new AdError(-4, "Invalid Activity"));
                    return;
                }
                try {
                    AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                    AppLovinCmpService cmpService = sdk.getCmpService();
                    // Checked first, so a missing CMP integration ends the call with an error
                    // instead of reaching showCmpForExistingUser.
                    if (!cmpService.hasSupportedCmp()) {
                        Logger.i(TAG, "showConsentForm skipped: no supported CMP");
                        notifyConsentDismissed(callback,
                                new AdError(-4, "No supported CMP"));
                        return;
                    }
                    Logger.i(TAG, "showConsentForm (MAX CMP) for existing user");
                    // The CMP result arrives on a callback that is re-posted to the main thread
                    // before the host is notified.
                    cmpService.showCmpForExistingUser(activity, error -> runMaxCallbackOnMain(
                            "MAX CMP callback",
                            () -> {
                                if (error != null) {
                                    Logger.e(TAG, "showConsentForm error: " + error.getMessage());
                                    notifyConsentDismissed(callback,
                                            new AdError(-4, error.getMessage()));
                                } else {
                                    Logger.i(TAG, "showConsentForm dismissed");
                                    notifyConsentDismissed(callback, null);
                                }
                            }));
                } catch (Throwable throwable) {
                    logThrowable("showConsentForm failed", throwable);
                    notifyConsentDismissed(callback,
                            new AdError(-1,
                                    throwableMessage(throwable, "showConsentForm failed")));
                }
            });
        } catch (Throwable throwable) {
            logThrowable("Unable to schedule showConsentForm", throwable);
            notifyConsentDismissed(callback,
                    new AdError(-1,
                            throwableMessage(throwable, "showConsentForm failed")));
        }
    }

    /**
     * An invalid Activity or any failure is only logged, because this method has no callback to
     * report it.
     */
    @Override
    public void showMediationDebugger(final Activity activity) {
        try {
            ThreadUtil.runOnMainThread(() -> {
                if (!isValidActivity(activity)) {
                    Logger.i(TAG, "showMediationDebugger skipped: invalid Activity");
                    return;
                }
                try {
                    Logger.i(TAG, "showMediationDebugger (MAX)");
                    AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                    sdk.showMediationDebugger();
                } catch (Throwable throwable) {
                    logThrowable("showMediationDebugger failed", throwable);
                }
            });
        } catch (Throwable throwable) {
            logThrowable("Unable to schedule showMediationDebugger", throwable);
        }
    }

    /**
     * Reuses the cached MaxRewardedAd for this id, or obtains one with getInstance and caches it.
     * Every load installs a fresh wrapper that carries only this call's load callback and replaces
     * the previous listener.
     */
    private void loadRewarded(final String adUnitId, final LoadCallback callback) {
        MaxRewardedAd ad = rewardedAds.get(adUnitId);
        if (ad == null) {
            ad = MaxRewardedAd.getInstance(adUnitId);
            rewardedAds.put(adUnitId, ad);
        }
        ad.setListener(new RewardedListenerWrapper(adUnitId, callback, null));
        Logger.adFlow(TAG, "loadAd (rewarded), adUnitId=" + adUnitId);
        ad.loadAd();
    }

    /**
     * Shows only when the cached ad exists and isReady is true; otherwise it fails with -3 without
     * touching the ad. Before showing, the listener is swapped for a wrapper that holds only the
     * show callback, so the load callback passed earlier receives no display events.
     */
    private void showRewarded(final String adUnitId, final Activity activity,
            final ShowCallback callback) {
        MaxRewardedAd ad = rewardedAds.get(adUnitId);
        if (ad != null && ad.isReady()) {
            ad.setListener(new RewardedListenerWrapper(adUnitId, null, callback));
            // Revenue for the shown ad is delivered through this lambda, which is set again on
            // every show. It posts to the main thread, shields the host callback, and builds the
            // info without an event id.
            ad.setRevenueListener(maxAd -> runMaxCallbackOnMain(
                    "MAX rewarded revenue callback",
                    () -> safeUserCallback("ShowCallback.onAdRevenuePaid",
                            () -> callback.onAdRevenuePaid(buildRevenueInfo(maxAd)))));
            Logger.adFlow(TAG, "showAd (rewarded), adUnitId=" + adUnitId);
            ad.showAd(activity);
        } else {
            Logger.adFlow(TAG, "show rejected (rewarded not ready), adUnitId=" + adUnitId);
            notifyDisplayFailed(callback, new AdError(-3, "Rewarded ad not ready"));
        }
    }

    /**
     * Same caching and listener replacement as loadRewarded, except that a new MaxInterstitialAd
     * is constructed the first time an id is seen.
     */
    private void loadInterstitial(final String adUnitId, final Activity activity,
            final LoadCallback callback) {
        MaxInterstitialAd ad = interstitialAds.get(adUnitId);
        if (ad == null) {
            ad = new MaxInterstitialAd(adUnitId);
            interstitialAds.put(adUnitId, ad);
        }
        ad.setListener(new InterstitialListenerWrapper(adUnitId, callback, null));
        Logger.adFlow(TAG, "loadAd (interstitial), adUnitId=" + adUnitId);
        ad.loadAd();
    }

    /**
     * Mirrors showRewarded for interstitials and fails with -3 and "Interstitial ad not ready"
     * when the ad is absent or not ready.
     */
    private void showInterstitial(final String adUnitId, final Activity activity,
            final ShowCallback callback) {
        MaxInterstitialAd ad = interstitialAds.get(adUnitId);
        if (ad != null && ad.isReady()) {
            ad.setListener(new InterstitialListenerWrapper(adUnitId, null, callback));
            ad.setRevenueListener(maxAd -> runMaxCallbackOnMain(
                    "MAX interstitial revenue callback",
                    () -> safeUserCallback("ShowCallback.onAdRevenuePaid",
                            () -> callback.onAdRevenuePaid(buildRevenueInfo(maxAd)))));
            Logger.adFlow(TAG, "showAd (interstitial), adUnitId=" + adUnitId);
            ad.showAd(activity);
        } else {
            Logger.adFlow(TAG, "show rejected (interstitial not ready), adUnitId=" + adUnitId);
            notifyDisplayFailed(callback, new AdError(-3, "Interstitial ad not ready"));
        }
    }

    /**
     * Destroy failures are logged and swallowed, so destroyOnMainThread always returns normally.
     */
    private void destroyInterstitial(final MaxInterstitialAd ad, final String adUnitId) {
        try {
            ad.destroy();
        } catch (Throwable throwable) {
            logThrowable("MAX interstitial destroy failed, adUnitId=" + adUnitId, throwable);
        }
    }

    /**
     * Fullscreen revenue carries no event id; only banners supply one, through the two-argument
     * overload.
     */
    private AdRevenueInfo buildRevenueInfo(final MaxAd ad) {
        return buildRevenueInfo(ad, null);
    }

    /**
     * eventId is assigned after fillFromMaxAd, so it is the only field not taken from the MaxAd.
     */
    private AdRevenueInfo buildRevenueInfo(final MaxAd ad, final String eventId) {
        final AdRevenueInfo info = new AdRevenueInfo();
        fillFromMaxAd(info, ad);
        info.eventId = eventId;
        return info;
    }

    /**
     * Like buildRevenueInfo, the one-argument form leaves eventId null for fullscreen events.
     */
    private AdInfo buildAdInfo(final MaxAd ad) {
        return buildAdInfo(ad, null);
    }

    private AdInfo buildAdInfo(final MaxAd ad, final String eventId) {
        final AdInfo info = new AdInfo();
        fillFromMaxAd(info, ad);
        info.eventId = eventId;
        return info;
    }

    /**
     * Fills the shared fields plus the creative size. The nullable parts of the MaxAd (format,
     * waterfall, size) are each checked, and a null part leaves its fields as the new info object
     * holds them.
     */
    private static void fillFromMaxAd(final AdInfo info, final MaxAd ad) {
        info.adUnitId = ad.getAdUnitId();
        info.creativeId = ad.getCreativeId();
        info.adReviewCreativeId = ad.getAdReviewCreativeId();
        info.networkName = ad.getNetworkName();
        info.networkPlacement = ad.getNetworkPlacement();
        info.dspName = ad.getDspName();
        info.dspId = ad.getDspId();
        info.maxPlacement = ad.getPlacement();
        MaxAdFormat format = ad.getFormat();
        // A null format yields a null label rather than an exception.
        info.format = format != null ? format.getLabel() : null;
        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
        if (waterfall != null) {
            info.waterfallName = waterfall.getName();
            info.waterfallLatencyMillis = waterfall.getLatencyMillis();
        }
        info.requestLatencyMillis = ad.getRequestLatencyMillis();
        info.revenue = ad.getRevenue();
        info.currency = resolveCurrency(ad);
        info.revenuePrecision = ad.getRevenuePrecision();
        // precision is derived from revenuePrecision; for example, "exact" gives 3 and null gives
        // -1.
        info.precision = normalizePrecision(info.revenuePrecision);
        // A null size leaves the width and height fields unset.
        if (ad.getSize() != null) {
            info.adWidthDp = ad.getSize().getWidth();
            info.adHeightDp = ad.getSize().getHeight();
        }
    }

    /**
     * Same mapping as the AdInfo overload but without the size fields. A field added to one
     * overload has to be added to the other by hand.
     */
    private static void fillFromMaxAd(final AdRevenueInfo info, final MaxAd ad) {
        info.adUnitId = ad.getAdUnitId();
        info.creativeId = ad.getCreativeId();
        info.adReviewCreativeId = ad.getAdReviewCreativeId();
        info.networkName = ad.getNetworkName();
        info.networkPlacement = ad.getNetworkPlacement();
        info.dspName = ad.getDspName();
        info.dspId = ad.getDspId();
        info.maxPlacement = ad.getPlacement();
        MaxAdFormat format = ad.getFormat();
        info.format = format != null ? format.getLabel() : null;
        MaxAdWaterfallInfo waterfall = ad.getWaterfall();
        if (waterfall != null) {
            info.waterfallName = waterfall.getName();
            info.waterfallLatencyMillis = waterfall.getLatencyMillis();
        }
        info.requestLatencyMillis = ad.getRequestLatencyMillis();
        info.revenue = ad.getRevenue();
        info.currency = resolveCurrency(ad);
        info.revenuePrecision = ad.getRevenuePrecision();
        info.precision = normalizePrecision(info.revenuePrecision);
    }

    /**
     * Looks up the ad value "currency" first and falls back to "revenue_currency", treating an
     * empty string as missing. For example, currency "" with revenue_currency "USD" returns "USD",
     * and when neither is present the result is null.
     */
    private static String resolveCurrency(final MaxAd ad) {
        String currency = ad.getAdValue("currency");
        if (currency != null && !currency.isEmpty()) {
            return currency;
        }
        String revenueCurrency = ad.getAdValue("revenue_currency");
        if (revenueCurrency != null && !revenueCurrency.isEmpty()) {
            return revenueCurrency;
        }
        return null;
    }

    /**
     * Maps the MAX precision string to an int: "undefined" to 0, "estimated" to 1,
     * "publisher_defined" to 2 and "exact" to 3. Null, empty and any unrecognised string all give
     * -1, so -1 means unknown, while 0 means the SDK reported undefined.
     */
    private static int normalizePrecision(final String precision) {
        if (precision == null || precision.isEmpty()) {
            return -1;
        }
        switch (precision) {
            case "estimated":
                return 1;
            case "publisher_defined":
                return 2;
            case "exact":
                return 3;
            case "undefined":
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Valid means non-null, not finishing and not destroyed. Any exception from those checks
     * counts as invalid, so callers treat it like a null Activity.
     */
    private static boolean isValidActivity(final Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            return !activity.isFinishing() && !activity.isDestroyed();
        } catch (Throwable throwable) {
            logThrowable("Activity validation failed", throwable);
            return false;
        }
    }

    /**
     * Used for every callback coming back from MAX. A failure while scheduling is logged as
     * "<operation> scheduling failed", and a failure inside the posted runnable is logged as
     * "<operation> failed". Neither is rethrown, so nothing propagates back into the SDK or the
     * main loop.
     */
    private static void runMaxCallbackOnMain(
            final String operation, final Runnable callback) {
        try {
            ThreadUtil.runOnMainThread(() -> {
                try {
                    callback.run();
                } catch (Throwable throwable) {
                    logThrowable(operation + " failed", throwable);
                }
            });
        } catch (Throwable throwable) {
            logThrowable(operation + " scheduling failed", throwable);
        }
    }

    /**
     * Runs the host callback on the current thread and logs any throwable as "<operation> threw".
     * Every host-facing call in this class passes through it.
     */
    private static void safeUserCallback(final String operation, final Runnable callback) {
        try {
            callback.run();
        } catch (Throwable throwable) {
            logThrowable(operation + " threw", throwable);
        }
    }

    /**
     * Init failures always use code -1. The message is the throwable's message, or fallbackMessage
     * when there is no throwable or its message is null; the Invalid Activity path passes a null
     * throwable.
     */
    private static void notifyInitFailed(
            final InitCallback callback, final Throwable throwable, final String fallbackMessage) {
        String message = throwable != null ? throwableMessage(throwable, fallbackMessage) : fallbackMessage;
        safeUserCallback("InitCallback.onInitFailed",
                () -> callback.onInitFailed(-1, message));
    }

    /**
     * This helper and the two after it give each host callback type a recognisable log label under
     * safeUserCallback.
     */
    private static void notifyLoadFailed(final LoadCallback callback, final AdError error) {
        safeUserCallback("LoadCallback.onAdLoadFailed",
                () -> callback.onAdLoadFailed(error));
    }

    private static void notifyDisplayFailed(final ShowCallback callback, final AdError error) {
        safeUserCallback("ShowCallback.onAdDisplayFailed",
                () -> callback.onAdDisplayFailed(error));
    }

    private static void notifyConsentDismissed(final ConsentFormCallback callback, final AdError error) {
        safeUserCallback("ConsentFormCallback.onConsentFormDismissed",
                () -> callback.onConsentFormDismissed(error));
    }

    /**
     * For example, an exception with the message "timeout" yields "timeout", while an exception
     * with no message yields fallbackMessage.
     */
    private static String throwableMessage(final Throwable throwable, final String fallbackMessage) {
        String message = throwable.getMessage();
        return message != null ? message : fallbackMessage;
    }

    private static void logThrowable(final String message, final Throwable throwable) {
        try {
            Logger.e(TAG, message, throwable);
        } catch (Throwable ignored) {
            // Never let logging break SDK callbacks.
        }
    }

    /**
     * A new instance is created for each load or show call and bound to that call's callbacks.
     * Loads pass only a LoadCallback and shows only a ShowCallback, so the null checks in each
     * event decide which events reach the host. Every event is re-posted to the main thread before
     * any host code runs.
     */
    private class RewardedListenerWrapper implements MaxRewardedAdListener,
            MaxAdRevenueListener {
        private final String adUnitId;
        private final LoadCallback loadCallback;
        private final ShowCallback showCallback;

        RewardedListenerWrapper(final String adUnitId,
                final LoadCallback loadCallback, final ShowCallback showCallback) {
            this.adUnitId = adUnitId;
            this.loadCallback = loadCallback;
            this.showCallback = showCallback;
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {
            runMaxCallbackOnMain("MAX rewarded onAdLoaded", () -> {
            Logger.adFlow(TAG, "onAdLoaded (rewarded), adUnitId=" + adUnitId);
            if (loadCallback != null) {
                safeUserCallback("LoadCallback.onAdLoaded",
                        () -> loadCallback.onAdLoaded(buildAdInfo(ad)));
            }
            });
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            runMaxCallbackOnMain("MAX rewarded onAdLoadFailed", () -> {
            Logger.adFlow(TAG, "onAdLoadFailed (rewarded), adUnitId=" + adUnitId
                    + ", code=" + error.getCode() + ", msg=" + error.getMessage());
            if (loadCallback != null) {
                AdError adbError = new AdError(error.getCode(), error.getMessage());
                adbError.mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
                adbError.mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
                notifyLoadFailed(loadCallback, adbError);
            }
            });
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            runMaxCallbackOnMain("MAX rewarded onAdDisplayed", () -> {
            Logger.adFlow(TAG, "onAdDisplayed (rewarded), adUnitId=" + adUnitId);
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdDisplayed",
                        () -> showCallback.onAdDisplayed(buildAdInfo(ad)));
            }
            });
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            runMaxCallbackOnMain("MAX rewarded onAdDisplayFailed", () -> {
            Logger.adFlow(TAG, "onAdDisplayFailed (rewarded), adUnitId=" + adUnitId
                    + ", code=" + error.getCode() + ", msg=" + error.getMessage());
            if (showCallback != null) {
                notifyDisplayFailed(showCallback,
                        new AdError(error.getCode(), error.getMessage()));
            }
            });
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            runMaxCallbackOnMain("MAX rewarded onAdClicked", () -> {
            Logger.adFlow(TAG, "onAdClicked (rewarded), adUnitId=" + adUnitId);
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdClicked",
                        () -> showCallback.onAdClicked(buildAdInfo(ad)));
            }
            });
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            runMaxCallbackOnMain("MAX rewarded onAdHidden", () -> {
            Logger.adFlow(TAG, "onAdHidden (rewarded), adUnitId=" + adUnitId);
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdHidden",
                        () -> showCallback.onAdHidden(buildAdInfo(ad)));
            }
            });
        }

        /**
         * The reward label and amount are added to a freshly built AdInfo before the host sees it.
         */
        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            runMaxCallbackOnMain("MAX rewarded onUserRewarded", () -> {
            Logger.adFlow(TAG, "onUserRewarded (rewarded), adUnitId=" + adUnitId
                    + ", label=" + reward.getLabel() + ", amount=" + reward.getAmount());
            if (showCallback != null) {
                AdInfo info = buildAdInfo(ad);
                info.rewardLabel = reward.getLabel();
                info.rewardAmount = reward.getAmount();
                safeUserCallback("ShowCallback.onUserRewarded",
                        () -> showCallback.onUserRewarded(info));
            }
            });
        }

        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            runMaxCallbackOnMain("MAX rewarded onAdRevenuePaid", () -> {
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdRevenuePaid",
                        () -> showCallback.onAdRevenuePaid(buildRevenueInfo(ad)));
            }
            });
        }
    }

    /**
     * Follows the same routing rules as RewardedListenerWrapper, for interstitials, and has no
     * reward event.
     */
    private class InterstitialListenerWrapper implements MaxAdListener,
            MaxAdRevenueListener {
        private final String adUnitId;
        private final LoadCallback loadCallback;
        private final ShowCallback showCallback;

        InterstitialListenerWrapper(final String adUnitId,
                final LoadCallback loadCallback, final ShowCallback showCallback) {
            this.adUnitId = adUnitId;
            this.loadCallback = loadCallback;
            this.showCallback = showCallback;
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {
            runMaxCallbackOnMain("MAX interstitial onAdLoaded", () -> {
            Logger.adFlow(TAG, "onAdLoaded (interstitial), adUnitId=" + adUnitId);
            if (loadCallback != null) {
                safeUserCallback("LoadCallback.onAdLoaded",
                        () -> loadCallback.onAdLoaded(buildAdInfo(ad)));
            }
            });
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            runMaxCallbackOnMain("MAX interstitial onAdLoadFailed", () -> {
            Logger.adFlow(TAG, "onAdLoadFailed (interstitial), adUnitId=" + adUnitId
                    + ", code=" + error.getCode() + ", msg=" + error.getMessage());
            if (loadCallback != null) {
                AdError adbError = new AdError(error.getCode(), error.getMessage());
                adbError.mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
                adbError.mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
                notifyLoadFailed(loadCallback, adbError);
            }
            });
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            runMaxCallbackOnMain("MAX interstitial onAdDisplayed", () -> {
            Logger.adFlow(TAG, "onAdDisplayed (interstitial), adUnitId=" + adUnitId);
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdDisplayed",
                        () -> showCallback.onAdDisplayed(buildAdInfo(ad)));
            }
            });
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            runMaxCallbackOnMain("MAX interstitial onAdDisplayFailed", () -> {
            Logger.adFlow(TAG, "onAdDisplayFailed (interstitial), adUnitId=" + adUnitId
                    + ", code=" + error.getCode() + ", msg=" + error.getMessage());
            if (showCallback != null) {
                notifyDisplayFailed(showCallback,
                        new AdError(error.getCode(), error.getMessage()));
            }
            });
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            runMaxCallbackOnMain("MAX interstitial onAdClicked", () -> {
            Logger.adFlow(TAG, "onAdClicked (interstitial), adUnitId=" + adUnitId);
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdClicked",
                        () -> showCallback.onAdClicked(buildAdInfo(ad)));
            }
            });
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            runMaxCallbackOnMain("MAX interstitial onAdHidden", () -> {
            Logger.adFlow(TAG, "onAdHidden (interstitial), adUnitId=" + adUnitId);
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdHidden",
                        () -> showCallback.onAdHidden(buildAdInfo(ad)));
            }
            });
        }

        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            runMaxCallbackOnMain("MAX interstitial onAdRevenuePaid", () -> {
            if (showCallback != null) {
                safeUserCallback("ShowCallback.onAdRevenuePaid",
                        () -> showCallback.onAdRevenuePaid(buildRevenueInfo(ad)));
            }
            });
        }
    }

    /**
     * Per-banner state shared by the handle methods, which the host calls, and the listener
     * methods, which MAX calls. active gates both: once destroyBannerRecord clears it, handle
     * calls return early and queued listener runnables drop their events. Handle methods act on
     * the view directly, while listener work is posted to the main thread.
     */
    private final class BannerRecord implements BannerHandle,
            MaxAdViewAdListener, MaxAdRevenueListener, MaxAdRequestListener {
        final String adUnitId;
        /**
         * Not final, because load replaces it with the placement given for each request.
         */
        String placement;
        final MaxAdView adView;
        final Context context;
        /**
         * Private copy made by copyBannerConfig; setBackgroundColor writes into it.
         */
        final BannerConfig config;
        final BannerCallback callback;
        /**
         * Maps each loaded MaxAd object to the event id used for its later click, expand, collapse
         * and revenue events.
         */
        final BannerEventIds<MaxAd> eventIds = new BannerEventIds<>();
        /**
         * Mirrors the last startAutoRefresh or stopAutoRefresh call and is read only by the load
         * log line.
         */
        boolean autoRefreshEnabled;
        /**
         * Set to false only by destroyBannerRecord and never set back.
         */
        boolean active = true;

        BannerRecord(final String adUnitId, final String placement, final MaxAdView adView,
                final Context context, final BannerConfig config, final BannerCallback callback,
                final boolean autoRefreshEnabled) {
            this.adUnitId = adUnitId;
            this.placement = placement;
            this.adView = adView;
            this.context = context;
            this.config = config;
            this.callback = callback;
            this.autoRefreshEnabled = autoRefreshEnabled;
        }

        /**
         * Reports the size in dp for the host to lay out the view. Type 0 uses the fixed size of
         * the view's ad format. INLINE (2) uses the configured maximum height, or the screen
         * height in dp when none is set. Other types ask the format for the adaptive height at the
         * clamped width, and the height is clamped to at least 1. For example, type 2 with widthDp
         * 320 and no maximum on an 800 dp screen gives 320 by 800.
         */
        @Override
        public BannerViewInfo getViewInfo() {
            final int width;
            final int height;
            if (config.adaptiveType == 0) {
                width = adView.getAdFormat().getSize().getWidth();
                height = adView.getAdFormat().getSize().getHeight();
            } else {
                width = Math.max(1, config.widthDp);
                if (config.adaptiveType == 2) {
                    int containerHeightDp = context.getResources().getConfiguration().screenHeightDp;
                    height = config.inlineMaximumHeightDp > 0
                            ? config.inlineMaximumHeightDp
                            : Math.max(1, containerHeightDp);
                } else {
                    height = adView.getAdFormat().getAdaptiveSize(width, context).getHeight();
                }
            }
            return new BannerViewInfo(adView, width, Math.max(1, height));
        }

        /**
         * Does nothing after destroy. A synchronous failure is reported to callback.onAdLoadFailed
         * with code -1 directly on the calling thread, not through runMaxCallbackOnMain.
         */
        @Override
        public void load(final String placement) {
            if (!active) {
                return;
            }
            try {
                // The placement is stored and pushed to the view before every load, so each
                // request carries the latest one.
                this.placement = placement;
                adView.setPlacement(placement);
                Logger.adFlow(TAG, "loadAd (banner), adUnitId=" + adUnitId
                        + ", adaptiveType=" + config.adaptiveType
                        + ", autoRefresh=" + autoRefreshEnabled);
                adView.loadAd();
            } catch (Throwable throwable) {
                logThrowable("MAX banner load failed", throwable);
                callback.onAdLoadFailed(new AdError(-1,
                        throwableMessage(throwable, "MAX banner load failed")));
            }
        }

        @Override
        public void startAutoRefresh() {
            if (!active) {
                return;
            }
            // The flag and the view are updated together, so the load log reflects the current
            // refresh state.
            autoRefreshEnabled = true;
            adView.startAutoRefresh();
        }

        @Override
        public void stopAutoRefresh() {
            if (!active) {
                return;
            }
            autoRefreshEnabled = false;
            adView.stopAutoRefresh();
        }

        @Override
        public void setBackgroundColor(final int color) {
            if (!active) {
                return;
            }
            // Written into the private config copy as well as onto the view.
            config.backgroundColor = color;
            adView.setBackgroundColor(color);
        }

        @Override
        public void destroy() {
            // Delegates to the outer class, which clears active before tearing the view down.
            destroyBannerRecord(this);
        }

        @Override
        public void onAdRequestStarted(final String adUnitId) {
            // Forwarded with the id MAX supplies; no event id exists yet at this point.
            runMaxCallbackOnMain("MAX banner onAdRequestStarted", () -> {
                if (!active) {
                    return;
                }
                safeUserCallback("BannerCallback.onAdRequestStarted",
                        () -> callback.onAdRequestStarted(adUnitId));
            });
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {
            runMaxCallbackOnMain("MAX banner onAdLoaded", () -> {
                if (!active) {
                    return;
                }
                // Each load callback creates a new event id and records it for this ad object.
                // Later events for the same object reuse that id until it is replaced or evicted.
                String eventId = eventIds.forLoaded(ad);
                Logger.adFlow(TAG, "onAdLoaded (banner), adUnitId=" + ad.getAdUnitId()
                        + ", eventId=" + eventId);
                safeUserCallback("BannerCallback.onAdLoaded",
                        () -> callback.onAdLoaded(buildAdInfo(ad, eventId)));
            });
        }

        /**
         * Display and hide events are not forwarded for banners.
         */
        @Override
        public void onAdDisplayed(final MaxAd ad) {
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            runMaxCallbackOnMain("MAX banner onAdLoadFailed", () -> {
                if (!active) {
                    return;
                }
                // Same AdError mapping as the fullscreen load failure, including the mediated
                // network code and message.
                AdError garlelioError = new AdError(error.getCode(), error.getMessage());
                garlelioError.mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
                garlelioError.mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
                safeUserCallback("BannerCallback.onAdLoadFailed",
                        () -> callback.onAdLoadFailed(garlelioError));
            });
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            runMaxCallbackOnMain("MAX banner onAdDisplayFailed", () -> {
                if (!active) {
                    return;
                }
                AdError garlelioError = new AdError(error.getCode(), error.getMessage());
                garlelioError.mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
                garlelioError.mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
                safeUserCallback("BannerCallback.onAdDisplayFailed",
                        () -> callback.onAdDisplayFailed(garlelioError));
            });
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            runMaxCallbackOnMain("MAX banner onAdClicked", () -> {
                if (!active) {
                    return;
                }
            // Clicks, expansions, collapses and revenue are forwarded only for ads whose event id
            // is still known. Any other event is dropped after eventId logs a warning.
            String eventId = eventId(ad, "clicked");
            if (eventId != null) {
                safeUserCallback("BannerCallback.onAdClicked",
                        () -> callback.onAdClicked(buildAdInfo(ad, eventId)));
            }
            });
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
            runMaxCallbackOnMain("MAX banner onAdExpanded", () -> {
                if (!active) {
                    return;
                }
            String eventId = eventId(ad, "expanded");
            if (eventId != null) {
                safeUserCallback("BannerCallback.onAdExpanded",
                        () -> callback.onAdExpanded(buildAdInfo(ad, eventId)));
            }
            });
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            runMaxCallbackOnMain("MAX banner onAdCollapsed", () -> {
                if (!active) {
                    return;
                }
            String eventId = eventId(ad, "collapsed");
            if (eventId != null) {
                safeUserCallback("BannerCallback.onAdCollapsed",
                        () -> callback.onAdCollapsed(buildAdInfo(ad, eventId)));
            }
            });
        }

        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            runMaxCallbackOnMain("MAX banner onAdRevenuePaid", () -> {
                if (!active) {
                    return;
                }
            // Revenue carries the same event id as the load of that ad, so the host receives one
            // id for a load and its revenue.
            String eventId = eventId(ad, "revenue");
            if (eventId != null) {
                safeUserCallback("BannerCallback.onAdRevenuePaid",
                        () -> callback.onAdRevenuePaid(buildRevenueInfo(ad, eventId)));
            }
            });
        }

        /**
         * Returns null and logs a warning when the ad was never recorded by forLoaded, was evicted
         * after 32 newer loads, or was cleared by destroy. operation only labels the warning.
         */
        String eventId(final MaxAd ad, final String operation) {
            String eventId = eventIds.forEvent(ad);
            if (eventId == null) {
                Logger.w(TAG, "MAX banner callback ignored: unknown ad object, callbackType="
                        + operation + ", adUnitId=" + ad.getAdUnitId());
            }
            return eventId;
        }
    }

    /**
     * Bounded map from ad object to event id, keyed by identity rather than equals, so two
     * distinct MaxAd objects never share an id. loadOrder lists the ads oldest first and limits
     * how many ids are retained to MAX_RETAINED_EVENT_IDS.
     */
    static final class BannerEventIds<T> {
        private static final int MAX_RETAINED_EVENT_IDS = 32;

        private final IdentityHashMap<T, String> ids = new IdentityHashMap<>();
        private final List<T> loadOrder = new ArrayList<>();

        String forEvent(final T ad) {
            // Lookup only, it never creates an id, so an event for an ad that has not been loaded
            // gets null.
            return ids.get(ad);
        }

        String forLoaded(final T ad) {
            // Always creates a new random UUID and overwrites any earlier id for the same object.
            // A repeated object is moved to the end of loadOrder, so it is evicted last.
            String eventId = UUID.randomUUID().toString();
            ids.put(ad, eventId);
            // Linear scan by reference; the list holds at most 33 entries at this point.
            for (int i = 0; i < loadOrder.size(); i++) {
                if (loadOrder.get(i) == ad) {
                    loadOrder.remove(i);
                    break;
                }
            }
            loadOrder.add(ad);
            // Evicts the oldest first. With 32 ads held, a 33rd distinct ad removes the first one,
            // whose later events then find no id.
            while (loadOrder.size() > MAX_RETAINED_EVENT_IDS) {
                T removed = loadOrder.remove(0);
                ids.remove(removed);
            }
            return eventId;
        }

        int size() {
            // Never more than MAX_RETAINED_EVENT_IDS once forLoaded returns, because ids and
            // loadOrder are added to and removed from together.
            return ids.size();
        }

        void clear() {
            // Empties both structures together so they stay in step.
            ids.clear();
            loadOrder.clear();
        }
    }
}
