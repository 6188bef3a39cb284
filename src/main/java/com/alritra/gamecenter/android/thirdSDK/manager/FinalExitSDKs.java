/*
 * Single shared registry of SDKs that take the final exit; get() always returns the same instance.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKFinalExit;

/**
 * 接收真正退出的SDK
 */
public class FinalExitSDKs extends SDKs<SDKFinalExit> {

    private static final FinalExitSDKs instance = new FinalExitSDKs();

    public static FinalExitSDKs get() {
        return instance;
    }
}
