/*
 * Shows a server message taken from the "fcm_msg" field of a login or registration result, either
 * through a registered callback or as a centered toast. init subscribes to registration-success
 * events and keeps the latest result JSON, keyed by its token. showFcmMsg first looks for the
 * message in the JSON it is given. Only if that JSON has none does it look in the stored result
 * for the token. A stored result is removed when read, so it can supply a message at most once.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.util.CenterToast;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import org.json.JSONObject;

public class FcmUtil {

    private static final String SERVER_KEY_FCM_MSG = "fcm_msg";
    private static final String HASH_KEY_LOGIN_BY_TOKEN = "sdk_c_login_token_for_fcm";

    private static SDKCallBack<String> sCallBack;

    /**
     * Holds at most one entry, since saveLoginResultByToken clears it before each put.
     */
    private static final HashMap<String,String> tokenToResult = new HashMap<>(1);


    /**
     * Only event data that is a JSONObject with a non-empty result.token gets stored; anything
     * else is ignored.
     */
    public static void init() {
        EventBus.subscribe("REGISTER_SUCCESS_DATA", new EventHandler() {
            @Override
            public void call(Object data) {
                try {
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        JSONObject resultObject = json.optJSONObject("result");
                        if (resultObject != null) {
                            String putToken = resultObject.optString("token");
                            SDKLog.d("LoginManager, REGISTER_SUCCESS_DATA, putToken:" + putToken);
                            if (!TextUtils.isEmpty(putToken)) {
                                saveLoginResultByToken(putToken, json.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the token under the key that showFcmMsg(String, HashMap) reads back.
     */
    public static void addTokenToExtra(HashMap map, String token) {
        map.put(HASH_KEY_LOGIN_BY_TOKEN, token);
    }

    public static void showFcmMsg(String json,HashMap extra){
        SDKLog.d("LoginManager, showFcmMsgForLoginByToken,json:" + json + ", extra:" + extra);
        // A null extra gives a null token, which limits the lookup to the json argument.
        String token = extra != null ? (String)extra.get(HASH_KEY_LOGIN_BY_TOKEN) : null;
        showFcmMsg(json,token);
    }

    public static void showFcmMsg(String json, String token){
        if (!showFcmMsgByJson(json)) {
            // Falls back to the stored registration result only when json held no message. If
            // nothing was stored for the token, nothing is shown.
            if (!TextUtils.isEmpty(token)) {
                String tokenResult = getLoginResultByToken(token);
                SDKLog.d("LoginManager, showFcmMsgForLoginByToken,tokenResult:" + tokenResult);
                try {
                    JSONObject resultObject = new JSONObject(tokenResult).optJSONObject("result");
                    if (resultObject != null) {
                        String fcm_msg = resultObject.optString(SERVER_KEY_FCM_MSG);
                        if(!TextUtils.isEmpty(fcm_msg)){
                            doShowToastUI(fcm_msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null sends messages back to the toast.
     */
    public static void registerFcmListener(SDKCallBack<String> callBack){
        FcmUtil.sCallBack = callBack;
    }

    private static boolean showFcmMsgByJson(String json) {
        try {
            SDKLog.d("LoginManager, showFcmMsg,json:" + json);
            JSONObject jsonObject = new JSONObject(json);
            JSONObject resultObject = jsonObject.optJSONObject("result");
            if (resultObject != null) {
                String fcm_msg = resultObject.optString(SERVER_KEY_FCM_MSG);
                if(!TextUtils.isEmpty(fcm_msg)){
                    doShowToastUI(fcm_msg);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void doShowToastUI(String fcmMsg){
        if (sCallBack != null) {
            // The listener gets code 0, with the message as both of its string arguments.
            sCallBack.call(0, fcmMsg, fcmMsg);
        } else {
            CenterToast.showToast(fcmMsg);
        }
    }

    private static String getLoginResultByToken(String token) {
        return tokenToResult.remove(token);
    }

    private static void saveLoginResultByToken(String token, String resultStr) {

        // 只保留最新的一个
        tokenToResult.clear();
        tokenToResult.put(token, resultStr);
    }

}
