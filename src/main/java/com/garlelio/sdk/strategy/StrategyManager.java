/*
 * Keeps the active ad strategy for the process and swaps it when new packages arrive.
 * resolveStrategySync loads a persisted package, or a bundled asset, at startup; refresh calls
 * then ask StrategyFetcher for a server package for the current user. Each refresh records the
 * requested user and a new generation number under identityLock. Every later step checks both
 * before touching state, so replies for a superseded user or request are dropped. Fetching, reply
 * handling and cache writes run on one single-thread executor, and init must run before any other
 * method.
 */
package com.garlelio.sdk.strategy;

import android.content.Context;

import com.garlelio.sdk.abtest.AbExposureReporter;
import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.device.DeviceInfoCollector;
import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.infra.ServerTimeClock;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class StrategyManager {

    private static final String TAG = "StrategyManager";
    private static final StrategyManager INSTANCE = new StrategyManager();
    /**
     * A single worker thread, so fetch starts, reply handling and cache saves run one at a time,
     * in the order they were submitted.
     */
    private static final ExecutorService FETCH_EXECUTOR = Executors.newSingleThreadExecutor();

    private volatile StrategyPackage currentStrategy;
    /**
     * True when currentStrategy came from the server or the persisted cache, false for the bundled
     * default; handleNotModified refuses to confirm a package while this is false.
     */
    private volatile boolean currentIsRemote;
    private StrategyCache cache;
    private StrategyFetcher fetcher;
    private Context context;
    private final Gson gson = new Gson();
    /**
     * Stays true while a local resolution is running or has finished, and is reset on failure so a
     * later call can try again.
     */
    private final AtomicBoolean strategyResolved = new AtomicBoolean(false);
    /**
     * Incremented on every started refresh; a reply that carries an older generation belongs to a
     * superseded request.
     */
    private final AtomicLong identityGeneration = new AtomicLong(0L);
    private final Object identityLock = new Object();
    private final ExperimentAssignmentCache experimentCache;
    private AdConfigMode configMode = AdConfigMode.RELEASE;
    /**
     * User id of the most recent refresh, guarded by identityLock; it is null until the first
     * refresh.
     */
    private String lastRequestedUserId;

    private StrategyManager() {
        experimentCache = ExperimentAssignmentCache.getInstance();
    }

    public static StrategyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the cache, fetcher and context that resolveStrategySync and the refresh paths use, so
     * it must come first. Only the application context is kept.
     */
    public void init(Context context, AdConfigMode configMode) {
        this.context = context.getApplicationContext();
        this.configMode = configMode;
        cache = new StrategyCache(LocalStorage.getInstance());
        fetcher = new StrategyFetcher(NetworkClient.getInstance());
    }

    public void resolveStrategySync() {
        // compareAndSet lets one caller run the resolution; any other caller returns at once, even
        // while that resolution is still running.
        if (!strategyResolved.compareAndSet(false, true)) {
            return;
        }
        boolean resolved = false;
        try {
            cache.prepareForMode(configMode);
            DeviceInfo deviceInfo = DeviceInfoCollector.getInstance().collectSync();
            GarlelioGAManager.getInstance().setGarlelioDeviceInfo(deviceInfo);

            StrategyPackage cachedStrategy = cache.load();
            // A persisted server package wins over the bundled default and is marked remote, so a
            // later not-modified reply can confirm it.
            if (cachedStrategy != null) {
                currentStrategy = cachedStrategy;
                currentIsRemote = true;
                Logger.i(TAG, "Init: use cached strategy " + cachedStrategy.strategyVersion);
            } else {
                currentStrategy = loadAssetsDefaultPackage();
                currentIsRemote = false;
                Logger.i(TAG, "Init: use bundled default strategy");
            }
            resolved = currentStrategy != null;
            if (resolved) {
                applyRuntimeStrategy(currentStrategy);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to resolve local strategy", e);
        } finally {
            // If no strategy was obtained, the flag goes back to false, leaving the manager
            // without a strategy until another call succeeds.
            if (!resolved) {
                strategyResolved.set(false);
            }
        }
    }

    /**
     * Does nothing until a real user id exists (see hasUserId); when it does run, the persisted
     * version is offered.
     */
    public void startInitialRefresh() {
        String userId = GarleLioContextManager.getInstance().getUserId();
        if (!hasUserId(userId)) {
            Logger.i(TAG, "Initial strategy refresh waits for user_id");
            return;
        }
        startRefresh(userId, cache.getCachedVersion());
    }

    /** Refreshes for the current user; the cached version is sent only with the first request. */
    public void refreshForUser() {
        String userId = GarleLioContextManager.getInstance().getUserId();
        if (!hasUserId(userId)) {
            return;
        }
        String cachedVersion;
        // startRefresh repeats the duplicate check under the same lock, so two racing callers for
        // one user still start only one request.
        synchronized (identityLock) {
            if (userId.equals(lastRequestedUserId)) {
                return;
            }
            cachedVersion = lastRequestedUserId == null ? cache.getCachedVersion() : null;
        }
        startRefresh(userId, cachedVersion);
    }

    public StrategyPackage current() { return currentStrategy; }

    /**
     * Falls back to "default" when no strategy is loaded or its source field is blank.
     */
    public String source() {
        StrategyPackage strategy = currentStrategy;
        if (strategy != null && nonEmpty(strategy.responseStrategySource)) {
            return strategy.responseStrategySource;
        }
        return "default";
    }

    /**
     * Claims the request under identityLock: a repeat for the user already requested is dropped,
     * otherwise the user is recorded and a new generation is taken. Example: a refresh for user A
     * gets generation 1 and a later one for user B gets 2; from then on every check for A's
     * request fails.
     */
    private void startRefresh(final String userId, String cachedVersion) {
        final long generation;
        synchronized (identityLock) {
            if (userId.equals(lastRequestedUserId)) {
                return;
            }
            lastRequestedUserId = userId;
            generation = identityGeneration.incrementAndGet();
        }
        final long cycleStartedAtMs = System.currentTimeMillis();
        Logger.i(TAG, "Start strategy refresh for user; cachedVersion=" + cachedVersion);
        // Device collection and the fetch run off the caller's thread. The first identity check
        // skips a task that was superseded while it waited in the queue.
        FETCH_EXECUTOR.execute(() -> ThreadUtil.runSafely("strategy-fetch", () -> {
            if (!isCurrentIdentity(generation, userId)) {
                return;
            }
            DeviceInfo deviceInfo = DeviceInfoCollector.getInstance().collectSync();
            String anonymousId = GarleLioContextManager.getInstance().getAnonymousId();
            String projectId = GarleLioContextManager.getInstance().getProjectId();
            // The same identity check serves as the FetchControl, so the fetcher stops retrying
            // once another user or request takes over.
            fetcher.fetch(deviceInfo, userId, anonymousId,
                    GarlelioGAManager.getInstance().getCachedDeviceId(),
                    appIdOrEmpty(), projectId, cachedVersion, configMode,
                    () -> isCurrentIdentity(generation, userId),
                    new StrategyFetcher.FetchCallback() {
                        @Override
                        public void onSuccess(StrategyPackage strategy) {
                            // Replies are moved back onto FETCH_EXECUTOR, so they are handled off
                            // the transport thread and never overlap other handling or cache
                            // writes.
                            FETCH_EXECUTOR.execute(() -> ThreadUtil.runSafely(
                                    "strategy-response",
                                    () -> handleFullResponse(
                                            generation, userId, cycleStartedAtMs, strategy)));
                        }

                        @Override
                        public void onNotModified(StrategyPackage strategy) {
                            FETCH_EXECUTOR.execute(() -> ThreadUtil.runSafely(
                                    "strategy-response",
                                    () -> handleNotModified(
                                            generation, userId, cycleStartedAtMs, strategy)));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failure for a stale identity is dropped; a current one is only
                            // reported, and the active strategy stays in place.
                            if (!isCurrentIdentity(generation, userId)) {
                                return;
                            }
                            Logger.w(TAG, "Strategy refresh failed; keep current strategy", e);
                            trackConfigUpdateError(e);
                        }
                    });
        }));
    }

    /**
     * Fills in a default source and rejects packages that fail validateForServing. It then
     * re-checks the identity under the lock before the swap, because the user may have changed
     * since the unlocked check.
     */
    private void handleFullResponse(long generation, String userId,
                                    long cycleStartedAtMs,
                                    StrategyPackage strategy) {
        if (!isCurrentIdentity(generation, userId)) {
            return;
        }
        if (!nonEmpty(strategy.responseStrategySource)) {
            strategy.responseStrategySource = "server";
        }
        String invalidReason = validateForServing(strategy);
        if (invalidReason != null) {
            trackConfigUpdateError(new InvalidStrategyException(invalidReason));
            return;
        }

        StrategyPackage previous;
        // The experiments field is detached before activation and caching, so the stored package
        // carries none; the snapshot goes to the experiment cache and the exposure reporter
        // instead.
        JsonElement experimentSnapshot = strategy.experiments;
        strategy.experiments = null;
        synchronized (identityLock) {
            if (!isCurrentIdentityLocked(generation, userId)) {
                return;
            }
            updateServerTime(strategy.serverTimeMs);
            previous = currentStrategy;
            currentStrategy = strategy;
            currentIsRemote = true;
        }
        applyRuntimeStrategy(strategy);
        experimentCache.replace(experimentSnapshot);
        AbExposureReporter.getInstance()
                .reportForStrategy(strategy, experimentSnapshot, userId);
        // Persisting runs as a separate task after activation and is skipped if the identity
        // changed in between. A failed save leaves the new strategy active in memory only.
        FETCH_EXECUTOR.execute(() -> ThreadUtil.runSafely("strategy-cache", () -> {
            if (!isCurrentIdentity(generation, userId)) {
                return;
            }
            if (!cache.save(strategy)) {
                Logger.w(TAG, "Failed to cache active strategy; keep in-memory strategy");
            }
        }));

        // Null versions compare as empty strings, and with no previous strategy the update always
        // counts as a change.
        boolean versionChanged = previous == null
                || !safe(previous.strategyVersion).equals(safe(strategy.strategyVersion));
        GarlelioGAManager.getInstance().trackAdStrategyUpdated(
                userId,
                strategy,
                previous,
                System.currentTimeMillis() - cycleStartedAtMs,
                versionChanged);
        Logger.i(TAG, "Strategy activated; cache scheduled: " + strategy.strategyVersion);
    }

    /**
     * Keeps the active package and only refreshes server time, experiment assignment and exposure
     * reporting. This is accepted only while a remote or persisted package is active; with the
     * bundled default in place it is reported as an error.
     */
    private void handleNotModified(long generation, String userId,
                                   long cycleStartedAtMs,
                                   StrategyPackage strategy) {
        if (!isCurrentIdentity(generation, userId)) {
            return;
        }
        JsonElement experimentSnapshot = strategy.experiments;
        StrategyPackage activeStrategy;
        synchronized (identityLock) {
            if (!isCurrentIdentityLocked(generation, userId)) {
                return;
            }
            updateServerTime(strategy.serverTimeMs);
            activeStrategy = currentStrategy;
            if (!currentIsRemote || activeStrategy == null) {
                trackConfigUpdateError(new InvalidStrategyException(
                        "not_modified received without an active remote strategy"));
                return;
            }
            // Replaced while the identity check made under this lock still holds, so the
            // assignment cannot land after another user's refresh has started.
            experimentCache.replace(experimentSnapshot);
        }
        AbExposureReporter.getInstance()
                .reportForStrategy(activeStrategy, experimentSnapshot, userId);
        GarlelioGAManager.getInstance()
                .trackAdStrategyUpdated(
                        userId,
                        activeStrategy,
                        activeStrategy,
                        System.currentTimeMillis() - cycleStartedAtMs,
                        false);
        Logger.i(TAG, "Strategy not_modified confirmed; refreshed experiment assignment");
    }

    private boolean isCurrentIdentity(long generation, String userId) {
        synchronized (identityLock) {
            return isCurrentIdentityLocked(generation, userId);
        }
    }

    /**
     * The caller must hold identityLock. A request is current only if no newer refresh started,
     * its user is still the last one requested, and the context's user id still matches. The last
     * condition also rejects replies after a user switch that has not started its own refresh.
     */
    private boolean isCurrentIdentityLocked(long generation, String userId) {
        return identityGeneration.get() == generation
                && userId.equals(lastRequestedUserId)
                && userId.equals(GarleLioContextManager.getInstance().getUserId());
    }

    private void applyRuntimeStrategy(StrategyPackage strategy) {
        GarlelioGAManager.getInstance().setStrategy(strategy);
        AdRouteStateManager.getInstance().bindStrategy(
                strategy.sid,
                strategy.strategyVersion,
                strategy.adConfigVersion);
    }

    /**
     * Returns null for a package that can be served, or else the first reason found. Null groups
     * and null entries are skipped. Every other mediation needs a non-blank mid and at least one
     * ad unit with a non-blank id, and at least one such mediation must exist. Example: six null
     * or empty groups yield "strategy has no mediation".
     */
    static String validateForServing(StrategyPackage strategy) {
        if (!nonEmpty(strategy.sid)) {
            return "missing sid";
        }
        if (!nonEmpty(strategy.strategyVersion)) {
            return "missing strategy_version";
        }
        if (!nonEmpty(strategy.adConfigVersion)) {
            return "missing ad_config_version";
        }
        boolean hasUsableAdUnit = false;
        List<List<StrategyPackage.Mediation>> groups = Arrays.asList(
                strategy.adRewardedMediation,
                strategy.adInterstitialMediation,
                strategy.adBannerMediation,
                strategy.adAppOpenMediation,
                strategy.adMrecMediation,
                strategy.adNativeMediation);
        for (List<StrategyPackage.Mediation> group : groups) {
            if (group == null) {
                continue;
            }
            for (StrategyPackage.Mediation mediation : group) {
                if (mediation == null) {
                    continue;
                }
                if (!nonEmpty(mediation.mid)) {
                    return "mediation missing mid";
                }
                boolean mediationUsable = false;
                if (mediation.adUnits != null) {
                    for (StrategyPackage.AdUnit adUnit : mediation.adUnits) {
                        if (adUnit != null && nonEmpty(adUnit.adUnitId)) {
                            mediationUsable = true;
                            break;
                        }
                    }
                }
                if (!mediationUsable) {
                    return "mediation " + mediation.mid + " has no usable ad_unit";
                }
                hasUsableAdUnit = true;
            }
        }
        return hasUsableAdUnit ? null : "strategy has no mediation";
    }

    /**
     * A blank id and the literal "0" both count as no user.
     */
    static boolean hasUserId(String userId) {
        return nonEmpty(userId) && !"0".equals(userId);
    }

    /**
     * Maps a failure to a category string: "1" for StrategyParseException; "0" for I/O errors or
     * messages containing "failed with code", which is the text StrategyFetcher uses for non-2xx
     * replies; "2" for anything else, such as InvalidStrategyException.
     */
    private void trackConfigUpdateError(Exception e) {
        String errorType;
        if (e instanceof StrategyFetcher.StrategyParseException) {
            errorType = "1";
        } else if (e instanceof IOException
                || e instanceof SocketTimeoutException
                || (e.getMessage() != null && e.getMessage().contains("failed with code"))) {
            errorType = "0";
        } else {
            errorType = "2";
        }
        GarlelioGAManager.getInstance().trackAdConfigUpdateError(
                errorType,
                e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
    }

    private void updateServerTime(long serverTimeMs) {
        // Zero or negative values are ignored, so a reply without a server time leaves the clock
        // unchanged.
        if (serverTimeMs > 0) {
            ServerTimeClock.getInstance().update(serverTimeMs);
        }
    }

    private String appIdOrEmpty() {
        return GarleLioContextManager.getInstance().appIdOrEmpty();
    }

    /**
     * Reads the whole asset for the current mode in 4 KB chunks, decodes it as UTF-8 and requires
     * a non-blank sid. Any failure surfaces as an exception, which resolveStrategySync catches.
     */
    private StrategyPackage loadAssetsDefaultPackage() throws IOException {
        String assetName = configMode.defaultStrategyAsset();
        try (InputStream is = context.getAssets().open(assetName);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) baos.write(buffer, 0, len);
            StrategyPackage pkg = gson.fromJson(baos.toString(StandardCharsets.UTF_8.name()),
                    StrategyPackage.class);
            if (pkg == null || !nonEmpty(pkg.sid)) {
                throw new IOException("Invalid default strategy JSON: " + assetName);
            }
            return pkg;
        }
    }

    private static final class InvalidStrategyException extends RuntimeException {
        InvalidStrategyException(String message) {
            super(message);
        }
    }

    /**
     * Strings of only whitespace count as empty here.
     */
    private static boolean nonEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static String safe(String value) {
        return value != null ? value : "";
    }
}
