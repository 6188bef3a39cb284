/*
 * Coordinates loading, caching and showing of one ad type through the mediation layer. The public
 * entry points load, show and preloadIfEnabled first pass a consent check. Then loadAfterConsent
 * either serves a cached unit, joins an in-flight round through the single pendingLoad, or starts
 * a round, and startRequest fans that round out to each eligible ad unit of the selected
 * mediation. The per-unit callbacks onUnitLoaded and onUnitFailed move unit slots between LOADING,
 * LOADED and removal and resolve the pending request. Shared state is guarded by lock, and the
 * global request timestamp by freqLock. Listener callbacks and analytics run outside the locks,
 * with listeners posted to the main thread.
 */
package com.garlelio.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.garlelio.sdk.GarleLioConstants;
import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.consent.ConsentManager;
import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.AmountUtil;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.mediation.IMediationAdapter;
import com.garlelio.sdk.mediation.MediationSdkManager;
import com.garlelio.sdk.strategy.AdRouteStateManager;
import com.garlelio.sdk.strategy.StrategyManager;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

public class AdTypeController {
    private static final String TAG = "AdTypeController";
    /**
     * Per-unit limit: triggerUnitLoad schedules onUnitFailed with timeout=true this many
     * milliseconds after starting a unit, independent of the pending request timeout (30 s by
     * default) handled in handleLoadTimeout.
     */
    private static final long UNIT_LOAD_TIMEOUT_MS = 60_000L;

    private final String adType;
    /**
     * Guards unitStore, loadState, pendingLoad, currentLoadUnitIds and lastLoadTsByAdUnit; every
     * read or write of these in this class happens inside synchronized (lock).
     */
    private final Object lock = new Object();
    /**
     * Used only by tryAcquireRequestSlot to guard lastRequestTsMs.
     */
    private final Object freqLock = new Object();
    private final AdUnitStore unitStore = new AdUnitStore();

    /**
     * Aggregate state for the type: UNLOADED means no usable cache is known, LOADING means a round
     * is in flight, LOADED means a unit of the current round has filled or was served from cache.
     */
    private LoadState loadState = LoadState.UNLOADED;

    /**
     * At most one caller waits at a time; its adUnitIds lists the units whose result may resolve
     * it. It is cleared when taken by a fill, when all its units fail, on timeout, or when a newer
     * request supersedes it.
     */
    private PendingLoad pendingLoad;

    /**
     * Wall-clock milliseconds of the last load start per ad unit, written when a unit slot is
     * created in startRequest and read by isThrottledByMinInterval.
     */
    private final Map<String, Long> lastLoadTsByAdUnit = new HashMap<>();

    /**
     * SystemClock.elapsedRealtime of the last accepted round; 0 means no round yet, so the first
     * request is never throttled by the global interval.
     */
    private long lastRequestTsMs;

    /**
     * Unit ids of the latest round built by startRequest, covering cached, loading and newly
     * started units; isReady and findReadyCtx only consider loaded units in this set.
     */
    private final Set<String> currentLoadUnitIds = new HashSet<>();

    public AdTypeController(String adType) {
        this.adType = adType;
    }

    /**
     * The consent callback routes to loadAfterConsent when granted; otherwise the listener gets
     * code -15 with the reason supplied by the consent manager.
     */
    public void load(Activity activity, String placement, LoadListener listener) {
        Logger.adFlow(adType, "load requested, placement=" + placement);
        ConsentManager.getInstance().ensureCanRequestAds(activity, "load:" + adType + ":" + placement, true, (granted, reason) -> {
            if (granted) {
                loadAfterConsent(activity, placement, listener);
            } else {
                Logger.adFlow(adType, "load blocked by consent, placement=" + placement);
                notifyLoadFailed(listener, placement, -15, reason);
            }
        });
    }

    /**
     * Gates run in order: mediation initialized (-1), then daily display limit (-17). Only after
     * both pass is any earlier waiting caller superseded.
     */
    private void loadAfterConsent(Activity activity, String placement, LoadListener listener) {
        if (!MediationSdkManager.getInstance().isInitialized()) {
            Logger.adFlow(adType, "load rejected: mediation not initialized, placement=" + placement);
            notifyLoadFailed(listener, placement, -1, "SDK not initialized");
            return;
        }
        if (AdManager.getInstance().isDailyDisplayLimitReached()) {
            Logger.adFlow(adType, "load rejected: daily display limit reached, placement=" + placement);
            notifyLoadFailed(listener, placement, -17, "Daily display limit reached");
            return;
        }
        // Fails any earlier waiting caller with -14 now, because the cache-hit path below returns
        // without touching pendingLoad and would otherwise leave that caller waiting.
        cancelPendingLoad();

        List<AdContext> candidates;
        LoadState decision;
        List<AdContext> evicted = new java.util.ArrayList<>();
        // Eviction and the state read share one lock hold, so the decision matches the candidate
        // list; evictCandidatesLocked also drops LOADED to UNLOADED when nothing cached survives.
        synchronized (lock) {
            candidates = evictCandidatesLocked(evicted);
            decision = loadState;
        }
        // Eviction analytics run after the lock is released.
        trackEvictions(evicted);

        switch (decision) {
            case LOADED: {
                // The mediation is asked whether each cached unit is still ready; stale entries
                // are purged, and if none is usable a fresh round starts instead of failing.
                AdContext ready = pickReadyPurgingStale(candidates, placement);
                if (ready != null) {
                    ready.loadPlacement = placement;
                    Logger.adFlow(adType, "load cache hit, adUnitId=" + ready.adUnitId + ", placement=" + placement);
                    notifyLoaded(listener, placement, AdValue.from(ready, placement));
                    return;
                }
                startFreshLoad(activity, placement, listener);
                return;
            }
            case LOADING: {
                // Joins the in-flight round: the pending request takes a copy of the round's unit
                // ids, so whichever of them fills first resolves it. For example, with units A and
                // B loading, a failure of A alone leaves B able to serve the caller.
                registerPendingLoad(placement, listener, currentLoadUnitIdsSnapshot(),
                        currentRequestTimeoutMs());
                return;
            }
            case UNLOADED:
            default:
                startFreshLoad(activity, placement, listener);
                return;
        }
    }

