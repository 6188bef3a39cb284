/*
 * Revenue payload wrapping an AdValue, with the inherited placement read from adValue.placement.
 * Because of that read, a null adValue throws a NullPointerException in the constructor.
 */
package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

import com.garlelio.sdk.ad.AdValue;

/**
 * 广告收益信息
 */
public final class AdRevenueInfo extends AdCallbackInfo {
    
    @NonNull
    public final AdValue adValue;

    public AdRevenueInfo(@NonNull AdValue adValue) {
        super(adValue.placement);
        this.adValue = adValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdRevenueInfo{" +
                super.toString() +
                ", adValue=" + adValue +
                "}";
    }
}
