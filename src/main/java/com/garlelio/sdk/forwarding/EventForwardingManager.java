/*
 * Keeps one process-wide event-forwarding config and routes ad show and revenue events to provider
 * adapters through a dispatcher that reads it. init must run first. It takes the stored cache
 * entry, or else the bundled asset default, and builds the cache, fetcher and dispatcher.
 * startRefresh then fetches a remote config for the current user on a single background thread. A
 * generation counter and the last requested user id, both guarded by identityLock, let results for
 * a user who has since changed be dropped. A successful fetch replaces the in-memory config at
 * once and is saved to the cache afterwards.
 */
package com.garlelio.sdk.forwarding;

import android.content.Context;

import com.garlelio.sdk.ad.AdValue;
import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.device.DeviceInfo;
import com.garlelio.sdk.device.DeviceInfoCollector;
import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.NetworkClient;
import com.garlelio.sdk.infra.ThreadUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/** Loads, refreshes and applies the event-forwarding config and dispatches ad events to providers. */
public final class EventForwardingManager {

    /**
     * Lets addAdapterSafely wrap each adapter construction, so a throwing constructor is caught
     * there rather than escaping createDispatcher.
     */
    private interface AdapterFactory {
        ForwardingProviderAdapter create();
    }

    private static final EventForwardingManager INSTANCE = new EventForwardingManager();
    private static final String TAG = "EventForwardingManager";
    private static final String DEFAULT_CONFIG_ASSET = "garlelio/event_forwarding_default.json";
    /**
     * One worker thread, so fetches and the cache saves they schedule run one at a time in submit
     * order.
     */
    private static final ExecutorService FETCH_EXECUTOR = Executors.newSingleThreadExecutor();

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Bumped on each accepted refresh request; a fetch captures the value and applies its result
     * only while that value is still the latest.
     */
    private final AtomicLong identityGeneration = new AtomicLong(0L);
    /**
     * Guards lastRequestedUserId and makes the identity check and the config swap in onSuccess
     * happen as one step.
     */
    private final Object identityLock = new Object();
    /**
     * Starts as the disabled config, so before init the dispatcher sees forwarding turned off.
     */
    private final AtomicReference<EventForwardingConfig> current =
            new AtomicReference<>(EventForwardingConfig.disabled());

    private volatile EventForwardingCache cache;
    /**
     * The entry the TTL check in startRefresh reads; set from the cache in init and replaced on
     * each applied fetch, null when neither has supplied one.
     */
    private volatile EventForwardingCache.Entry cachedEntry;
    private volatile EventForwardingFetcher fetcher;
    private volatile EventForwardDispatcher dispatcher;
    /**
     * User id of the latest accepted refresh; read and written only under identityLock.
     */
    private String lastRequestedUserId;

    private EventForwardingManager() {}

    public static EventForwardingManager getInstance() { return INSTANCE; }

    public void init(Context context) {
        // compareAndSet makes init run once; later calls return at once, and the flag is already
        // true while the rest of init is still running.
        if (!initialized.compareAndSet(false, true)) return;
        EventForwardingCache store = new EventForwardingCache(LocalStorage.getInstance());
        EventForwardingCache.Entry entry = store.load();
        // A stored entry wins over the asset default and also seeds cachedEntry, so the TTL check
        // can skip the first fetch.
        if (entry != null) {
            cachedEntry = entry;
            current.set(entry.config);
            Logger.i(TAG, "Use cached event forwarding config, version="
                    + safeVersion(entry.config));
        } else {
            EventForwardingConfig fallback = loadAssetsDefault(context.getApplicationContext());
            current.set(fallback);
            Logger.i(TAG, "No event forwarding cache; use assets default, version="
                    + safeVersion(fallback));
        }
        cache = store;
        fetcher = new EventForwardingFetcher(
                "/v1/event-forwarding-config", NetworkClient.getInstance());
        // Built last; until it is set, onAdShow and onRevenuePaid drop their events.
        dispatcher = createDispatcher(context.getApplicationContext());
    }

    /** Refreshes for the current user unless the cached config is still within its TTL. */
    public void startInitialRefresh() { startRefresh(false); }

    /** Refreshes for the current user, bypassing the cache TTL. */
    public void refreshForUser() { startRefresh(true); }