    /**
     * The pending request is registered with an empty id set before startRequest runs.
     * startRequest fills that set with the round's ids and may resolve it at once from a cached
     * unit, which would be missed if registration came afterwards.
     */
    private void startFreshLoad(Activity activity, String placement, LoadListener listener) {
        synchronized (lock) {
            loadState = LoadState.LOADING;
        }
        registerPendingLoad(placement, listener, Collections.emptySet(), currentRequestTimeoutMs());
        startRequest(activity, false, placement);
    }

    /**
     * Consent is checked only when an application context is available. Candidates exist only in
     * the LOADED state and come from the current round's loaded units. For the readiness event the
     * context falls back to the first candidate or a blank AdContext, revenue is 0 when not ready,
     * and the reason is "loading" while a round is in flight and "no_cache" otherwise.
     */
    public boolean isReady() {
        Context appContext = GarleLioContextManager.getInstance().getApplicationContext();
        if (appContext != null && !ConsentManager.getInstance().canLoadAds(appContext)) {
            return false;
        }
        List<AdContext> candidates;
        LoadState snapshot;
        synchronized (lock) {
            snapshot = loadState;
            candidates = (snapshot == LoadState.LOADED)
                    ? unitStore.loadedByValue(currentLoadUnitIds)
                    : Collections.emptyList();
        }
        AdContext ready = firstReady(candidates);
        boolean ok = ready != null;
        AdContext ctx = ready != null ? ready
                : (candidates.isEmpty() ? new AdContext(adType) : candidates.get(0));
        double revenue = ok ? ready.loadedRevenue : 0d;
        String notReadyReason = ok ? null : (snapshot == LoadState.LOADING ? "loading" : "no_cache");
        GarlelioGAManager.getInstance().trackAdIsReady(adEventParams(ctx), ok, ctx.requestId, notReadyReason, revenue);
        return ok;
    }

    /**
     * Same selection as isReady, without the consent check or analytics; show uses it to pick the
     * ad to claim.
     */
    private AdContext findReadyCtx() {
        List<AdContext> candidates;
        synchronized (lock) {
            candidates = (loadState == LoadState.LOADED)
                    ? unitStore.loadedByValue(currentLoadUnitIds)
                    : Collections.emptyList();
        }
        return firstReady(candidates);
    }

    /**
     * Returns the first candidate, in list order, that has a unit id and that the mediation
     * reports ready, or null.
     */
    private AdContext firstReady(List<AdContext> candidates) {
        for (AdContext ctx : candidates) {
            if (ctx.adUnitId != null &&
                    MediationSdkManager.getInstance().isReady(ctx.adUnitId, adType)) {
                return ctx;
            }
        }
        return null;
    }

    /**
     * Preloading needs initialized mediation and a strategy whose preload config lists this
     * trigger; a consent denial is only logged, since no listener is waiting.
     */
    public void preloadIfEnabled(Activity activity, String trigger) {
        if (!MediationSdkManager.getInstance().isInitialized()) return;
        StrategyPackage strategy = StrategyManager.getInstance().current();
        if (strategy == null || strategy.global == null || strategy.global.preload == null) return;
        if (strategy.global.preload.hasTrigger(trigger)) {
            ConsentManager.getInstance().ensureCanRequestAds(activity, "preload:" + adType + ":" + trigger, false, (granted, reason) -> {
                if (granted) {
                    preloadAfterConsent(activity, trigger);
                } else {
                    Logger.adFlow(adType, "preload blocked by consent, trigger=" + trigger);
                }
            });
        }
    }

    /**
     * The strategy and trigger are read again because this runs from the consent callback, after
     * the earlier checks.
     */
    private void preloadAfterConsent(Activity activity, String trigger) {
        StrategyPackage strategy = StrategyManager.getInstance().current();
        if (strategy == null || strategy.global == null || strategy.global.preload == null) return;
        if (!strategy.global.preload.hasTrigger(trigger)) return;
        boolean hasOngoing;
        List<AdContext> evicted = new java.util.ArrayList<>();
        synchronized (lock) {
            evictCandidatesLocked(evicted);
            // Any LOADING or LOADED slot anywhere in the store cancels the preload. Setting
            // LOADING under the same lock makes a concurrent load join this round instead of
            // starting another.
            hasOngoing = unitStore.hasState(UnitState.LOADING)
                    || unitStore.hasState(UnitState.LOADED);
            if (!hasOngoing) {
                loadState = LoadState.LOADING;
            }
        }
        trackEvictions(evicted);
        if (hasOngoing) {
            return;
        }
        Logger.d(TAG, "[" + adType + "] preload triggered by " + trigger);
        // Preload rounds carry no placement, and startRequest limits them to units whose
        // adLoad.preload flag is set.
        startRequest(activity, true, null);
    }

    public void show(Activity activity, String placement, ShowListener listener) {
        Logger.adFlow(adType, "show requested, placement=" + placement);
        ConsentManager.getInstance().ensureCanRequestAds(activity, "show:" + adType + ":" + placement, true, (granted, reason) -> {
            if (granted) {
                showAfterConsent(activity, placement, listener);
            } else {
                Logger.adFlow(adType, "show blocked by consent, placement=" + placement);
                notifyShowFailed(listener, placement, -15, reason);
            }
        });
    }

