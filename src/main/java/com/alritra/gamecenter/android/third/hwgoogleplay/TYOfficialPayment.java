/*
 * Opens an official web payment page in the device browser. openOfficialPage first calls
 * requestServerCountyConfig, which asks HwGooglePlay for a country code. It then posts that code
 * with the app and client ids to the server and hands back the returned data JSON with the region
 * added. From that result, processOfficialUri builds a query-string URI from SDK identifiers and
 * the caller's payData, and an ACTION_VIEW intent opens it. Each stage tracks start, success and
 * failure events as PAY analytics, and results reach the caller's callback as 0 for success or a
 * non-zero code with a message.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.safedk.android.utils.Logger;
import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.pay.PayErrorCodeHandler;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class TYOfficialPayment {

    /**
     * Supplies the store country code that starts the config request; set once in the constructor.
     */
    private final HwGooglePlay mGooglePlay;

    /**
     * Prefix of every order track id; its length also sets how many leading UUID characters are
     * dropped, so the id keeps the 36-character length of a UUID string.
     */
    private final String OFFICIAL_PAY_TRACK_ID_TYPE = "app_";
    // sdk userId
    private final String TYPE_SDK_USER_ID = "1";
    // 游戏角色ID
    private final String TYPE_GAME_ROLE_ID = "2";
    // sdk商品ID
    private final String TYPE_SDK_PRODUCT_ID = "1";
    // 游戏商品ID
    private final String TYPE_GAME_PRODUCT_ID = "2";

    public TYOfficialPayment(HwGooglePlay googlePlay) {
        mGooglePlay = googlePlay;
    }

    /**
     * 拼接最终的uri,触发官方网页支付
     *
     * @param payData  sdkProductId    sdk商品ID（优先使用gameProductId）
     *                 gameProductId    游戏商品ID
     *                 gameRoleId    可空，为空时使用sdk uid
     *                 其余字段原样拼接到uri中
     * @param callback 拉起网页结果回调
     */
    public void openOfficialPage(HashMap<String, String> payData, SDKCallBack.Base1 callback, Activity mActivity) {
        // Nothing is tracked or opened until the asynchronous config lookup answers; the whole
        // page flow runs inside this callback.
        requestServerCountyConfig(new SDKCallBack.Base1() {
            @Override
            public void callback(int result, String data) {
                if (result == 0 && !TextUtils.isEmpty(data)) {
                    // A UUID string is 36 characters; dropping its first 4 and prefixing "app_"
                    // gives "app_" plus the last 32, for example "app_" followed by
                    // "5678-90ab-...".
                    String orderTrackId = OFFICIAL_PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(OFFICIAL_PAY_TRACK_ID_TYPE.length());
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // region is the value requestServerCountyConfig added to the server data;
                        // optString yields "" when either key is missing.
                        String region = jsonObject.optString("region");
                        String url = jsonObject.optString("website_url", "");
                        // Only one trailing slash is removed, so a url ending in "/pay/" becomes
                        // "/pay" before query parameters are appended.
                        if (url.endsWith("/")) {
                            url = url.substring(0, url.length() - 1);
                        }
                        // The start event is tracked before the URI is built, so each success or
                        // failure event below pairs with it under the same order track id.
                        reportOpenOfficialPageStart(orderTrackId, payData, region, url);

                        Uri uri = processOfficialUri(payData, url, region, orderTrackId);
                        // A null URI means processOfficialUri caught an exception while building
                        // it.
                        if (uri != null) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // resolveActivity returns null when no installed app can handle the
                            // VIEW intent for this URI.
                            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                                safeStartActivity(mActivity, intent);
                                // Success here only means the intent was started; it says nothing
                                // about the page loading or a payment completing.
                                reportOpenOfficialPageSucc(orderTrackId, payData, region, url);
                                callback.callback(0, "openOfficialPage success");
                            } else {
                                reportOpenOfficialPageFail(orderTrackId, payData, region, url,
                                        "defualt_params", "can not find Browser");
                                callback.callback(1, "openOfficialPage fail，can not find Browser");
                            }
                        } else {
                            reportOpenOfficialPageFail(orderTrackId, payData, region, url,
                                    "defualt_params", "uri process fail");
                            callback.callback(1, "uri process fail");
                        }
                    } catch (Exception e) {
                        // region and url are declared inside the try, so the failure event carries
                        // empty strings for them.
                        SDKLog.e(e.getMessage());
                        reportOpenOfficialPageFail(orderTrackId, payData, "", "",
                                "defualt_params", e.getMessage());
                        callback.callback(1, "openOfficialPage fail: " + e.getMessage());
                    }
                } else {
                    // When the config request fails, no redirect events are tracked and data holds
                    // the message passed on by requestServerCountyConfig.
                    callback.callback(1, "openOfficialPage fail: " + data);
                }
            }
        });
    }

    /**
     * Writes a fixed trace message through Logger, ignores a null intent, and otherwise starts the
     * activity directly.
     */
    private static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Adds appId, clientId, gameInfo and region, then the identity, product and pass-through
     * fields from payData. For example, {gameRoleId:"r1", gameProductId:"g9", productPrice:"0.99"}
     * gives id=r1, idType=2, productId=g9, productType=2, orderTrackId and productPrice=0.99.
     */
    private Uri processOfficialUri(HashMap<String, String> payData, String url, String region, String orderTrackId) {
        try {
            String appId = SDKWrapper.getInstance().getAppId();
            String clientId = SDKWrapper.getInstance().getClientId();
            // gameInfo joins cloud id, app id and game id with colons, for example "c:a:g".
            String gameInfo = SDKWrapper.getInstance().getCloudId() + ":"
                    + appId + ":" + SDKWrapper.getInstance().getGameId();

            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("appId", appId);
            builder.appendQueryParameter("clientId", clientId);
            builder.appendQueryParameter("gameInfo", gameInfo);
            builder.appendQueryParameter("region", region);

            // With null or empty payData, only the identity pair built from the SDK uid is added,
            // with no product fields and no orderTrackId.
            if (payData != null && !payData.isEmpty()) {
                String gameRoleId = payData.get("gameRoleId");
                if (!TextUtils.isEmpty(gameRoleId)) {
                    builder.appendQueryParameter("id", gameRoleId);
                    builder.appendQueryParameter("idType", TYPE_GAME_ROLE_ID);
                } else {
                    builder.appendQueryParameter("id", SDKWrapper.getInstance().getUid());
                    builder.appendQueryParameter("idType", TYPE_SDK_USER_ID);
                }

                String sdkProductId = payData.get("sdkProductId");
                String gameProductId = payData.get("gameProductId");
                // When both product ids are present, the game product id wins and sdkProductId is
                // not sent. When neither is present, productId, productType and orderTrackId are
                // all omitted, even though the track id was generated and tracked.
                if (!TextUtils.isEmpty(gameProductId)) {
                    builder.appendQueryParameter("productId", gameProductId);
                    builder.appendQueryParameter("productType", TYPE_GAME_PRODUCT_ID);
                    builder.appendQueryParameter("orderTrackId", orderTrackId);
                } else if (!TextUtils.isEmpty(sdkProductId)) {
                    builder.appendQueryParameter("productId", sdkProductId);
                    builder.appendQueryParameter("productType", TYPE_SDK_PRODUCT_ID);
                    builder.appendQueryParameter("orderTrackId", orderTrackId);
                }

                // All other keys pass through unchanged in HashMap order, which is not defined. A
                // key that matches one already appended, such as "region", is added as a second
                // value.
                for (Map.Entry<String, String> entry : payData.entrySet()) {
                    if (!entry.getKey().equals("gameRoleId") &&
                            !entry.getKey().equals("sdkProductId") &&
                            !entry.getKey().equals("gameProductId")) {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
            } else {
                builder.appendQueryParameter("id", SDKWrapper.getInstance().getUid());
                builder.appendQueryParameter("idType", TYPE_SDK_USER_ID);
            }
            // Any exception from the SDK getters or URI building is logged and turned into null
            // for the caller.
            return Uri.parse(builder.toString());
        } catch (Exception e) {
            SDKLog.e(e.getMessage());
            return null;
        }
    }

    /**
     * 查询服务器对应的Country code配置，用于官方业务的uri拼接
     *
     * @param callback 查询服务器对应的配置回调
     */
    public void requestServerCountyConfig(SDKCallBack.Base1 callback) {
        // Runs in two steps: the country code comes first, then the server request that uses it;
        // the callback fires from whichever step ends the flow.
        mGooglePlay.getCountryCode(new SDKCallBack.Extend() {
            @Override
            public void callback(int result, String data) {
                if (result == 0 && !TextUtils.isEmpty(data)) {
                    Bundle body = new Bundle();
                    body.putString("appId", SDKWrapper.getInstance().getAppId());
                    body.putString("clientId", SDKWrapper.getInstance().getClientId());
                    body.putString("region", data); // 国家代码

                    reportGetServerConfigStart();
                    // The endpoint path is appended directly to the server base returned by
                    // getServer().
                    ApiHelper.getInstance().post(
                            SDKWrapper.getInstance().getServer() + "open/v4/pay/game/officialWebsite",
                            body).subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {
                            // No callback here; the result is delivered from onNext or onError.
                            SDKLog.i("requestServerCountyConfig onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.i("requestServerCountyConfig onError: " + e.getMessage());
                            reportGetServerConfigFail("defualt_params", e.getMessage());
                            callback.callback(1, e.getMessage());
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            SDKLog.d("requestServerCountyConfig onNext, result: " + jsonObject);
                            // Expects a response shaped like
                            // {"result":{"code":0,"info":"...","data":{"website_url":"..."}}}.
                            JSONObject jsonResult = jsonObject.optJSONObject("result");
                            if (jsonResult != null) {
                                // optInt gives 0 when code is missing, so the website_url check
                                // below is what separates a real success.
                                int code = jsonResult.optInt("code");
                                String info = jsonResult.optString("info", "");
                                JSONObject jsonData = jsonResult.optJSONObject("data");
                                // Success needs code 0, a data object and a non-empty website_url;
                                // any other case, including code 0 without website_url, goes to
                                // the failure branch.
                                if (code == 0 && jsonData != null && !TextUtils.isEmpty(jsonData.optString("website_url"))) {
                                    // 将region信息添加到callback的data中，交给下层作为uri的拼接参数
                                    try {
                                        // openOfficialPage reads region back from this JSON to
                                        // build the URI query.
                                        jsonData.put("region", data);
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    reportGetServerConfigSucc(jsonData.optString("website_url"));
                                    callback.callback(0, jsonData.toString());
                                } else {
                                    reportGetServerConfigFail(String.valueOf(code), info);
                                    int sdkCode = PayErrorCodeHandler.convertOfficialConfig(code);
                                    // A server code of -1 is passed on as 1; any other code is
                                    // converted by PayErrorCodeHandler first.
                                    if (code != -1) {
                                        callback.callback(sdkCode, info);
                                    } else {
                                        callback.callback(1, info);
                                    }
                                }
                            } else {
                                // Without a result object, the whole response text becomes both
                                // the error message and the callback data.
                                reportGetServerConfigFail("defualt_params", jsonObject.toString());
                                callback.callback(1, jsonObject.toString());
                            }
                        }
                    });
                } else {
                    // A country-code failure stops the flow before the server request, and no
                    // config events are tracked.
                    callback.callback(1, "getCountryCode fail" + data);
                    SDKLog.d("getCountryCode fail" + data);
                }
            }
        });
    }

    /**
     * ------ 日志上报 ------
     */

    private static ParamsBuilder getParamsBuilder() {
        // Every event built here carries the channel update-time and channel version fields.
        ParamsBuilder paramsBuilder = SDKParamsBuilder.newInstance();
        paramsBuilder.append("sdk_channel_update_time", "2026-07-27")
                .append("sdk_channel_version", "9.0.0");
        return paramsBuilder;
    }

    /**
     * 获取商店国家信息start
     */
    public static void reportGetCountryCodeStart() {
        ParamsBuilder paramsBuilder = getParamsBuilder();
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_store_region_start", paramsBuilder);
    }

    /**
     * 获取商店国家信息成功
     */
    public static void reportGetCountryCodeSucc(String storeRegion) {
        ParamsBuilder paramsBuilder = getParamsBuilder();
        paramsBuilder.append("sdk_store_region", storeRegion);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_store_region_succ", paramsBuilder);
    }

    /**
     * 获取商店国家信息失败
     */
    public static void reportGetCountryCodeFail(String code, String msg) {
        ParamsBuilder paramsBuilder = getParamsBuilder();
        // Country-code failures use the sdk_channel_error_* keys, while config and redirect
        // failures use sdk_error_*.
        paramsBuilder.append("sdk_channel_error_code", code)
                .append("sdk_channel_error_msg", msg);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_store_region_fail", paramsBuilder);
    }

    /**
     * 获取客户端配置信息start
     */
    private void reportGetServerConfigStart() {
        ParamsBuilder paramsBuilder = getParamsBuilder();
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_redirect_info_start", paramsBuilder);
    }

    /**
     * 获取客户端配置信息成功
     */
    private void reportGetServerConfigSucc(String redirect_url) {
        ParamsBuilder paramsBuilder = getParamsBuilder();
        paramsBuilder.append("sdk_redirect_url", redirect_url);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_redirect_info_succ", paramsBuilder);
    }

    /**
     * 获取客户端配置信息失败
     */
    private void reportGetServerConfigFail(String code, String msg) {
        ParamsBuilder paramsBuilder = getParamsBuilder();
        paramsBuilder.append("sdk_error_code", code)
                .append("sdk_error_msg", msg);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_get_redirect_info_fail", paramsBuilder);
    }

    /**
     * 获取拉起网页参数
     */
    private static ParamsBuilder getPayParamsBuilder(String orderTrackId, HashMap<String, String> payData,
                                                     String storeRegion, String redirectUrl) {
        // Unlike processOfficialUri, this checks sdkProductId first, so when both ids are present
        // the event carries sdk_product_id while the URI carries the game product id.
        ParamsBuilder paramsBuilder = getParamsBuilder();
        paramsBuilder.append("sdk_store_region", storeRegion)
                .append("sdk_redirect_url", redirectUrl);
        // With null payData or neither product id set, the event has only region and redirect url,
        // with no track id or price.
        if (payData != null) {
            String sdkProductId = payData.get("sdkProductId");
            if (!TextUtils.isEmpty(sdkProductId)) {
                paramsBuilder.append("sdk_order_track_id", orderTrackId)
                        .append("sdk_product_price", payData.get("productPrice"))
                        .append("sdk_product_id", payData.get("sdkProductId"));
            } else {
                String gameProductId = payData.get("gameProductId");
                if (!TextUtils.isEmpty(gameProductId)) {
                    paramsBuilder.append("sdk_order_track_id", orderTrackId)
                            .append("sdk_product_price", payData.get("productPrice"))
                            .append("sdk_game_product_id", payData.get("gameProductId"));
                }
            }
        }
        return paramsBuilder;
    }

    /**
     * 尝试拉起网页开始
     */
    private void reportOpenOfficialPageStart(String orderTrackId, HashMap<String, String> payData,
                                             String storeRegion, String redirectUrl) {
        ParamsBuilder paramsBuilder = getPayParamsBuilder(orderTrackId, payData, storeRegion, redirectUrl);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_redirect_url_start", paramsBuilder);
    }

    /**
     * 尝试拉起网页成功
     */
    private void reportOpenOfficialPageSucc(String orderTrackId, HashMap<String, String> payData,
                                            String storeRegion, String redirectUrl) {
        ParamsBuilder paramsBuilder = getPayParamsBuilder(orderTrackId, payData, storeRegion, redirectUrl);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_redirect_url_succ", paramsBuilder);
    }

    /**
     * 尝试拉起网页失败
     */
    private void reportOpenOfficialPageFail(String orderTrackId, HashMap<String, String> payData,
                                            String storeRegion, String redirectUrl,
                                            String errorCode, String errorMsg) {
        ParamsBuilder paramsBuilder = getPayParamsBuilder(orderTrackId, payData, storeRegion, redirectUrl);
        // Callers in this class pass the same fixed error code and put the specific reason in
        // errorMsg.
        paramsBuilder.append("sdk_error_code", errorCode)
                .append("sdk_error_msg", errorMsg);
        GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_redirect_url_fail", paramsBuilder);
    }

}
