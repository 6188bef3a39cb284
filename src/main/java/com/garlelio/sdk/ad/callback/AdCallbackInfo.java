/*
 * Base for ad callback payloads: holds the placement string and prints it as "placement=..."
 * inside each subclass's toString.
 */
package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;

/**
 * 广告回调基础信息
 * 包含所有回调都有的共同字段
 */
public class AdCallbackInfo {
    
    @NonNull
    public final String placement;

    public AdCallbackInfo(@NonNull String placement) {
        this.placement = placement;
    }

    @NonNull
    @Override
    public String toString() {
        return "placement=" + placement;
    }
}
