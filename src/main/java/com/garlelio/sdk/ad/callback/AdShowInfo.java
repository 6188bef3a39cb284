/*
 * Show-event payload wrapping an AdValue. The placement comes from adValue.placement, so a null
 * adValue throws a NullPointerException during construction.
 */
package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

import com.garlelio.sdk.ad.AdValue;

/**
 * 广告展示信息
 */
public final class AdShowInfo extends AdCallbackInfo {
    
    @NonNull
    public final AdValue adValue;

    public AdShowInfo(@NonNull AdValue adValue) {
        super(adValue.placement);
        this.adValue = adValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdShowInfo{" +
                super.toString() +
                ", adValue=" + adValue +
                "}";
    }
}
