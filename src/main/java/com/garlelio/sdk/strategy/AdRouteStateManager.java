package com.garlelio.sdk.strategy;

import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.strategy.model.RouteState;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Per-adType mid route state: persists which mid to use for the next request,
 * based on the earliest successful ad unit index vs. the ad unit count of the
 * last published attempt.
 *
 * - bindStrategy(): restore the stored route for the strategy key, or reset it
 *   if the strategy changed
 * - selectMediation(): return the currentMid for an ad type, or fall back to
 *   the base mid / mediations[0] when no route exists
 * - notePending() / noteResult(): aggregate per-unit outcomes into RouteState
 *
 * Route adjustment rules:
 * A. no success → +1 (cap at max index)
 * B. success in the second half, not on the last unit → unchanged
 * C. success on the last unit → +1 (upgrade)
 * D. success in the first half → -1 (degrade)
 * Route unchanged if adUnitCount ≤ 1.
 */
public class AdRouteStateManager {

    /**
     * Rules B and D are split at half the unit count: with 6 units, a first success at index 0-2
     * degrades and index 3-4 keeps the route.
     */
    private static final String TAG = "AdRouteStateManager";
    private static final String STORAGE_KEY = "garlelio_route_state";
    private static final AdRouteStateManager INSTANCE = new AdRouteStateManager();

    private final Gson gson = new Gson();
    private final Object lock = new Object();
    private final ExecutorService persistenceExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, RouteState> stateByAdType = new HashMap<>();

    /**
     * Per-attempt aggregation of unit outcomes, keyed by adType+"|"+requestedMid.
     */
    private final java.util.Map<String, Attempt> attempts = new java.util.HashMap<>();

    private LocalStorage storage;
    private String boundVersionKey;
    private volatile long persistenceGeneration;

    private AdRouteStateManager() {}

