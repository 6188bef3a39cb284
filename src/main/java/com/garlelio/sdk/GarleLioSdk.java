/*
 * Runs as the process-wide entry point that initializes the ad stack, manages consent and exposes
 * the ad controllers. The init call goes through initGate into startInit, which locks the config
 * mode and sets up device and context state. Local configs are then resolved on a background
 * thread, and the flow returns to the main thread to refresh online configs and follow the consent
 * path chosen by the config's provider type. That path either completes init directly or starts
 * mediation through mediationInitGate, and completeInit finally sets initialized and hands the
 * result to every waiting callback through INIT_DISPATCHER, which always posts to the main thread.
 * setDebugMode only takes effect before init starts, and the public getters return null until
 * initialized is true.
 */
package com.garlelio.sdk;

import android.app.Activity;
import android.content.Context;

import com.garlelio.sdk.ad.AdManager;
import com.garlelio.sdk.ad.AdTypeController;
import com.garlelio.sdk.ad.BannerController;
import com.garlelio.sdk.ad.callback.InitCallback;
import com.garlelio.sdk.consent.GarleLioConsentConfig;
import com.garlelio.sdk.consent.ConsentFormCallback;
import com.garlelio.sdk.consent.ConsentManager;
import com.garlelio.sdk.consent.ConsentStatus;
import com.garlelio.sdk.consent.ExternalConsentConfig;
import com.garlelio.sdk.consent.MaxConsentConfig;
import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.SingleFlightGate;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.mediation.MediationSdkManager;
import com.garlelio.sdk.strategy.AdConfigMode;
import com.alritra.component.device.DeviceInfo;

import java.util.Map;

public class GarleLioSdk {
    private static final String TAG = "GarleLioSdk";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GarleLioSdk sInstance;
    /**
     * Used by both gates, so every init and mediation result reaches its callback on the main
     * thread.
     */
    private static final SingleFlightGate.ResultDispatcher<InitCallback> INIT_DISPATCHER =
            new SingleFlightGate.ResultDispatcher<>() {
                @Override
                public void onSuccess(InitCallback callback) {
                    dispatchInitSuccess(callback);
                }

                @Override
                public void onFailure(InitCallback callback, int errorCode, String message) {
                    dispatchInitFailure(callback, errorCode, message);
                }
            };

    /**
     * Volatile because startInit writes it while the consent and external-consent methods read it
     * from whatever thread calls them.
     */
    private volatile GarleLioConfig config;
    private final SingleFlightGate<InitCallback> initGate = new SingleFlightGate<>();
    private final SingleFlightGate<InitCallback> mediationInitGate = new SingleFlightGate<>();
    private final Object configModeLock = new Object();
    /**
     * Guarded by configModeLock together with configModeLocked.
     */
    private AdConfigMode requestedConfigMode = AdConfigMode.RELEASE;
    /**
     * Set once by lockConfigMode and never cleared in this class, so setDebugMode is ignored for
     * the rest of the process once init has started.
     */
    private boolean configModeLocked = false;
    /**
     * Written only by completeInit; a failed init sets it back to false. The public getters and
     * consent methods check it.
     */
    private volatile boolean initialized = false;
    /**
     * Set to true once local configs are resolved, and stays true even if later init steps fail.
     * setUserId and updateExternalConsentState use it to choose between caching a value and
     * applying it.
     */
    private volatile boolean coreInitialized = false;
    /**
     * Holds the last value passed to updateExternalConsentState, including values given before
     * init. startConsentThenInit reads it when External mode starts.
     */
    private volatile boolean externalCanRequestAds = false;

    private GarleLioSdk() {
    }

