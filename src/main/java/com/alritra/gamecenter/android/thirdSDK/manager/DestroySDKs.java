/*
 * Process-wide registry of SDKs that handle activity destroy and exit; get() returns its one
 * instance.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;

/**
 * 接收销毁与退出的SDK
 */
public class DestroySDKs extends SDKs<SDKDestroy> {

    private static final DestroySDKs instance = new DestroySDKs();

    public static DestroySDKs get() {
        return instance;
    }
}
