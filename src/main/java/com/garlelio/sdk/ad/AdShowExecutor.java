/*
 * Runs one ad show through mediation and turns its callbacks into GA events, forwarded events and
 * listener calls posted to the main thread. Each show gets a random showId and three atomic flags:
 * settled marks the terminal state (hidden, display failure, watchdog timeout or a thrown
 * exception), displayedRecorded limits the daily display count to one increment, and rewardGranted
 * lets only the first reward through. Whichever terminal path wins settled cancels the watchdog
 * and runs releaseAd once; later terminal callbacks are dropped. Display, failure and close each
 * ask AdManager to preload the same ad type again.
 */
package com.garlelio.sdk.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.forwarding.EventForwardingManager;
import com.garlelio.sdk.ga.GarlelioGAManager;
import com.garlelio.sdk.infra.AmountUtil;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;
import com.garlelio.sdk.mediation.IMediationAdapter;
import com.garlelio.sdk.mediation.MediationSdkManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告展示执行器
 *
 * <p>负责展示流程的核心逻辑：
 * mediation 调用、callback 路由、watchdog 超时保护、展示/收益/关闭事件追踪。
 */
final class AdShowExecutor {

    private static final String TAG = "AdShowExecutor";
    /**
     * If neither a display nor a terminal callback arrives within 120 seconds, the show fails with
     * code -13; after a display the watchdog is cancelled, so the session then ends only on hidden
     * or failure.
     */
    private static final long SHOW_WATCHDOG_MS = 120 * 1000;

    private AdShowExecutor() {}

