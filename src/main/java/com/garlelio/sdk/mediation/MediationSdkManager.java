/*
 * Routes ad calls from the app to one mediation adapter held in a volatile field, filled either by
 * reflective discovery or by explicit registration. init runs the adapter's own initialization
 * through a SingleFlightGate and records the outcome in the initialized flag. load, show, isReady,
 * trackMaxEvent, supportsBanner and createBanner do nothing useful until that flag is set, while
 * destroy, consent and the debugger need only an adapter. Each call into the adapter is wrapped so
 * a thrown Throwable is logged and turned into a failure result. Init, load, show and consent
 * callbacks are reposted through ThreadUtil.runOnMainThread. Registering a different adapter
 * clears the flag, so init must run again.
 */
package com.garlelio.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.SingleFlightGate;
import com.garlelio.sdk.infra.ThreadUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Facade for the optional mediation SDK, using Max-compatible callback models.
 * <p>Adapter modules are discovered at runtime from a built-in list of adapter
 * class names; modules that are not included are skipped.</p>
 *
 * <p>Adapter implementations can also be registered explicitly via
 * {@link #registerAdapter(IMediationAdapter)}; this overrides any auto-discovered
 * adapter unless initialization is in progress.</p>
 */
public class MediationSdkManager {
    private static final String TAG = "MediationSdkManager";

    /**
     * Tried in order by discoverAndRegisterAdapters; the first entry that loads and implements
     * IMediationAdapter is registered and later entries are not tried.
     */
    private static final String[] ADAPTER_CLASS_NAMES = {
            "com.garlelio.sdk.mediation.max.MaxAdapter",
    };

    private static final MediationSdkManager INSTANCE = new MediationSdkManager();

    /**
     * Set only by finishInitialization to the outcome of the adapter's init, and cleared by
     * registerAdapter when a different adapter is stored.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Tracks the adapter init run in progress together with the callbacks handed to request;
     * registerAdapter asks it whether a run is in flight before swapping adapters.
     */
    private final SingleFlightGate<IMediationAdapter.InitCallback> initGate = new SingleFlightGate<>();

    /**
     * Static because it only forwards to the static dispatch helpers; the gate hands it a callback
     * plus the outcome passed to finish.
     */
    private static final SingleFlightGate.ResultDispatcher<IMediationAdapter.InitCallback> DISPATCHER =
            new SingleFlightGate.ResultDispatcher<IMediationAdapter.InitCallback>() {
        @Override
        public void onSuccess(IMediationAdapter.InitCallback callback) {
            dispatchInitSuccess(callback);
        }

        @Override
        public void onFailure(IMediationAdapter.InitCallback callback, int code, String message) {
            dispatchInitFailure(callback, code, message);
        }
    };

    /**
     * Volatile so reads on any thread see the latest registration; each method copies it into a
     * local once, so a concurrent registerAdapter cannot change it between the null check and the
     * call.
     */
    private volatile IMediationAdapter adapter;

    private MediationSdkManager() {}

    public static MediationSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Discovers and registers a mediation adapter from the built-in adapter class
     * list when no adapter is registered yet.
     */
    public void init() {
        // An adapter already present, whether registered explicitly or found by an earlier call,
        // is kept; discovery runs only while none is set.
        if (adapter == null) {
            discoverAndRegisterAdapters();
        }
    }

    /**
     * Each name is loaded with Class.forName and built through its no-argument constructor. A
     * missing class is logged at debug level, and any other Throwable, including a constructor
     * failure, is logged at error level before moving to the next name. An instance that does not
     * implement IMediationAdapter is skipped without a log line.
     */
    private void discoverAndRegisterAdapters() {
        for (String className : ADAPTER_CLASS_NAMES) {
            try {
                Class<?> clazz = Class.forName(className);
                Object instance = clazz.getDeclaredConstructor().newInstance();
                if (instance instanceof IMediationAdapter) {
                    registerAdapter((IMediationAdapter) instance);
                    Logger.i(TAG, "Auto-registered adapter: " + className);
                    return;
                }
            } catch (ClassNotFoundException e) {
                Logger.d(TAG, "Adapter not found (module not included): " + className);
            } catch (Throwable t) {
                Logger.e(TAG, "Failed to instantiate adapter: " + className, t);
            }
        }
    }

    public void registerAdapter(IMediationAdapter adapter) {
        // Re-registering the same instance returns early, so its initialized state is kept.
        if (this.adapter == adapter) {
            return;
        }
        // If the swap went ahead mid-run, the finishing run of the old adapter would set the flag
        // as if the new one were initialized, so the replacement is refused and only logged.
        if (initGate.isInFlight()) {
            Logger.w(TAG, "Ignoring adapter replacement while initialization is in progress");
            return;
        }
        this.adapter = adapter;
        // A newly stored adapter has not run its init, so ad calls are blocked until init succeeds
        // for it.
        initialized.set(false);
        Logger.i(TAG, "Adapter registered: " + adapter.getClass().getSimpleName());
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /** Returns {@code true} when a mediation adapter is registered. */
    public boolean hasAdapter() {
        return adapter != null;
    }

    // --- Initialization ---

    public void init(
            Activity activity,
            IMediationAdapter.InitConfig config,
            IMediationAdapter.InitCallback callback
    ) {
        // A missing adapter fails at once with code -1 without touching the gate.
        IMediationAdapter localAdapter = adapter;
        if (localAdapter == null) {
            dispatchInitFailure(callback, -1, "No mediation adapter registered");
            return;
        }
        // Once initialized, the callback gets success without the adapter being asked again.
        if (initialized.get()) {
            dispatchInitSuccess(callback);
            return;
        }

        // The runnable starts the adapter's init; success, reported failure and a synchronous
        // throw all end in finishInitialization, so the gate is finished in each of the three
        // cases.
        initGate.request(callback, false, () -> {
            try {
                localAdapter.init(activity, config, new IMediationAdapter.InitCallback() {
                    @Override
                    public void onInitialized() {
                        finishInitialization(true, 0, null);
                    }

                    @Override
                    public void onInitFailed(int code, String message) {
                        finishInitialization(false, code, message);
                    }
                });
            } catch (Throwable throwable) {
                Logger.e(TAG, "Mediation SDK init threw", throwable);
                // An exception built without a message reports the fixed text "Mediation SDK init
                // failed" instead of null.
                finishInitialization(false, -1, safeMessage(throwable, "Mediation SDK init failed"));
            }
        }, DISPATCHER);
    }

    private void finishInitialization(boolean success, int code, String message) {
        // A failed init leaves the flag false, so a later init call does not short-circuit to
        // success and goes through the gate again.
        initialized.set(success);
        if (success) {
            Logger.i(TAG, "Mediation SDK initialized");
        } else {
            // The log line substitutes fallback text for a null message, but the gate still
            // receives the original message, which may be null.
            Logger.e(TAG, "Mediation SDK init failed: " + code + " - " +
                    (message != null ? message : "Mediation SDK init failed"));
        }
        initGate.finish(success, code, message, DISPATCHER);
    }

    private static void dispatchInitSuccess(IMediationAdapter.InitCallback callback) {
        ThreadUtil.runOnMainThread(callback::onInitialized);
    }

    private static void dispatchInitFailure(IMediationAdapter.InitCallback callback, int code, String message) {
        ThreadUtil.runOnMainThread(() -> callback.onInitFailed(code, message));
    }

    public void trackMaxEvent(String eventName, Map<String, String> parameters) {
        // Null and empty event names are dropped before the adapter is looked at.
        if (eventName == null || eventName.isEmpty()) {
            Logger.w(TAG, "trackMaxEvent ignored: eventName is empty");
            return;
        }

        IMediationAdapter localAdapter = adapter;
        if (!initialized.get() || localAdapter == null) {
            Logger.w(TAG, "trackMaxEvent ignored: MAX is not initialized");
            return;
        }
        try {
            localAdapter.trackMaxEvent(eventName, parameters);
        } catch (Throwable throwable) {
            Logger.e(TAG, "trackMaxEvent threw, eventName=" + eventName, throwable);
        }
    }

    // --- Ad load / show callbacks ---

    public void load(
            String adUnitId,
            String placement,
            Activity activity,
            IMediationAdapter.LoadCallback callback
    ) {
        IMediationAdapter localAdapter = adapter;
        // Without a successful init or an adapter, the caller gets a code -1 failure through the
        // same dispatch path as adapter load failures.
        if (!initialized.get() || localAdapter == null) {
            dispatchLoadFailure(callback, new IMediationAdapter.AdError(-1, "SDK not initialized"));
            return;
        }
        try {
            // Wraps the caller's callback so both adapter outcomes are reposted through
            // ThreadUtil.runOnMainThread; the adapter's info and error objects are forwarded
            // unchanged.
            localAdapter.load(adUnitId, placement, activity, new IMediationAdapter.LoadCallback() {
                @Override
                public void onAdLoaded(IMediationAdapter.AdInfo info) {
                    ThreadUtil.runOnMainThread(() -> callback.onAdLoaded(info));
                }

                @Override
                public void onAdLoadFailed(IMediationAdapter.AdError error) {
                    dispatchLoadFailure(callback, error);
                }
            });
        } catch (Throwable throwable) {
            Logger.e(TAG, "Mediation load threw, adUnitId=" + adUnitId, throwable);
            // A synchronous throw becomes a load failure with code -1 and the throwable's message,
            // or "Mediation load failed" when it has none.
            dispatchLoadFailure(callback, new IMediationAdapter.AdError(
                    -1,
                    safeMessage(throwable, "Mediation load failed")
            ));
        }
    }

    private static void dispatchLoadFailure(IMediationAdapter.LoadCallback callback, IMediationAdapter.AdError error) {
        ThreadUtil.runOnMainThread(() -> callback.onAdLoadFailed(error));
    }

    // --- Ready check ---

    public boolean isReady(String adUnitId, String placement) {
        IMediationAdapter localAdapter = adapter;
        // Before init succeeds this answers false without consulting the adapter, and a throw from
        // the adapter also counts as not ready.
        if (!initialized.get() || localAdapter == null) return false;
        try {
            return localAdapter.isReady(adUnitId, placement);
        } catch (Throwable throwable) {
            Logger.e(TAG, "Mediation isReady threw, adUnitId=" + adUnitId, throwable);
            return false;
        }
    }

    // --- Show ---

    public void show(
            String adUnitId,
            String placement,
            Activity activity,
            IMediationAdapter.ShowCallback callback
    ) {
        IMediationAdapter localAdapter = adapter;
        if (!initialized.get() || localAdapter == null) {
            // Show uses the same guard as load; a call before init reaches the caller as
            // onAdDisplayFailed with code -1.
            dispatchShowFailure(callback, new IMediationAdapter.AdError(-1, "SDK not initialized"));
            return;
        }
        try {
            // Each of the six show events is reposted through ThreadUtil.runOnMainThread with its
            // argument unchanged.
            localAdapter.show(adUnitId, placement, activity, new IMediationAdapter.ShowCallback() {
                @Override
                public void onAdDisplayed(IMediationAdapter.AdInfo info) {
                    ThreadUtil.runOnMainThread(() -> callback.onAdDisplayed(info));
                }

                @Override
                public void onAdDisplayFailed(IMediationAdapter.AdError error) {
                    dispatchShowFailure(callback, error);
                }

                @Override
                public void onAdClicked(IMediationAdapter.AdInfo info) {
                    ThreadUtil.runOnMainThread(() -> callback.onAdClicked(info));
                }

                @Override
                public void onAdHidden(IMediationAdapter.AdInfo info) {
                    ThreadUtil.runOnMainThread(() -> callback.onAdHidden(info));
                }

                @Override
                public void onUserRewarded(IMediationAdapter.AdInfo info) {
                    ThreadUtil.runOnMainThread(() -> callback.onUserRewarded(info));
                }

                @Override
                public void onAdRevenuePaid(IMediationAdapter.AdRevenueInfo revenueInfo) {
                    ThreadUtil.runOnMainThread(() -> callback.onAdRevenuePaid(revenueInfo));
                }
            });
        } catch (Throwable throwable) {
            Logger.e(TAG, "Mediation show threw, adUnitId=" + adUnitId, throwable);
            dispatchShowFailure(callback, new IMediationAdapter.AdError(
                    -1,
                    safeMessage(throwable, "Mediation show failed")
            ));
        }
    }

    private static void dispatchShowFailure(IMediationAdapter.ShowCallback callback, IMediationAdapter.AdError error) {
        ThreadUtil.runOnMainThread(() -> callback.onAdDisplayFailed(error));
    }

    public void destroy(String adUnitId) {
        IMediationAdapter localAdapter = adapter;
        // Needs only a registered adapter, not a completed init; a throw is logged and not passed
        // on.
        if (localAdapter != null) {
            try {
                localAdapter.destroy(adUnitId);
            } catch (Throwable throwable) {
                Logger.e(TAG, "Mediation destroy threw, adUnitId=" + adUnitId, throwable);
            }
        }
    }

    public boolean supportsBanner() {
        IMediationAdapter localAdapter = adapter;
        // True only after a successful init and when the adapter also implements the banner
        // contract; a null adapter fails the instanceof check.
        return initialized.get() && localAdapter instanceof IBannerMediationAdapter;
    }

    public IBannerMediationAdapter.BannerHandle createBanner(
            String adHubUnitId,
            Context context,
            IBannerMediationAdapter.BannerConfig config,
            String placement,
            IBannerMediationAdapter.BannerCallback callback
    ) {
        IMediationAdapter localAdapter = adapter;
        // A null return covers three cases: init has not succeeded, the adapter lacks banner
        // support, or creation threw.
        if (!initialized.get() || !(localAdapter instanceof IBannerMediationAdapter)) return null;
        try {
            // The banner callback goes to the adapter as is, without reposting through ThreadUtil.
            return ((IBannerMediationAdapter) localAdapter)
                    .createBanner(adHubUnitId, context, config, placement, callback);
        } catch (Throwable throwable) {
            Logger.e(TAG, "Mediation createBanner threw, adUnitId=" + adHubUnitId, throwable);
            return null;
        }
    }

    public void loadBanner(IBannerMediationAdapter.BannerHandle handle, String adUnitId) {
        // These handle helpers do not check initialization; the lambda only dereferences the
        // handle when run, so a null handle throws inside runBannerHandle, where it is caught and
        // logged.
        runBannerHandle("loadBanner", () -> handle.load(adUnitId));
    }

    public void startBannerAutoRefresh(IBannerMediationAdapter.BannerHandle handle) {
        runBannerHandle("startBannerAutoRefresh", () -> handle.startAutoRefresh());
    }

    public void stopBannerAutoRefresh(IBannerMediationAdapter.BannerHandle handle) {
        runBannerHandle("stopBannerAutoRefresh", () -> handle.stopAutoRefresh());
    }

    public void setBannerBackgroundColor(IBannerMediationAdapter.BannerHandle handle, int backgroundColor) {
        runBannerHandle("setBannerBackgroundColor", () -> handle.setBackgroundColor(backgroundColor));
    }

    public void destroyBanner(IBannerMediationAdapter.BannerHandle handle) {
        // The null check is needed because a method reference on a null handle throws when it is
        // created, before runBannerHandle could catch it.
        if (handle != null) runBannerHandle("destroyBanner", handle::destroy);
    }

    private void runBannerHandle(String action, Runnable runnable) {
        // Logs any Throwable under the action name and returns normally, so a failed banner call
        // reports nothing back to its caller.
        try {
            runnable.run();
        } catch (Throwable throwable) {
            Logger.e(TAG, "Mediation " + action + " threw", throwable);
        }
    }

    public boolean isConsentFormRequired(Activity activity) {
        IMediationAdapter localAdapter = adapter;
        // No adapter, or a throw from it, reads as no form being required.
        if (localAdapter == null) return false;
        try {
            return localAdapter.isConsentFormRequired(activity);
        } catch (Throwable throwable) {
            Logger.e(TAG, "isConsentFormRequired threw", throwable);
            return false;
        }
    }

    public void showConsentForm(Activity activity, IMediationAdapter.ConsentFormCallback callback) {
        IMediationAdapter localAdapter = adapter;
        // Even without an adapter the callback still fires, with a code -1 error.
        if (localAdapter == null) {
            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(new IMediationAdapter.AdError(
                    -1,
                    "No mediation adapter registered"
            )));
            return;
        }
        try {
            // The adapter's dismissal is reposted through ThreadUtil.runOnMainThread with its
            // error object unchanged.
            localAdapter.showConsentForm(activity, error ->
                    ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(error)));
        } catch (Throwable throwable) {
            Logger.e(TAG, "showConsentForm threw", throwable);
            // A throw while opening the form is reported as a dismissal carrying a code -1 error.
            ThreadUtil.runOnMainThread(() -> callback.onConsentFormDismissed(new IMediationAdapter.AdError(
                    -1,
                    safeMessage(throwable, "Consent form failed")
            )));
        }
    }

    public void showMediationDebugger(Activity activity) {
        IMediationAdapter localAdapter = adapter;
        // Does nothing without an adapter and does not require init.
        if (localAdapter != null) {
            try {
                localAdapter.showMediationDebugger(activity);
            } catch (Throwable throwable) {
                Logger.e(TAG, "showMediationDebugger threw", throwable);
            }
        }
    }

    /** Returns the currently registered adapter, or {@code null}. */
    public IMediationAdapter getAdapter() {
        return adapter;
    }

    private static String safeMessage(Throwable throwable, String fallback) {
        // Uses the throwable's own message and falls back only when it is null; an empty message
        // is returned unchanged.
        String message = throwable.getMessage();
        return message != null ? message : fallback;
    }
}
