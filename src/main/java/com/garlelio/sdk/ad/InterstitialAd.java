/*
 * Public singleton front for interstitial ads that checks a LoadRequest or ShowRequest and
 * forwards it to the interstitial controller from the SDK singleton. Load and show check in the
 * same order. A null request or null callback is only logged. An invalid Activity is reported
 * through the callback. Otherwise the Activity is recorded on AdManager, and "SDK not initialized"
 * is reported if there is no controller. Controller listener events are wrapped as AdLoadInfo,
 * AdShowInfo or AdRevenueInfo and passed to the developer callback. Reward and video-completion
 * events are dropped.
 */
package com.garlelio.sdk.ad;

import android.app.Activity;

import com.garlelio.sdk.GarleLioSdk;
import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.ad.callback.AdLoadInfo;
import com.garlelio.sdk.ad.callback.AdRevenueInfo;
import com.garlelio.sdk.ad.callback.AdShowInfo;
import com.garlelio.sdk.ad.callback.InterstitialAdLoadCallback;
import com.garlelio.sdk.ad.callback.InterstitialAdShowCallback;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;

/** Interstitial 广告入口。 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile InterstitialAd sInstance;

    private InterstitialAd() {}

    public static InterstitialAd getInstance() {
        if (sInstance == null) {
            synchronized (InterstitialAd.class) {
                if (sInstance == null) {
                    sInstance = new InterstitialAd();
                }
            }
        }
        return sInstance;
    }

    /**
     * 仅拉取广告，不展示。
     *
     * <p>SDK 未初始化或 Activity 无效时回调失败。</p>
     *
     * @param request 拉取请求参数。
     */
    public void load(LoadRequest request) {
        // With no request or callback there is no one to report the failure to, so these cases are
        // only logged.
        if (request == null) {
            Logger.e(TAG, "load rejected: request is null");
            return;
        }
        // A null placement becomes "" so that error objects and log lines always carry a string.
        String safePlacement = request.placement != null ? request.placement : "";
        InterstitialAdLoadCallback safeCallback = request.callback;
        if (safeCallback == null) {
            Logger.e(TAG, "load rejected: callback is null");
            return;
        }
        // The Activity is checked before the controller lookup, so with both an invalid Activity
        // and no SDK the error reads "Invalid Activity", with code -1.
        if (!AdManager.isActivityValid(request.activity)) {
            ThreadUtil.runOnMainThread(() -> safeCallback.onAdLoadFailed(
                    new AdError(safePlacement, -1, "Invalid Activity")));
            return;
        }
        // Runs before the SDK check, so the Activity is recorded as current even when the load is
        // then rejected for a missing controller.
        AdManager.getInstance().updateCurrentActivity(request.activity);
        Logger.adFlow(TAG, "load, placement=" + safePlacement);

        AdTypeController controller = GarleLioSdk.getInstance().getInterstitialController();
        if (controller == null) {
            Logger.adFlow(TAG, "load rejected: SDK not initialized, placement=" + safePlacement);
            Logger.w(TAG, "load rejected: SDK not initialized");
            ThreadUtil.runOnMainThread(() -> safeCallback.onAdLoadFailed(
                    new AdError(safePlacement, -1, "SDK not initialized")));
            return;
        }
        // Listener methods call the developer callback directly, with no thread switch in this
        // class, so callbacks run on whatever thread the controller uses.
        controller.load(request.activity, safePlacement,
                new AdTypeController.LoadListener() {
                    @Override
                    public void onLoaded(String placement, AdValue info) {
                        Logger.adFlow(TAG, "onAdLoaded, placement=" + placement + ", value=" + info);
                        // The AdValue is wrapped in AdLoadInfo before it reaches the developer.
                        safeCallback.onAdLoaded(new AdLoadInfo(info));
                    }

                    @Override
                    public void onFailed(AdError error) {
                        Logger.adFlow(TAG, "onAdLoadFailed, error=" + error);
                        safeCallback.onAdLoadFailed(error);
                    }
                });
    }

    /** 是否已有可展示的插页广告。 */
    public boolean isReady() {
        AdTypeController controller = GarleLioSdk.getInstance().getInterstitialController();
        // A missing controller reads as not ready instead of throwing.
        return controller != null && controller.isReady();
    }

    /**
     * 展示广告。
     *
     * <p>SDK 未初始化或 Activity 无效时回调失败。</p>
     *
     * @param request 展示请求参数。
     */
    public void show(ShowRequest request) {
        if (request == null) {
            Logger.e(TAG, "show rejected: request is null");
            return;
        }
        String safePlacement = request.placement != null ? request.placement : "";
        InterstitialAdShowCallback safeCallback = request.callback;
        if (safeCallback == null) {
            Logger.e(TAG, "show rejected: callback is null");
            return;
        }
        // Same order as load: the Activity check first, with the failure sent through
        // onAdShowFailed.
        if (!AdManager.isActivityValid(request.activity)) {
            ThreadUtil.runOnMainThread(() -> safeCallback.onAdShowFailed(
                    new AdError(safePlacement, -1, "Invalid Activity")));
            return;
        }
        // Recorded before the SDK check, as in load.
        AdManager.getInstance().updateCurrentActivity(request.activity);
        Logger.adFlow(TAG, "show, placement=" + safePlacement);

        AdTypeController controller = GarleLioSdk.getInstance().getInterstitialController();
        if (controller == null) {
            Logger.adFlow(TAG, "show rejected: SDK not initialized, placement=" + safePlacement);
            ThreadUtil.runOnMainThread(() -> safeCallback.onAdShowFailed(
                    new AdError(safePlacement, -1, "SDK not initialized")));
            return;
        }

        // The show listener maps each controller event to the matching callback method, wrapping
        // the AdValue in AdShowInfo or AdRevenueInfo.
        controller.show(request.activity, safePlacement, new AdTypeController.ShowListener() {
            @Override
            public void onShown(String placement, AdValue info) {
                Logger.adFlow(TAG, "onAdShown, placement=" + placement + ", value=" + info);
                safeCallback.onAdShown(new AdShowInfo(info));
            }

            @Override
            public void onClicked(String placement, AdValue info) {
                // Unlike the other events, clicks are forwarded without an adFlow log line.
                safeCallback.onAdClicked(new AdShowInfo(info));
            }

            @Override
            public void onClosed(String placement, AdValue info) {
                Logger.adFlow(TAG, "onAdClosed, placement=" + placement + ", value=" + info);
                safeCallback.onAdClosed(new AdShowInfo(info));
            }

            @Override
            public void onShowFailed(AdError error) {
                Logger.adFlow(TAG, "onAdShowFailed, error=" + error);
                safeCallback.onAdShowFailed(error);
            }

            @Override
            public void onAdRevenuePaid(String placement, AdValue info) {
                Logger.adFlow(TAG, "onAdRevenuePaid, placement=" + placement + ", value=" + info);
                safeCallback.onAdRevenuePaid(new AdRevenueInfo(info));
            }

            // Interstitials carry no reward, so reward and video-completion events are dropped on
            // purpose.
            @Override
            public void onRewarded(String placement, AdValue info, String rewardItem, int amount) {}

            @Override
            public void onVideoCompleted(String placement, AdValue info) {}
        });
    }

    /** 拉取请求参数对象。 */
    public static class LoadRequest {
        /**
         * Public and possibly null; load rejects a null callback and turns a null placement into
         * "".
         */
        public final Activity activity;
        public final String placement;
        public final InterstitialAdLoadCallback callback;

        public LoadRequest(Activity activity, String placement, InterstitialAdLoadCallback callback) {
            this.activity = activity;
            this.placement = placement;
            this.callback = callback;
        }
    }

    /** 展示请求参数对象。 */
    public static class ShowRequest {
        public final Activity activity;
        public final String placement;
        public final InterstitialAdShowCallback callback;

        public ShowRequest(Activity activity, String placement,
                           InterstitialAdShowCallback callback) {
            this.activity = activity;
            this.placement = placement;
            this.callback = callback;
        }
    }
}
