/*
 * Load-success payload wrapping an AdValue. The placement is taken from adValue.placement, so
 * passing a null adValue fails in the constructor with a NullPointerException.
 */
package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

import com.garlelio.sdk.ad.AdValue;

/**
 * 广告加载成功信息
 */
public final class AdLoadInfo extends AdCallbackInfo {
    
    @NonNull
    public final AdValue adValue;

    public AdLoadInfo(@NonNull AdValue adValue) {
        super(adValue.placement);
        this.adValue = adValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdLoadInfo{" +
                super.toString() +
                ", adValue=" + adValue +
                "}";
    }
}
