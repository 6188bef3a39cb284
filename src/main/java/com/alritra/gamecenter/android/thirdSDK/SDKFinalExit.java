/*
 * Final-exit hook; implementers are collected in the FinalExitSDKs registry.
 */
package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * 真正退出游戏
 */
public interface SDKFinalExit {

    void finalExit(LoginEventData.Login data);
}
