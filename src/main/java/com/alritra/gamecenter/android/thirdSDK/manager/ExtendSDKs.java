/*
 * Single registry of extension SDKs; GarriMexApi looks up the help desk here by key.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKExtend;

/**
 * 扩展SDK，按名称注册
 */
public class ExtendSDKs extends SDKs<SDKExtend> {

    private static final ExtendSDKs instance = new ExtendSDKs();

    public static ExtendSDKs get() {
        return instance;
    }
}