    /**
     * associatedWithManualLogin only bypasses the TTL check; the same-user check still applies.
     * Example: two calls in a row for user "42" fetch at most once, because the second returns at
     * the same-user check even with the flag set.
     */
    private void startRefresh(boolean associatedWithManualLogin) {
        if (!initialized.get()) return;
        GarleLioContextManager ctx = GarleLioContextManager.getInstance();
        // Null for a missing, blank or "0" id, so refresh waits until a real user id is known.
        final String userId = normalizeUserId(ctx.getUserId());
        if (userId == null) {
            Logger.i(TAG, "Event forwarding refresh waits for user_id");
            return;
        }
        final long generation;
        synchronized (identityLock) {
            // The user id and generation are recorded before the TTL check, so a refresh skipped
            // by TTL still counts as done for this user. The new generation also makes any
            // in-flight fetch for the previous user stale.
            if (userId.equals(lastRequestedUserId)) return;
            lastRequestedUserId = userId;
            generation = identityGeneration.incrementAndGet();
        }
        if (!associatedWithManualLogin
                && isFresh(cachedEntry, System.currentTimeMillis())) {
            Logger.i(TAG, "Event forwarding cache is within TTL; skip fetch");
            return;
        }
        if ("/v1/event-forwarding-config".trim().isEmpty()) {
            Logger.w(TAG, "Event forwarding endpoint is not configured; skip fetch");
            return;
        }

        // These context values are captured on the calling thread; only the user id is checked
        // again later.
        final String anonId = ctx.getAnonymousId();
        final String appId = ctx.appIdOrEmpty();
        final String projectId = ctx.getProjectId();
        FETCH_EXECUTOR.execute(() -> ThreadUtil.runSafely("event-forwarding-fetch", () -> {
            // Checked again on the worker, because the user may have changed while this task
            // waited behind earlier ones.
            if (!isCurrentIdentity(generation, userId)) return;
            DeviceInfo dev = DeviceInfoCollector.getInstance().collectSync();
            EventForwardingFetcher activeFetcher = fetcher;
            // init sets the initialized flag before it assigns fetcher, so a refresh that races
            // init can find fetcher null; in that case the task just stops.
            if (activeFetcher == null) return;
            activeFetcher.fetch(dev, userId, anonId,
                    GarlelioGAManager.getInstance().getCachedDeviceId(), appId, projectId,
                    () -> isCurrentIdentity(generation, userId),
                    new EventForwardingFetcher.Callback() {
                        @Override public void onSuccess(EventForwardingConfig remote, long fetchedAtMs) {
                            // Normalized before the lock is taken. The identity check and the swap
                            // then happen in one lock hold, so a user change cannot slip between
                            // them.
                            EventForwardingConfig config = EventForwardingConfig.normalize(remote);
                            synchronized (identityLock) {
                                if (!isCurrentIdentityLocked(generation, userId)) return;
                                final EventForwardingCache activeCache = cache;
                                if (activeCache == null) return;
                                // In-memory state changes first, so the next dispatch uses the new
                                // config before the disk save has run.
                                cachedEntry = new EventForwardingCache.Entry(config, fetchedAtMs);
                                current.set(config);
                                // The save is queued on the same single-thread executor and checks
                                // identity again, so a save queued for a user who has since
                                // changed is skipped.
                                FETCH_EXECUTOR.execute(() -> ThreadUtil.runSafely(
                                        "event-forwarding-cache", () -> {
                                            if (isCurrentIdentity(generation, userId)
                                                    && !activeCache.save(config, fetchedAtMs)) {
                                                Logger.w(TAG, "Failed to cache active event forwarding config");
                                            }
                                        }));
                            }
                            Logger.i(TAG, "Applied event forwarding config immediately, version="
                                    + safeVersion(config));
                        }
                        @Override public void onFailure(Exception error) {
                            // A failure leaves current and cachedEntry untouched, which keeps the
                            // last-known-good config; failures for a stale identity are not even
                            // logged.
                            if (!isCurrentIdentity(generation, userId)) return;
                            Logger.w(TAG, "Event forwarding fetch failed; keep last-known-good", error);
                        }
                    });
        }));
    }

    private boolean isCurrentIdentity(long generation, String userId) {
        synchronized (identityLock) { return isCurrentIdentityLocked(generation, userId); }
    }

    /**
     * The caller must hold identityLock. All three must hold: the generation is still the latest,
     * the recorded user matches, and the live context user id, normalized, still matches.
     */
    private boolean isCurrentIdentityLocked(long generation, String userId) {
        return identityGeneration.get() == generation
                && userId.equals(lastRequestedUserId)
                && userId.equals(normalizeUserId(GarleLioContextManager.getInstance().getUserId()));
    }