    /**
     * Gates run in order: mediation initialized (-1), no ad currently showing (-16), daily limit
     * not reached (-17), then a ready ad must exist (-12).
     */
    private void showAfterConsent(Activity activity, String placement, ShowListener listener) {
        if (!MediationSdkManager.getInstance().isInitialized()) {
            Logger.adFlow(adType, "show rejected: mediation not initialized, placement=" + placement);
            notifyShowFailed(listener, placement, -1, "SDK not initialized");
            return;
        }

        AdManager adManager = AdManager.getInstance();
        if (adManager.isAdShowing()) {
            Logger.adFlow(adType, "show rejected: ad is showing, placement=" + placement);
            notifyShowFailed(listener, placement, -16, "Ad is showing");
            return;
        }

        if (adManager.isDailyDisplayLimitReached()) {
            Logger.adFlow(adType, "show rejected: daily display limit reached, placement=" + placement);
            notifyShowFailed(listener, placement, -17, "Daily display limit reached");
            return;
        }

        AdContext ready = findReadyCtx();
        // The global showing flag is taken only when there is an ad to show; every later rejection
        // on this path gives it back.
        if (ready != null && !adManager.tryAcquireAdShowing()) {
            Logger.adFlow(adType, "show rejected: ad is showing, placement=" + placement);
            notifyShowFailed(listener, placement, -16, "Ad is showing");
            return;
        }

        // Claim the slot only if it is still the same loaded ad
        boolean won = false;
        // The ready ad was found in an earlier lock hold, so the slot is rechecked to be the same
        // context and still LOADED before it becomes SHOWING. Resetting loadState to UNLOADED
        // makes the next load re-run startRequest, which can still serve other cached units.
        if (ready != null) {
            synchronized (lock) {
                UnitSlot slot = unitStore.get(ready.adUnitId);
                if (slot != null && slot.state == UnitState.LOADED && slot.ctx == ready) {
                    slot.state = UnitState.SHOWING;
                    loadState = LoadState.UNLOADED;
                    won = true;
                }
            }
        }
        if (!won) {
            if (ready != null) {
                adManager.releaseAdShowing();
            }
            Logger.adFlow(adType, "show rejected: no ready ad, placement=" + placement);
            notifyShowFailed(listener, placement, -12, "No ready ad");
            return;
        }

        // floor_rank is the 1-based position of the unit within its mediation, or -1 when the
        // index is negative.
        Logger.adFlow(adType, "show selected adUnitId=" + ready.adUnitId
                + ", floor_rank=" + (ready.adUnitIndexInMid >= 0 ? ready.adUnitIndexInMid + 1 : -1)
                + ", mid=" + ready.mid + ", pid=" + ready.pid
                + ", fromPreload=" + ready.fromPreload + ", placement=" + placement);
        // releaseShowingState is handed to AdShowExecutor as the callback that frees the slot and
        // the global showing flag.
        AdShowExecutor.show(adType, activity, placement, ready, listener,
                () -> releaseShowingState(ready), this);
    }

    /**
     * Removes the slot through removeIf with this context and the SHOWING state; the finally block
     * releases the AdManager showing flag even if that removal throws.
     */
    private void releaseShowingState(AdContext ctx) {
        try {
            if (ctx.adUnitId != null) {
                synchronized (lock) {
                    unitStore.removeIf(ctx, UnitState.SHOWING);
                }
            }
        } finally {
            AdManager.getInstance().releaseAdShowing();
        }
    }

