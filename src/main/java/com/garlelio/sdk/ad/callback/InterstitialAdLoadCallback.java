package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

/**
 * Interstitial广告加载回调
 */
public interface InterstitialAdLoadCallback {

    /**
     * 广告加载成功
     */
    void onAdLoaded(@NonNull AdLoadInfo info);

    /**
     * 广告加载失败
     */
    void onAdLoadFailed(@NonNull AdError error);
}
