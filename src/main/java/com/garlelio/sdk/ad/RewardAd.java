/*
 * Exposes one shared rewarded video ad object that checks each load or show request and passes it
 * to the reward AdTypeController taken from GarleLioSdk. Both load and show run the same steps in
 * the same order. A null request or null callback is only logged. An invalid Activity or a missing
 * controller is reported through the callback via ThreadUtil.runOnMainThread. Otherwise the
 * Activity is recorded with AdManager and the request is forwarded. Controller events are wrapped
 * as AdLoadInfo, AdShowInfo, AdRewardInfo or AdRevenueInfo before reaching the caller.
 */
package com.garlelio.sdk.ad;

import android.app.Activity;

import com.garlelio.sdk.GarleLioSdk;
import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.ad.callback.AdLoadInfo;
import com.garlelio.sdk.ad.callback.AdRevenueInfo;
import com.garlelio.sdk.ad.callback.AdRewardInfo;
import com.garlelio.sdk.ad.callback.AdShowInfo;
import com.garlelio.sdk.ad.callback.RewardedAdLoadCallback;
import com.garlelio.sdk.ad.callback.RewardedAdShowCallback;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;

/**
 * 激励视频广告
 *
 * <p>语义约束：</p>
 * <ul>
 *   <li>仅 {@link AdRewardInfo} 携带奖励</li>
 *   <li>奖励数量以广告系统实际返回为准，SDK 不强制修改</li>
 * </ul>
 */
public class RewardAd {

    private static final String TAG = "RewardAd";

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile RewardAd sInstance;

    private RewardAd() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static RewardAd getInstance() {
        if (sInstance == null) {
            synchronized (RewardAd.class) {
                if (sInstance == null) {
                    sInstance = new RewardAd();
                }
            }
        }
        return sInstance;
    }

    // ====================================================================
    // 请求对象
    // ====================================================================

    /** 激励视频广告加载请求 */
    public static class LoadRequest {
        /**
         * Any of these fields may be null here; load decides how each null is handled.
         */
        public final Activity activity;
        public final String placement;
        public final RewardedAdLoadCallback callback;

        public LoadRequest(Activity activity, String placement,
                           RewardedAdLoadCallback callback) {
            this.activity = activity;
            this.placement = placement;
            this.callback = callback;
        }
    }

    /** 激励视频广告展示请求 */
    public static class ShowRequest {
        public final Activity activity;
        public final String placement;
        public final RewardedAdShowCallback callback;

        public ShowRequest(Activity activity, String placement,
                           RewardedAdShowCallback callback) {
            this.activity = activity;
            this.placement = placement;
            this.callback = callback;
        }
    }

    // ====================================================================
    // API
    // ====================================================================

    /**
     * 加载激励视频广告
     *
     * @param request 包含 Activity、Placement、加载回调
     */
    public void load(LoadRequest request) {
        // A null request has no callback to report to, so it is only logged.
        if (request == null) {
            Logger.e(TAG, "load rejected: request is null");
            return;
        }
        // A null placement becomes the empty string, so logs and AdError objects never carry null.
        final String placement = request.placement != null ? request.placement : "";
        final RewardedAdLoadCallback callback = request.callback;
        // This check comes before the Activity check because every later failure is reported
        // through the callback.
        if (callback == null) {
            Logger.e(TAG, "load rejected: callback is null");
            return;
        }
        // A rejected Activity is reported with code -1 and is never passed to AdManager or the
        // controller.
        if (!AdManager.isActivityValid(request.activity)) {
            ThreadUtil.runOnMainThread(() -> callback.onAdLoadFailed(
                    new AdError(placement, -1, "Invalid Activity")));
            return;
        }
        // This runs only after validation, so AdManager never receives an invalid Activity from
        // this path.
        AdManager.getInstance().updateCurrentActivity(request.activity);

        Logger.adFlow(TAG, "load, placement=" + placement);

        // A null controller is treated as an uninitialised SDK and reported with code -1.
        AdTypeController controller = GarleLioSdk.getInstance().getRewardController();
        if (controller == null) {
            Logger.adFlow(TAG, "load rejected: SDK not initialized, placement=" + placement);
            Logger.w(TAG, "load rejected: SDK not initialized");
            ThreadUtil.runOnMainThread(() -> callback.onAdLoadFailed(
                    new AdError(placement, -1, "SDK not initialized")));
            return;
        }

        // Unlike the rejections above, these listener methods call the callback directly, on
        // whatever thread the controller uses. Their placement parameter shadows the local one, so
        // the logs show the controller's value.
        controller.load(request.activity, placement, new AdTypeController.LoadListener() {
            @Override
            public void onLoaded(String placement, AdValue value) {
                Logger.adFlow(TAG, "onAdLoaded, placement=" + placement + ", value=" + value);
                callback.onAdLoaded(new AdLoadInfo(value));
            }

            @Override
            public void onFailed(AdError error) {
                Logger.adFlow(TAG, "onAdLoadFailed, error=" + error);
                callback.onAdLoadFailed(error);
            }
        });
    }

