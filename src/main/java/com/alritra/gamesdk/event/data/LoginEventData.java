package com.alritra.gamesdk.event.data;

import android.content.Context;

import com.alritra.gamesdk.api.SDKCallBack;

import java.util.HashMap;

/**
 * Payloads of the login, exit and extension events.
 */
public class LoginEventData {

    public static class Login {
        public Context context;
        public String sdkName;
        public HashMap<String, String> extras;
        public SDKCallBack.Login login;
        public String thirdExtendInfo;
        public SDKCallBack.Extend extend;
        public SDKCallBack.Exit exit;
    }

    /**
     * A login that takes the channel's token or its failure itself instead of going on to the
     * SDK server login.
     */
    public static abstract class SDKDirectlyLogin extends Login {
        public abstract void onGetToken(String token);

        public abstract void onGetSnsIdFail(int code, String msg);
    }
}
