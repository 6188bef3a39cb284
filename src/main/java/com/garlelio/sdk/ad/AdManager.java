/*
 * Coordinates SDK startup and ad display gating through one eagerly created shared instance.
 * initModules binds infrastructure singletons to the application context, creates the reward,
 * interstitial and banner controllers, and registers a foreground monitor that keeps the current
 * activity up to date; resolveLocalConfigs is called after it to apply the strategy and start
 * config refreshes. init reads the current strategy on a background thread, puts the strategy's
 * MAX sdk key into a mediation config built from GarleLioConfig, then initializes mediation on the
 * main thread, and a successful init triggers reward and interstitial preloads. Between shows, an
 * atomic flag guards a single showing slot and a stored per-day counter enforces the strategy's
 * display limit.
 */
package com.garlelio.sdk.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.sdk.GarleLioConfig;
import com.garlelio.sdk.ad.callback.InitCallback;
import com.garlelio.sdk.consent.ConsentManager;
import com.garlelio.sdk.consent.ExternalConsentConfig;
import com.garlelio.sdk.consent.MaxConsentConfig;
import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.context.AppForegroundMonitor;
import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.device.DeviceInfoCollector;
import com.garlelio.sdk.forwarding.EventForwardingManager;
import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.infra.ServerTimeClock;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.mediation.IMediationAdapter;
import com.garlelio.sdk.mediation.MediationSdkManager;
import com.garlelio.sdk.strategy.AdConfigMode;
import com.garlelio.sdk.strategy.AdRouteStateManager;
import com.garlelio.sdk.strategy.StrategyManager;
import com.garlelio.sdk.strategy.model.StrategyPackage;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告管理器（门面类）
 *
 * <p>持有激励、插屏、横幅三个广告控制器，并承担 SDK 初始化协调职责。
 */
public class AdManager implements AdTypeController.Env {

    private static final String TAG = "AdManager";
    /**
     * Stores the day key produced by currentDayKey; together with KEY_DISPLAY_COUNT it forms a
     * counter that resets whenever the stored day differs from today.
     */
    private static final String KEY_DISPLAY_DAY = "garlelio_display_day";
    private static final String KEY_DISPLAY_COUNT = "garlelio_display_count";

    // ── 单例 ──────────────────────────────────────────────
    private static final AdManager INSTANCE = new AdManager();
    private AdManager() {}
    public static AdManager getInstance() { return INSTANCE; }

    // ── 领域控制器 ────────────────────────────────────────
    private AdTypeController rewardController;
    /**
     * The controllers stay null until initModules runs; the getters and triggerInitedPreload read
     * them without a null check, so initModules must come before init.
     */
    private AdTypeController interstitialController;
    private BannerController bannerController;

    // ── 基础设施引用 ──────────────────────────────────────
    private final AtomicBoolean adShowing = new AtomicBoolean(false);
    /**
     * Serializes the read, day reset and increment on the two stored keys, so a concurrent check
     * and record cannot both read the same count and lose an update.
     */
    private final Object displayCountLock = new Object();
    private final AppForegroundMonitor foregroundMonitor = new AppForegroundMonitor();
    /**
     * Volatile and replaced as a whole on each update, so readers on other threads see either the
     * old or the new reference; the weak reference does not keep a finished activity alive.
     */
    private volatile WeakReference<Activity> currentActivityRef = new WeakReference<>(null);

    // ── 初始化状态 ────────────────────────────────────────
    private long initStartTime;

    // ─────────────────────────────────────────────────────
    // 启动期初始化
    // ─────────────────────────────────────────────────────

