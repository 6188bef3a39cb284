package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

/**
 * Rewarded广告展示回调
 */
public interface RewardedAdShowCallback {

    /**
     * 广告展示失败
     */
    void onAdShowFailed(@NonNull AdError error);

    /**
     * 广告已经展示
     */
    void onAdShown(@NonNull AdShowInfo info);

    /**
     * 广告被点击
     */
    void onAdClicked(@NonNull AdShowInfo info);

    /**
     * 广告已经关闭
     */
    void onAdClosed(@NonNull AdShowInfo info);

    /**
     * 广告收益回调
     */
    void onAdRevenuePaid(@NonNull AdRevenueInfo info);

    /**
     * 广告视频播放完成
     */
    void onAdVideoCompleted(@NonNull AdShowInfo info);

    /**
     * Rewarded Ad 的奖励
     */
    void onAdRewarded(@NonNull AdRewardInfo info);
}