    /**
     * Builds one request round. A mediation is chosen by AdRouteStateManager from
     * sortedMediationsFor, and each of its ad units is classified as cached, loading, showing,
     * throttled or eligible. Then the pending request may be resolved from cache, and loads are
     * started for eligible units when the global interval allows.
     */
    private void startRequest(Activity activity, boolean preload, String placement) {
        StrategyPackage pkg = StrategyManager.getInstance().current();
        if (pkg == null) {
            failCurrentLoad(-10, "No strategy", placement);
            return;
        }

        List<StrategyPackage.Mediation> mediations = pkg.sortedMediationsFor(adType);
        StrategyPackage.Mediation chosen = AdRouteStateManager.getInstance().selectMediation(adType, mediations);

        if (chosen == null || chosen.adUnits == null || chosen.adUnits.isEmpty()) {
            failCurrentLoad(-10, "No available mediation/ad_unit for " + adType, placement);
            return;
        }

        // Wall-clock time, matching the timestamps stored in lastLoadTsByAdUnit; the global slot
        // uses elapsedRealtime instead.
        long now = System.currentTimeMillis();
        List<Integer> eligibleIndices = new java.util.ArrayList<>();
        Set<String> loadUnitIds = new HashSet<>();
        AdContext served = null;
        boolean anyLoading = false;
        boolean anyThrottled = false;
        boolean anyShowing = false;
        List<AdContext> evicted = new java.util.ArrayList<>();

        synchronized (lock) {
            for (int i = 0; i < chosen.adUnits.size(); i++) {
                StrategyPackage.AdUnit au = chosen.adUnits.get(i);
                if (au == null || au.adUnitId == null) continue;
                if (preload && (au.adLoad == null || !au.adLoad.preload)) continue;

                UnitSlot slot = unitStore.get(au.adUnitId);
                if (slot != null) {
                    if (slot.state == UnitState.LOADED) {
                        // Expired cached units are removed here and reported after the lock is
                        // released; the TTL comes from getCacheTtlMs, which returns 0 when the
                        // strategy sets none.
                        if (AdUnitStore.isExpired(slot.ctx, getCacheTtlMs())) {
                            unitStore.remove(au.adUnitId);
                            evicted.add(slot.ctx);
                        } else {
                            // Among unexpired cached units, the lowest index in the mediation
                            // wins. For example, with loaded units at indices 2 and 0, index 0 is
                            // served.
                            if (served == null
                                    || slot.ctx.adUnitIndexInMid < served.adUnitIndexInMid) {
                                served = slot.ctx;
                            }
                            loadUnitIds.add(au.adUnitId);
                            continue;
                        }
                    } else if (slot.state == UnitState.LOADING) {
                        // A unit already loading is joined rather than restarted, and its id stays
                        // in the round so its result can resolve the pending request.
                        anyLoading = true;
                        loadUnitIds.add(au.adUnitId);
                        continue;
                    } else {
                        // Units in SHOWING or any other state are skipped; a showing unit only
                        // affects which error is reported when nothing can load.
                        if (slot.state == UnitState.SHOWING) {
                            anyShowing = true;
                        }
                        continue;
                    }
                }

                if (isThrottledByMinInterval(au, now)) {
                    anyThrottled = true;
                    continue;
                }

                eligibleIndices.add(i);
                loadUnitIds.add(au.adUnitId);
            }
            // currentLoadUnitIds is replaced by this round's ids. A pending request still holding
            // the empty set from startFreshLoad receives them, while a request that joined with
            // its own set keeps that set.
            currentLoadUnitIds.clear();
            currentLoadUnitIds.addAll(loadUnitIds);
            if (pendingLoad != null && pendingLoad.adUnitIds.isEmpty()) {
                pendingLoad.adUnitIds.addAll(loadUnitIds);
            }
        }
        trackEvictions(evicted);

        // A cached unit is served before any new load: the state becomes LOADED, and the pending
        // request is taken only if its ids include the served unit.
        if (served != null) {
            PendingLoad pending;
            synchronized (lock) {
                loadState = LoadState.LOADED;
                pending = takePendingLoadForUnitLocked(served.adUnitId);
            }
            if (pending != null && pending.complete()) {
                AdValue adValue = AdValue.from(served, pending.placement);
                notifyLoaded(pending.listener, pending.placement, adValue);
            }
        }

        // When nothing new can start: a served cache ends the call, and units already loading
        // leave the pending request waiting for them. Otherwise the round fails with -11 if a unit
        // was throttled, else -16 if one is showing, else 204.
        if (eligibleIndices.isEmpty()) {
            if (served != null) {
                synchronized (lock) {
                    loadState = LoadState.LOADED;
                }
                return;
            }
            if (!anyLoading) {
                if (anyThrottled) {
                    Logger.adFlow(adType, "load throttled (all ad_units in min_interval), placement=" + placement);
                    failCurrentLoad(-11, "All ad units throttled", placement);
                } else if (anyShowing) {
                    Logger.adFlow(adType, "load rejected: selected ad unit is showing, placement=" + placement);
                    failCurrentLoad(-16, "Ad is showing", placement);
                } else {
                    failCurrentLoad(204, "No ad unit to load", placement);
                }
                return;
            }
        } else {
            // When the global interval blocks the round but a cache was served, the call ends
            // quietly; without a served unit it fails with -11.
            int globalIntervalSec = pkg.globalMinRequestIntervalSeconds();
            if (!tryAcquireRequestSlot(globalIntervalSec)) {
                if (served == null) {
                    Logger.adFlow(adType, "load throttled (min_request_interval), placement=" + placement);
                    failCurrentLoad(-11, "Request throttled", placement);
                    return;
                }
            } else {
                // All units started in this round share one request id, prefixed "preload_" or
                // "req_".
                String requestId = (preload ? "preload_" : "req_") + UUID.randomUUID().toString();
                List<AdContext> contexts = new java.util.ArrayList<>();
                synchronized (lock) {
                    for (int idx : eligibleIndices) {
                        StrategyPackage.AdUnit au = chosen.adUnits.get(idx);
                        // The lock was released since classification, so a unit whose slot another
                        // thread has since created is skipped.
                        if (unitStore.get(au.adUnitId) != null) {
                            continue;
                        }
                        AdContext ctx = AdContext.of(adType, chosen, au, idx);
                        ctx.loadPlacement = placement;
                        ctx.requestId = requestId;
                        ctx.fromPreload = preload;
                        // The LOADING slot and the load timestamp are recorded before any
                        // mediation call, so a callback always finds the slot, and the per-unit
                        // min interval counts from the start of the load.
                        unitStore.put(au.adUnitId, new UnitSlot(UnitState.LOADING, ctx));
                        lastLoadTsByAdUnit.put(au.adUnitId, now);
                        contexts.add(ctx);
                    }
                }
                if (!contexts.isEmpty()) {
                    Logger.adFlow(adType, (preload ? "preload" : "load") + " round start, requestId=" + requestId
                            + ", mid=" + chosen.mid + ", units=" + contexts.size() + ", placement=" + placement);
                    Logger.i(TAG, "[" + adType + "] start " + (preload ? "preload" : "load")
                            + " mid=" + chosen.mid + " units=" + contexts.size());
                    // Every unit of the round is reported as pending to AdRouteStateManager before
                    // any load is triggered.
                    for (AdContext ctx : contexts) {
                        AdRouteStateManager.getInstance().notePending(adType, ctx.mid,
                                ctx.adUnitIndexInMid, ctx.adUnitCount, preload ? "preload" : "load");
                    }
                    for (AdContext ctx : contexts) {
                        GarlelioGAManager.getInstance().trackAdRequested(adCtxParams(ctx), requestId);
                        triggerUnitLoad(activity, ctx);
                    }
                }
            }
        }
    }

    /**
     * The timeout is scheduled first and attached only if the slot still belongs to this context
     * and is LOADING; otherwise it is cancelled at once. When it fires, onUnitFailed reports -13
     * and marks the context TIMED_OUT.
     */
    private void triggerUnitLoad(Activity activity, AdContext ctx) {
        Logger.adFlow(adType, "mediation load -> adUnitId=" + ctx.adUnitId + ", requestId=" + ctx.requestId);
        ScheduledFuture<?> timeout = ThreadUtil.schedule(
                () -> onUnitFailed(ctx, null, true),
                UNIT_LOAD_TIMEOUT_MS);
        synchronized (lock) {
            UnitSlot slot = unitStore.get(ctx.adUnitId);
            if (slot != null && slot.ctx == ctx && slot.state == UnitState.LOADING) {
                slot.setLoadTimeout(timeout);
            } else {
                timeout.cancel(false);
            }
        }
        // A throw from the mediation load becomes a 204 failure with the exception message, so the
        // slot does not wait for the 60 s unit timeout.
        try {
            MediationSdkManager.getInstance().load(ctx.adUnitId, adType, activity,
                    new IMediationAdapter.LoadCallback() {
                        @Override
                        public void onAdLoaded(IMediationAdapter.AdInfo info) {
                            onUnitLoaded(ctx, info);
                        }

                        @Override
                        public void onAdLoadFailed(IMediationAdapter.AdError error) {
                            onUnitFailed(ctx, error, false);
                        }
                    });
        } catch (Throwable t) {
            Logger.e(TAG, "[" + adType + "] mediation load threw", t);
            onUnitFailed(ctx, new IMediationAdapter.AdError(
                    204,
                    t.getMessage() != null ? t.getMessage() : "Mediation load failed"), false);
        }
    }