    /**
     * 广告是否就绪
     */
    public boolean isReady() {
        // Returns false instead of failing when no controller exists. It takes no placement, so it
        // reports only the controller's own readiness.
        AdTypeController controller = GarleLioSdk.getInstance().getRewardController();
        return controller != null && controller.isReady();
    }

    /**
     * 展示激励视频广告
     *
     * @param request 包含 Activity、Placement、展示回调
     */
    public void show(ShowRequest request) {
        // Uses the same validation order and error codes as load, but reports failures through
        // onAdShowFailed.
        if (request == null) {
            Logger.e(TAG, "show rejected: request is null");
            return;
        }
        final String placement = request.placement != null ? request.placement : "";
        final RewardedAdShowCallback callback = request.callback;
        if (callback == null) {
            Logger.e(TAG, "show rejected: callback is null");
            return;
        }
        if (!AdManager.isActivityValid(request.activity)) {
            ThreadUtil.runOnMainThread(() -> callback.onAdShowFailed(
                    new AdError(placement, -1, "Invalid Activity")));
            return;
        }
        AdManager.getInstance().updateCurrentActivity(request.activity);

        Logger.adFlow(TAG, "show, placement=" + placement);

        AdTypeController controller = GarleLioSdk.getInstance().getRewardController();
        if (controller == null) {
            Logger.adFlow(TAG, "show rejected: SDK not initialized, placement=" + placement);
            ThreadUtil.runOnMainThread(() -> callback.onAdShowFailed(
                    new AdError(placement, -1, "SDK not initialized")));
            return;
        }

        // Each controller event maps to exactly one callback method. Shown, clicked, video
        // completed and closed events all carry an AdShowInfo built from the same AdValue.
        controller.show(request.activity, placement, new AdTypeController.ShowListener() {
            @Override
            public void onShown(String placement, AdValue value) {
                Logger.adFlow(TAG, "onAdShown, placement=" + placement + ", value=" + value);
                callback.onAdShown(new AdShowInfo(value));
            }

            @Override
            public void onClicked(String placement, AdValue value) {
                callback.onAdClicked(new AdShowInfo(value));
            }

            @Override
            public void onVideoCompleted(String placement, AdValue value) {
                callback.onAdVideoCompleted(new AdShowInfo(value));
            }

            // This is the only event that carries a reward. The type and amount go into
            // AdRewardInfo unchanged, so an amount of 0 from the controller reaches the caller as
            // 0.
            @Override
            public void onRewarded(String placement, AdValue value,
                                   String rewardType, int rewardAmount) {
                Logger.adFlow(TAG, "onAdRewarded, placement=" + placement
                        + ", label=" + rewardType + ", amount=" + rewardAmount + ", value=" + value);
                callback.onAdRewarded(new AdRewardInfo(value, rewardType, rewardAmount));
            }

            @Override
            public void onClosed(String placement, AdValue value) {
                Logger.adFlow(TAG, "onAdClosed, placement=" + placement + ", value=" + value);
                callback.onAdClosed(new AdShowInfo(value));
            }

            @Override
            public void onShowFailed(AdError error) {
                Logger.adFlow(TAG, "onAdShowFailed, error=" + error);
                callback.onAdShowFailed(error);
            }

            // Revenue is reported separately from display events and wrapped in AdRevenueInfo.
            @Override
            public void onAdRevenuePaid(String placement, AdValue value) {
                Logger.adFlow(TAG, "onAdRevenuePaid, placement=" + placement + ", value=" + value);
                callback.onAdRevenuePaid(new AdRevenueInfo(value));
            }
        });
    }
}