    /**
     * 展示流程入口
     *
     * @param adType      广告类型(reward / interstitial)
     * @param activity    当前 Activity
     * @param placement   展示位标识
     * @param ctx         广告上下文（已含 adUnitId 等）
     * @param listener    用户回调
     * @param releaseAd   释放 showing 锁的回调
     * @param controller  广告类型控制器(提供 adEventParams 等)
     */
    static void show(
            @NonNull String adType,
            @NonNull Activity activity,
            @NonNull String placement,
            @NonNull AdContext ctx,
            @NonNull AdTypeController.ShowListener listener,
            @NonNull Runnable releaseAd,
            @NonNull AdTypeController controller) {

        // Writes the placement into the shared AdContext, which the event params built from ctx
        // below read.
        ctx.showPlacement = placement;
        final String showId = UUID.randomUUID().toString();
        final long startTs = System.currentTimeMillis();
        Logger.adFlow(adType, "show start, adUnitId=" + ctx.adUnitId
                + ", mid=" + ctx.mid + ", placement=" + placement
                + ", showId=" + showId);

        final AtomicBoolean settled = new AtomicBoolean(false);
        final AtomicBoolean displayedRecorded = new AtomicBoolean(false);
        final AtomicBoolean rewardGranted = new AtomicBoolean(false);
        // A one-element array gives the lambdas and the local class a shared slot they can clear
        // and replace, which a captured local variable cannot be.
        final java.util.concurrent.ScheduledFuture<?>[] watchdogRef = new java.util.concurrent.ScheduledFuture<?>[1];

        // 会话终态处理收敛到一个局部类对象，避免多处重复大段捕获声明
        class ShowSession {
            boolean tryAcquire() {
                // compareAndSet makes this the single gate for every terminal path, so the
                // watchdog is cancelled and releaseAd runs at most once per show.
                if (!settled.compareAndSet(false, true)) return false;
                java.util.concurrent.ScheduledFuture<?> watchdog = watchdogRef[0];
                watchdogRef[0] = null;
                if (watchdog != null) watchdog.cancel(false);
                ThreadUtil.runSafely("release-showing-slot", releaseAd);
                return true;
            }

            void fail(@NonNull IMediationAdapter.AdError showError, boolean watchdogFired) {
                if (!tryAcquire()) return;
                Logger.adFlow(adType, "show failed, placement=" + placement
                        + ", code=" + showError.code + ", msg=" + showError.message);
                GarlelioGAManager.getInstance().trackAdShowFailed(
                        showEventParams(controller, ctx), showId,
                        showError.code, showError.message,
                        showError.mediatedNetworkErrorCode,
                        showError.mediatedNetworkErrorMessage);
                AdError adError = new AdError(placement, showError.code, showError.message,
                        ctx.mid, ctx.adUnitId);
                // The listener is called on the main thread, and the preload is requested after it
                // is posted.
                ThreadUtil.runOnMainThread(() -> listener.onShowFailed(adError));
                AdManager.getInstance().onPreloadTrigger(adType, "show_fail");
                if (watchdogFired) {
                    Logger.w(TAG, "Show watchdog released adUnitId=" + ctx.adUnitId);
                }
            }
        }
        final ShowSession tryAcquireSettle = new ShowSession();

        // The watchdog is scheduled before show is called, so a show that never calls back still
        // releases the showing slot.
        watchdogRef[0] = ThreadUtil.schedule(
                () -> tryAcquireSettle.fail(new IMediationAdapter.AdError(-13, "Ad show callback timeout"), true),
                SHOW_WATCHDOG_MS);

        try {
            MediationSdkManager.getInstance().show(ctx.adUnitId, adType, activity,
                    new IMediationAdapter.ShowCallback() {
                        @Override public void onAdDisplayed(@NonNull IMediationAdapter.AdInfo info) {
                            // Callbacks after settling are ignored; a display cancels the watchdog
                            // but does not settle, so a hidden or failure callback is still needed
                            // to release the slot.
                            if (settled.get()) return;
                            java.util.concurrent.ScheduledFuture<?> watchdog = watchdogRef[0];
                            watchdogRef[0] = null;
                            if (watchdog != null) watchdog.cancel(false);
                            Logger.adFlow(adType, "show displayed, placement=" + placement
                                    + ", showId=" + showId);
                            ctx.applyLoadedAdInfo(info);
                            // Repeated display callbacks for the same show add to the daily
                            // display count only once.
                            if (displayedRecorded.compareAndSet(false, true)) {
                                AdManager.getInstance().recordAdDisplayed();
                            }
                            GarlelioGAManager.getInstance().trackAdShown(
                                    showEventParams(controller, ctx), showId,
                                    info.adReviewCreativeId,
                                    info.networkPlacement,
                                    info.maxPlacement);
                            AdValue shownValue = AdValue.fromAdInfo(ctx, placement, info);
                            EventForwardingManager.getInstance().onAdShow(showId, shownValue);
                            ThreadUtil.runOnMainThread(() -> listener.onShown(placement, shownValue));
                            AdManager.getInstance().onPreloadTrigger(adType, "show_start");
                        }

                        @Override public void onAdDisplayFailed(@NonNull IMediationAdapter.AdError showError) {
                            tryAcquireSettle.fail(showError, false);
                        }

                        @Override public void onAdClicked(@NonNull IMediationAdapter.AdInfo info) {
                            if (settled.get()) return;
                            ctx.applyLoadedAdInfo(info);
                            GarlelioGAManager.getInstance().trackAdClicked(
                                    controller.adEventParams(ctx), showId,
                                    info.adReviewCreativeId,
                                    info.networkPlacement,
                                    info.maxPlacement);
                            AdValue clickValue = AdValue.fromAdInfo(ctx, placement, info);
                            ThreadUtil.runOnMainThread(() -> listener.onClicked(placement, clickValue));
                        }

                        // CAS 防止重复的奖励回调重复发放奖励与上报
                        @Override public void onUserRewarded(@NonNull IMediationAdapter.AdInfo info) {
                            // The reward is gated only by rewardGranted, not by settled, so the
                            // first reward is still delivered after the ad has been hidden;
                            // onVideoCompleted is posted before onRewarded.
                            if (!rewardGranted.compareAndSet(false, true)) return;
                            String rewardLabel = info.rewardLabel != null ? info.rewardLabel : "";
                            int rewardAmount = info.rewardAmount;
                            ctx.applyLoadedAdInfo(info);
                            GarlelioGAManager.getInstance().trackAdRewardGranted(
                                    controller.adEventParams(ctx), showId,
                                    rewardLabel, rewardAmount);
                            AdValue rewardValue = AdValue.fromAdInfo(ctx, placement, info);
                            ThreadUtil.runOnMainThread(() -> listener.onVideoCompleted(placement, rewardValue));
                            ThreadUtil.runOnMainThread(() -> listener.onRewarded(placement, rewardValue, rewardLabel, rewardAmount));
                        }

                        @Override public void onAdHidden(@NonNull IMediationAdapter.AdInfo info) {
                            // Hidden settles the show like a failure does, releasing the slot and
                            // cancelling any watchdog still pending.
                            if (!tryAcquireSettle.tryAcquire()) return;
                            // startTs is taken before mediation show is called, so the duration
                            // includes the time before the ad was displayed.
                            long duration = System.currentTimeMillis() - startTs;
                            ctx.applyLoadedAdInfo(info);
                            GarlelioGAManager.getInstance().trackAdClosed(
                                    controller.adEventParams(ctx), showId, duration);
                            AdValue hiddenValue = AdValue.fromAdInfo(ctx, placement, info);
                            ThreadUtil.runOnMainThread(() -> listener.onClosed(placement, hiddenValue));
                            AdManager.getInstance().onPreloadTrigger(adType, "show_end");
                        }

                        // Revenue is gated by no flag, so every revenue callback, even one after
                        // settling, is tracked, forwarded and passed to the listener.
                        @Override public void onAdRevenuePaid(@NonNull IMediationAdapter.AdRevenueInfo info) {
                            GarlelioGAManager.getInstance().trackAdRevenue(
                                    controller.adEventParams(ctx), showId,
                                    info.revenue, info.currency, info.precision,
                                    info.networkName, info.creativeId,
                                    info.adReviewCreativeId,
                                    info.networkPlacement,
                                    info.maxPlacement);
                            AdValue revenueValue = AdValue.fromRevenue(ctx, placement, info);
                            EventForwardingManager.getInstance().onRevenuePaid(showId, revenueValue);
                            ThreadUtil.runOnMainThread(() -> listener.onAdRevenuePaid(placement, revenueValue));
                        }
                    });
        } catch (Throwable showFailure) {
            // An exception thrown by the show call itself fails the show with code -12, using its
            // message or a fixed fallback when the message is null.
            Logger.e(TAG, "Mediation show threw", showFailure);
            tryAcquireSettle.fail(new IMediationAdapter.AdError(
                    -12, showFailure.getMessage() != null
                    ? showFailure.getMessage()
                    : "Mediation show failed"), false);
        }
    }

    @NonNull
    private static Map<String, Object> showEventParams(@NonNull AdTypeController controller,
                                                       @NonNull AdContext ctx) {
        // Adds the show source and an estimated eCPM from loadedRevenue to the controller's
        // params; only the shown and failed events use these extra fields.
        Map<String, Object> params = controller.adEventParams(ctx);
        params.put("sdk_show_source", ctx.fromPreload ? "preload_cache" : "realtime");
        params.put("sdk_estimated_ecpm", AmountUtil.revenueToEcpm(ctx.loadedRevenue));
        return params;
    }
}