    /**
     * A fill is accepted in two cases. If the context still owns its LOADING slot, it becomes
     * LOADED and FILLED, its timeout is cancelled, it is tracked as ad_filled, and it may resolve
     * the pending request. If the unit already timed out and its slot is empty, it is cached
     * without ad_filled and without serving the pending request. Any other call is ignored as
     * stale or duplicate.
     */
    private void onUnitLoaded(AdContext ctx, IMediationAdapter.AdInfo info) {
        PendingLoad pending;
        boolean trackFilled;
        boolean lateAfterTimeout;
        long loadDuration = 0L;
        boolean ignoredCallback;
        synchronized (lock) {
            UnitSlot slot = unitStore.get(ctx.adUnitId);
            boolean stillOwnsSlot = slot != null
                    && slot.ctx == ctx
                    && slot.state == UnitState.LOADING;
            // Example: a unit times out at 60 s, so onUnitFailed removes its slot and marks it
            // TIMED_OUT; a fill arriving at 65 s finds no slot and is cached. If a newer round has
            // already created a slot for that unit, the fill is ignored.
            boolean timedOutUnattached = slot == null
                    && ctx.fillTerminalState == AdContext.FillTerminalState.TIMED_OUT;
            if (!stillOwnsSlot && !timedOutUnattached) {
                pending = null;
                trackFilled = false;
                lateAfterTimeout = false;
            } else {
                ctx.loadedAt = SystemClock.elapsedRealtime();
                ctx.applyLoadedAdInfo(info);
                lateAfterTimeout = !stillOwnsSlot;
                if (stillOwnsSlot) {
                    trackFilled = true;
                    slot.cancelLoadTimeout();
                    // Duration is measured only when the slot recorded a positive start time;
                    // otherwise 0 is reported.
                    if (slot.startMs > 0) {
                        loadDuration = System.currentTimeMillis() - slot.startMs;
                    }
                    slot.state = UnitState.LOADED;
                    slot.ctx = ctx;
                    ctx.fillTerminalState = AdContext.FillTerminalState.FILLED;
                } else {
                    // A fill arriving after the unit timed out is cached but not reported as filled
                    trackFilled = false;
                    unitStore.put(ctx.adUnitId, new UnitSlot(UnitState.LOADED, ctx));
                }
                // The aggregate state moves to LOADED only while a round is loading and this unit
                // belongs to the current round.
                if (loadState == LoadState.LOADING && currentLoadUnitIds.contains(ctx.adUnitId)) {
                    loadState = LoadState.LOADED;
                }
                pending = stillOwnsSlot ? takePendingLoadForUnitLocked(ctx.adUnitId) : null;
            }
            if (!stillOwnsSlot && !timedOutUnattached) {
                lateAfterTimeout = false;
            }
            if (!trackFilled && !lateAfterTimeout) {
                pending = null;
            }
            if (!stillOwnsSlot && !timedOutUnattached) {
                trackFilled = false;
            }
            if (!stillOwnsSlot && !timedOutUnattached) {
                loadDuration = 0L;
            }
            if (!stillOwnsSlot && !timedOutUnattached) {
                ignoredCallback = true;
            } else {
                ignoredCallback = false;
            }
        }
        if (ignoredCallback) {
            Logger.adFlow(adType, "ignore stale/duplicate unit loaded callback, adUnitId="
                    + ctx.adUnitId + ", requestId=" + ctx.requestId);
            return;
        }
        if (trackFilled) {
            AdRouteStateManager.getInstance().noteResult(adType, ctx.mid,
                    ctx.adUnitIndexInMid, ctx.adUnitId, AdRouteStateManager.Outcome.SUCCESS);
            // Contexts created without a placement, such as preload ones, take the waiting
            // caller's placement for analytics.
            if (pending != null && isEmpty(ctx.loadPlacement)) {
                ctx.loadPlacement = pending.placement;
            }
            GarlelioGAManager.getInstance().trackAdFilled(adEventParams(ctx), ctx.requestId, loadDuration,
                    info.networkName, info.creativeId, info.adReviewCreativeId, info.networkPlacement,
                    info.maxPlacement, info.revenue, info.precision, info.currency);
        }
        if (lateAfterTimeout) {
            Logger.adFlow(adType, "late unit fill cached after timeout without ad_filled, adUnitId="
                    + ctx.adUnitId + ", requestId=" + ctx.requestId);
        }
        Logger.adFlow(adType, "unit filled, adUnitId=" + ctx.adUnitId + ", requestId=" + ctx.requestId
                + ", served=" + (pending != null) + ", lateAfterTimeout=" + lateAfterTimeout);
        // The listener is notified outside the lock and only when complete() on the pending
        // request returns true, the same check used wherever a pending load is resolved.
        if (pending != null && pending.complete()) {
            AdValue adValue = AdValue.from(ctx, pending.placement);
            notifyLoaded(pending.listener, pending.placement, adValue);
        }
    }

