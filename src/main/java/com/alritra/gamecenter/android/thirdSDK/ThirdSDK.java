/*
 * Contract for a channel integration. Login and account switching report through a
 * TYLoginListener, isLogin and isSwitchAccount report its state, and activity results can be
 * forwarded to it.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.content.Intent;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.TYLoginListener;

/**
 * 第三方SDK对接接口，由 ThirdSDKConfig 提供实现
 */
public interface ThirdSDK {

    void login(TYLoginListener listener);

    void switchLogin(TYLoginListener listener);

    boolean isLogin();

    boolean isSwitchAccount();

    boolean isActivityResult();

    /**
     * Receives the raw onActivityResult arguments.
     */
    void thirdActivityResult(int requestCode, int resultCode, Intent data);

    void extendInterface(String extendType, AlriTra.thirdExtendCallback callback);
}
