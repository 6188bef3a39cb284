/*
 * Logout hook for an SDK; implementers are kept in LogoutSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

/**
 * 第三方登出
 */
public interface SDKLogout {

    void logout();
}