    public static AdRouteStateManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        this.storage = LocalStorage.getInstance();
    }

    /**
     * Bind to a strategy version. If version changed, wipe all route state.
     */
    public void bindStrategy(String sid, String strategyVersion, String adConfigVersion) {
        String key = sid + ":" + strategyVersion + ":" + adConfigVersion;
        synchronized (lock) {
            if (key.equals(boundVersionKey)) return;
            boundVersionKey = key;
            // Bumping the generation makes snapshot writes queued under the previous key skip
            // their store write, so stale routes cannot overwrite the new binding.
            persistenceGeneration += 1;
            stateByAdType.clear();
            attempts.clear();

            String json = storage.getString(STORAGE_KEY, null);
            if (json != null) {
                try {
                    PersistedState persisted = gson.fromJson(json, PersistedState.class);
                    // Stored routes are reused only when sid, strategy version and ad config
                    // version all match; otherwise the state stays empty and the empty map is
                    // written back.
                    if (persisted != null && key.equals(persisted.versionKey()) && persisted.routes != null) {
                        stateByAdType.putAll(persisted.routes);
                        Logger.d(TAG, "Route state restored for " + key);
                    } else {
                        Logger.d(TAG, "Route state reset (strategy changed): " + key);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "Failed to parse route state", e);
                }
            }
            // Persisting even when nothing was restored replaces routes left from an earlier
            // strategy key.
            persistLocked();
        }
    }

    /**
     * Pick the mediation for a given adType based on stored route state.
     * Returns null when mediations is empty.
     */
    public StrategyPackage.Mediation selectMediation(String adType, List<StrategyPackage.Mediation> mediations) {
        // Throws if mediations is null; only an empty list yields null.
        if (mediations.isEmpty()) return null;

        int targetIndex;
        synchronized (lock) {
            RouteState state = stateByAdType.get(adType);
            int currentIndex = state != null && state.currentMid != null
                    ? indexOfMid(mediations, state.currentMid) : -1;

            // A stored mid that is no longer in the list counts as no route, so the current
            // attempt result is discarded and the base mid is used.
            if (currentIndex < 0) {
                // No route state (new adType or mid no longer listed): start from the base mid.
                RouteState s = ensureState(adType);
                int baseIdx = baseMidIndex(mediations);
                s.currentMid = mediations.get(baseIdx).mid;
                // Zeroing the count stops an older published result from adjusting away from the
                // base on the next call.
                s.lastAdUnitCount = 0;
                s.updatedAtMs = System.currentTimeMillis();
                persistLocked();
                targetIndex = baseIdx;
                Logger.d(TAG, "[" + adType + "] route reset to base: " + s.currentMid);
                return mediations.get(targetIndex);
            }

            // Apply the adjustment rule from the last published attempt.
            if (state.lastAdUnitCount > 0) {
                // The step is taken from the mid that was actually requested, which may differ
                // from currentMid if a result arrived for another mid.
                int lastIdx = indexOfMid(mediations, state.lastRequestedMid);
                if (lastIdx < 0) {
                    lastIdx = currentIndex;
                }
                int nextIndex = computeNextIndex(
                        lastIdx,
                        mediations.size() - 1,
                        state.lastSuccessAdUnitIndex,
                        state.lastAdUnitCount);
                state.currentMid = mediations.get(nextIndex).mid;
                // Zeroing the count makes each published result move the route at most once,
                // however many selections follow.
                state.lastAdUnitCount = 0; // consume
                state.updatedAtMs = System.currentTimeMillis();
                persistLocked();
                targetIndex = nextIndex;
                Logger.d(TAG, "[" + adType + "] route adjusted to: " + state.currentMid + " (lastSuccess="
                        + state.lastSuccessAdUnitIndex + ")");
            } else {
                targetIndex = currentIndex;
            }
            return mediations.get(targetIndex);
        }
    }

    // ───── Observation API ─────

    /**
     * Record that a unit fill attempt for (adType, mid) has started. Must be
     * called before the matching
     * {@link #noteResult(String, String, int, String, Outcome)} for the same rank.
     *
     * @param adType the current ad type
     * @param mid the mid being ranked
     * @param unitRank 0-based rank within the mid's ad unit list
     * @param adUnitCount total ad units configured for this mid (used to
     *                    compute the next routing decision)
     * @param requestSource attribution source for this attempt
     */
    public void notePending(String adType, String mid, int unitRank, int adUnitCount, String requestSource) {
        // Ranks are kept in a set, so a duplicate notePending for the same rank is counted once;
        // adUnitCount and source come from the first call of the attempt.
        synchronized (lock) {
            String key = attemptKey(adType, mid);
            Attempt attempt = attempts.get(key);
            if (attempt == null) {
                attempt = new Attempt(mid, adUnitCount, requestSource);
                attempts.put(key, attempt);
            }
            attempt.pendingIndexes.add(unitRank);
        }
    }

    /**
     * Record that a unit fill attempt has completed and fold it into the
     * route state.
     *
     * @param adType the current ad type
     * @param mid the mid being ranked
     * @param unitRank 0-based rank within the mid's ad unit list
     * @param adUnitId the ad unit id stored as the successful unit
     * @param outcome whether this specific unit returned a usable ad, no fill,
     *                or failed at the network layer
     */
    public void noteResult(String adType, String mid, int unitRank, String adUnitId, Outcome outcome) {
        synchronized (lock) {
            String key = attemptKey(adType, mid);
            Attempt attempt = attempts.get(key);
            if (attempt == null) {
                return;
            }
            // Results for ranks never noted as pending, or already reported or cancelled, are
            // ignored so an outcome cannot be counted twice.
            if (!attempt.pendingIndexes.remove(unitRank)) {
                return;
            }

            attempt.outcomes.put(unitRank, outcome);
            boolean shouldPublish = false;
            // A success publishes immediately, before other ranks report, whenever it is earlier
            // than any success seen so far in this attempt.
            if (outcome == Outcome.SUCCESS) {
                if (attempt.earliestSuccessIndex < 0
                        || unitRank < attempt.earliestSuccessIndex) {
                    attempt.earliestSuccessIndex = unitRank;
                    attempt.successAdUnitId = adUnitId;
                    shouldPublish = true;
                }
            } else if (outcome == Outcome.NETWORK_ERROR) {
                attempt.anyNetworkError = true;
            }

            if (attempt.pendingIndexes.isEmpty()) {
                // All pending ranks reported. An attempt with only no-fill results is
                // published; one without success but with a network error is skipped.
                attempts.remove(key);
                // A later pending-empty check after an earlier success does not republish; the
                // success was already published when it arrived.
                if (attempt.earliestSuccessIndex < 0 && !attempt.anyNetworkError) {
                    shouldPublish = true;
                } else if (attempt.earliestSuccessIndex < 0) {
                    Logger.d(TAG, "[" + adType + "] attempt skipped (network failure), mid=" + attempt.mid);
                }
            }

            if (shouldPublish) {
                publishResultLocked(adType, attempt);
            }
        }
    }

    /**
     * Cancel a pending attempt without recording a result.
     */
    public void cancelPending(String adType, String mid, int unitRank) {
        synchronized (lock) {
            String key = attemptKey(adType, mid);
            Attempt attempt = attempts.get(key);
            if (attempt == null) return;
            // Cancelling the last pending rank drops the attempt without publishing, even if only
            // no-fill results were seen.
            if (attempt.pendingIndexes.remove(unitRank) && attempt.pendingIndexes.isEmpty()) {
                // Drop the aggregation entry once nothing is pending.
                attempts.remove(key);
            }
        }
    }

    private static String attemptKey(String adType, String mid) {
        return adType + "|" + mid;
    }

    /**
     * Caller must hold lock. Writing lastAdUnitCount above zero marks this result for the next
     * selectMediation to consume.
     */
    private void publishResultLocked(String adType, Attempt attempt) {
        RouteState s = ensureState(adType);
        s.lastRequestedMid = attempt.mid;
        s.lastSuccessAdUnitIndex = attempt.earliestSuccessIndex;
        s.lastAdUnitCount = attempt.adUnitCount;
        s.lastSuccessAdUnitId = attempt.successAdUnitId;
        s.lastRequestSource = attempt.source;
        s.updatedAtMs = System.currentTimeMillis();
        persistLocked();
        Logger.d(TAG, "[" + adType + "] unit result published, mid=" + attempt.mid
                + ", earliestSuccess=" + attempt.earliestSuccessIndex + "/" + attempt.adUnitCount
                + ", pending=" + attempt.pendingIndexes.size());
    }

    private static int computeNextIndex(int currentIndex, int maxIndex, int lastSuccessIndex,
                                        int lastUnitCount) {
        // With zero or one unit, the position of the success says nothing about fill depth, so the
        // route stays put.
        if (lastUnitCount <= 1) return currentIndex;
        // Rule A: no fill → +1
        if (lastSuccessIndex < 0) {
            return Math.min(maxIndex, currentIndex + 1);
        }
        // Rule C: last unit won → +1
        if (lastSuccessIndex == lastUnitCount - 1) {
            // Example: 5 units with success at index 4 moves from mid index 1 to 2, capped at
            // maxIndex.
            return Math.min(maxIndex, currentIndex + 1);
        }
        // Rule D: success in first half → degrade by 1
        int isPast10Percent = lastSuccessIndex + 1;
        // Success index i degrades when (i + 1) * 2 <= count: with 4 units, indexes 0 and 1
        // degrade and index 2 is unchanged.
        boolean has10PercentBuffer = isPast10Percent * 2 <= lastUnitCount;
        if (has10PercentBuffer) {
            return Math.max(0, currentIndex - 1);
        }
        // Rule B: no buffer and not last → unchanged
        return currentIndex;
    }

    private RouteState ensureState(String adType) {
        RouteState s = stateByAdType.get(adType);
        if (s == null) {
            s = new RouteState();
            stateByAdType.put(adType, s);
        }
        return s;
    }

    private static int indexOfMid(List<StrategyPackage.Mediation> mediations, String mid) {
        if (mid == null) return -1;
        for (int i = 0; i < mediations.size(); i++) {
            if (mid.equals(mediations.get(i).mid)) return i;
        }
        return -1;
    }

    private static int baseMidIndex(List<StrategyPackage.Mediation> mediations) {
        for (int i = 0; i < mediations.size(); i++) {
            if (mediations.get(i).isBase()) return i;
        }
        return 0;
    }

    /**
     * Caller must hold lock. Does nothing before bindStrategy, so state is never stored without a
     * version key.
     */
    private void persistLocked() {
        if (boundVersionKey == null) {
            return;
        }
        long generation = persistenceGeneration;
        // The routes are deep-copied under the lock because the executor serializes them later
        // while callers may keep changing the live RouteState objects.
        PersistedState persisted = new PersistedState(boundVersionKey, deepCopyRoutesLocked());
        // The single-thread executor writes snapshots in submission order, so the last queued
        // state wins.
        persistenceExecutor.execute(() -> persistSnapshot(persisted, generation));
    }

    private java.util.Map<String, RouteState> deepCopyRoutesLocked() {
        java.util.Map<String, RouteState> copy = new java.util.HashMap<>();
        for (java.util.Map.Entry<String, RouteState> entry : stateByAdType.entrySet()) {
            copy.put(entry.getKey(), copyRouteState(entry.getValue()));
        }
        return copy;
    }

    private static RouteState copyRouteState(RouteState state) {
        RouteState copy = new RouteState();
        copy.currentMid = state.currentMid;
        copy.lastRequestedMid = state.lastRequestedMid;
        copy.lastSuccessAdUnitIndex = state.lastSuccessAdUnitIndex;
        copy.lastAdUnitCount = state.lastAdUnitCount;
        copy.lastSuccessAdUnitId = state.lastSuccessAdUnitId;
        copy.lastRequestSource = state.lastRequestSource;
        copy.updatedAtMs = state.updatedAtMs;
        return copy;
    }

    private void persistSnapshot(PersistedState persisted, long generation) {
        // Checked before the costly serialization and again just before the write, since a rebind
        // may happen in between.
        if (generation != persistenceGeneration) {
            return;
        }
        try {
            String json = gson.toJson(persisted);
            if (generation == persistenceGeneration) {
                storage.putString(STORAGE_KEY, json);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Failed to persist route state", e);
        }
    }

    // ───── Persisted shape ─────

    private static class PersistedState {
        @SerializedName("version_key")
        String versionKey;
        @SerializedName("routes")
        Map<String, RouteState> routes;

        PersistedState(String versionKey, Map<String, RouteState> routes) {
            this.versionKey = versionKey;
            this.routes = routes;
        }

        String versionKey() {
            return versionKey;
        }
    }

    /**
     * Per-attempt observation aggregator: collects the outcome of each unit
     * rank of one mid and tracks the earliest successful rank.
     */
    private static class Attempt {
        final String mid;
        final int adUnitCount;
        final String source;
        final java.util.Set<Integer> pendingIndexes = new java.util.HashSet<>();
        final java.util.Map<Integer, Outcome> outcomes = new java.util.HashMap<>();
        int earliestSuccessIndex = -1;
        String successAdUnitId;
        private boolean anyNetworkError;

        Attempt(String mid, int adUnitCount, String source) {
            this.mid = mid;
            this.adUnitCount = adUnitCount;
            this.source = source;
        }
    }

    public enum Outcome {
        SUCCESS,
        NO_FILL,
        NETWORK_ERROR
    }
}