    /**
     * Code and message are -13 with "Request timeout" for timeouts, the mediation error when
     * present, or 204 with "no_fill". Only a context still owning its LOADING slot is processed,
     * so a timeout firing after a fill, or a second failure, returns early.
     */
    private void onUnitFailed(AdContext ctx, IMediationAdapter.AdError error, boolean timeout) {
        int code = timeout ? -13
                : (error != null ? error.code : 204);
        String message = timeout ? "Request timeout"
                : (error != null ? error.message : "no_fill");

        PendingLoad failedPending;
        long loadDuration = 0;
        synchronized (lock) {
            UnitSlot slot = unitStore.get(ctx.adUnitId);
            if (slot == null || slot.ctx != ctx || slot.state != UnitState.LOADING) {
                return;
            }
            if (slot.startMs > 0) {
                loadDuration = System.currentTimeMillis() - slot.startMs;
            }
            ctx.fillTerminalState = timeout
                    ? AdContext.FillTerminalState.TIMED_OUT
                    : AdContext.FillTerminalState.FAILED;
            unitStore.remove(ctx.adUnitId);
            currentLoadUnitIds.remove(ctx.adUnitId);
            // The pending request fails only when its last unit fails. Example: pending {A, B}, A
            // fails and {B} remains with no callback; then B fails, the set is empty, the caller
            // gets B's code and the state becomes UNLOADED.
            if (pendingLoad != null) {
                pendingLoad.adUnitIds.remove(ctx.adUnitId);
                if (pendingLoad.adUnitIds.isEmpty()) {
                    failedPending = pendingLoad;
                    pendingLoad = null;
                    loadState = LoadState.UNLOADED;
                } else {
                    failedPending = null;
                }
            } else {
                // With no waiting caller, the state drops to UNLOADED only once the round and the
                // store have no loading units left.
                if (currentLoadUnitIds.isEmpty() && !unitStore.hasState(UnitState.LOADING)) {
                    loadState = LoadState.UNLOADED;
                }
                failedPending = null;
            }
        }
        Logger.adFlow(adType, "unit fill failed" + (timeout ? " (timeout)" : "")
                + ", adUnitId=" + ctx.adUnitId
                + ", code=" + code
                + ", msg=" + message
                + ", requestId=" + ctx.requestId);
        // A non-timeout 204 counts as NO_FILL for routing; timeouts and every other code count as
        // NETWORK_ERROR.
        AdRouteStateManager.Outcome outcome = !timeout && code == 204
                ? AdRouteStateManager.Outcome.NO_FILL
                : AdRouteStateManager.Outcome.NETWORK_ERROR;
        AdRouteStateManager.getInstance().noteResult(adType, ctx.mid,
                ctx.adUnitIndexInMid, ctx.adUnitId, outcome);
        GarlelioGAManager.getInstance().trackAdFillFailed(adEventParams(ctx), ctx.requestId, code, message,
                loadDuration,
                error != null ? error.mediatedNetworkErrorCode : 0,
                error != null ? error.mediatedNetworkErrorMessage : null);

        if (failedPending != null && failedPending.complete()) {
            notifyLoadFailed(failedPending.listener, failedPending.placement, code, message, ctx);
            // After a caller's load fails, AdManager.onPreloadTrigger is called with reason
            // "load_fail".
            AdManager.getInstance().onPreloadTrigger(adType, "load_fail");
        }
    }

    /**
     * Replaces any waiting caller, failing it with -14 and the lowest-index context among its
     * units. A null placement is stored as an empty string. When the state is LOADED and
     * earliestReady finds a unit among the new ids, the caller is served at once and not kept;
     * otherwise a timeout is scheduled when timeoutMs is positive.
     */
    private void registerPendingLoad(String placement, LoadListener listener, Set<String> adUnitIds, long timeoutMs) {
        PendingLoad pl = new PendingLoad(placement != null ? placement : "", listener, adUnitIds);
        PendingLoad old;
        AdContext oldCtx;
        AdContext readyCtx;
        synchronized (lock) {
            old = pendingLoad;
            oldCtx = old != null ? firstContextForUnitIdsLocked(old.adUnitIds) : null;
            pendingLoad = pl;
            readyCtx = loadState == LoadState.LOADED
                    ? unitStore.earliestReady(pl.adUnitIds)
                    : null;
            if (readyCtx != null) {
                pendingLoad = null;
            }
        }
        if (old != null && old.complete()) {
            notifyLoadFailed(old.listener, old.placement, -14,
                    "Load request superseded by a newer request", oldCtx);
        }
        Logger.adFlow(adType, "load pending registered, placement=" + placement);
        if (readyCtx != null && pl.complete()) {
            notifyLoaded(listener, pl.placement, AdValue.from(readyCtx, pl.placement));
            return;
        }
        if (timeoutMs > 0) {
            ScheduledFuture<?> f = ThreadUtil.schedule(() -> handleLoadTimeout(pl), timeoutMs);
            pl.setTimeout(f);
        }
    }

    /**
     * Acts only if this request is still the waiting one and a round is still loading; otherwise
     * the timer is a no-op. Units still in flight keep their slots, so a later fill is cached and
     * served by the next startRequest.
     */
    private void handleLoadTimeout(PendingLoad pl) {
        AdContext timedOutCtx;
        synchronized (lock) {
            if (pendingLoad != pl) return;
            if (loadState != LoadState.LOADING) return;
            timedOutCtx = firstContextForUnitIdsLocked(pl.adUnitIds);
            pendingLoad = null;
            loadState = LoadState.UNLOADED;
        }
        if (!pl.complete()) return;
        Logger.adFlow(adType, "load timeout, placement=" + pl.placement);
        notifyLoadFailed(pl.listener, pl.placement, -13, "Request timeout", timedOutCtx);
        AdManager.getInstance().onPreloadTrigger(adType, "load_fail");
    }

