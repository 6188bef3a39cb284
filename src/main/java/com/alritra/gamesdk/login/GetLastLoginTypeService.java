/*
 * Asks the server for the last login type of this device, using the device id from the SDK's
 * common params, and reports the outcome through a single callback. queryDevLastLoginType sends
 * the request through ApiHelper on the io scheduler. It then hands the response to parseResponse
 * on the main thread.
 */
package com.alritra.gamesdk.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Wrapper for querying last login type by dev (fingerprint).
 */
public class GetLastLoginTypeService {

    private static final String TAG = "DevLastLoginTypeService";

    private static final String PATH = "open/v4/user/getDevLastLoginType";

    private static final String DEVICE_ID_KEY = "sdk_yidun_device_id";

    /**
     * A null callback makes the call a no-op. Without a device id, the callback gets code 0 with
     * empty data and the message "no_fingerprint" on the calling thread, so code 0 alone does not
     * mean the server answered.
     */
    public void queryDevLastLoginType(final SDKCallBack.GetLastLoginTypeByFingerId callback) {
        if (callback == null) {
            return;
        }

        final String deviceId = SDKWrapper.getInstance().getCommonParams(DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            callback.onResult(0, "", "no_fingerprint");
            return;
        }

        String url = SDKWrapper.getInstance().getServer() + PATH;
        Bundle params = new Bundle();
        params.putString(DEVICE_ID_KEY, deviceId);
        params.putString("appId", SDKWrapper.getInstance().getAppId());
        params.putString("clientId", SDKWrapper.getInstance().getClientId());
        Observable<JSONObject> observable = ApiHelper.getInstance().get(url, params, true, null);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.w(TAG, "queryDevLastLoginType error: " + e);
                        // Request failures report code 1004, with the exception message, or
                        // "network_error" when the throwable is null.
                        callback.onResult(1004, "", e != null ? e.getMessage() : "network_error");
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        parseResponse(jsonObject, callback);
                    }
                });
    }

    /**
     * Reports 0 with the full response string when result.code is 0, and 1 with an empty payload
     * otherwise. A missing code counts as -1 and so as a failure, with result.info or an empty
     * string as the message.
     */
    private void parseResponse(JSONObject json, SDKCallBack.GetLastLoginTypeByFingerId callback) {
        SDKLog.d(TAG, "parseResponse, json:" + json);
        if (json == null) {
            callback.onResult(1, "", "empty_response");
            return;
        }

        JSONObject resultObj = json.optJSONObject("result");
        if (resultObj == null) {
            callback.onResult(1, "", "invalid_response");
            return;
        }

        int code = resultObj.optInt("code", -1);
        if (code == 0) {
            callback.onResult(0, json.toString(), "");
            return;
        }

        String info = resultObj.optString("info", "");
        callback.onResult(1, "", info);
    }
}
