/*
 * Single shared registry of SDKs that receive permission results; getAll lists each distinct one
 * once, in registration order.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKPermission;

/**
 * 接收权限申请结果的SDK
 */
public class PermissionSDKs extends SDKs<SDKPermission> {

    private static final PermissionSDKs instance = new PermissionSDKs();

    public static PermissionSDKs get() {
        return instance;
    }
}