    /**
     * 初始化核心模块
     *
     * <p>做 context 绑定与模块初始化。
     * 策略读取、事件转发配置读取统一由 {@link #resolveLocalConfigs(Context)} 完成。
     */
    public void initModules(@NonNull Activity activity, @NonNull AdConfigMode initialConfigMode) {
        // Every module is initialized with the application context, so none of them keeps a
        // reference to this activity.
        Context ctx = activity.getApplicationContext();

        LocalStorage.getInstance().init(ctx);
        NetworkClient.getInstance().init();
        GarlelioGAManager.getInstance().init(ctx, initialConfigMode);
        // GA 上报需要服务器时钟，此处注入依赖
        GarlelioGAManager.getInstance().setServerTimeClock(ServerTimeClock.getInstance());
        ConsentManager.getInstance().init(ctx);
        DeviceInfoCollector.getInstance().init(ctx);
        StrategyManager.getInstance().init(ctx, initialConfigMode);

        MediationSdkManager.getInstance().init();

        AdRouteStateManager.getInstance().init();

        // Each call to initModules builds fresh controllers, replacing any created by an earlier
        // call.
        rewardController = new AdTypeController("reward");
        interstitialController = new AdTypeController("interstitial");
        bannerController = new BannerController();

        // application 仅用于生命周期注册
        updateCurrentActivity(activity);
        // The listener keeps currentActivityRef pointing at the last resumed valid activity and,
        // on each return to the foreground, marks consent for refresh with the entry timestamp.
        Application application = activity.getApplication();
        foregroundMonitor.register(application, activity,
                new AppForegroundMonitor.Listener() {
                    @Override public void onActivityResumed(@NonNull Activity activity) {
                        updateCurrentActivity(activity);
                    }

                    @Override public void onEnterForeground(long timestampMs) {
                        ConsentManager.getInstance().markConsentRefreshRequired(timestampMs);
                    }
                });

        // 同步 userId → GA SDK
        GarlelioGAManager.getInstance().syncUserIdToGaSdk();
    }

    /**
     * 解析启动期本地配置（策略 + 事件转发）
     *
     * <p>在 {@link #initModules} 之后调用：
     * <ol>
     *   <li>{@link StrategyManager#resolveStrategySync()} — 解析并应用策略</li>
     *   <li>{@link EventForwardingManager#init(Context)} — 初始化事件转发</li>
     *   <li>{@link StrategyManager#startInitialRefresh()} — 拉取最新策略</li>
     *   <li>{@link EventForwardingManager#startInitialRefresh()} — 拉取最新转发配置</li>
     * </ol>
     *
     * @param context 应用 context
     */
    public void resolveLocalConfigs(@NonNull Context context) {
        StrategyManager.getInstance().resolveStrategySync();
        EventForwardingManager.getInstance().init(context.getApplicationContext());
        StrategyManager.getInstance().startInitialRefresh();
        EventForwardingManager.getInstance().startInitialRefresh();
    }

    @NonNull
    public MediationSdkManager getMediationSdkManager() {
        return MediationSdkManager.getInstance();
    }

    // ─────────────────────────────────────────────────────
    // Activity 管理
    // ─────────────────────────────────────────────────────

    public void updateCurrentActivity(@Nullable Activity activity) {
        // A null, finishing or destroyed activity is ignored rather than stored, so the previous
        // reference is kept instead of being cleared.
        if (isActivityValid(activity)) {
            currentActivityRef = new WeakReference<>(activity);
        }
    }

    @Nullable
    public Activity getCurrentActivity() {
        Activity a = currentActivityRef.get();
        // The activity may have been collected, finished or destroyed since it was stored, so
        // validity is checked again on every read.
        return isActivityValid(a) ? a : null;
    }

