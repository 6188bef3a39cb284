/*
 * Single shared registry of logout SDKs; getSDK finds one by the key it was registered under.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogout;

/**
 * 登出SDK，按登录方式注册
 */
public class LogoutSDKs extends SDKs<SDKLogout> {

    private static final LogoutSDKs instance = new LogoutSDKs();

    public static LogoutSDKs get() {
        return instance;
    }
}
