package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * 第三方登录SDK
 */
public interface SDKLogin extends SDK {

    void login(LoginEventData.Login data);

    void switchLogin(LoginEventData.Login data);

    /**
     * SDKs that add fields to the sns login request answer with a JSON object of them.
     */
    interface GetSnsLoginExtra {
        void getSnsLoginExtraParams(SDKCallBack.Base1 callback);
    }
}