    /**
     * The event is dropped if init has not built the dispatcher yet; otherwise the AdValue fields
     * are copied into a ForwardingEventContext.
     */
    public void onAdShow(String showId, AdValue value) {
        EventForwardDispatcher active = dispatcher;
        if (active != null) {
            active.onAdShow(ForwardingEventContext.from(showId, value));
        }
    }

    public void onRevenuePaid(String showId, AdValue value) {
        EventForwardDispatcher active = dispatcher;
        if (active != null) {
            active.onRevenuePaid(ForwardingEventContext.from(showId, value));
        }
    }

    /**
     * Passed to the dispatcher as this::current, so each dispatch reads whatever config is current
     * at that moment.
     */
    EventForwardingConfig current() { return current.get(); }

    /**
     * An entry is fresh only if it has a config, a positive fetch time and a positive ttlSec. The
     * TTL is clamped to Long.MAX_VALUE to avoid overflow, and a clock earlier than fetchedAtMs
     * counts as age 0. Example: ttlSec 3600, fetched at 1,000,000 ms, now 4,000,000 ms gives age
     * 3,000,000, which is below 3,600,000, so the entry is fresh.
     */
    static boolean isFresh(EventForwardingCache.Entry entry, long nowMs) {
        if (entry == null || entry.config == null || entry.fetchedAtMs <= 0L || entry.config.ttlSec <= 0) {
            return false;
        }
        long ttlMs = entry.config.ttlSec > Long.MAX_VALUE / 1000L
                ? Long.MAX_VALUE : entry.config.ttlSec * 1_000L;
        long age = nowMs >= entry.fetchedAtMs ? nowMs - entry.fetchedAtMs : 0L;
        return age < ttlMs;
    }

    /**
     * Trims the id and maps null, empty and "0" to null; " 42 " becomes "42".
     */
    static String normalizeUserId(String raw) {
        if (raw == null) return null;
        String value = raw.trim();
        return value.isEmpty() || "0".equals(value) ? null : value;
    }

    /**
     * Adapters are registered in order: "appsflyer" and "firebase" through SDKAPI, then Facebook.
     * The dispatcher reports each execution result to GarlelioGAManager with its target, event,
     * status, config version and ad details.
     */
    private EventForwardDispatcher createDispatcher(Context appContext) {
        ArrayList<ForwardingProviderAdapter> adapters = new ArrayList<>();
        addAdapterSafely(adapters, () -> new SdkApiForwardingAdapter("appsflyer"));
        addAdapterSafely(adapters, () -> new SdkApiForwardingAdapter("firebase"));
        addAdapterSafely(adapters, () -> new FacebookForwardingAdapter(appContext));
        return new EventForwardDispatcher(this::current, new StandardForwardingPayloadResolver(),
                adapters, EventForwardDispatcher.newSerialExecutor(),
                execution -> GarlelioGAManager.getInstance().trackAdRevenueForwardFired(
                        execution.target, execution.eventId, execution.eventName,
                        execution.forwardApi, execution.status, execution.configVersion,
                        execution.context.showId, execution.context.revenue,
                        execution.context.adType, execution.fieldCount));
    }

    /**
     * Catches Throwable, so an adapter whose construction fails, Errors included, is logged and
     * left out while the others still register.
     */
    private void addAdapterSafely(List<ForwardingProviderAdapter> adapters, AdapterFactory factory) {
        try {
            adapters.add(factory.create());
        } catch (Throwable error) {
            Logger.e(TAG, "Failed to create event forwarding provider adapter", error);
        }
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks, decodes it as UTF-8 and parses it with
     * Gson. A missing file, bad JSON or a response without event_forwarding all return the
     * disabled config instead of throwing.
     */
    private EventForwardingConfig loadAssetsDefault(Context context) {
        try (InputStream in = context.getAssets().open(DEFAULT_CONFIG_ASSET);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) out.write(buffer, 0, length);
            String raw = out.toString(StandardCharsets.UTF_8.name());
            EventForwardingResponse response = new Gson().fromJson(
                    raw, EventForwardingResponse.class);
            if (response == null || response.eventForwarding == null) {
                throw new IOException("Invalid default config: " + DEFAULT_CONFIG_ASSET);
            }
            return EventForwardingConfig.normalize(response.eventForwarding);
        } catch (Exception error) {
            Logger.e(TAG, "Failed to load assets event forwarding default", error);
            return EventForwardingConfig.disabled();
        }
    }

    /**
     * Returns an empty string for a null version, so log lines never print "null".
     */
    private static String safeVersion(EventForwardingConfig config) {
        return config.configVersion != null ? config.configVersion : "";
    }
}
