package com.alritra.gamesdk.api;

/**
 * Login outcome for the AlriTra facade and ThirdSDK channels.
 */
public interface TYLoginListener {
    void onBack();

    void onSuccess(int code, String content);

    void onFailure(int code, String content);

    void onExtend(int code, String content);
}
