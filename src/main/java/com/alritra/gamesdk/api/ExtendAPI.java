/*
 * Optional features beyond the core API, obtained from SDKAPI.getExtendAPI(). The asynchronous
 * calls answer through ExtendCallBack with a result code, a value and an error message.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;

import com.alritra.gamesdk.model.QueryAllProductDetailsParams;

import org.json.JSONObject;

/**
 * Extension calls reached through SDKAPI.getExtendAPI().
 */
public interface ExtendAPI {
    void queryAllProductDetailsAsync(QueryAllProductDetailsParams params, ExtendCallBack<String> extendCallBack);

    void getTiktokOpenExtraInfo(ExtendCallBack<String> callBack);

    /**
     * Reports a named event with JSON parameters and takes no callback.
     */
    void onEvent(String name, JSONObject param);

    void jumpSpecialUrl(Activity activity, String url);

    void configLoginWay(String flag);

    void reportGameUserInfoToChannel(JSONObject gameUserInfo, ExtendCallBack<String> callBack);
}
