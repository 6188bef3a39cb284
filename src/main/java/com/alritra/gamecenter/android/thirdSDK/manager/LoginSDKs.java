package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.gamecenter.android.thirdSDK.SDKLogin;

/**
 * 登录SDK，按登录方式注册
 */
public class LoginSDKs extends SDKs<SDKLogin> {

    private static final LoginSDKs instance = new LoginSDKs();

    public static LoginSDKs get() {
        return instance;
    }

    /**
     * SDKs that add fields to the sns login request, keyed by login type.
     */
    public static class GetSnsExtraExtendSDKs extends SDKs<SDKLogin.GetSnsLoginExtra> {

        private static final GetSnsExtraExtendSDKs instance = new GetSnsExtraExtendSDKs();

        public static GetSnsExtraExtendSDKs get() {
            return instance;
        }
    }
}
