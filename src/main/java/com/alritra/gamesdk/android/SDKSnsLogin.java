package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.SnsInfo;

import java.util.HashMap;

/**
 * Where a channel SDK (Google, Facebook...) hands the account it signed in: to a waiting
 * SnsCallbackHook as a SnsInfo, or else to the SDK server's login by sns id.
 */
public class SDKSnsLogin {
    private static final SDKSnsLogin ins = new SDKSnsLogin();

    /** The channel callback of the server login under way, told of its success. */
    private SDKCallBack.Sns pending;
    private final SDKCallBack.Login onLogin = new SDKCallBack.Login() {
        @Override
        public void callback(int code, String msg) {
            SDKCallBack.Sns cb = pending;
            pending = null;
            if (cb != null && code == LOGIN_CODE_SUCCESS) {
                cb.callback(SDKCallBack.Sns.SNS_CODE_SUCCESS, msg);
            }
        }
    };

    public static SDKSnsLogin getIns() {
        return ins;
    }

    /**
     * @param snsId    the account as the server keys it, e.g. "google:123"
     * @param snsToken the channel's token for the server to check, or null
     * @param extras   the channel's extra fields, sent with the request
     * @param cb       told of the server login's result; a failure goes on to the login's failure
     *                 handling when it answers RESULT_CODE_CONTINUE
     * @param login    the login the channel was asked for
     */
    public void snsLogin(String snsId, String snsToken, Bundle extras, final SDKCallBack.Sns cb,
                         final LoginEventData.Login login) {
        SnsInfo snsInfo = new SnsInfo();
        snsInfo.type = login.sdkName;
        snsInfo.indentity = snsId;
        snsInfo.extras = extras;
        snsInfo.ids = new HashMap<>();
        snsInfo.ids.put("sdkName", login.sdkName);
        if (snsToken != null) {
            snsInfo.ids.put("snsToken", snsToken);
        }
        if (login.extras != null && login.extras.get("sdk_login_track_id") != null) {
            snsInfo.ids.put("sdk_login_track_id", login.extras.get("sdk_login_track_id"));
        }
        SnsCallbackHook hook = SDKCallBacks.getIns().getSnsCallbackHook();
        if (hook != null) {
            hook.getSnsInfoSuccess(snsInfo);
            return;
        }
        // A success reaches the login listeners (onLogin among them); a failure only this listener.
        pending = cb;
        SDKCallBacks.getIns().addLoginListener(onLogin);
        LoginManager.getInstance().loginBySnsInfo(snsInfo, new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                pending = null;
                if (cb.callback(code, msg) == SDKCallBack.Sns.RESULT_CODE_CONTINUE) {
                    LoginManager.getInstance().loginFailed(2, msg, login);
                }
            }
        });
    }
}
