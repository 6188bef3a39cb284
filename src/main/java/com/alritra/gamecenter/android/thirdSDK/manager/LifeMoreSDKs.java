/*
 * Single shared registry of SDKs that receive new intents and start, stop and restart, reached
 * through get().
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;

/**
 * 接收更多 Activity 生命周期的SDK
 */
public class LifeMoreSDKs extends SDKs<SDKLifeMore> {

    private static final LifeMoreSDKs instance = new LifeMoreSDKs();

    public static LifeMoreSDKs get() {
        return instance;
    }
}
