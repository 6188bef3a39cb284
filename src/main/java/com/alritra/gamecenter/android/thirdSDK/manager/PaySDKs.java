/*
 * Single shared registry of payment SDKs, each found by the key it was registered under.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;

/**
 * 支付SDK，按支付类型注册
 */
public class PaySDKs extends SDKs<SDKPayImpl> {

    private static final PaySDKs instance = new PaySDKs();

    public static PaySDKs get() {
        return instance;
    }
}
