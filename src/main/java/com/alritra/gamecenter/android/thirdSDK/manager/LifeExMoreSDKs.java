/*
 * Single shared registry of SDKs that receive activity state save and restore, reached through
 * get().
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExLifeMore;

/**
 * 接收状态保存与恢复的SDK
 */
public class LifeExMoreSDKs extends SDKs<SDKExLifeMore> {

    private static final LifeExMoreSDKs instance = new LifeExMoreSDKs();

    public static LifeExMoreSDKs get() {
        return instance;
    }
}