    public static GarleLioSdk getInstance() {
        if (sInstance == null) {
            synchronized (GarleLioSdk.class) {
                if (sInstance == null) {
                    sInstance = new GarleLioSdk();
                }
            }
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugEnabled) {
        synchronized (configModeLock) {
            if (configModeLocked) {
                Logger.w(TAG, "setDebugMode ignored: SDK initialization has already started");
                return;
            }
            // Only records the mode; startInit reads it through lockConfigMode and passes it to
            // AdManager.initModules.
            requestedConfigMode = AdConfigMode.fromDebugEnabled(debugEnabled);
        }
    }

    public void init(GarleLioConfig config, Activity activity, InitCallback callback) {
        // A null config or callback is only logged, and no callback fires, so the caller gets no
        // result at all.
        if (config == null || callback == null) {
            Logger.e(TAG, "init rejected: config/callback is null");
            return;
        }
        // An invalid Activity fails with ERROR_CODE_NOT_INITIALIZED (-1) before the gate is
        // involved, so it neither starts nor joins an init in progress.
        if (!isActivityValid(activity)) {
            dispatchInitFailure(callback, GarleLioConstants.ERROR_CODE_NOT_INITIALIZED, "Invalid Activity");
            return;
        }
        // The gate gets the current initialized flag, the starter and the dispatcher; completeInit
        // later calls initGate.finish to deliver the result.
        initGate.request(callback, initialized,
                () -> startInit(config, activity),
                INIT_DISPATCHER);
    }

    private void startInit(GarleLioConfig config, Activity activity) {
        // The mode is locked first, so a setDebugMode call racing with init either lands before
        // this point or is ignored.
        AdConfigMode configMode = lockConfigMode();
        this.config = config;
        // Debug logging is set before the version line below, so that line already follows
        // config.debug.
        Logger.setDebugEnabled(config.debug);

        Logger.i(TAG, "Initializing GarleLio SDK v" + GarleLioConstants.SDK_VERSION);

        try {
            Context appContext = activity.getApplicationContext();
            // Device info and the context manager are set up before AdManager.initModules, and the
            // config is stored in the context manager at this point.
            DeviceInfo.getInstance().init(appContext);

            GarleLioContextManager contextManager = GarleLioContextManager.getInstance();
            contextManager.init(appContext);
            contextManager.setConfig(config);

            AdManager.getInstance().initModules(activity, configMode);

            // Resolving local configs runs off the calling thread, and the next step hops back to
            // the main thread.
            ThreadUtil.runOnBackground(() -> resolveLocalConfigsAndContinue(appContext, activity, config));
        } catch (Throwable e) {
            failInitializationSetup(e);
        }
    }

    private void resolveLocalConfigsAndContinue(Context appContext, Activity activity, GarleLioConfig config) {
        try {
            AdManager.getInstance().resolveLocalConfigs(appContext);
            ThreadUtil.runOnMainThread(() -> continueInitAfterLocalConfigs(activity, config));
        } catch (Throwable e) {
            // This can run on the background thread; the final callbacks still reach the main
            // thread because INIT_DISPATCHER posts them there.
            failInitializationSetup(e);
        }
    }

    private void continueInitAfterLocalConfigs(Activity activity, GarleLioConfig config) {
        try {
            // Set before the online refresh and the consent step, so from here on setUserId goes
            // to AdManager.onUserLogin instead of being cached.
            coreInitialized = true;
            AdManager.getInstance().refreshOnlineConfigsForCurrentUser();
            startConsentThenInit(activity, config);
        } catch (Throwable e) {
            failInitializationSetup(e);
        }
    }

    private void failInitializationSetup(Throwable e) {
        Logger.e(TAG, "SDK initialization setup failed", e);
        // Every setup failure reports ERROR_CODE_NOT_INITIALIZED (-1), using the exception message
        // or the fallback text when that message is null.
        completeInit(false, GarleLioConstants.ERROR_CODE_NOT_INITIALIZED,
                safeMessage(e, "SDK initialization failed"));
    }

    private AdConfigMode lockConfigMode() {
        synchronized (configModeLock) {
            configModeLocked = true;
            return requestedConfigMode;
        }
    }

    /**
     * The callback always fires on the main thread. In External mode it reports "host-managed",
     * and in MAX mode it reports "mediation not ready" when the manager is missing. In GarleLio mode,
     * mediation init is attempted after the form closes, which is what finishes a delayConsent
     * setup.
     */
    public void showConsentForm(Activity activity, ConsentFormCallback callback) {
        if (callback == null) {
            return;
        }
        // The same not-initialized or invalid-Activity check guards showPrivacyOptionsForm and
        // isConsentFormRequired.
        if (!initialized || !isActivityValid(activity)) {
            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(getConsentStatus(), "SDK not initialized or Activity invalid"));
            return;
        }
        try {
            // A null config or a null provider matches neither instanceof check and falls through
            // to the GarleLio ConsentManager path.
            var providerConfig = config != null ? config.consentConfig : null;
            if (providerConfig instanceof ExternalConsentConfig) {
                ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(getConsentStatus(), "host-managed"));
                return;
            }
            if (providerConfig instanceof MaxConsentConfig) {
                MediationSdkManager mediationManager = getMediationSdkManager();
                if (mediationManager == null) {
                    ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(getConsentStatus(), "mediation not ready"));
                    return;
                }
                // As in showPrivacyOptionsForm, the status is read back from local storage after
                // the MAX form closes, so the callback sees what the form stored.
                mediationManager.showConsentForm(activity, error -> {
                    ConsentManager.getInstance().resolveMaxConsentFromLocalStorage(activity, getConsentStatus());
                    ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(
                            getConsentStatus(), error != null ? error.message : null));
                });
                return;
            }
            // The form's own errorMsg is dropped; the message reported is the mediation init
            // error, and the status is the one the form returned rather than a fresh read.
            ConsentManager.getInstance().showConsentForm(activity, (status, errorMsg) ->
                    ensureMediationInit(activity, new InitCallback() {
                        @Override
                        public void onInitSuccess() {
                            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(status, null));
                        }

                        @Override
                        public void onInitFailed(int errorCode, String errorMessage) {
                            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(status, errorMessage));
                        }
                    }));
        } catch (Throwable e) {
            Logger.e(TAG, "showConsentForm failed", e);
            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(getConsentStatus(), safeMessage(e, "Consent form failed")));
        }
    }

    /**
     * Mirrors showConsentForm, except that the MAX path resolves the result through the
     * privacy-options storage read, and the GarleLio path starts no mediation and always reports a
     * null message.
     */
    public void showPrivacyOptionsForm(Activity activity, ConsentFormCallback callback) {
        if (callback == null) {
            return;
        }
        if (!initialized || !isActivityValid(activity)) {
            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(getConsentStatus(), "SDK not initialized or Activity invalid"));
            return;
        }
        try {
            var providerConfig = config != null ? config.consentConfig : null;
            if (providerConfig instanceof ExternalConsentConfig) {
                ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(getConsentStatus(), "host-managed"));
                return;
            }
            if (providerConfig instanceof MaxConsentConfig) {
                MediationSdkManager mediationManager = getMediationSdkManager();
                if (mediationManager == null) {
                    ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(getConsentStatus(), "mediation not ready"));
                    return;
                }
                mediationManager.showConsentForm(activity, error -> {
                    ConsentManager.getInstance().resolveMaxPrivacyOptionsFromLocalStorage(activity, getConsentStatus());
                    ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(
                            getConsentStatus(), error != null ? error.message : null));
                });
                return;
            }
            ConsentManager.getInstance().showPrivacyOptionsForm(activity, (status, errorMsg) ->
                    ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(status, null)));
        } catch (Throwable e) {
            Logger.e(TAG, "showPrivacyOptionsForm failed", e);
            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(
                    getConsentStatus(), safeMessage(e, "Privacy options failed")));
        }
    }

    /**
     * Returns false when not initialized, when the Activity is invalid, in External mode, in MAX
     * mode without a manager, or if any step throws.
     */
    public boolean isConsentFormRequired(Activity activity) {
        if (!initialized || !isActivityValid(activity)) {
            return false;
        }
        try {
            var providerConfig = config != null ? config.consentConfig : null;
            if (providerConfig instanceof ExternalConsentConfig) {
                return false;
            }
            if (providerConfig instanceof MaxConsentConfig) {
                MediationSdkManager mediationManager = getMediationSdkManager();
                return mediationManager != null && mediationManager.isConsentFormRequired(activity);
            }
            return ConsentManager.getInstance().isConsentFormRequired(activity);
        } catch (Throwable e) {
            Logger.e(TAG, "isConsentFormRequired failed", e);
            return false;
        }
    }

    public ConsentStatus getConsentStatus() {
        try {
            return ConsentManager.getInstance().getCurrentStatus();
        } catch (Throwable e) {
            Logger.e(TAG, "getConsentStatus failed", e);
            // Falls back to UNKNOWN so callers, including the form callbacks, always get a
            // non-null status.
            return ConsentStatus.UNKNOWN;
        }
    }

    /**
     * Does nothing when the SDK is not initialized or the Activity is invalid.
     */
    public void showMediationDebugger(Activity activity) {
        MediationSdkManager mediationManager = getMediationSdkManager();
        if (mediationManager != null && isActivityValid(activity)) {
            mediationManager.showMediationDebugger(activity);
        }
    }

    public void trackMaxEvent(String eventName, Map<String, String> params) {
        // Unlike getMediationSdkManager, this skips the initialized check and forwards straight to
        // the manager singleton.
        MediationSdkManager.getInstance().trackMaxEvent(eventName, params);
    }

    /**
     * External mode completes init right away. MAX only starts once canRequestAds is already true;
     * otherwise it waits for updateExternalConsentState. In GarleLio mode with delayConsent, init
     * succeeds without MAX. Any other config, including a null one, goes straight to MAX init.
     */
    private void startConsentThenInit(Activity activity, GarleLioConfig config) {
        var providerConfig = config.consentConfig;
        try {
            if (providerConfig instanceof ExternalConsentConfig) {
                ConsentManager consentManager = ConsentManager.getInstance();
                // Ownership is set before the cached flag is pushed, so ConsentManager handles
                // that update as externally owned.
                consentManager.setOwnership(ConsentManager.Ownership.EXTERNAL);
                consentManager.updateExternalConsentState(activity.getApplicationContext(), externalCanRequestAds);
                // Init is reported as successful before MAX starts, so the host's callback never
                // waits on consent; later MAX failures are only logged by
                // startMaxForExternalConsent.
                completeInit(true, 0, null);
                if (externalCanRequestAds) {
                    startMaxForExternalConsent(activity);
                }
                return;
            }

            if (providerConfig instanceof GarleLioConsentConfig garlelioConfig) {
                ConsentManager.getInstance().setMaxManaged(false);
                // The delayConsent flag goes to the consent request, and the completion then
                // either ends init without mediation or lets the mediation result decide the init
                // result.
                ConsentManager.getInstance().requestConsent(activity,
                        ConsentManager.Provider.GARLELIO, garlelioConfig.delayConsent, (status, error) -> {
                    if (garlelioConfig.delayConsent) {
                        Logger.i(TAG, "delayConsent: GarleLio init done, defer MAX until showConsentForm");
                        completeInit(true, 0, null);
                    } else {
                        startMaxInitForSdkInit(activity);
                    }
                });
                return;
            }

            startMaxInitForSdkInit(activity);
        } catch (Throwable e) {
            Logger.e(TAG, "Consent initialization failed", e);
            completeInit(false, GarleLioConstants.ERROR_CODE_NOT_INITIALIZED,
                    safeMessage(e, "Consent initialization failed"));
        }
    }

    /**
     * Passes the mediation result straight through, so a MAX failure becomes an init failure with
     * the same code and message.
     */
    private void startMaxInitForSdkInit(Activity activity) {
        ensureMediationInit(activity, new InitCallback() {
            @Override
            public void onInitSuccess() {
                completeInit(true, 0, null);
            }

            @Override
            public void onInitFailed(int errorCode, String errorMessage) {
                completeInit(false, errorCode, errorMessage);
            }
        });
    }

    /**
     * Used only after init has already reported success, so the outcome is logged and nothing is
     * passed on.
     */
    private void startMaxForExternalConsent(Activity activity) {
        ensureMediationInit(activity, new InitCallback() {
            @Override
            public void onInitSuccess() {
                Logger.i(TAG, "External consent: MAX is ready");
            }

            @Override
            public void onInitFailed(int errorCode, String errorMessage) {
                Logger.e(TAG, "External consent: MAX init failed: " + errorCode + " - " + errorMessage);
            }
        });
    }

    public void updateExternalConsentState(Activity activity, boolean canRequestAds) {
        // Recorded first, so a value given before init is not lost: a true cached here makes
        // startConsentThenInit start MAX.
        externalCanRequestAds = canRequestAds;

        var currentConfig = config;
        // Calls before local configs are resolved stop here; the cached flag is applied later by
        // startConsentThenInit.
        if (currentConfig == null || !coreInitialized) {
            Logger.i(TAG, "External consent cached until SDK initialization: " + canRequestAds);
            return;
        }
        if (!(currentConfig.consentConfig instanceof ExternalConsentConfig)) {
            Logger.w(TAG, "updateExternalConsentState ignored outside External mode");
            return;
        }

        Context appContext = GarleLioContextManager.getInstance().getApplicationContext();
        if (appContext == null) {
            return;
        }

        boolean changed = ConsentManager.getInstance().updateExternalConsentState(appContext, canRequestAds);
        // After ConsentManager is updated, a false value stops here; mediation that has already
        // started is left running.
        if (!canRequestAds) {
            return;
        }

        // For true: if MAX is not up yet, it is started when the Activity is valid; if it is
        // already up, AdManager is told only when ConsentManager reports a change, so repeated
        // true calls trigger nothing.
        MediationSdkManager mediationManager = MediationSdkManager.getInstance();
        if (!mediationManager.isInitialized()) {
            if (!isActivityValid(activity)) {
                Logger.w(TAG, "External consent is true but Activity is invalid; MAX init deferred");
                return;
            }
            startMaxForExternalConsent(activity);
            return;
        }
        if (changed) {
            AdManager.getInstance().onExternalConsentGranted();
        }
    }

    private void ensureMediationInit(Activity activity, InitCallback callback) {
        if (callback == null) {
            return;
        }
        // An already-initialized mediation SDK answers at once and never touches the gate.
        if (MediationSdkManager.getInstance().isInitialized()) {
            dispatchInitSuccess(callback);
            return;
        }
        if (!isActivityValid(activity)) {
            dispatchInitFailure(callback, GarleLioConstants.ERROR_CODE_NOT_INITIALIZED, "Invalid Activity");
            return;
        }
        // Passes false as the gate's flag; concurrent callers share the single AdManager.init run,
        // whose result finishMediationInit hands to every waiter.
        mediationInitGate.request(callback, false, () -> {
            Logger.i(TAG, "Starting mediation (MAX) init");
            AdManager.getInstance().init(activity, new InitCallback() {
                @Override
                public void onInitSuccess() {
                    finishMediationInit(true, 0, null);
                }

                @Override
                public void onInitFailed(int errorCode, String errorMessage) {
                    finishMediationInit(false, errorCode, errorMessage);
                }
            });
        }, INIT_DISPATCHER);
    }

    private void finishMediationInit(boolean success, int errorCode, String errorMessage) {
        mediationInitGate.finish(success, errorCode, errorMessage, INIT_DISPATCHER);
    }

    private void completeInit(boolean success, int errorCode, String errorMessage) {
        // The flag is set before waiters are released, so callbacks that call the getters see the
        // new state.
        initialized = success;
        initGate.finish(success, errorCode, errorMessage, INIT_DISPATCHER);
    }

    /**
     * Both dispatch helpers post through ThreadUtil.runOnMainThread, so callbacks never run on the
     * calling thread.
     */
    private static void dispatchInitSuccess(InitCallback callback) {
        ThreadUtil.runOnMainThread(callback::onInitSuccess);
    }

    private static void dispatchInitFailure(InitCallback callback, int errorCode, String errorMessage) {
        ThreadUtil.runOnMainThread(() -> callback.onInitFailed(errorCode, errorMessage));
    }

    public void setUserId(String userId) {
        // Null or blank ids are ignored. Before coreInitialized the id is only stored in the
        // context manager; after that it goes to AdManager.onUserLogin.
        if (userId == null || userId.trim().isEmpty()) {
            return;
        }
        if (!coreInitialized) {
            GarleLioContextManager.getInstance().setUserId(userId);
            return;
        }
        AdManager.getInstance().onUserLogin(userId);
    }

    public void setUserRegisterTimestamp(long timestamp) {
        GarleLioContextManager.getInstance().setUserRegisterTimestamp(timestamp);
    }

    public MediationSdkManager getMediationSdkManager() {
        // Returns null until initialized is true. With delayConsent the SDK counts as initialized
        // before MAX starts, so this can return a manager whose mediation init has not yet run.
        return initialized ? MediationSdkManager.getInstance() : null;
    }

    public AdTypeController getRewardController() {
        return initialized ? AdManager.getInstance().getRewardController() : null;
    }

    public AdTypeController getInterstitialController() {
        return initialized ? AdManager.getInstance().getInterstitialController() : null;
    }

    public BannerController getBannerController() {
        return initialized ? AdManager.getInstance().getBannerController() : null;
    }

    public String getVersion() {
        return GarleLioConstants.SDK_VERSION;
    }

    private static boolean isActivityValid(Activity activity) {
        // An Activity counts as valid only if it is non-null, not finishing and not destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static String safeMessage(Throwable throwable, String fallback) {
        // Falls back to the given text when the exception message is null, so reported messages
        // are never null on these paths.
        return throwable.getMessage() != null ? throwable.getMessage() : fallback;
    }
}