    /**
     * Clears the waiting caller and fails it with -14, attaching the mid and unit id of the
     * lowest-index context among its units.
     */
    private void cancelPendingLoad() {
        PendingLoad old;
        AdContext oldCtx;
        synchronized (lock) {
            old = pendingLoad;
            oldCtx = old != null ? firstContextForUnitIdsLocked(old.adUnitIds) : null;
            pendingLoad = null;
        }
        if (old != null && old.complete()) {
            notifyLoadFailed(old.listener, old.placement, -14,
                    "Load request superseded by a newer request", oldCtx);
        }
    }

    /**
     * Returns the context with the smallest adUnitIndexInMid among existing slots for the ids, or
     * null; callers hold the lock and use it to enrich error reports.
     */
    private AdContext firstContextForUnitIdsLocked(Set<String> adUnitIds) {
        AdContext first = null;
        for (String adUnitId : adUnitIds) {
            UnitSlot slot = unitStore.get(adUnitId);
            if (slot != null
                    && slot.ctx != null
                    && (first == null || slot.ctx.adUnitIndexInMid < first.adUnitIndexInMid)) {
                first = slot.ctx;
            }
        }
        return first;
    }

    /**
     * minInterval is in seconds, and 0 or less disables the check. Example: minInterval 30 with
     * the last start 20 s ago gives 20000 < 30000, so the unit is throttled.
     */
    private boolean isThrottledByMinInterval(StrategyPackage.AdUnit au, long now) {
        if (au.adLoad == null || au.adLoad.minInterval <= 0) return false;
        Long last = lastLoadTsByAdUnit.get(au.adUnitId);
        if (last == null) return false;
        return (now - last) < au.adLoad.minInterval * 1000L;
    }

    /**
     * A non-positive interval never blocks. Example: a 10 s interval with the last round 5 s ago
     * returns false and keeps the old timestamp; an accepted round records the current time.
     */
    private boolean tryAcquireRequestSlot(int globalMinIntervalSec) {
        synchronized (freqLock) {
            long nowElapsed = SystemClock.elapsedRealtime();
            if (globalMinIntervalSec > 0 && lastRequestTsMs > 0) {
                if (nowElapsed - lastRequestTsMs < globalMinIntervalSec * 1000L) return false;
            }
            lastRequestTsMs = nowElapsed;
            return true;
        }
    }

    /**
     * Uses global.load.requestTimeOut seconds when positive, else 30 s; for example, 45 gives
     * 45000 ms.
     */
    private long requestTimeoutMs(StrategyPackage pkg) {
        int sec = (pkg.global != null && pkg.global.load != null && pkg.global.load.requestTimeOut > 0)
                ? pkg.global.load.requestTimeOut : 30;
        return sec * 1000L;
    }

    private long currentRequestTimeoutMs() {
        StrategyPackage pkg = StrategyManager.getInstance().current();
        return pkg != null ? requestTimeoutMs(pkg) : 30_000L;
    }

    /**
     * A copy is needed because startRequest clears and refills currentLoadUnitIds while the
     * pending request keeps its own set.
     */
    private Set<String> currentLoadUnitIdsSnapshot() {
        synchronized (lock) {
            return new HashSet<>(currentLoadUnitIds);
        }
    }

    /**
     * Event parameters from the context, plus sdk_ad_request_id when the context has a request id.
     */
    static Map<String, Object> adCtxParams(AdContext ctx) {
        Map<String, Object> m = ctx.toEventParams();
        if (ctx.requestId != null) {
            m.put("sdk_ad_request_id", ctx.requestId);
        }
        return m;
    }

    /**
     * Adds the waterfall snapshot of the context's mediation under sdk_waterfall_bids.
     */
    Map<String, Object> adEventParams(AdContext ctx) {
        Map<String, Object> m = adCtxParams(ctx);
        m.put("sdk_waterfall_bids", buildWaterfallBidsJson(ctx.mid));
        return m;
    }

    /**
     * Returns "[]" when the mid is empty or not found. Otherwise each unit gets its 1-based
     * position, its floor, and the revenue of a LOADED or SHOWING slot, else zero. Example: units
     * [A loaded at 1.5, B idle] give A position 1 with ad_value 1.5, and B position 2 with
     * ad_value 0.
     */
    private String buildWaterfallBidsJson(String mid) {
        if (mid == null || mid.isEmpty()) return "[]";
        StrategyPackage pkg = StrategyManager.getInstance().current();
        if (pkg == null) return "[]";
        StrategyPackage.Mediation chosen = null;
        for (StrategyPackage.Mediation m : pkg.sortedMediationsFor(adType)) {
            if (mid.equals(m.mid)) {
                chosen = m;
                break;
            }
        }
        if (chosen == null || chosen.adUnits == null || chosen.adUnits.isEmpty()) return "[]";

        JsonArray arr = new JsonArray();
        synchronized (lock) {
            for (int i = 0; i < chosen.adUnits.size(); i++) {
                StrategyPackage.AdUnit au = chosen.adUnits.get(i);
                if (au == null || au.adUnitId == null) continue;
                BigDecimal revenue = BigDecimal.ZERO;
                boolean realPricePrecision = false;
                UnitSlot slot = unitStore.get(au.adUnitId);
                if (slot != null
                        && (slot.state == UnitState.LOADED || slot.state == UnitState.SHOWING)
                        && slot.ctx != null) {
                    revenue = AmountUtil.nonNegative(slot.ctx.loadedRevenue);
                    realPricePrecision = GarleLioConstants.isRealPricePrecision(slot.ctx.loadedPrecision);
                }
                JsonObject item = new JsonObject();
                item.addProperty("ad_unit_id", au.adUnitId);
                item.addProperty("pid", au.pid != null ? au.pid : "");
                item.addProperty("floor_price", AmountUtil.nonNegative(au.floorPrice));
                item.addProperty("ad_unit_position", i + 1);
                item.addProperty("ad_value", revenue);
                item.addProperty("ad_value_type", realPricePrecision);
                arr.add(item);
            }
        }
        return arr.toString();
    }

