/*
 * Error payload for ad callbacks. It adds an error code and message to the inherited placement,
 * plus an optional mid and ad unit id. The short constructor passes to the full one with both
 * optional fields null. toString wraps the base text in AdError{...}.
 */
package com.garlelio.sdk.ad.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告错误信息
 */
public final class AdError extends AdCallbackInfo {
    
    @Nullable
    public final String mid;
    
    @Nullable
    public final String adUnitId;
    
    public final int errorCode;
    
    @NonNull
    public final String errorMessage;

    /**
     * 创建广告错误信息
     * @param placement 广告位标识
     * @param errorCode 错误码
     * @param errorMessage 错误消息
     */
    public AdError(@NonNull String placement, int errorCode, @NonNull String errorMessage) {
        // Leaves mid and adUnitId null, and toString then prints them as the text "null".
        this(placement, errorCode, errorMessage, null, null);
    }

    /**
     * 创建广告错误信息（带完整信息）
     * @param placement 广告位标识
     * @param errorCode 错误码
     * @param errorMessage 错误消息
     * @param mid mid
     * @param adUnitId 广告单元ID
     */
    public AdError(
            @NonNull String placement,
            int errorCode,
            @NonNull String errorMessage,
            @Nullable String mid,
            @Nullable String adUnitId
    ) {
        super(placement);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.mid = mid;
        this.adUnitId = adUnitId;
    }

    @NonNull
    @Override
    public String toString() {
        // Field order in the output is placement, mid, adUnitId, code, message.
        return "AdError{" +
                super.toString() +
                ", mid=" + mid +
                ", adUnitId=" + adUnitId +
                ", errorCode=" + errorCode +
                ", errorMessage=" + errorMessage +
                "}";
    }
}
