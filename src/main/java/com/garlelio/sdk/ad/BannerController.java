/*
 * Drives one banner slot per controller. create builds a placeholder view from the banner
 * mediation chosen by the current strategy. load then checks consent and the request interval and
 * starts a parallel probe in which every configured ad unit requests a banner at once. The
 * earliest-listed unit that fills becomes the provisional winner, and a pre-draw hook locks it
 * into the view once the view is actually visible; the other candidates are then discarded. Later
 * loads, width changes and the mediation's own auto-refresh reuse or replace that winner, with
 * timeouts, impressions, shown events and revenue tracked per request and per impression. A
 * generation counter, bumped by create and by teardown, turns every posted task, timer, hook and
 * mediation callback from an older setup into a no-op.
 */
package com.garlelio.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.ad.callback.AdLoadInfo;
import com.garlelio.sdk.ad.callback.AdRevenueInfo;
import com.garlelio.sdk.ad.callback.AdShowInfo;
import com.garlelio.sdk.ad.callback.BannerAdCallback;
import com.garlelio.sdk.consent.ConsentManager;
import com.garlelio.sdk.context.GarleLioContextManager;
import com.garlelio.sdk.forwarding.EventForwardingManager;
import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.AmountUtil;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.mediation.IBannerMediationAdapter;
import com.garlelio.sdk.mediation.IMediationAdapter;
import com.garlelio.sdk.mediation.MediationSdkManager;
import com.garlelio.sdk.strategy.AdRouteStateManager;
import com.garlelio.sdk.strategy.StrategyManager;
import com.garlelio.sdk.strategy.model.StrategyPackage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BannerController {

    private static final String TAG = "BannerController";
    /**
     * Delay before a width change is acted on; each newer change inside this window supersedes the
     * earlier one through resizeToken.
     */
    private static final long RESIZE_DEBOUNCE_MS = 150L;
    /**
     * Cap on the impressions map; past it the oldest inserted entry is evicted, so a later
     * callback carrying that eventId is ignored.
     */
    private static final int MAX_RETAINED_IMPRESSIONS = 32;
    /**
     * Cap on queued revenue events per candidate; the oldest queued entry is dropped first.
     */
    private static final int MAX_PENDING_REVENUE = 32;

    private final MediationSdkManager mediation = MediationSdkManager.getInstance();
    /**
     * Impressions keyed by eventId in insertion order, which trimImpressions relies on to evict
     * the oldest first.
     */
    private final LinkedHashMap<String, Impression> impressions = new LinkedHashMap<>();
    /**
     * Candidates that hold a mediation banner: initial probes, the winner and any replacement in
     * flight; destroyCandidate removes entries.
     */
    private final List<Candidate> activeCandidates = new ArrayList<>();
    /**
     * Errors from the initial probe round, reduced by aggregateInitialError to a single code when
     * no candidate fills.
     */
    private final List<IMediationAdapter.AdError> initialErrors = new ArrayList<>();

    private Context applicationContext;
    private BannerAdCallback callback;
    private BannerConfiguration configuration;
    private StrategyPackage strategy;
    private StrategyPackage.Mediation selectedMediation;
    /**
     * Ad units of the selected mediation with a non-blank id; the initial round starts one
     * candidate for each entry.
     */
    private List<StrategyPackage.AdUnit> candidateUnits = new ArrayList<>();
    private String placement = "";
    /**
     * Reset to the policy built from a null config whenever state is torn down; configureRefresh
     * replaces it from the strategy.
     */
    private BannerRefreshPolicy refreshPolicy = BannerRefreshPolicy.from(null);
    /**
     * Volatile because load and destroy read it on the calling thread before hopping to the main
     * thread.
     */
    private volatile TDKBannerView bannerView;
    /**
     * Best loaded initial candidate so far, not yet attached; lockWinner turns it into
     * lockedWinner.
     */
    private Candidate provisionalWinner;
    /**
     * Candidate whose mediation view is attached to bannerView; clicks, expansions, display
     * failures and shown events count only for it.
     */
    private Candidate lockedWinner;
    /**
     * Impression of the locked winner's latest fill, used when a mediation callback carries no
     * eventId.
     */
    private Impression currentImpression;
    /**
     * At most one pending pre-draw hook used to lock the winner; it is cleared before it runs and
     * on teardown.
     */
    private ViewTreeObserver.OnPreDrawListener winnerPreDrawListener;
    /**
     * Bumped by create and destroyOnMain; tasks, timers and callbacks capture it and give up if it
     * has changed by the time they run.
     */
    private volatile int generation;
    /**
     * Counter that numbers each new Candidate; reset on teardown.
     */
    private int candidateGeneration;
    /**
     * Refresh number put on events: 1 for the initial fill, then one more for each later fill or
     * synthetic revenue impression.
     */
    private int refreshSequence;
    /**
     * elapsedRealtime of the last accepted explicit load, with 0 meaning none yet; read by the
     * minimum-interval throttle.
     */
    private long lastExplicitRequestTsMs;
    /**
     * Width in dp the current banner was requested or resized at; width changes within 1 dp of it
     * are ignored.
     */
    private int resolvedWidthDp;
    /**
     * Last positive width reported by the view, used as a fallback when the view cannot be
     * measured.
     */
    private int latestWidthDp;
    /**
     * Width waiting for a resize replacement; 0 means none, and it is cleared only when a
     * replacement actually starts.
     */
    private int pendingResizeWidthDp;
    /**
     * Debounce token: each width change and each teardown bumps it, so only the newest delayed
     * resize task proceeds.
     */
    private int resizeToken;
    /**
     * True between a successful create and the next teardown; most entry points return early while
     * it is false.
     */
    private boolean created;
    /**
     * Set when the initial round starts and reset only if that round ends with no winner, so loads
     * before a winner exists are coalesced.
     */
    private boolean hasRequested;
    /**
     * True while initial probes may still be loading; loads are coalesced and resizes deferred
     * meanwhile.
     */
    private boolean initialRoundActive;
    /**
     * Keeps the initial round to at most one onAdLoaded or one aggregated onAdLoadFailed.
     */
    private boolean initialCallbackResolved;
    /**
     * Once true, later initial-probe fills no longer change provisionalWinner and no second lock
     * happens.
     */
    private boolean winnerLocked;
    /**
     * Auto-refresh choice applied to whichever candidate is locked or swapped in later; seeded
     * from the strategy policy.
     */
    private boolean desiredAutoRefreshEnabled;

    /**
     * Must run on the main thread. Any previous setup is torn down before a fresh one is built; on
     * any failure the method tears down again, posts onAdCreateFailed and returns null. The
     * returned view carries an estimated size until a real banner is attached.
     */
    public TDKBannerView create(BannerConfiguration configuration, BannerAdCallback callback) {
        if (!ThreadUtil.isMainThread()) {
            throw new IllegalStateException("BannerController.create must run on main thread");
        }
        Context appContext = GarleLioContextManager.getInstance().getApplicationContext();
        // Teardown already bumps generation, so the increment below gives this setup a generation
        // that no earlier task can match.
        destroyOnMain();
        int createGeneration = ++generation;
        this.callback = callback;
        this.configuration = configuration;
        this.applicationContext = appContext;
        // Callback and configuration are stored before this check so failCreate can still report
        // through the callback.
        if (appContext == null) {
            return failCreate(-1, "SDK application context is unavailable");
        }
        strategy = StrategyManager.getInstance().current();
        if (strategy == null) return failCreate(-10, "No strategy");
        configureRefresh(strategy);
        List<StrategyPackage.Mediation> candidates =
                strategy.sortedMediationsFor("banner");
        // The route manager picks one mediation for banner out of the strategy's sorted list.
        selectedMediation = AdRouteStateManager.getInstance()
                .selectMediation("banner", candidates);
        if (selectedMediation == null || selectedMediation.adUnits == null) {
            return failCreate(-10, "No available banner mediation");
        }
        candidateUnits = new ArrayList<>();
        // Null entries and blank ids are skipped; if none remain, creation fails with -10.
        for (StrategyPackage.AdUnit adUnit : selectedMediation.adUnits) {
            if (adUnit != null && nonEmpty(adUnit.adUnitId)) {
                candidateUnits.add(adUnit);
            }
        }
        if (candidateUnits.isEmpty()) {
            return failCreate(-10, "No valid banner ad_unit_id");
        }
        created = true;
        desiredAutoRefreshEnabled = refreshPolicy.autoRefresh;
        // Width starts at the screen width in dp; the view may report a different width once it is
        // laid out.
        resolvedWidthDp = defaultWidthDp(applicationContext);
        latestWidthDp = resolvedWidthDp;
        TDKBannerView view = new TDKBannerView(applicationContext, this, createGeneration);
        bannerView = view;
        // Metadata carries an empty ad unit id until a candidate loads; size comes from
        // estimatedSizeDp, for example 320x50 when the adaptive type is NONE.
        int[] estimate = estimatedSizeDp(resolvedWidthDp);
        view.setMetadata(safeMid(selectedMediation.mid), "", estimate[0], estimate[1]);
        return view;
    }

    /**
     * Generation and view are captured on the calling thread, so a load issued before a destroy or
     * a re-create is dropped once it reaches the main thread.
     */
    public void load(String placement) {
        int loadGeneration = generation;
        TDKBannerView view = bannerView;
        ThreadUtil.runOnMainThread(() -> {
            if (!isCurrent(view, loadGeneration)) return;
            loadOnMain(placement);
        });
    }

    public void destroy() {
        int destroyGeneration = generation;
        TDKBannerView view = bannerView;
        ThreadUtil.runOnMainThread(() -> {
            // When no view exists, as after a failed create, teardown still runs as long as no
            // newer create has bumped the generation.
            if (view == null && bannerView == null && generation == destroyGeneration) {
                destroyOnMain();
                return;
            }
            if (isCurrent(view, destroyGeneration)) {
                destroyOnMain();
            }
        });
    }

    /**
     * Stores the choice for future winners and applies it at once only if a locked winner still
     * holds a handle.
     */
    void setAutoRefresh(TDKBannerView view, int viewGeneration, boolean enabled) {
        ThreadUtil.runOnMainThread(() -> {
            if (!isCurrent(view, viewGeneration)) return;
            desiredAutoRefreshEnabled = enabled;
            Candidate winner = lockedWinner;
            if (winner != null && winner.isActive()) {
                if (enabled) mediation.startBannerAutoRefresh(winner.handle);
                else mediation.stopBannerAutoRefresh(winner.handle);
            }
        });
    }

    /**
     * A locked winner gets the color alone; before locking, every active candidate gets it so
     * whichever one wins already matches. New handles take the color from the view in
     * buildMediationConfig.
     */
    void setBackgroundColor(TDKBannerView view, int viewGeneration, int colorInt) {
        ThreadUtil.runOnMainThread(() -> {
            if (!isCurrent(view, viewGeneration)) return;
            Candidate winner = lockedWinner;
            if (winner != null && winner.isActive()) {
                mediation.setBannerBackgroundColor(winner.handle, colorInt);
                return;
            }
            for (Candidate candidate : new ArrayList<>(activeCandidates)) {
                if (candidate.isActive()) mediation.setBannerBackgroundColor(candidate.handle, colorInt);
            }
        });
    }

    /**
     * Not posted, so it runs on the caller's thread. Any positive width updates latestWidthDp, but
     * a resize is scheduled only for adaptive banners that moved more than 1 dp, e.g. resolved 360
     * and new 362. Changes within 150 ms collapse to the last one.
     */
    void onViewWidthChanged(TDKBannerView view, int viewGeneration, int widthDp) {
        if (!isCurrent(view, viewGeneration) || widthDp <= 0) return;
        latestWidthDp = widthDp;
        if (configuration == null || configuration.adaptiveType == BannerConfiguration.AdaptiveType.NONE) {
            return;
        }
        if (Math.abs(widthDp - resolvedWidthDp) <= 1) return;
        pendingResizeWidthDp = widthDp;
        int token = ++resizeToken;
        ThreadUtil.runOnMainThreadDelayed(() -> {
            if (token != resizeToken || !isCurrent(view, viewGeneration)) return;
            applyPendingResize();
        }, RESIZE_DEBOUNCE_MS);
    }

    /**
     * Posted to the main thread. A visible view may trigger the winner lock; a locked winner whose
     * draw is unconfirmed gets a draw confirmation scheduled, otherwise the current impression is
     * marked shown if visible.
     */
    void onViewVisibilityChanged(TDKBannerView view, int viewGeneration) {
        ThreadUtil.postOnMainThread(() -> {
            if (!isCurrent(view, viewGeneration)) return;
            scheduleWinnerLockIfVisible();
            Candidate winner = lockedWinner;
            if (winner != null && !winner.winnerDrawConfirmed && view.isActuallyVisible()) {
                scheduleWinnerDraw(winner, currentImpression);
            } else {
                markShownIfVisible(currentImpression, false);
            }
        });
    }

    /**
     * A null placement keeps the previous one, others are trimmed. If consent needs no refresh the
     * decision is made synchronously; otherwise a current Activity is required and the consent
     * flow answers later, with -15 on refusal.
     */
    private void loadOnMain(String placement) {
        if (!created) return;
        if (placement != null) this.placement = placement.trim();
        Context context = applicationContext;
        StrategyPackage currentStrategy = strategy;
        if (context == null || currentStrategy == null) {
            notifyLoadFailed(null, -10, "Banner strategy is unavailable", false);
            return;
        }
        ConsentManager consentManager = ConsentManager.getInstance();
        if (!consentManager.isConsentRefreshRequired()) {
            if (consentManager.canLoadAds(context)) {
                loadAfterConsent();
            } else {
                notifyLoadFailed(null, -15, "Consent does not allow banner loading", false);
            }
            return;
        }
        Activity activity = AdManager.getInstance().getCurrentActivity();
        if (activity == null) {
            notifyLoadFailed(null, -15, "No valid Activity for consent", false);
            return;
        }
        consentManager.ensureCanRequestAds(activity, "banner_load", true, (allowed, message) -> {
            if (allowed) loadAfterConsent();
            else notifyLoadFailed(null, -15, message, false);
        });
    }

    /**
     * Chooses between starting the initial round, refreshing the locked winner, joining a request
     * already in flight and replacing a stuck one.
     */
    private void loadAfterConsent() {
        if (!created) return;
        Context context = applicationContext;
        StrategyPackage currentStrategy = strategy;
        if (context == null || currentStrategy == null) {
            notifyLoadFailed(null, -10, "Banner strategy is unavailable", false);
            return;
        }
        if (!mediation.supportsBanner()) {
            notifyLoadFailed(null, -1, "Banner mediation not initialized", false);
            return;
        }
        Candidate winner = lockedWinner;
        // The throttle runs before the coalescing checks, so even a coalesced load uses up the
        // interval and a second one inside it fails with -11.
        if (!tryAcquireExplicitRequestSlot(currentStrategy)) {
            notifyLoadFailed(winner != null ? winner.context : null, -11,
                    "Request throttled", false);
            return;
        }
        if (initialRoundActive) {
            Logger.w(TAG, "load coalesced: initial banner probe is in flight");
            return;
        }
        if (winner != null) {
            // A replacement in flight, from a resize or a recovery, is handled before the winner's
            // own request.
            Candidate replacement = replacementFor(winner);
            if (replacement != null && replacement.request != null) {
                // A stuck replacement with no waiting caller is destroyed first, because
                // startReplacement refuses to start while replacementFor still finds one.
                if (shouldReplaceStuckRequest(replacement.request)
                        && !replacement.request.businessWaiterPending) {
                    destroyCandidate(replacement);
                    startReplacement(winner, resolvedLoadWidthDp(), "manual_refresh_recovery",
                            "Unable to recreate banner view after request timeout");
                    return;
                }
                // Otherwise this caller waits on the existing request; joinBusinessWaiter arms a
                // new timeout only if no caller was already waiting.
                joinBusinessWaiter(replacement, replacement.request);
                Logger.w(TAG, "load coalesced: joined replacement banner request in flight");
                return;
            }
            RequestState winnerRequest = winner.request;
            if (winnerRequest != null) {
                // A stuck winner request is not cancelled; a fresh banner for the same unit is
                // built instead, and on fill it takes over and the old one is destroyed.
                if (shouldReplaceStuckRequest(winnerRequest)
                        && !winnerRequest.businessWaiterPending) {
                    startReplacement(winner, resolvedLoadWidthDp(), "manual_refresh_recovery",
                            "Unable to recreate banner view after request timeout");
                    return;
                }
                joinBusinessWaiter(winner, winnerRequest);
                Logger.w(TAG, "load coalesced: joined winner banner request in flight");
                return;
            }
            // No request in flight: the winner reloads explicitly with a caller waiting for the
            // result.
            startWinnerRequest(winner, "manual_refresh", true);
            return;
        }
        // The initial round produced a fill, but no winner is locked yet because the view has not
        // been visible.
        if (provisionalWinner != null || hasRequested) {
            Logger.w(TAG, "load coalesced: initial banner result is waiting for visibility");
            return;
        }
        startInitialRound();
    }

    /**
     * Starts every candidate unit in parallel under one shared requestId. Handles, states and
     * timeouts are set up for all candidates before any loadBanner call, so an early result from
     * one candidate cannot settle the round while others are still pending.
     */
    private void startInitialRound() {
        Context context = applicationContext;
        StrategyPackage.Mediation mediationRow = selectedMediation;
        StrategyPackage currentStrategy = strategy;
        if (context == null || mediationRow == null || currentStrategy == null) return;
        hasRequested = true;
        initialRoundActive = true;
        initialCallbackResolved = false;
        initialErrors.clear();
        refreshSequence = 1;
        resolvedWidthDp = resolvedLoadWidthDp();
        String requestId = "req_" + UUID.randomUUID();
        long startedAt = System.currentTimeMillis();
        List<Candidate> started = new ArrayList<>();
        for (StrategyPackage.AdUnit adUnit : candidateUnits) {
            // The index is the unit's position in the unfiltered strategy list, so floor rank
            // follows strategy order; Math.max(0, ...) turns an indexOf miss into 0.
            AdContext adContext = AdContext.of(
                    "banner", mediationRow, adUnit,
                    Math.max(0, mediationRow.adUnits != null
                            ? mediationRow.adUnits.indexOf(adUnit) : started.size()));
            adContext.loadPlacement = placement;
            adContext.requestId = requestId;
            Candidate candidate = new Candidate(++candidateGeneration, adContext, true);
            started.add(candidate);
            activeCandidates.add(candidate);
            // Registers the attempt as pending with the route manager; noteResult or
            // destroyCandidate later resolves it.
            notePending(adContext, "load");
        }
        for (Candidate candidate : started) {
            IBannerMediationAdapter.BannerHandle handle = mediation.createBanner(
                    candidate.context.adUnitId,
                    context,
                    buildMediationConfig(resolvedWidthDp),
                    placement,
                    new CandidateCallback(generation, candidate));
            // A candidate without a handle fails at once as a network error; it stays listed but
            // does not block settling because it is not LOADING.
            if (handle == null) {
                candidate.state = CandidateState.FAILED;
                candidate.error = new IMediationAdapter.AdError(
                        -1, "Unable to create banner mediation view");
                initialErrors.add(candidate.error);
                noteResult(candidate, AdRouteStateManager.Outcome.NETWORK_ERROR);
                continue;
            }
            candidate.handle = handle;
            candidate.viewInfo = handle.getViewInfo();
            candidate.state = CandidateState.LOADING;
            candidate.request = new RequestState(requestId, startedAt, "load", true);
            GarlelioGAManager.getInstance().trackAdRequested(
                    AdTypeController.adCtxParams(candidate.context), requestId);
            // Initial probes always get a timeout, and when it fires it counts as a load failure
            // for that candidate.
            installTimeout(candidate, candidate.request, currentRequestTimeoutSeconds());
        }
        for (Candidate candidate : started) {
            if (candidate.state == CandidateState.LOADING && candidate.handle != null) {
                mediation.loadBanner(candidate.handle, placement);
            }
        }
        // Covers the case where every handle creation failed: the round then settles at once with
        // an aggregated failure.
        finishInitialRoundIfSettled();
    }

    /**
     * Records a request on a candidate that has none. With a waiting caller it arms a timeout and
     * calls loadBanner itself; without one it only tracks a request the mediation's auto-refresh
     * has already begun, so no load is issued and no timeout armed.
     */
    private void startWinnerRequest(Candidate candidate, String source,
            boolean businessWaiterPending) {
        if (!candidate.isActive() || candidate.request != null) return;
        // The prefix separates explicit refreshes from automatic ones in tracked events.
        String requestId = (businessWaiterPending ? "refresh_" : "auto_refresh_")
                + UUID.randomUUID();
        RequestState request = new RequestState(
                requestId, System.currentTimeMillis(), source, false);
        request.automaticResultCallback = !businessWaiterPending;
        request.businessWaiterPending = businessWaiterPending;
        candidate.request = request;
        candidate.context.requestId = requestId;
        GarlelioGAManager.getInstance().trackAdRequested(
                AdTypeController.adCtxParams(candidate.context), requestId);
        if (businessWaiterPending) {
            installTimeout(candidate, request, currentRequestTimeoutSeconds());
        }
        if (businessWaiterPending) {
            mediation.loadBanner(candidate.handle, placement);
        }
    }

    /**
     * Attaches a waiting caller to a request already in flight and gives that caller its own
     * timeout; a request that already has a waiter is left alone.
     */
    private void joinBusinessWaiter(Candidate candidate, RequestState request) {
        if (request.businessWaiterPending) {
            return;
        }
        request.businessWaiterPending = true;
        installTimeout(candidate, request, currentRequestTimeoutSeconds());
    }

    /**
     * Stuck means two caller timeouts, or a run of max(60 s, 2 × timeout): 60 s at the default 30
     * s timeout, 90 s at a 45 s timeout.
     */
    private boolean shouldReplaceStuckRequest(RequestState request) {
        long replacementAgeMs = Math.max(60_000L, currentRequestTimeoutSeconds() * 2_000L);
        return request.businessTimeoutCount >= 2 || request.durationMs() >= replacementAgeMs;
    }

    /**
     * The timer fires off the main thread and hops back; it does nothing if the controller was
     * torn down or re-created, the candidate lost its handle, or the request was settled or
     * replaced meanwhile.
     */
    private void installTimeout(Candidate candidate, RequestState request, int timeoutSeconds) {
        int currentGeneration = generation;
        java.util.concurrent.ScheduledFuture<?> future = ThreadUtil.schedule(() -> ThreadUtil.runOnMainThread(() -> {
            if (!created || generation != currentGeneration
                    || !candidate.isActive() || candidate.request != request) return;
            request.timeout = null;
            // For initial probes and replacements a timeout fails the candidate outright: probes
            // become TIMED_OUT, and replacements are destroyed.
            if (request.initialProbe || candidate.replaces != null) {
                handleLoadFailure(candidate,
                        new IMediationAdapter.AdError(-13, "Banner request timeout"), true);
                return;
            }
            // Only the caller's wait times out; the mediation request keeps running.
            if (!request.businessWaiterPending) return;
            // Clearing the waiter means a late result is not reported unless another load joins;
            // the count feeds shouldReplaceStuckRequest.
            request.businessWaiterPending = false;
            request.businessTimeoutCount++;
            Logger.adFlow(TAG,
                    "banner business waiter timed out; physical request remains in flight"
                            + ", adUnitId=" + candidate.context.adUnitId
                    + ", requestId=" + request.requestId);
            // Fill-failed is sent at most once per request, and a later fill or failure for the
            // same request then skips its own fill event.
            if (!request.businessTimeoutTracked) {
                request.businessTimeoutTracked = true;
                GarlelioGAManager.getInstance().trackAdFillFailed(
                        AdTypeController.adCtxParams(candidate.context), request.requestId,
                        -13, "Banner request timeout", request.durationMs(), 0, null);
            }
            notifyLoadFailed(candidate.context, -13, "Banner request timeout", false);
        }), timeoutSeconds * 1000L);
        request.timeout = future;
    }

    /**
     * The mediation signals that a load began. Only a locked winner with no tracked request gets
     * an automatic-refresh request; starts from other candidates are logged and ignored.
     */
    private void handleRequestStarted(Candidate candidate, String adUnitId) {
        if (!candidate.isActive() || !candidate.context.adUnitId.equals(adUnitId)) return;
        if (candidate.request != null) return;
        if (candidate == lockedWinner) {
            startWinnerRequest(candidate, "auto_refresh", false);
            return;
        }
        Logger.w(TAG, "Ignore request start from non-winner adUnitId=" + adUnitId);
    }

    /**
     * Settles the candidate's request, records the fill and keeps an impression for it, then
     * branches on kind: initial probe, replacement, or refresh of the locked winner.
     */
    private void handleLoaded(Candidate candidate, IMediationAdapter.AdInfo info) {
        if (!candidate.isActive()) return;
        RequestState request = consumeRequest(candidate, "refresh_result");
        // A result reaches the app only for initial probes, automatic refreshes, or when a caller
        // is still waiting.
        boolean callbackEligible = request.initialProbe
                || request.automaticResultCallback
                || request.businessWaiterPending;
        candidate.context.loadedAt = SystemClock.elapsedRealtime();
        candidate.context.applyLoadedAdInfo(info);
        candidate.state = CandidateState.LOADED;
        candidate.error = null;
        if (request.initialProbe) {
            noteResult(candidate, AdRouteStateManager.Outcome.SUCCESS);
        }
        // If the caller already timed out and fill-failed was sent, no ad_filled is tracked for
        // this late fill.
        if (!request.businessTimeoutTracked) {
            GarlelioGAManager.getInstance().trackAdFilled(
                    AdTypeController.adCtxParams(candidate.context), request.requestId,
                    request.durationMs(), info.networkName, info.creativeId,
                    info.adReviewCreativeId, info.networkPlacement, info.maxPlacement,
                    info.revenue, info.precision, info.currency);
        } else {
            Logger.adFlow(TAG, "late banner fill retained after timeout without ad_filled"
                    + ", adUnitId=" + candidate.context.adUnitId
                    + ", requestId=" + request.requestId);
        }
        // Example: after the initial fill at sequence 1, the next two refresh fills get 2 and 3.
        int sequence = request.initialProbe ? 1 : ++refreshSequence;
        // A repeated eventId returns the existing impression, so duplicates share its showId and
        // sequence.
        Impression impression = retainImpression(candidate, info, sequence);
        // Revenue queued for impressions that were never shown is dropped, since this fill
        // supersedes them.
        candidate.pendingRevenue.removeIf(revenue -> !revenue.impression.shown);
        candidate.impression = impression;

        if (request.initialProbe) {
            Candidate previous = provisionalWinner;
            // A lower index is an earlier unit in the strategy list. Example: units 0, 1 and 2; if
            // 2 fills first it becomes provisional, a later fill from 0 replaces it, and a fill
            // from 1 after that does not.
            if (!winnerLocked && (previous == null || candidate.index() < previous.index())) {
                provisionalWinner = candidate;
                updateViewMetadata(candidate);
                if (previous != null && previous != candidate) {
                    Logger.adFlow(TAG,
                            "banner provisional winner upgraded"
                                    + ", fromAdUnitId=" + previous.context.adUnitId
                                    + ", toAdUnitId=" + candidate.context.adUnitId
                                    + ", fromFloorRank=" + (previous.index() + 1)
                                    + ", toFloorRank=" + (candidate.index() + 1));
                }
            }
            // Only the first initial fill triggers onAdLoaded, even if a better-ranked unit fills
            // later and takes over.
            if (!initialCallbackResolved) {
                initialCallbackResolved = true;
                dispatchLoaded(candidate, impression);
            }
            // A visible view may lock the winner right away.
            scheduleWinnerLockIfVisible();
            finishInitialRoundIfSettled();
            return;
        }

        // A replacement's fill swaps it in for the candidate it shadows.
        if (candidate.replaces != null) {
            completeReplacement(candidate, impression);
            return;
        }

        // A refresh of the locked winner becomes the current impression; it counts as shown only
        // after the next confirmed draw.
        if (candidate == lockedWinner) {
            currentImpression = impression;
            candidate.winnerDrawConfirmed = false;
            updateViewMetadata(candidate);
            if (callbackEligible) {
                dispatchLoaded(candidate, impression);
            } else {
                Logger.adFlow(TAG, "late banner fill retained after timeout"
                        + ", adUnitId=" + candidate.context.adUnitId
                        + ", requestId=" + request.requestId);
            }
            scheduleWinnerDraw(candidate, impression);
            // A resize deferred while this request ran can start now.
            applyPendingResize();
        }
    }

    /**
     * Initial probes are recorded for aggregation and route outcome, then destroyed, which may
     * settle the round. A failed replacement is destroyed while the visible banner stays. The app
     * hears of the failure only when the request was eligible.
     */
    private void handleLoadFailure(Candidate candidate, IMediationAdapter.AdError error,
            boolean timeout) {
        if (!candidate.isActive()) return;
        RequestState request = consumeRequest(candidate, timeout ? "timeout" : "load_failed");
        boolean callbackEligible = request.initialProbe
                || request.automaticResultCallback
                || request.businessWaiterPending;
        candidate.error = error;
        if (request.initialProbe) {
            initialErrors.add(error);
            candidate.state = timeout ? CandidateState.TIMED_OUT : CandidateState.FAILED;
            // Code 204 counts as no fill; every other code counts as a network error.
            noteResult(candidate, error.code == 204
                    ? AdRouteStateManager.Outcome.NO_FILL
                    : AdRouteStateManager.Outcome.NETWORK_ERROR);
        }
        if (!request.businessTimeoutTracked) {
            GarlelioGAManager.getInstance().trackAdFillFailed(
                    AdTypeController.adCtxParams(candidate.context), request.requestId,
                    error.code, error.message, request.durationMs(),
                    error.mediatedNetworkErrorCode,
                    error.mediatedNetworkErrorMessage);
        }
        if (request.initialProbe) {
            destroyCandidate(candidate);
            finishInitialRoundIfSettled();
            return;
        }
        if (candidate.replaces != null) {
            destroyCandidate(candidate);
        }
        if (callbackEligible) {
            notifyLoadFailed(candidate.context, error.code, error.message, false);
        } else {
            Logger.adFlow(TAG, "late banner failure settled after business timeout"
                    + ", adUnitId=" + candidate.context.adUnitId
                    + ", requestId=" + request.requestId);
        }
    }

    /**
     * Detaches the candidate's request and cancels its timeout. A result that arrives with no
     * tracked request gets a synthetic one, tracked as requested and treated as automatic.
     */
    private RequestState consumeRequest(Candidate candidate, String source) {
        RequestState request = candidate.request;
        candidate.request = null;
        if (request == null) {
            String requestId = "refresh_" + UUID.randomUUID();
            request = new RequestState(requestId, System.currentTimeMillis(), source, false);
            request.automaticResultCallback = true;
            candidate.context.requestId = requestId;
            GarlelioGAManager.getInstance().trackAdRequested(
                    AdTypeController.adCtxParams(candidate.context), requestId);
        }
        request.cancelTimeout();
        return request;
    }

    /**
     * Called after each initial result; it does nothing while any initial probe is still LOADING.
     */
    private void finishInitialRoundIfSettled() {
        if (!initialRoundActive) return;
        for (Candidate candidate : activeCandidates) {
            if (candidate.initialProbe && candidate.state == CandidateState.LOADING) {
                return;
            }
        }
        initialRoundActive = false;
        Candidate winner = provisionalWinner;
        // No unit filled: one aggregated onAdLoadFailed with an empty ad unit id, every candidate
        // destroyed, and hasRequested reset so the next load starts a new round.
        if (winner == null) {
            if (!initialCallbackResolved) {
                initialCallbackResolved = true;
                notifyLoadFailed(null, aggregateInitialError().code,
                        "all candidates failed", true);
            }
            for (Candidate candidate : new ArrayList<>(activeCandidates)) {
                destroyCandidate(candidate);
            }
            hasRequested = false;
            return;
        }
        // With a winner, every other candidate is destroyed; an unlocked winner keeps waiting for
        // visibility.
        for (Candidate candidate : new ArrayList<>(activeCandidates)) {
            if (candidate != winner && candidate != lockedWinner) {
                destroyCandidate(candidate);
            }
        }
        // Applies a resize that was deferred during the round.
        applyPendingResize();
    }

    /**
     * Arms a one-shot pre-draw hook when a provisional winner exists and the view is actually
     * visible; requestLayout and invalidate force a pass so the hook runs soon.
     */
    private void scheduleWinnerLockIfVisible() {
        if (winnerLocked || provisionalWinner == null) return;
        TDKBannerView view = bannerView;
        if (view == null || !view.isActuallyVisible() || winnerPreDrawListener != null) return;
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (!observer.isAlive()) return;
        int listenerGeneration = generation;
        winnerPreDrawListener = () -> {
            clearWinnerPreDrawListener();
            // Everything is checked again because the hook may run after teardown, a re-create, or
            // the view becoming hidden.
            if (!created || generation != listenerGeneration || winnerLocked
                    || bannerView != view || !view.isActuallyVisible()) return true;
            Candidate winner = bestLoadedCandidate();
            if (winner == null) return true;
            lockWinner(winner);
            // Returning false cancels this draw pass after the mediation view is attached, so the
            // next pass draws the winner.
            return false;
        };
        observer.addOnPreDrawListener(winnerPreDrawListener);
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Fixes the winner, attaches its mediation view, applies the stored auto-refresh choice and
     * destroys every other candidate that is not still loading; still-loading probes are destroyed
     * when the round settles.
     */
    private void lockWinner(Candidate winner) {
        if (winnerLocked || !winner.isLoaded()) return;
        winnerLocked = true;
        lockedWinner = winner;
        provisionalWinner = winner;
        currentImpression = winner.impression;
        updateViewMetadata(winner);
        TDKBannerView view = bannerView;
        if (view != null && winner.viewInfo != null) {
            int[] size = resolvedCandidateSizeDp(winner);
            view.setMediationView(winner.viewInfo.view, size[0], size[1]);
        }
        if (desiredAutoRefreshEnabled) mediation.startBannerAutoRefresh(winner.handle);
        else mediation.stopBannerAutoRefresh(winner.handle);
        Logger.adFlow(TAG, "banner winner locked, adUnitId=" + winner.context.adUnitId
                + ", floor_rank=" + (winner.index() + 1)
                + ", mid=" + safeMid(winner.context.mid));
        for (Candidate candidate : new ArrayList<>(activeCandidates)) {
            if (candidate != winner && candidate.state != CandidateState.LOADING) {
                destroyCandidate(candidate);
            }
        }
        // Draw confirmation is needed before the impression counts as shown and queued revenue is
        // released.
        if (view != null) {
            winner.winnerDrawConfirmed = false;
            scheduleWinnerDraw(winner, winner.impression);
        }
    }

    /**
     * Lowest index among loaded active candidates; on a tie the earlier one in list order stays.
     */
    private Candidate bestLoadedCandidate() {
        Candidate best = null;
        for (Candidate candidate : activeCandidates) {
            if (!candidate.isLoaded()) continue;
            if (best == null || candidate.index() < best.index()) best = candidate;
        }
        return best;
    }

    /**
     * Starts a resize replacement only for adaptive banners, outside the initial round, when the
     * width moved more than 1 dp and the visible candidate is loaded with no request running;
     * otherwise the pending width waits for a later call.
     */
    private void applyPendingResize() {
        int widthDp = pendingResizeWidthDp;
        if (widthDp <= 0 || initialRoundActive) return;
        if (configuration == null
                || configuration.adaptiveType == BannerConfiguration.AdaptiveType.NONE) return;
        if (Math.abs(widthDp - resolvedWidthDp) <= 1) return;
        Candidate target = lockedWinner != null ? lockedWinner : provisionalWinner;
        if (target == null || target.request != null || !target.isLoaded()) return;
        pendingResizeWidthDp = 0;
        startReplacement(target, widthDp, "layout_refresh",
                "Unable to create resized banner view");
    }

    /**
     * Builds a second banner for the same ad unit at the given width and loads it with a waiting
     * caller; the visible candidate stays until the replacement fills. Only one replacement per
     * visible candidate is allowed.
     */
    private void startReplacement(Candidate visibleCandidate, int widthDp,
            String requestSource, String failureMessage) {
        if (replacementFor(visibleCandidate) != null) return;
        Context context = applicationContext;
        StrategyPackage.Mediation mediationRow = selectedMediation;
        if (context == null || mediationRow == null || mediationRow.adUnits == null) return;
        StrategyPackage.AdUnit unit = null;
        for (StrategyPackage.AdUnit row : mediationRow.adUnits) {
            if (row != null && visibleCandidate.context.adUnitId.equals(row.adUnitId)) {
                unit = row;
                break;
            }
        }
        // The unit must still be in the selected mediation row, otherwise nothing starts.
        if (unit == null) return;
        AdContext adContext = AdContext.of(
                "banner", mediationRow, unit, visibleCandidate.index());
        adContext.loadPlacement = placement;
        Candidate replacement = new Candidate(++candidateGeneration, adContext, false);
        replacement.replaces = visibleCandidate;
        IBannerMediationAdapter.BannerHandle handle = mediation.createBanner(
                visibleCandidate.context.adUnitId,
                context,
                buildMediationConfig(widthDp),
                placement,
                new CandidateCallback(generation, replacement));
        // If no handle is created, the replacement is never registered and the app gets error 204
        // with the given message.
        if (handle == null) {
            notifyLoadFailed(visibleCandidate.context, 204, failureMessage, false);
            return;
        }
        replacement.handle = handle;
        replacement.viewInfo = handle.getViewInfo();
        replacement.state = CandidateState.LOADING;
        activeCandidates.add(replacement);
        startWinnerRequest(replacement, requestSource, true);
    }

    private Candidate replacementFor(Candidate visibleCandidate) {
        for (Candidate candidate : activeCandidates) {
            if (candidate.active && candidate.replaces == visibleCandidate) return candidate;
        }
        return null;
    }

    /**
     * Swaps a filled replacement in for the candidate it shadows; if that candidate is gone or the
     * replacement has no view, the replacement is discarded instead.
     */
    private void completeReplacement(Candidate replacement, Impression impression) {
        Candidate visibleCandidate = replacement.replaces;
        if (visibleCandidate == null || !visibleCandidate.active
                || replacement.viewInfo == null) {
            destroyCandidate(replacement);
            return;
        }
        replacement.replaces = null;
        // The replacement's actual width becomes the reference for later width comparisons.
        resolvedWidthDp = Math.max(1, replacement.viewInfo.widthDp);
        provisionalWinner = replacement;
        if (visibleCandidate == lockedWinner) {
            lockedWinner = replacement;
            currentImpression = impression;
            TDKBannerView view = bannerView;
            if (view != null) {
                int[] size = resolvedCandidateSizeDp(replacement);
                view.setMediationView(replacement.viewInfo.view, size[0], size[1]);
            }
            if (desiredAutoRefreshEnabled) mediation.startBannerAutoRefresh(replacement.handle);
            else mediation.stopBannerAutoRefresh(replacement.handle);
        }
        updateViewMetadata(replacement);
        dispatchLoaded(replacement, impression);
        // The old candidate is destroyed only after the new view is attached.
        destroyCandidate(visibleCandidate);
        if (replacement == lockedWinner && bannerView != null) {
            // A swapped-in view needs its own draw confirmation before its impression counts as
            // shown.
            replacement.winnerDrawConfirmed = false;
            scheduleWinnerDraw(replacement, impression);
        }
    }

    /**
     * Only the locked winner's failures count. Without a current impression, a fresh showId and
     * params built from the latest refresh sequence, at least 1, are used.
     */
    private void handleDisplayFailure(Candidate candidate, IMediationAdapter.AdError error) {
        if (candidate != lockedWinner) return;
        Impression impression = currentImpression;
        String showId = impression != null ? impression.showId : UUID.randomUUID().toString();
        Map<String, Object> params = impression != null
                ? new LinkedHashMap<>(impression.eventParams)
                : bannerEventParams(candidate.context, Math.max(1, refreshSequence));
        GarlelioGAManager.getInstance().trackAdShowFailed(
                params, showId, error.code, error.message,
                error.mediatedNetworkErrorCode, error.mediatedNetworkErrorMessage);
        AdError adError = new AdError(placement, error.code, error.message,
                candidate.context.mid, candidate.context.adUnitId);
        dispatchCallback("BannerAdCallback.onAdDisplayFailed",
                callback -> callback.onAdDisplayFailed(adError));
    }

    /**
     * A click marks the impression shown even when visibility was not confirmed, since
     * userTriggered bypasses that check.
     */
    private void handleClicked(Candidate candidate, IMediationAdapter.AdInfo info) {
        if (candidate != lockedWinner) return;
        Impression impression = impressionFor(
                info.eventId, "clicked", candidate.context.adUnitId);
        if (impression == null) return;
        markShownIfVisible(impression, true);
        GarlelioGAManager.getInstance().trackAdClicked(
                new LinkedHashMap<>(impression.eventParams), impression.showId,
                info.adReviewCreativeId, info.networkPlacement, info.maxPlacement);
        AdShowInfo showInfo = new AdShowInfo(withSequence(AdValue.fromAdInfo(
                impression.context, impression.placement, info), impression));
        dispatchCallback("BannerAdCallback.onAdClicked",
                callback -> callback.onAdClicked(showInfo));
    }

    private void handleExpanded(Candidate candidate, IMediationAdapter.AdInfo info) {
        if (candidate != lockedWinner) return;
        Impression impression = impressionFor(
                info.eventId, "expanded", candidate.context.adUnitId);
        if (impression == null) return;
        AdShowInfo showInfo = new AdShowInfo(withSequence(AdValue.fromAdInfo(
                impression.context, impression.placement, info), impression));
        dispatchCallback("BannerAdCallback.onAdExpanded",
                callback -> callback.onAdExpanded(showInfo));
    }

    private void handleCollapsed(Candidate candidate, IMediationAdapter.AdInfo info) {
        if (candidate != lockedWinner) return;
        Impression impression = impressionFor(
                info.eventId, "collapsed", candidate.context.adUnitId);
        if (impression == null) return;
        AdShowInfo showInfo = new AdShowInfo(withSequence(AdValue.fromAdInfo(
                impression.context, impression.placement, info), impression));
        dispatchCallback("BannerAdCallback.onAdCollapsed",
                callback -> callback.onAdCollapsed(showInfo));
    }

    /**
     * Looks up the impression by eventId. With a blank eventId and no current impression, a
     * synthetic impression with a new sequence is created. Revenue is emitted at once only for a
     * locked winner whose impression is shown, or drawn and still visible; otherwise it is queued.
     */
    private void handleRevenue(Candidate candidate, IMediationAdapter.AdRevenueInfo info) {
        Impression impression = impressionFor(
                info.eventId, "revenue", candidate.context.adUnitId);
        // A non-blank eventId that is not retained, for example one evicted after 32 newer
        // impressions, is ignored.
        if (impression == null && nonEmpty(info.eventId)) return;
        if (impression == null) {
            IMediationAdapter.AdInfo synthetic = new IMediationAdapter.AdInfo();
            synthetic.eventId = UUID.randomUUID().toString();
            synthetic.adUnitId = info.adUnitId;
            synthetic.networkName = info.networkName;
            synthetic.creativeId = info.creativeId;
            impression = retainImpression(
                    candidate, synthetic, ++refreshSequence);
            candidate.impression = impression;
            if (candidate == lockedWinner) currentImpression = impression;
        }
        if (impression.candidate != candidate) {
            Logger.w(TAG, "Banner revenue ignored: impression candidate mismatch"
                    + ", adUnitId=" + candidate.context.adUnitId);
            return;
        }
        TDKBannerView view = bannerView;
        // Held back when the candidate is not the locked winner, or its impression is neither
        // shown nor drawn in a visible view.
        if (candidate != lockedWinner
                || !(impression.shown || (candidate.winnerDrawConfirmed
                && view != null && view.isActuallyVisible()))) {
            enqueuePendingRevenue(candidate, impression, info);
            return;
        }
        emitRevenue(impression, info);
    }

    /**
     * Keeps queued revenue for shown impressions and for this impression, drops revenue for other
     * unshown ones, then trims to 32 from the oldest; a 33rd entry removes the first one queued.
     */
    private void enqueuePendingRevenue(Candidate candidate, Impression impression,
            IMediationAdapter.AdRevenueInfo info) {
        candidate.pendingRevenue.removeIf(revenue ->
                !revenue.impression.shown && revenue.impression != impression);
        candidate.pendingRevenue.add(new PendingRevenue(impression, info));
        while (candidate.pendingRevenue.size() > MAX_PENDING_REVENUE) {
            candidate.pendingRevenue.remove(0);
        }
    }

    /**
     * Works only on a visible view. After the next frame, if the candidate is still the locked
     * winner in the same visible view, the draw is confirmed, the impression marked shown and
     * queued revenue released.
     */
    private void scheduleWinnerDraw(Candidate candidate, Impression impression) {
        TDKBannerView view = bannerView;
        if (view == null || !view.isActuallyVisible()) return;
        view.runAfterNextDraw(() -> {
            if (candidate != lockedWinner || !candidate.active
                    || bannerView != view || !view.isActuallyVisible()) return;
            candidate.winnerDrawConfirmed = true;
            markShownIfVisible(impression, false);
            flushPendingRevenue(candidate);
        });
    }

    /**
     * Copies and clears the queue before emitting, and stops if the candidate stops being the
     * active locked winner part way.
     */
    private void flushPendingRevenue(Candidate candidate) {
        if (candidate != lockedWinner || !candidate.winnerDrawConfirmed
                || candidate.pendingRevenue.isEmpty()) return;
        List<PendingRevenue> pending = new ArrayList<>(candidate.pendingRevenue);
        candidate.pendingRevenue.clear();
        for (PendingRevenue revenue : pending) {
            if (candidate != lockedWinner || !candidate.active) return;
            emitRevenue(revenue.impression, revenue.revenueInfo);
        }
    }

    /**
     * Marking shown first means a shown event is tracked before the revenue event when it had not
     * been sent yet; then revenue is tracked, forwarded and posted as onAdRevenuePaid.
     */
    private void emitRevenue(Impression impression, IMediationAdapter.AdRevenueInfo info) {
        markShownIfVisible(impression, true);
        GarlelioGAManager.getInstance().trackAdRevenue(
                new LinkedHashMap<>(impression.eventParams), impression.showId,
                info.revenue, info.currency, info.precision, info.networkName,
                info.creativeId, info.adReviewCreativeId,
                info.networkPlacement, info.maxPlacement);
        AdRevenueInfo revenueInfo = new AdRevenueInfo(withSequence(AdValue.fromRevenue(
                impression.context, impression.placement, info), impression));
        EventForwardingManager.getInstance()
                .onRevenuePaid(impression.showId, revenueInfo.adValue);
        dispatchCallback("BannerAdCallback.onAdRevenuePaid",
                callback -> callback.onAdRevenuePaid(revenueInfo));
    }

    /**
     * Marks an impression shown once, only for the locked winner's impressions, and without user
     * action only while the view is actually visible; then tracks and forwards the shown event.
     */
    private void markShownIfVisible(Impression impression, boolean userTriggered) {
        if (impression == null || impression.shown
                || lockedWinner == null || impression.candidate != lockedWinner) return;
        TDKBannerView view = bannerView;
        if (!userTriggered && (view == null || !view.isActuallyVisible())) return;
        impression.shown = true;
        GarlelioGAManager.getInstance().trackAdShown(
                new LinkedHashMap<>(impression.eventParams), impression.showId,
                impression.adInfo.adReviewCreativeId,
                impression.adInfo.networkPlacement,
                impression.adInfo.maxPlacement);
        EventForwardingManager.getInstance().onAdShow(
                impression.showId,
                withSequence(AdValue.fromAdInfo(
                        impression.context, impression.placement, impression.adInfo),
                        impression));
    }

    /**
     * A repeated eventId returns the existing impression with its original sequence; a blank
     * eventId gets a random one, so it is never matched later.
     */
    private Impression retainImpression(Candidate candidate,
            IMediationAdapter.AdInfo info, int sequence) {
        String eventId = nonEmpty(info.eventId) ? info.eventId : UUID.randomUUID().toString();
        Impression existing = impressions.get(eventId);
        if (existing != null) return existing;
        Impression impression = new Impression(eventId, sequence, UUID.randomUUID().toString(),
                candidate, candidate.context, info, placement,
                bannerEventParams(candidate.context, sequence));
        impressions.put(eventId, impression);
        trimImpressions();
        return impression;
    }

    /**
     * A blank eventId falls back to currentImpression; a known one is looked up; an unknown one is
     * logged and gives null.
     */
    private Impression impressionFor(String eventId, String callbackName, String adUnitId) {
        if (!nonEmpty(eventId)) return currentImpression;
        Impression impression = impressions.get(eventId);
        if (impression != null) return impression;
        Logger.w(TAG, "Banner callback ignored: unknown eventId"
                + ", callbackType=" + callbackName
                + ", eventId=" + eventId
                + ", adUnitId=" + adUnitId);
        return null;
    }

    /**
     * Posts onAdLoaded with the candidate's data plus the impression's placement and sequence.
     */
    private void dispatchLoaded(Candidate candidate, Impression impression) {
        AdLoadInfo info = new AdLoadInfo(withSequence(AdValue.fromAdInfo(
                candidate.context, impression.placement, impression.adInfo), impression));
        dispatchCallback("BannerAdCallback.onAdLoaded",
                callback -> callback.onAdLoaded(info));
    }

    /**
     * Updates the mid, ad unit id and size the view reports; the mediation view size itself
     * changes only for the locked winner.
     */
    private void updateViewMetadata(Candidate candidate) {
        TDKBannerView view = bannerView;
        IBannerMediationAdapter.BannerViewInfo info = candidate.viewInfo;
        if (view == null || info == null) return;
        int[] size = resolvedCandidateSizeDp(candidate);
        view.setMetadata(safeMid(candidate.context.mid), candidate.context.adUnitId,
                size[0], size[1]);
        if (candidate == lockedWinner) {
            view.updateMediationSize(size[0], size[1]);
        }
    }

    /**
     * Positive ad-reported dimensions override the handle's view info, and each side is at least
     * 1; view info 360x50 with an ad height of 60 gives 360x60.
     */
    private int[] resolvedCandidateSizeDp(Candidate candidate) {
        IBannerMediationAdapter.BannerViewInfo info = candidate.viewInfo;
        int width = info != null ? info.widthDp : 1;
        int height = info != null ? info.heightDp : 1;
        Impression impression = candidate.impression;
        if (impression != null) {
            if (impression.adInfo.adWidthDp > 0) width = impression.adInfo.adWidthDp;
            if (impression.adInfo.adHeightDp > 0) height = impression.adInfo.adHeightDp;
        }
        return new int[]{Math.max(1, width), Math.max(1, height)};
    }

    private void notePending(AdContext context, String decisionSource) {
        AdRouteStateManager.getInstance().notePending(
                "banner", safeMid(context.mid), context.adUnitIndexInMid,
                context.adUnitCount, decisionSource);
    }

    /**
     * Reports the route outcome at most once per candidate.
     */
    private void noteResult(Candidate candidate, AdRouteStateManager.Outcome outcome) {
        if (candidate.routeResolved) return;
        candidate.routeResolved = true;
        AdRouteStateManager.getInstance().noteResult(
                "banner", safeMid(candidate.context.mid),
                candidate.context.adUnitIndexInMid, candidate.context.adUnitId, outcome);
    }

    /**
     * Prefers the first timeout (-13), then the first other error, then the first no-fill (204),
     * and gives 204 when there are no errors. Example: errors 204, -1, -13 give -13; errors 204,
     * -1 give -1.
     */
    private AggregatedError aggregateInitialError() {
        IMediationAdapter.AdError timeout = null;
        IMediationAdapter.AdError noFill = null;
        IMediationAdapter.AdError other = null;
        for (IMediationAdapter.AdError error : initialErrors) {
            if (error == null) continue;
            if (error.code == -13 && timeout == null) timeout = error;
            else if (error.code == 204 && noFill == null) noFill = error;
            else if (other == null) other = error;
        }
        IMediationAdapter.AdError chosen = timeout != null ? timeout : (other != null ? other : noFill);
        return new AggregatedError(chosen != null ? chosen.code : 204);
    }

    /**
     * Without a context the selected mediation's mid is used; aggregate and context-free failures
     * send an empty ad unit id.
     */
    private void notifyLoadFailed(AdContext context, int code, String message, boolean aggregate) {
        String mid = context != null ? context.mid
                : (selectedMediation != null ? selectedMediation.mid : null);
        String unitId = aggregate || context == null ? "" : context.adUnitId;
        AdError error = new AdError(placement, code, message, mid, unitId);
        dispatchCallback("BannerAdCallback.onAdLoadFailed",
                callback -> callback.onAdLoadFailed(error));
    }

    /**
     * Returns early once inactive, so repeat calls do nothing. An unresolved initial probe with a
     * request in flight has its pending route entry cancelled. The timeout, queued revenue and
     * mediation handle are released, and the candidate leaves activeCandidates and provisional
     * status.
     */
    private void destroyCandidate(Candidate candidate) {
        if (candidate == null || !candidate.active) return;
        candidate.active = false;
        if (candidate.initialProbe && !candidate.routeResolved && candidate.request != null) {
            AdRouteStateManager.getInstance().cancelPending(
                    "banner", safeMid(candidate.context.mid), candidate.context.adUnitIndexInMid);
            candidate.routeResolved = true;
        }
        if (candidate.request != null) candidate.request.cancelTimeout();
        candidate.request = null;
        candidate.pendingRevenue.clear();
        mediation.destroyBanner(candidate.handle);
        candidate.handle = null;
        candidate.viewInfo = null;
        activeCandidates.remove(candidate);
        if (provisionalWinner == candidate) provisionalWinner = null;
    }

    /**
     * True only for the view and generation of the live setup.
     */
    private boolean isCurrent(TDKBannerView view, int viewGeneration) {
        return created && view != null && bannerView == view && generation == viewGeneration;
    }

    /**
     * Callback and placement are captured before teardown clears them; the failure is posted to
     * the main thread, and null is returned for create to pass on.
     */
    private TDKBannerView failCreate(int code, String message) {
        BannerAdCallback currentCallback = callback;
        String failedPlacement = placement;
        destroyOnMain();
        if (currentCallback != null) {
            AdError error = new AdError(failedPlacement, code, message);
            ThreadUtil.postOnMainThread(() -> ThreadUtil.runSafely(
                    "BannerAdCallback.onAdCreateFailed",
                    () -> currentCallback.onAdCreateFailed(error)));
        }
        return null;
    }

    /**
     * Bumping generation and resizeToken first voids every posted task, timer, pre-draw hook and
     * mediation callback tied to the old setup.
     */
    private void destroyOnMain() {
        generation++;
        resizeToken++;
        // Must run while bannerView is still set, because the observer is reached through the
        // view.
        clearWinnerPreDrawListener();
        for (Candidate candidate : new ArrayList<>(activeCandidates)) {
            destroyCandidate(candidate);
        }
        activeCandidates.clear();
        TDKBannerView view = bannerView;
        bannerView = null;
        // The view is detached from its parent and invalidated before the controller drops its
        // references.
        if (view != null) {
            android.view.ViewParent parent = view.getParent();
            if (parent instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) parent).removeView(view);
            }
            view.invalidateBanner();
        }
        applicationContext = null;
        callback = null;
        configuration = null;
        strategy = null;
        selectedMediation = null;
        candidateUnits = new ArrayList<>();
        provisionalWinner = null;
        lockedWinner = null;
        currentImpression = null;
        impressions.clear();
        initialErrors.clear();
        placement = "";
        candidateGeneration = 0;
        refreshSequence = 0;
        lastExplicitRequestTsMs = 0L;
        resolvedWidthDp = 0;
        latestWidthDp = 0;
        pendingResizeWidthDp = 0;
        refreshPolicy = BannerRefreshPolicy.from(null);
        hasRequested = false;
        initialRoundActive = false;
        initialCallbackResolved = false;
        winnerLocked = false;
        desiredAutoRefreshEnabled = false;
        created = false;
    }

    /**
     * The field is nulled first, so a second call does nothing; the hook is removed only while the
     * observer is still alive.
     */
    private void clearWinnerPreDrawListener() {
        ViewTreeObserver.OnPreDrawListener listener = winnerPreDrawListener;
        winnerPreDrawListener = null;
        TDKBannerView view = bannerView;
        if (listener != null && view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer.isAlive()) observer.removeOnPreDrawListener(listener);
        }
    }

    /**
     * Builds the refresh policy from the strategy; unknown modes and invalid intervals are only
     * logged, and the fallback comes from BannerRefreshPolicy.
     */
    private void configureRefresh(StrategyPackage sdkStrategy) {
        StrategyPackage.BannerRefreshConfig rawConfig = sdkStrategy.bannerRefreshConfig();
        refreshPolicy = BannerRefreshPolicy.from(rawConfig);
        if (refreshPolicy.unknownMode) {
            Logger.w(TAG,
                    "Unknown banner refresh mode=" + rawConfig.mode + ", use auto");
        }
        if (refreshPolicy.invalidInterval) {
            Logger.w(TAG,
                    "Invalid banner refresh interval=" + rawConfig.interval
                            + ", use MAX default");
        }
    }

    /**
     * Maps adaptive type to the adapter's code: NONE to 0, INLINE to 2, any other to 1. A null
     * configuration uses a default BannerConfiguration, and the width is at least 1 dp.
     */
    private IBannerMediationAdapter.BannerConfig buildMediationConfig(int widthDp) {
        IBannerMediationAdapter.BannerConfig config = new IBannerMediationAdapter.BannerConfig();
        BannerConfiguration value = configuration != null ? configuration : new BannerConfiguration();
        if (value.adaptiveType == BannerConfiguration.AdaptiveType.NONE) {
            config.adaptiveType = 0;
        } else if (value.adaptiveType == BannerConfiguration.AdaptiveType.INLINE) {
            config.adaptiveType = 2;
        } else {
            config.adaptiveType = 1;
        }
        config.widthDp = Math.max(1, widthDp);
        config.inlineMaximumHeightDp = value.inlineMaximumHeightDp;
        TDKBannerView view = bannerView;
        config.backgroundColor = view != null ? view.getBannerBackgroundColor() : 0;
        config.autoRefresh = refreshPolicy.autoRefresh;
        config.refreshIntervalSeconds = refreshPolicy.refreshIntervalSeconds;
        return config;
    }

    /**
     * Measured pixel width over density, e.g. 1080 px at density 3.0 gives 360 dp; then a positive
     * layout width, since match_parent and wrap_content are negative; then the last reported
     * width; then the resolved width. Density is floored at 0.1 to avoid dividing by zero.
     */
    private int resolvedLoadWidthDp() {
        TDKBannerView view = bannerView;
        if (view != null) {
            float density = view.getResources().getDisplayMetrics().density;
            if (view.getWidth() > 0) {
                return Math.max(1, Math.round(view.getWidth()
                        / Math.max(0.1f, density)));
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && params.width > 0) {
                return Math.max(1, Math.round(params.width
                        / Math.max(0.1f, density)));
            }
        }
        return latestWidthDp > 0 ? latestWidthDp : resolvedWidthDp;
    }

    /**
     * NONE uses a fixed 320x50; INLINE uses the configured maximum height when it is positive;
     * otherwise the height is 50 at the given width.
     */
    private int[] estimatedSizeDp(int widthDp) {
        BannerConfiguration value = configuration != null ? configuration : new BannerConfiguration();
        if (value.adaptiveType == BannerConfiguration.AdaptiveType.NONE) {
            return new int[]{320, 50};
        }
        int height = value.adaptiveType == BannerConfiguration.AdaptiveType.INLINE
                && value.inlineMaximumHeightDp > 0
                ? value.inlineMaximumHeightDp : 50;
        return new int[]{Math.max(1, widthDp), Math.max(1, height)};
    }

    /**
     * Strategy request timeout when positive, otherwise 30 seconds.
     */
    private int currentRequestTimeoutSeconds() {
        StrategyPackage currentStrategy = strategy;
        if (currentStrategy != null && currentStrategy.global != null
                && currentStrategy.global.load != null
                && currentStrategy.global.load.requestTimeOut > 0) {
            return currentStrategy.global.load.requestTimeOut;
        }
        return 30;
    }

    /**
     * Minimum interval comes from the strategy, or 10 seconds when not positive. With 10 s, an
     * accepted load at 5000 ms blocks one at 12000 ms (7000 < 10000) but not one at 15000 ms. The
     * first load always passes because the timestamp starts at 0.
     */
    private boolean tryAcquireExplicitRequestSlot(StrategyPackage currentStrategy) {
        int interval = currentStrategy.globalMinRequestIntervalSeconds();
        if (interval <= 0) interval = 10;
        long now = SystemClock.elapsedRealtime();
        if (lastExplicitRequestTsMs > 0L && now - lastExplicitRequestTsMs < interval * 1000L) {
            return false;
        }
        lastExplicitRequestTsMs = now;
        return true;
    }

    /**
     * Posts the callback and drops it if the controller was torn down, re-created or given another
     * callback meanwhile; it runs through ThreadUtil.runSafely under callbackName.
     */
    private void dispatchCallback(String callbackName, CallbackAction action) {
        BannerAdCallback currentCallback = callback;
        int currentGeneration = generation;
        if (currentCallback == null) return;
        ThreadUtil.postOnMainThread(() -> {
            if (!created || generation != currentGeneration || callback != currentCallback) return;
            ThreadUtil.runSafely(callbackName, () -> action.run(currentCallback));
        });
    }

    /**
     * Evicts by insertion order until 32 remain.
     */
    private void trimImpressions() {
        while (impressions.size() > MAX_RETAINED_IMPRESSIONS) {
            String oldest = impressions.keySet().iterator().next();
            impressions.remove(oldest);
        }
    }

    /**
     * Adds the refresh sequence, a fixed show source and an estimated eCPM from the loaded revenue
     * to the ad-context params.
     */
    private static Map<String, Object> bannerEventParams(AdContext context, int refreshSequence) {
        Map<String, Object> params = AdTypeController.adCtxParams(context);
        params.put("sdk_banner_refresh_seq", refreshSequence);
        params.put("sdk_show_source", "realtime");
        params.put("sdk_estimated_ecpm",
                AmountUtil.revenueToEcpm(context.loadedRevenue));
        return params;
    }

    /**
     * Screen width in dp from the configuration, or pixel width over density when that value is
     * not positive.
     */
    private static int defaultWidthDp(Context context) {
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        if (screenWidthDp > 0) return screenWidthDp;
        float density = context.getResources().getDisplayMetrics().density;
        return Math.max(1, Math.round(context.getResources().getDisplayMetrics()
                .widthPixels / Math.max(0.1f, density)));
    }

    /**
     * Uses the impression's sequence, or 0 when there is no impression.
     */
    private static AdValue withSequence(AdValue value, Impression impression) {
        return AdValue.withBannerRefreshSequence(
                value, impression != null ? impression.sequence : 0);
    }

    private static boolean nonEmpty(String text) { return text != null && !text.trim().isEmpty(); }
    private static String safeMid(String mid) { return mid != null ? mid : ""; }

    private interface CallbackAction {
        void run(BannerAdCallback callback);
    }

    /**
     * Binds mediation callbacks to one candidate and generation; each callback is dropped unless
     * the setup is unchanged and the candidate is still active and listed.
     */
    private final class CandidateCallback implements IBannerMediationAdapter.BannerCallback {
        private final int createGeneration;
        private final Candidate candidate;

        CandidateCallback(int createGeneration, Candidate candidate) {
            this.createGeneration = createGeneration;
            this.candidate = candidate;
        }

        /**
         * The contains check also filters candidates that were never registered, such as a
         * replacement whose handle creation failed.
         */
        private boolean isCurrent() {
            return created && generation == createGeneration
                    && candidate.active && activeCandidates.contains(candidate);
        }

        @Override
        public void onAdRequestStarted(String adUnitId) {
            if (isCurrent()) handleRequestStarted(candidate, adUnitId);
        }

        @Override
        public void onAdLoaded(IMediationAdapter.AdInfo info) {
            if (isCurrent()) handleLoaded(candidate, info);
        }

        @Override
        public void onAdLoadFailed(IMediationAdapter.AdError error) {
            if (isCurrent()) handleLoadFailure(candidate, error, false);
        }

        @Override
        public void onAdDisplayFailed(IMediationAdapter.AdError error) {
            if (isCurrent()) handleDisplayFailure(candidate, error);
        }

        @Override
        public void onAdClicked(IMediationAdapter.AdInfo info) {
            if (isCurrent()) handleClicked(candidate, info);
        }

        @Override
        public void onAdExpanded(IMediationAdapter.AdInfo info) {
            if (isCurrent()) handleExpanded(candidate, info);
        }

        @Override
        public void onAdCollapsed(IMediationAdapter.AdInfo info) {
            if (isCurrent()) handleCollapsed(candidate, info);
        }

        @Override
        public void onAdRevenuePaid(IMediationAdapter.AdRevenueInfo info) {
            if (isCurrent()) handleRevenue(candidate, info);
        }
    }

    /**
     * CREATED until a handle exists, LOADING until a candidate's first result, then LOADED; only
     * initial probes reach FAILED or TIMED_OUT.
     */
    private enum CandidateState {
        CREATED,
        LOADING,
        LOADED,
        FAILED,
        TIMED_OUT
    }

    /**
     * One tracked load. Initial-probe requests start with a waiting caller, and
     * businessTimeoutTracked keeps the fill-failed event to one per request.
     */
    private static final class RequestState {
        final String requestId;
        final long startedAt;
        final String source;
        final boolean initialProbe;
        boolean automaticResultCallback;
        boolean businessWaiterPending;
        boolean businessTimeoutTracked;
        int businessTimeoutCount;
        java.util.concurrent.ScheduledFuture<?> timeout;

        RequestState(String requestId, long startedAt, String source, boolean initialProbe) {
            this.requestId = requestId;
            this.startedAt = startedAt;
            this.source = source;
            this.initialProbe = initialProbe;
            this.businessWaiterPending = initialProbe;
        }

        /**
         * Based on wall-clock time, clamped at 0 if the clock moves backwards.
         */
        long durationMs() {
            return Math.max(0, System.currentTimeMillis() - startedAt);
        }

        /**
         * cancel(false) does not interrupt a timer task that is already running; that task checks
         * candidate.request again on the main thread.
         */
        void cancelTimeout() {
            java.util.concurrent.ScheduledFuture<?> future = timeout;
            timeout = null;
            if (future != null) future.cancel(false);
        }
    }

    /**
     * isActive needs a handle, so a candidate whose handle creation failed is not active even
     * while active is true.
     */
    private static final class Candidate {
        final int generation;
        final AdContext context;
        final boolean initialProbe;
        final List<PendingRevenue> pendingRevenue = new ArrayList<>();
        CandidateState state = CandidateState.CREATED;
        RequestState request;
        IBannerMediationAdapter.BannerHandle handle;
        IBannerMediationAdapter.BannerViewInfo viewInfo;
        Impression impression;
        IMediationAdapter.AdError error;
        Candidate replaces;
        boolean active = true;
        boolean routeResolved;
        boolean winnerDrawConfirmed;

        Candidate(int generation, AdContext context, boolean initialProbe) {
            this.generation = generation;
            this.context = context;
            this.initialProbe = initialProbe;
        }

        int index() { return context.adUnitIndexInMid; }
        boolean isLoaded() { return active && state == CandidateState.LOADED; }
        boolean isActive() { return active && handle != null; }
    }

    /**
     * One fill: showId links its shown, click and revenue events, and shown flips once.
     */
    private static final class Impression {
        final String eventId;
        final int sequence;
        final String showId;
        final Candidate candidate;
        final AdContext context;
        final IMediationAdapter.AdInfo adInfo;
        final String placement;
        final Map<String, Object> eventParams;
        boolean shown;

        Impression(String eventId, int sequence, String showId, Candidate candidate,
                AdContext context, IMediationAdapter.AdInfo adInfo, String placement,
                Map<String, Object> eventParams) {
            this.eventId = eventId;
            this.sequence = sequence;
            this.showId = showId;
            this.candidate = candidate;
            this.context = context;
            this.adInfo = adInfo;
            this.placement = placement;
            this.eventParams = eventParams;
        }
    }

    /**
     * Revenue held until its impression can count as shown.
     */
    private static final class PendingRevenue {
        final Impression impression;
        final IMediationAdapter.AdRevenueInfo revenueInfo;

        PendingRevenue(Impression impression, IMediationAdapter.AdRevenueInfo revenueInfo) {
            this.impression = impression;
            this.revenueInfo = revenueInfo;
        }
    }

    /**
     * Code chosen for the aggregated initial-round failure.
     */
    private static final class AggregatedError {
        final int code;

        AggregatedError(int code) { this.code = code; }
    }
}