    static boolean isActivityValid(@Nullable Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // ─────────────────────────────────────────────────────
    // 展示状态与每日展示计数
    // ─────────────────────────────────────────────────────

    boolean isAdShowing() { return adShowing.get(); }

    /**
     * compareAndSet lets only one caller take the slot when several try at once; releaseAdShowing
     * frees it without checking who holds it.
     */
    boolean tryAcquireAdShowing() { return adShowing.compareAndSet(false, true); }

    void releaseAdShowing() { adShowing.set(false); }

    boolean isDailyDisplayLimitReached() {
        int limit = currentDailyDisplayLimit();
        // A limit of zero or less, which also covers a missing strategy, global or display
        // section, means no limit, so the check returns before touching storage.
        if (limit <= 0) return false;
        synchronized (displayCountLock) {
            // The day reset runs first so a count left over from an earlier day cannot block
            // today's shows.
            resetDisplayCountForNewDayLocked();
            return LocalStorage.getInstance().getInt(KEY_DISPLAY_COUNT, 0) >= limit;
        }
    }

    void recordAdDisplayed() {
        synchronized (displayCountLock) {
            resetDisplayCountForNewDayLocked();
            LocalStorage store = LocalStorage.getInstance();
            int current = store.getInt(KEY_DISPLAY_COUNT, 0);
            int limit = currentDailyDisplayLimit();
            // 计数已到 Integer.MAX_VALUE 或达到限制时停止累加
            if (current == Integer.MAX_VALUE) return;
            // Counting stops at the limit: with a limit of 3 and a stored count of 3, the count
            // stays 3; with no limit it keeps rising up to Integer.MAX_VALUE.
            if (limit > 0 && current >= limit) return;
            store.putInt(KEY_DISPLAY_COUNT, current + 1);
        }
    }

    private int currentDailyDisplayLimit() {
        StrategyPackage strategy = StrategyManager.getInstance().current();
        // The strategy's maxRequestsPerWindow is used here as the number of displays allowed per
        // day.
        return strategy == null || strategy.global == null || strategy.global.display == null
                ? 0 : strategy.global.display.maxRequestsPerWindow;
    }

    private void resetDisplayCountForNewDayLocked() {
        LocalStorage store = LocalStorage.getInstance();
        int today = currentDayKey();
        // The stored day defaults to 0, which no real day key equals, so the first call ever
        // writes today's key and zeroes the count.
        if (store.getInt(KEY_DISPLAY_DAY, 0) == today) return;
        store.putInt(KEY_DISPLAY_DAY, today);
        store.putInt(KEY_DISPLAY_COUNT, 0);
    }

    private int currentDayKey() {
        long serverTime = ServerTimeClock.getInstance().now();
        // ServerTimeClock returns -1 when it has no server time, and the device clock is used in
        // that case.
        long now = serverTime == -1 ? System.currentTimeMillis() : serverTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Calendar uses the device's default time zone; since day-of-year is at most 366, year *
        // 1000 + day-of-year is distinct for each day, for example day 5 of year Y gives Y * 1000
        // + 5.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    // ─────────────────────────────────────────────────────
    // GarleLioContextManager 状态
    // ─────────────────────────────────────────────────────

    public boolean onLogin(@NonNull String garlelioSdkUserId) {
        GarleLioContextManager garleLioContextManager = GarleLioContextManager.getInstance();
        // Returns false when the id matches the stored one, using case-sensitive equals, which
        // tells onUserLogin to skip its refresh steps.
        if (garlelioSdkUserId.equals(garleLioContextManager.getUserId())) {
            return false;
        }
        Logger.i(TAG, "User identity updated");
        garleLioContextManager.setUserId(garlelioSdkUserId);
        return true;
    }

    // ─────────────────────────────────────────────────────
    // 领域控制器 Getter
    // ─────────────────────────────────────────────────────

    @NonNull public AdTypeController getRewardController() { return rewardController; }
    @NonNull public AdTypeController getInterstitialController() { return interstitialController; }
    @NonNull public BannerController getBannerController() { return bannerController; }

    // ─────────────────────────────────────────────────────
    // SDK 初始化
    // ─────────────────────────────────────────────────────

    public void init(@NonNull Activity activity, @NonNull InitCallback callback) {
        if (!isActivityValid(activity)) {
            // An invalid activity fails at once on the main thread with code -1, before
            // initStartTime or the current activity is touched.
            ThreadUtil.runOnMainThread(() -> callback.onInitFailed(-1, "Invalid Activity"));
            return;
        }
        updateCurrentActivity(activity);
        // initStartTime is shared by the failure path and the mediation callbacks to compute cost;
        // a second init before the first finishes overwrites it.
        initStartTime = System.currentTimeMillis();
        Logger.i(TAG, "Init started");

        // Built on the calling thread before the background switch; building it also sets the
        // ConsentManager ownership or MAX-managed flag.
        IMediationAdapter.InitConfig mediationConfig = buildMediationInitConfig();

        // 切后台线程读取策略
        ThreadUtil.runOnBackground(() -> {
            StrategyPackage strategy = StrategyManager.getInstance().current();
            Logger.d(TAG, "Use Strategy: " + strategy);
            // A null strategy ends init with code -10, reported to GA with its cost and to the
            // caller on the main thread; mediation is never started.
            if (strategy == null) {
                Logger.e(TAG, "No usable strategy (default load failed), abort init");
                long failCost = System.currentTimeMillis() - initStartTime;
                GarlelioGAManager.getInstance().trackAdSdkInitError(-10, "no usable strategy", "max", failCost);
                ThreadUtil.runOnMainThread(() -> callback.onInitFailed(-10, "no usable strategy"));
                return;
            }
            Logger.i(TAG, "Strategy resolved: source=" + StrategyManager.getInstance().source());

            // SDK key 从 strategy 动态注入
            String sdkKey = strategy.maxSdkKey();
            // A key that is null, empty or only whitespace is treated as missing, and init still
            // goes ahead with the config's default sdkKey.
            if (sdkKey != null && !sdkKey.trim().isEmpty()) {
                mediationConfig.sdkKey = sdkKey;
                Logger.i(TAG, "MAX sdkKey resolved from strategy app.max_sdk_key");
            } else {
                Logger.w(TAG, "strategy has no app.max_sdk_key, MAX sdkKey is empty (init may fail)");
            }

            // Mediation init is posted back to the main thread.
            ThreadUtil.runOnMainThread(() -> initMediation(activity, mediationConfig, callback));
        });
    }

    // ─────────────────────────────────────────────────────
    // 初始化内部步骤
    // ─────────────────────────────────────────────────────

    private IMediationAdapter.InitConfig buildMediationInitConfig() {
        IMediationAdapter.InitConfig mediationConfig = new IMediationAdapter.InitConfig();
        GarleLioConfig config = GarleLioContextManager.getInstance().getConfig();
        // With no GarleLioConfig, consent is marked not MAX managed and all other mediation settings
        // stay at their defaults.
        if (config == null) {
            Logger.w(TAG, "No GarleLioConfig in context, use default mediation init config");
            // 兜底：无 GarleLioConfig 时按"非 MAX 托管"处理
            ConsentManager.getInstance().setMaxManaged(false);
            return mediationConfig;
        }

        mediationConfig.isTest = config.isTest();
        mediationConfig.enableVerboseLogging = config.debug;
        mediationConfig.muted = config.muted;
        mediationConfig.testDeviceIds = config.testDeviceIds;

        mediationConfig.hasUserConsent = config.hasUserConsent;
        mediationConfig.doNotSell = config.doNotSell;

        // ownership 以 GarleLioConfig.consentConfig 的实际类型为准
        boolean consentConfigIsMax = config.consentConfig instanceof com.garlelio.sdk.consent.MaxConsentConfig;
        boolean consentConfigIsExternal = config.consentConfig instanceof com.garlelio.sdk.consent.ExternalConsentConfig;
        // Ownership follows the consent config type: MAX config gives MAX, external config gives
        // EXTERNAL, anything else, including null, gives GARLELIO.
        ConsentManager.getInstance().setOwnership(consentConfigIsMax
                ? ConsentManager.Ownership.MAX
                : consentConfigIsExternal ? ConsentManager.Ownership.EXTERNAL : ConsentManager.Ownership.GARLELIO);
        // With a MAX consent config, UMP is enabled with its privacy policy and terms URIs, and
        // applyPrivacyFlags keeps the default from InitConfig.
        if (consentConfigIsMax) {
            com.garlelio.sdk.consent.MaxConsentConfig maxConsent =
                    (com.garlelio.sdk.consent.MaxConsentConfig) config.consentConfig;
            mediationConfig.enableUmp = true;
            mediationConfig.privacyPolicyUri = maxConsent.privacyPolicyUri;
            mediationConfig.termsOfServiceUri = maxConsent.termsOfServiceUri;
        } else {
            mediationConfig.enableUmp = false;
            // EXTERNAL 配置由外部接管隐私信号，adapter 内不再写入隐私标记
            mediationConfig.applyPrivacyFlags = !consentConfigIsExternal;
        }
        return mediationConfig;
    }

    private void initMediation(@NonNull Activity activity, @NonNull IMediationAdapter.InitConfig mediationConfig,
            @NonNull InitCallback callback) {
        MediationSdkManager.getInstance().init(activity, mediationConfig,
                new IMediationAdapter.InitCallback() {
                    @Override
                    public void onInitialized() {
                        // Cost is measured from initStartTime set in init, so it covers the
                        // background strategy read as well as mediation init.
                        long cost = System.currentTimeMillis() - initStartTime;
                        Logger.i(TAG, "Init complete, cost=" + cost + "ms");
                        // Consent is resolved with the init outcome, true here and false on
                        // failure, before any init tracking is sent.
                        ConsentManager.getInstance().resolveBeforeInitTracking(activity, true);
                        trackInitSuccess(cost);
                        callback.onInitSuccess();
                        // Preloading starts only after the caller's onInitSuccess has run.
                        triggerInitedPreload();
                    }

                    @Override
                    public void onInitFailed(int code, @NonNull String message) {
                        long cost = System.currentTimeMillis() - initStartTime;
                        Logger.e(TAG, "MAX init failed: " + code + " - " + message);
                        ConsentManager.getInstance().resolveBeforeInitTracking(activity, false);
                        GarlelioGAManager.getInstance().trackAdSdkInitError(code, message, "max", cost);
                        callback.onInitFailed(code, message);
                    }
                });
    }

    // ─────────────────────────────────────────────────────
    // GA 追踪
    // ─────────────────────────────────────────────────────

    private void trackInitSuccess(long cost) {
        // Each value is null-safe: a missing strategy gives a null sid, and missing device info
        // gives a ram of 0 and null versions.
        StrategyPackage strategy = StrategyManager.getInstance().current();
        DeviceInfo di = DeviceInfoCollector.getInstance().getCurrentDeviceInfo();
        GarlelioGAManager.getInstance().trackAdSdkInit(cost, "max",
                strategy != null ? strategy.sid : null,
                di != null ? di.ram : 0,
                di != null ? di.webviewVersion : null,
                di != null ? di.playServiceVersion : null);
    }

    // ─────────────────────────────────────────────────────
    // 预加载触发
    // ─────────────────────────────────────────────────────

    /**
     * init 成功后触发激励与插屏预加载。
     */
    private void triggerInitedPreload() {
        // Uses the latest valid activity, which may differ from the one passed to init, and does
        // nothing if none is valid.
        Activity activity = currentActivityRef.get();
        if (!isActivityValid(activity)) return;
        rewardController.preloadIfEnabled(activity, "inited");
        interstitialController.preloadIfEnabled(activity, "inited");
    }

    /**
     * 外部 CMP 授予同意后重新预加载。
     *
     * <p>仅当 SDK 已初始化（MediationSdkManager ready）才触发 preload。
     */
    public void onExternalConsentGranted() {
        // Before mediation is initialized the consent grant only returns; the preload then happens
        // through the normal init success path.
        if (!MediationSdkManager.getInstance().isInitialized()) return;
        triggerInitedPreload();
    }

    // ─────────────────────────────────────────────────────
    // 用户身份变更
    // ─────────────────────────────────────────────────────

    /**
     * 用户登录时调用。用户变更时刷新策略与事件转发配置，并记录身份合并事件。
     *
     * @param garlelioSdkUserId 新的用户 ID
     */
    public void onUserLogin(@NonNull String garlelioSdkUserId) {
        // Nothing happens when the id is unchanged; otherwise the GA SDK gets the new id before
        // the strategy and forwarding refreshes, and the identity merge is tracked last.
        if (!onLogin(garlelioSdkUserId)) return;
        GarlelioGAManager gaManager = GarlelioGAManager.getInstance();
        gaManager.syncUserIdToGaSdk();
        StrategyManager.getInstance().refreshForUser();
        EventForwardingManager.getInstance().refreshForUser();
        gaManager.trackIdentityMerge();
    }

    /**
     * 用当前用户身份刷新线上配置。
     */
    public void refreshOnlineConfigsForCurrentUser() {
        StrategyManager.getInstance().refreshForUser();
        EventForwardingManager.getInstance().refreshForUser();
    }

    // ─────────────────────────────────────────────────────
    // AdTypeController.Env 接口实现
    // ─────────────────────────────────────────────────────

    @Override
    public void onPreloadTrigger(@NonNull String adType, @NonNull String reason) {
        Activity activity = currentActivityRef.get();
        if (!isActivityValid(activity)) return;
        // Any adType other than "reward" goes to the interstitial controller; the null check
        // covers calls made before initModules.
        AdTypeController controller = "reward".equals(adType) ? rewardController : interstitialController;
        if (controller != null) controller.preloadIfEnabled(activity, reason);
    }
}
