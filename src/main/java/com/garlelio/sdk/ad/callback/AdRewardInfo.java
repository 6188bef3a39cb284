/*
 * Reward payload: an AdValue plus an optional reward label and an integer amount, with placement
 * read from adValue.placement. toString lists the label and amount before the ad value.
 */
package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.sdk.ad.AdValue;

/**
 * 广告奖励信息
 */
public final class AdRewardInfo extends AdCallbackInfo {
    
    @NonNull
    public final AdValue adValue;
    
    @Nullable
    public final String rewardLabel;
    
    /**
     * No range check is made, so a zero or negative amount is stored exactly as given.
     */
    public final int rewardAmount;

    public AdRewardInfo(@NonNull AdValue adValue, @Nullable String rewardLabel, int rewardAmount) {
        super(adValue.placement);
        this.adValue = adValue;
        this.rewardLabel = rewardLabel;
        this.rewardAmount = rewardAmount;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdRewardInfo{" +
                super.toString() +
                ", rewardLabel=" + rewardLabel +
                ", rewardAmount=" + rewardAmount +
                ", adValue=" + adValue +
                "}";
    }
}
