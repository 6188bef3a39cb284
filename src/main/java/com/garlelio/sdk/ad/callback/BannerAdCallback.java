package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

/**
 * Banner/MREC广告回调
 */
public interface BannerAdCallback {

    /**
     * 广告加载成功
     */
    void onAdLoaded(@NonNull AdLoadInfo info);

    /**
     * 广告加载失败
     */
    void onAdLoadFailed(@NonNull AdError error);

    /**
     * 广告展示失败
     */
    void onAdDisplayFailed(@NonNull AdError error);

    /**
     * 广告被点击
     */
    void onAdClicked(@NonNull AdShowInfo info);

    /**
     * 广告展开
     */
    void onAdExpanded(@NonNull AdShowInfo info);

    /**
     * 广告收起
     */
    void onAdCollapsed(@NonNull AdShowInfo info);

    /**
     * 广告收益回调
     */
    void onAdRevenuePaid(@NonNull AdRevenueInfo info);

    /**
     * 广告创建失败
     */
    void onAdCreateFailed(@NonNull AdError error);
}
