package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

/**
 * Rewarded广告加载回调
 */
public interface RewardedAdLoadCallback {

    /**
     * 广告加载成功
     */
    void onAdLoaded(@NonNull AdLoadInfo info);

    /**
     * 广告加载失败
     */
    void onAdLoadFailed(@NonNull AdError error);
}
