/*
 * Single shared registry of SDKs that receive resume, pause and activity results, reached through
 * get().
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;

/**
 * 接收 Activity 生命周期的SDK
 */
public class LifeSDKs extends SDKs<SDKLife> {

    private static final LifeSDKs instance = new LifeSDKs();

    public static LifeSDKs get() {
        return instance;
    }
}
