/*
 * Keeps a runtime config JSON object per server, cached in SharedPreferences and refreshed from
 * the network. updateConfigFromServer first loads the cached copy for the current server, then
 * requests PATH with appId, gameId and clientId. A response containing result.config replaces the
 * copy in memory and is saved under the server key. getValue reads whichever copy is current. The
 * start of the request, its success and its failure are each reported as tracking events.
 */
package com.alritra.gamesdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ServerConfigManager {
    /**
     * This is null before updateConfigFromServer runs. It stays null if no cached copy parses and
     * no fetch succeeds, and in that case getValue returns the caller's default.
     */
    private JSONObject mServerJson;

    private ServerConfigManager() {

    }

    /**
     * The instance is created when the class loads, so every caller shares one config.
     */
    public static ServerConfigManager getInstance() {
        return sIns;
    }

    private static final ServerConfigManager sIns = new ServerConfigManager();

    private static final String PATH = "open/v4/user/get_client_runtime_config";

    private JSONObject getFromLocal(String server) {
        SharedPreferences sp = SDKWrapper.getInstance().getContext().getSharedPreferences("ty_ServerConfigManager", Context.MODE_PRIVATE);
        // If the key is missing or the stored text is not a JSON object, the JSONObject
        // constructor throws and the method returns null.
        String jsonStr = sp.getString(server, "");
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonStr);
            return jo;
        } catch (Exception e) {
            return null;
        }
    }

    private void saveToLocal(String server, JSONObject json) {
        SharedPreferences sp = SDKWrapper.getInstance().getContext().getSharedPreferences("ty_ServerConfigManager", Context.MODE_PRIVATE);
        // apply writes in the background. The copy in memory is already updated, so getValue does
        // not wait for the write.
        sp.edit().putString(server, json.toString()).apply();
    }

    public void updateConfigFromServer() {
        GASDKMnanger.getGASDK().track("sdk_c_query_clientconfig_start",
                SDKParamsBuilder.newInstance().append("sdk_event_type", "normal"));
        final String server = SDKWrapper.getInstance().getServer();
        // The cache is loaded before the request so that getValue serves cached values while the
        // fetch is in flight. It replaces any copy already in memory, with null if nothing is
        // cached for this server.
        mServerJson = getFromLocal(server);
        Bundle data = new Bundle();
        data.putString("appId", SDKWrapper.getInstance().getAppId());
        data.putString("gameId", SDKWrapper.getInstance().getGameId());
        data.putString("clientId",SDKWrapper.getInstance().getClientId());
        ApiHelper.getInstance().get(server + PATH, data, true)
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 请求失败
                        onFetchFail("defualt_params", String.valueOf(e));
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // A missing result counts as a failure, and mServerJson keeps the copy
                        // loaded from the cache.
                        if (null == jsonObject || null == jsonObject.optJSONObject("result")) {
                            onFetchFail("defualt_params", "result is null");
                            return;
                        }
                        JSONObject result = jsonObject.optJSONObject("result");
                        JSONObject config = result.optJSONObject("config");
                        if (null != config) {
                            //请求成功，存到本地
                            mServerJson = config;
                            //同步到本地
                            saveToLocal(server, mServerJson);
                            onFetchSucc();
                        } else {
                            //请求失败
                            onFetchFail(result.optString("code", "defualt_params"), "server fail");
                        }

                    }
                });
    }

    private void onFetchFail(String code, String msg) {
        GASDKMnanger.getGASDK().track("sdk_c_query_clientconfig_fail",
                SDKParamsBuilder.newInstance().append("sdk_error_code", code).append("sdk_error_msg", msg)
                        .append("sdk_event_type", "abnormal"));
    }

    private void onFetchSucc() {
        GASDKMnanger.getGASDK().track("sdk_c_query_clientconfig_succ",
                SDKParamsBuilder.newInstance().append("sdk_event_type", "normal"));
    }

    public String getValue(String key, String defaultValue) {
        // optString turns values that are not strings into text, so a stored number 5 comes back
        // as "5".
        return mServerJson == null ? defaultValue : mServerJson.optString(key, defaultValue);
    }
}
