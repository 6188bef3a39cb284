/*
 * Callback pair reporting SDK initialization success, or failure with a code and message.
 */
package com.garlelio.sdk.ad.callback;

public interface InitCallback {
    void onInitSuccess();
    void onInitFailed(int errorCode, String errorMsg);
}