    /**
     * Logs and reports each TTL eviction; callers run this after releasing the lock.
     */
    private void trackEvictions(List<AdContext> evicted) {
        for (AdContext ec : evicted) {
            String unitId = ec.adUnitId;
            Logger.d(TAG, "[" + adType + "] evicted expired cache: " + unitId);
            GarlelioGAManager.getInstance().trackCacheEvicted(unitId, adType, "ttl",
                    ec.mid, ec.pid);
        }
    }

    /**
     * Resets the state to UNLOADED and takes the waiting caller. Only -11 and 204 are tracked as
     * fill failures, using a blank context and an "early_" request id; the caller, if any,
     * receives the same code.
     */
    private void failCurrentLoad(int errorCode, String message, String placement) {
        PendingLoad failPl;
        synchronized (lock) {
            loadState = LoadState.UNLOADED;
            failPl = pendingLoad;
            pendingLoad = null;
        }
        Logger.adFlow(adType, "load failed early, code=" + errorCode + ", msg=" + message);
        Logger.w(TAG, "[" + adType + "] load failed: " + message + " (code=" + errorCode + ")");
        if (errorCode == -11 || errorCode == 204) {
            AdContext ctx = new AdContext(adType);
            ctx.loadPlacement = placement;
            GarlelioGAManager.getInstance().trackAdFillFailed(adEventParams(ctx),
                    "early_" + UUID.randomUUID().toString(), errorCode, message, 0L, 0, null);
        }
        if (failPl != null && failPl.complete()) {
            notifyLoadFailed(failPl.listener, failPl.placement, errorCode, message);
        }
    }

    /**
     * Hands over the waiting caller only if its ids include this unit, clearing pendingLoad so no
     * other path resolves it again.
     */
    private PendingLoad takePendingLoadForUnitLocked(String adUnitId) {
        if (adUnitId != null && pendingLoad != null && pendingLoad.adUnitIds.contains(adUnitId)) {
            PendingLoad pl = pendingLoad;
            pendingLoad = null;
            return pl;
        }
        return null;
    }

    private static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Caller must hold the lock. Expired entries go into the given list, and LOADED drops to
     * UNLOADED when no candidate remains.
     */
    private List<AdContext> evictCandidatesLocked(List<AdContext> evicted) {
        List<AdContext> candidates = unitStore.evictExpiredAndCollect(getCacheTtlMs(), evicted);
        if (candidates.isEmpty() && loadState == LoadState.LOADED) {
            loadState = LoadState.UNLOADED;
        }
        return candidates;
    }

    /**
     * Removes cached units the mediation no longer reports ready, but only when the slot is
     * unchanged and still LOADED, and drops the state to UNLOADED once no LOADED slot remains.
     */
    private AdContext pickReadyPurgingStale(List<AdContext> candidates, String placement) {
        for (AdContext ctx : candidates) {
            if (ctx.adUnitId == null) continue;
            if (MediationSdkManager.getInstance().isReady(ctx.adUnitId, adType)) {
                return ctx;
            }
            Logger.adFlow(adType, "load cache stale (mediation evicted), adUnitId="
                    + ctx.adUnitId + ", placement=" + placement);
            synchronized (lock) {
                UnitSlot slot = unitStore.get(ctx.adUnitId);
                if (slot != null && slot.state == UnitState.LOADED && slot.ctx == ctx) {
                    unitStore.remove(ctx.adUnitId);
                    if (!unitStore.hasState(UnitState.LOADED)) loadState = LoadState.UNLOADED;
                }
            }
        }
        return null;
    }

    /**
     * Cache TTL from global.cache.ttl in seconds, converted to milliseconds; 0 when absent or
     * non-positive.
     */
    private long getCacheTtlMs() {
        StrategyPackage pkg = StrategyManager.getInstance().current();
        if (pkg != null && pkg.global != null && pkg.global.cache != null && pkg.global.cache.ttl > 0) {
            return pkg.global.cache.ttl * 1000L;
        }
        return 0;
    }

    /**
     * Each notify helper posts the listener call through ThreadUtil.runOnMainThread, so listeners
     * run on the main thread.
     */
    private static void notifyLoaded(LoadListener listener, String placement, AdValue adValue) {
        ThreadUtil.runOnMainThread(() -> listener.onLoaded(placement, adValue));
    }

    private static void notifyLoadFailed(LoadListener listener, String placement, int code, String message) {
        notifyLoadFailed(listener, placement, code, message, null);
    }

    /**
     * The error carries the context's mid and unit id when a context is given, otherwise nulls.
     */
    private static void notifyLoadFailed(LoadListener listener, String placement, int code, String message, AdContext ctx) {
        AdError error = new AdError(placement, code, message,
                ctx != null ? ctx.mid : null, ctx != null ? ctx.adUnitId : null);
        ThreadUtil.runOnMainThread(() -> listener.onFailed(error));
    }

    private static void notifyShowFailed(ShowListener listener, String placement, int code, String message) {
        AdError error = new AdError(placement, code, message);
        ThreadUtil.runOnMainThread(() -> listener.onShowFailed(error));
    }

    /**
     * Receives one load outcome per resolved request, either served or failed with an AdError
     * code.
     */
    public interface LoadListener {
        void onLoaded(String placement, AdValue adValue);

        void onFailed(AdError error);
    }

    /**
     * Only onShowFailed is called directly by this class; the listener is also passed to
     * AdShowExecutor.show.
     */
    public interface ShowListener {
        void onShown(String placement, AdValue adValue);

        void onClicked(String placement, AdValue adValue);

        void onShowFailed(AdError error);

        void onClosed(String placement, AdValue adValue);

        void onRewarded(String placement, AdValue adValue, String rewardItem, int rewardAmount);

        void onVideoCompleted(String placement, AdValue adValue);

        void onAdRevenuePaid(String placement, AdValue adValue);
    }

    public interface Env {
        void onPreloadTrigger(String adType, String reason);
    }

    private enum LoadState {
        UNLOADED,
        LOADING,
        LOADED
    }
}
