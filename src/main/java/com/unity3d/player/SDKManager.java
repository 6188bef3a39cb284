/*
 * Bridges a Unity game to several native Android SDKs. Unity calls the public static methods,
 * which forward to the account and payment SDK (SDKAPI), an analytics tracker, the Play in-app
 * review flow, Facebook sharing and the GarleLio ad and consent SDK. Asynchronous results are
 * turned into JSON text and sent back through UnityPlayer.UnitySendMessage. Account and payment
 * results go to the TYSdkFacade object under names such as LoginResult, PayResult and
 * LinkAccoutResult, while every ad, consent and init event passes through emit to
 * NativeCallBack.UnifiedNativeCallback. Static state links separate calls: tmpSnsInfo carries a
 * social identity from LinkAccount into UnityLoginBySnsInfo or ChangeLinkAccount, gasdk is built
 * on first analytics use, and listenerKey tags every ad message.
 */
package com.unity3d.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garlelio.sdk.GarleLioConfig;
import com.garlelio.sdk.GarleLioSdk;
import com.garlelio.sdk.ad.AdValue;
import com.garlelio.sdk.ad.InterstitialAd;
import com.garlelio.sdk.ad.RewardAd;
import com.garlelio.sdk.ad.callback.AdError;
import com.garlelio.sdk.ad.callback.AdLoadInfo;
import com.garlelio.sdk.ad.callback.AdRevenueInfo;
import com.garlelio.sdk.ad.callback.AdRewardInfo;
import com.garlelio.sdk.ad.callback.AdShowInfo;
import com.garlelio.sdk.ad.callback.InitCallback;
import com.garlelio.sdk.ad.callback.InterstitialAdLoadCallback;
import com.garlelio.sdk.ad.callback.InterstitialAdShowCallback;
import com.garlelio.sdk.ad.callback.RewardedAdLoadCallback;
import com.garlelio.sdk.ad.callback.RewardedAdShowCallback;
import com.garlelio.sdk.consent.GarleLioConsentConfig;
import com.garlelio.sdk.consent.ConsentStatus;
import com.garlelio.sdk.consent.ExternalConsentConfig;
import com.garlelio.sdk.consent.MaxConsentConfig;
import com.garlelio.sdk.mediation.MediationSdkManager;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.calrivik.log.GASDKFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.logapi.IGASDK;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
    /**
     * Bound to the main looper, so login calls posted here run on the Android UI thread whichever
     * thread Unity called from.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final String TAG = SDKManager.class.getSimpleName();

    private static String curType = "tyGuest";
    /**
     * Assigned only inside LinkAccount, when the identity already belongs to another user. It is
     * cleared by every mLogin result and by CleanLinkTmpSnsInfo, and read by UnityLoginBySnsInfo
     * and ChangeLinkAccount.
     */
    private static SnsInfo tmpSnsInfo;
    /**
     * Assigned only by GetGameGa, and then reused by every analytics call.
     */
    private static IGASDK gasdk;

    public static void InitSDK(Activity activity) {
        // Initialization runs on the UI thread; Unity gets no message from this method, whether it
        // succeeds or fails.
        activity.runOnUiThread(() -> {
            // Called outside the try below, so an exception from it is not caught or printed by
            // this method.
            SDKAPI.getIns().lightModeEnable();
            try {
                SDKAPI.getIns().init(new InitParam.Builder()
                    .withActivity(activity)
                    .withAppId(Integer.valueOf(ConfigManager.SDK_APPID))
                    .withClientId(ConfigManager.SDK_CLIENTID)
                    .withServerUrl(ConfigManager.SDK_LOGIN_SERVER_URL)
                    .build());
                // Reached only when init returned without throwing, so the activity's flag records
                // a completed init.
                TYUnityActivity.setSdkInited();
                // The start and resume lifecycle events are forwarded right after init, in that
                // order.
                SDKAPI.getIns().onActivityStart(activity);
                SDKAPI.getIns().onActivityResume(activity);
            } catch (Exception e) {
                System.out.println("initSDK Exception " + e);
            }

        });
    }

    /**
     * On code 0 it sends {"code":0,"loginData":<result>}, where result is the object taken from
     * the response; any other code sends the raw text as errStr. For example, code 0 with
     * {"result":{"userId":5}} gives {"code":0,"loginData":{"userId":5}}. If the text is not a JSON
     * object, or has no result object, the catch sends {"code":1}, so each call produces exactly
     * one LoginResult.
     */
    public static void parseLoginInfo(int code, String respObj) {
        try {
            JSONObject jsonSend = new JSONObject();
            {
                jsonSend.put("code", code);
                if (code == 0) {
                    // Only the success branch parses respObj, so an error response may be plain
                    // text.
                    JSONObject _jsonSend = new JSONObject(respObj);
                    JSONObject _jsonResult = _jsonSend.getJSONObject("result");
                    jsonSend.put("loginData", _jsonResult);
                } else {
                    jsonSend.put("errStr", respObj);
                }
            }
            UnityPlayer.UnitySendMessage("TYSdkFacade", "LoginResult", jsonSend.toString());
        } catch (Exception e) {
            Log.e(TAG, "SDKManager-parseLoginInfo-Exception" + e);
            SDKLog.e("SDKManager-parseLoginInfo-Exception" + e);
            UnityPlayer.UnitySendMessage("TYSdkFacade", "LoginResult", "{\"code\":1}");
        }
    }

    /**
     * Every login path shares this callback. It clears tmpSnsInfo after forwarding the result, so
     * a stored identity is used up by any login result, whether it succeeded or failed.
     */
    static SDKCallBack.Login mLogin = new SDKCallBack.Login() {
        @Override
        public void callback(int code, String respObj) {
            SDKLog.i("SDKCallBack.Login callback: " + code + " \n" + respObj);
            parseLoginInfo(code, respObj);
            tmpSnsInfo = null;
        }
    };

    /**
     * Shared by UnityKnow and UnityKnowNew. The raw response is copied under both respObj and
     * errStr whatever the code, and a JSON build error falls back to {"code":1}.
     */
    static SDKCallBack.Pay mPay = new SDKCallBack.Pay() {
        @Override
        public void callback(int code, String respObj) {
            SDKLog.i("SDKCallBack.Pay callback: " + code + " \n" + respObj);
            try {
                JSONObject send = new JSONObject();
                {
                    send.put("code", code);
                    send.put("respObj", respObj);
                    send.put("errStr", respObj);
                }
                UnityPlayer.UnitySendMessage("TYSdkFacade", "PayResult", send.toString());
            } catch (Exception e) {
                Log.e(TAG, "SDKManager-SDKCallBack.Pay-Exception" + e);
                SDKLog.e("SDKManager-SDKCallBack.Pay-Exception" + e);
                UnityPlayer.UnitySendMessage("TYSdkFacade", "PayResult", "{\"code\":1}");
            }
        }
    };

    /**
     * Turns off DoH and clears the HTTP DNS address list before pointing SDKAPI at the new server
     * URL.
     */
    public static void UnityResetServerUrl(String serverUrl) {
        SDKLog.i("UnityResetServerUrl : " + serverUrl);
        SetDNSIPsEnable(false);
        SDKAPI.getIns().updateServer(serverUrl);
    }

    public static void UnityLoginByTokenFun(String token) {
        SDKLog.i("UnityLoginByTokenFun");
        // Posted to the main thread; the outcome reaches Unity through mLogin as a LoginResult.
        handler.post(() -> SDKAPI.getIns().loginByToken(token, mLogin));
    }

    /**
     * Returns the stored identity's type at once, while the login itself runs later on the main
     * thread. With nothing stored it returns "" and posts a LoginResult of {"code":1}, so Unity
     * still gets an answer.
     */
    public static String UnityLoginBySnsInfo() {
        if (tmpSnsInfo == null) {
            handler.post(() -> UnityPlayer.UnitySendMessage("TYSdkFacade", "LoginResult", "{\"code\":1}"));
            return "";
        }
        SDKLog.i("UnityLoginBySns : " + tmpSnsInfo);
        // The lambda reads tmpSnsInfo when it runs on the main thread, not when it is posted.
        handler.post(() -> SDKAPI.getIns().loginBySnsInfo(tmpSnsInfo, mLogin));
        return tmpSnsInfo.type;
    }

    /**
     * Same SDK call and callback as UnityLogin; only the log text differs.
     */
    public static void UnityGetIdentityFun(String type){
        SDKLog.i("UnityGetIdentityFun : " + type);
        handler.post(() -> SDKAPI.getIns().loginByType(type, mLogin));
    }

    public static void UnityLogin(String type) {
        SDKLog.i("UnityLogin : " + type);
        handler.post(() -> SDKAPI.getIns().loginByType(type, mLogin));
    }

    /**
     * The logout is posted to the main thread, and no result message is sent back to Unity.
     */
    public static void UnityLogOutByChannel(String type) {
        SDKLog.i("UnityLoginOut : ");
        handler.post(() -> SDKAPI.getIns().logout(type));
    }

    /**
     * Works in up to three asynchronous steps: getSnsInfo, then bindBySnsId, then checkSnsInfo on
     * one kind of bind failure. Each path sends one LinkAccoutResult. A successful bind sends code
     * 0 with platId and loginData. Server error 4 followed by a successful check sends code -1
     * with the owning userId and bindInfo, and stores the identity in tmpSnsInfo. Every other
     * outcome sends {"code":1, "userId": 0}.
     */
    public static void LinkAccount(String type, final String platId) {
        SDKAPI.getIns().getSnsInfo(type, (code, snsInfo, respObj) -> {
            // Both a zero code and a non-null identity are required; otherwise the failure is sent
            // at once and no bind is tried.
            if (code == 0 && null != snsInfo) {
                SDKAPI.getIns().bindBySnsId(snsInfo, platId, (code1, respObj1) -> {
                    if (code1 == 0) {
                        try {
                            JSONObject jsonSend = new JSONObject();
                            {
                                jsonSend.put("code", code1);
                                jsonSend.put("userId", platId);
                                // The success response must hold a result object; if it does not,
                                // the JSONException branch reports code 1.
                                JSONObject _jsonSend = new JSONObject(respObj1);
                                JSONObject _jsonResult = _jsonSend.getJSONObject("result");
                                jsonSend.put("loginData", _jsonResult);
                            }
                            UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", jsonSend.toString());
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", "{\"code\":1, \"userId\": 0}");
                        }
                    } else if (code1 == 1) {
                        try {
                            JSONObject jsonData = new JSONObject(respObj1);
                            JSONObject result = jsonData.getJSONObject("result");
                            int errCode = result.getInt("code");

                            // Only result code 4 leads to the ownership lookup; any other code is
                            // logged and reported as {"code":1, "userId": 0}.
                            if (errCode == 4) {
                                SDKAPI.getIns().checkSnsInfo(snsInfo, (code2, respObj2) -> {
                                    if (code2 != 0) {
                                        Log.w(TAG, respObj2);
                                        UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", "{\"code\":1, \"userId\": 0}");
                                        return;
                                    }

                                    //已经绑定了其他用户
                                    try {
                                        // Stored before parsing, so it stays set even when the
                                        // parsing below fails and Unity receives code 1.
                                        tmpSnsInfo = snsInfo;
                                        JSONObject jsonData1 = new JSONObject(respObj2);
                                        JSONObject result1 = jsonData1.getJSONObject("result");
                                        String bindInfo = result1.getString("bindInfo");
                                        int userId = result1.getInt("userId");
                                        JSONObject jsonSend = new JSONObject();
                                        {
                                            // -1 sets this case apart from success (0) and plain
                                            // failure (1) in the same LinkAccoutResult message.
                                            jsonSend.put("code", -1);
                                            jsonSend.put("userId", userId);
                                            jsonSend.put("bindInfo", bindInfo);
                                        }
                                        UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", jsonSend.toString());
                                    } catch (JSONException e) {
                                        Log.i(TAG, e.toString());
                                        UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", "{\"code\":1, \"userId\": 0}");
                                    }
                                });
                            } else {
                                Log.w(TAG, respObj1);
                                UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", "{\"code\":1, \"userId\": 0}");
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, e.toString());
                            UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", "{\"code\":1, \"userId\": 0}");
                        }
                    } else {
                        Log.w(TAG, respObj1);
                        UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", "{\"code\":1, \"userId\": 0}");
                    }
                });
            } else {
                Log.w(TAG, respObj);
                UnityPlayer.UnitySendMessage("TYSdkFacade", "LinkAccoutResult", "{\"code\":1, \"userId\": 0}");
            }
        });
    }

    /**
     * Drops the identity kept by LinkAccount, so a later UnityLoginBySnsInfo or ChangeLinkAccount
     * call answers with a failure right away.
     */
    public static void CleanLinkTmpSnsInfo() {
        tmpSnsInfo = null;
    }

    /**
     * Moves the stored identity from platformId to directId: unbind first, then bind, and each
     * step must return code 0 before the next one runs. For example, platformId 100 and directId
     * 200 unbind from "100" and bind to "200", and on success send {"code":0, "userId": 200,
     * "msg": "success"}. A bind failure sends code -1, an unbind failure sends code 1, and a
     * missing identity answers at once with code 1.
     */
    public static void ChangeLinkAccount(String snsCategory, int platformId, int directId) {
        if (tmpSnsInfo == null) {
            UnityPlayer.UnitySendMessage("TYSdkFacade", "ChangeLinkAccountResult", "{\"code\":1, \"userId\": 0, \"msg\": \"tmpSnsInfo is null\"}");
            return;
        }

        // The numeric ids are passed to SDKAPI as decimal strings.
        SDKAPI.getIns().unbindBySnsId(tmpSnsInfo, String.valueOf(platformId), (code1, respObj1) -> {
            Log.i(TAG, "unbindBySnsId code: " + code1 + " msg: " + respObj1);
            if (code1 == 0) {
                SDKAPI.getIns().bindBySnsId(tmpSnsInfo, String.valueOf(directId), (code2, respObj2) -> {
                    Log.i(TAG, "bindBySnsId code: " + code2 + " msg: " + respObj2);
                    if (code2 == 0) {
                        UnityPlayer.UnitySendMessage("TYSdkFacade", "ChangeLinkAccountResult", "{\"code\":0, \"userId\": " + directId + ", \"msg\": \"success\"}");
                    } else {
                        // The raw response is quoted and escaped as a JSON string before it is
                        // inserted into the JSON text.
                        UnityPlayer.UnitySendMessage("TYSdkFacade", "ChangeLinkAccountResult", String.format("{\"code\":-1, \"userId\": 0, \"msg\": %s}", JSONObject.quote(respObj2)));
                    }
                });
            } else {
                UnityPlayer.UnitySendMessage("TYSdkFacade", "ChangeLinkAccountResult", String.format("{\"code\":1, \"userId\": 0, \"msg\": %s}", JSONObject.quote(respObj1)));
            }
        });
    }

    /**
     * Sends one string to CheckLinkResult. It is "0" when result.code and result.exist are both
     * "0", and "1" for any other parsed result. It is "-1" when the identity lookup fails, the
     * check fails, the response is empty or the JSON cannot be parsed.
     */
    public static void LinkCheck(String type) {
        SDKAPI.getIns().getSnsInfo(type, (code, snsInfo, respObj) -> {
            if (code == 0 && null != snsInfo) {
                SDKAPI.getIns().checkSnsInfo(snsInfo, (code1, respObj1) -> {
                    if (code1 == 0 && !TextUtils.isEmpty(respObj1)) {
                        try {
                            JSONObject data = new JSONObject(respObj1).optJSONObject("result");
                            // optString turns a number into its text, so a numeric 0 and a string
                            // "0" in the response both match.
                            if (data.optString("code").equals("0") && data.optString("exist").equals("0")) {
                                //未绑定
                                UnityPlayer.UnitySendMessage("TYSdkFacade", "CheckLinkResult", "0");
                            } else {
                                //code == 1 or exist == 1
                                //已绑定or异常
                                UnityPlayer.UnitySendMessage("TYSdkFacade", "CheckLinkResult", "1");
                            }
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage("TYSdkFacade", "CheckLinkResult", "-1");
                            e.printStackTrace();
                        }
                    } else {
                        //error
                        UnityPlayer.UnitySendMessage("TYSdkFacade", "CheckLinkResult", "-1");
                    }
                });
            } else {
                UnityPlayer.UnitySendMessage("TYSdkFacade", "CheckLinkResult", "-1");
            }
        });
    }

    /**
     * Parses SDK_GAMEID on every call; a non-numeric value throws NumberFormatException to the
     * caller before pay is reached. The result arrives through mPay as PayResult.
     */
    public static void UnityKnow(String prodId, String prodPrice, String prodName, String prodCount, String appInfo) {
        SDKLog.i("UnityKnow : " + prodId);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("appInfo", appInfo);
        SDKAPI.getIns().pay(prodId, prodPrice, prodName, Integer.parseInt(ConfigManager.SDK_GAMEID), mPay, prodCount, extra);
    }

    /**
     * Only prodId is set on the request. The answer goes to SKUListResult with respObj on code 0
     * and errStr otherwise; thirdExtend sends to the same message name.
     */
    public static void UnityGetKnowTypeList(String prodId) {
        Log.e(TAG, "UnityGetKnowTypeList:" + prodId);
        PayEventData.PayReq payReq = new PayEventData.PayReq();
        payReq.prodId = prodId;

        SDKAPI.getIns().charge(payReq, new SDKCallBack.Base1() {
            @Override
            public void callback(int code, String respObj) {
                SDKLog.e("====> code= " + code + "  msg= " + respObj);
                try {
                    JSONObject send = new JSONObject();
                    {
                        send.put("code", code);
                        if (code == 0) {
                            send.put("respObj", respObj);
                        } else {
                            send.put("errStr", respObj);
                        }
                    }
                    UnityPlayer.UnitySendMessage("TYSdkFacade", "SKUListResult", send.toString());
                } catch (Exception e) {
                    SDKLog.e("SDKManager-UnityGetKnowTypeList-Exception" + e);
                    UnityPlayer.UnitySendMessage("TYSdkFacade", "SKUListResult", "{\"code\":1}");
                }
            }
        });
    }

    /**
     * Unlike UnityKnow, every product field goes onto the request itself. appInfo sits on PayReq,
     * while extraAppInfo goes into the extra map under the key "appInfo". The result arrives
     * through mPay as PayResult.
     */
    public static void UnityKnowNew(String prodId, String prodPrice, String prodName, String prodCount, String appInfo, String extraAppInfo, String paytype) {
        PayEventData.PayData payData = new PayEventData.PayData();
        PayEventData.PayReq payReq = new PayEventData.PayReq();
        payReq.prodId = prodId;
        payReq.prodPrice = prodPrice;
        payReq.prodName = prodName;
        payReq.prodCount = prodCount;
        payReq.appInfo = appInfo;
        HashMap<String, String> extra = new HashMap<>();
        extra.put("appInfo", extraAppInfo);
        payReq.extra = extra;
        payData.payReq = payReq;

        PayType babelPayType = new PayType();
        babelPayType.paytype = paytype;
        SDKAPI.getIns().payNew(payData, babelPayType, mPay);
    }

    /**
     * Asks SDKAPI to fetch the SKU detail list. The answer goes to SKUListResult, with failures
     * under thirdExtend_errStr rather than errStr.
     */
    public static void thirdExtend() {
        Log.e(TAG, "====>java thirdExtend");
        JSONObject jsonData = new JSONObject();
        try {
            // org.json put throws only for a null key or a non-finite number, so this put of a
            // constant string does not reach the catch.
            jsonData.put("action", "ACTION_GET_SKU_DETAILS_LIST");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        SDKAPI.getIns().thirdExtend(jsonData.toString(), new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String respObj) {
                Log.e(TAG, "====>thirdExtend code= " + code + "  msg= " + respObj);
                try {
                    JSONObject send = new JSONObject();
                    {
                        send.put("code", code);
                        if (code == 0) {
                            send.put("respObj", respObj);
                        } else {
                            Log.e(TAG, "获取商品列表失败啦:" + respObj);
                            send.put("thirdExtend_errStr", respObj);
                        }
                    }
                    UnityPlayer.UnitySendMessage("TYSdkFacade", "SKUListResult", send.toString());
                } catch (Exception e) {
                    SDKLog.e("SDKManager-UnityGetKnowTypeList-Exception" + e);
                    UnityPlayer.UnitySendMessage("TYSdkFacade", "SKUListResult", "{\"code\":1}");
                }
            }
        });
    }

    /**
     * Builds the tracker on the first call from the context SDKWrapper holds and from the
     * ConfigManager ids. Later calls return the same instance, so every setter and track call
     * works on one tracker.
     */
    private static IGASDK GetGameGa() {
        if (gasdk == null) {
            GAConfiguration config = new GAConfiguration.Builder()
                .withContext(SDKWrapper.getInstance().getContext())
                .withBaseUrl(BaseUrl.INTERNATIONAL)
                .withClientId(ConfigManager.SDK_CLIENTID)
                .withProjectId(ConfigManager.SDK_PROJECTID)
                .withGameId(ConfigManager.SDK_GAMEID)
                .build();
            gasdk = GASDKFactory.createGASDK(config);
        }
        return gasdk;
    }

    /**
     * Creates the tracker on first use, if needed, before setting the user id on it.
     */
    public static void SetGaUserInfo(String userId) {
        Log.e(TAG, "SetGaUserInfo : " + userId);
        SDKLog.i("SetGaUserInfo : " + userId);
        GetGameGa().setUserId(userId);
    }

    /**
     * Gson reads the text into a map of Objects, and each entry with a non-empty key and a
     * non-null value becomes a string common parameter. Gson's default turns numbers into Double,
     * so {"level":5} is stored as "5.0", and a nested object is stored as its map text, for
     * example {a=1.0}.
     */
    public static void SetGaCommonInfo(String strJson) {
        Log.e(TAG, "SetGaCommonInfo : " + strJson);
        SDKLog.i("SetGaCommonInfo : " + strJson);

        Gson gson = new Gson();
        Map<String, Object> jsonObject = gson.fromJson(strJson, new TypeToken<Map<String, Object>>() {
        }.getType());

        Set<String> keys = jsonObject.keySet();
        for (String key : keys) {
            System.out.println("Key = " + key + ", Value = " + jsonObject.get(key));
            if (!TextUtils.isEmpty(key) && (jsonObject.get(key) != null)) {
                GetGameGa().addCommonParameter(key, jsonObject.get(key).toString());
            }
        }
    }

    /**
     * Reads the parameters the same way as SetGaCommonInfo, then maps type to an event category: 2
     * coin, 3 pay, 4 game, 5 login, 6 push, 7 garlelio, 8 performance, 9 sdk. Any other number falls
     * back to TRACK.
     */
    public static void GAReportParams(int type, String actionName, String paramsJson) {
        // Entries are filtered and converted to strings exactly as in SetGaCommonInfo before they
        // are added to the builder.
        ParamsBuilder builder = ParamsBuilder.newInstance();

        Gson gson = new Gson();
        Map<String, Object> jsonObject = gson.fromJson(paramsJson, new TypeToken<Map<String, Object>>() {
        }.getType());

        Set<String> keys = jsonObject.keySet();
        for (String key : keys) {
            if (!TextUtils.isEmpty(key) && (jsonObject.get(key) != null)) {
                builder.append(key, jsonObject.get(key).toString());
            }
        }

        switch (type) {
            case 5:
                GetGameGa().track(EventType.LOGIN, actionName, builder);
                break;
            case 4:
                GetGameGa().track(EventType.GAME, actionName, builder);
                break;
            case 3:
                GetGameGa().track(EventType.PAY, actionName, builder);
                break;
            case 2:
                GetGameGa().track(EventType.COIN, actionName, builder);
                break;
            case 6:
                GetGameGa().track(EventType.PUSH, actionName, builder);
                break;
            case 8:
                GetGameGa().track(EventType.PREFORMANCE, actionName, builder);
                break;
            case 9:
                GetGameGa().track(EventType.SDK, actionName, builder);
                break;
            case 7:
                GetGameGa().track(EventType.GARLELIO, actionName, builder);
                break;
            default:
                GetGameGa().track(EventType.TRACK, actionName, builder);
                break;
        }
    }

    /**
     * Asks Play for a review flow and, when the request succeeds, launches it on Unity's current
     * activity. The Play review API does not report whether the user left a review, and nothing is
     * sent back to Unity on either branch.
     */
    public static void Review() {
        ReviewManager manager = ReviewManagerFactory.create(SDKWrapper.getInstance().getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
            } else {
                // There was some problem, log the error code.
                int reviewErrorCode = ((ReviewException) request.getException()).getErrorCode();
                String log = "Review Error code: " + reviewErrorCode;
                Log.e(TAG, log);
            }
        });
    }

    /**
     * The url argument is only logged; the shared content is built from quote and contentUrl. When
     * the dialog cannot be shown, the call is logged and Unity gets no reply.
     */
    public static void FBShareLink(String url, String quote, String contentUrl) {
        Log.e(TAG, "FBShareLink : " + url + "  " + quote + "  " + contentUrl);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Activity activity = UnityPlayer.currentActivity;
            ShareDialog shareDialog = new ShareDialog(activity);
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(quote)
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();
            shareDialog.show(linkContent);
        } else {
            Log.e(TAG, "FBShareDialog can not show");
        }
    }

    /**
     * Same content as FBShareLink, but shown through the static Messenger dialog; the url argument
     * is likewise only logged.
     */
    public static void MessengerShareLink(String url, String quote, String contentUrl) {
        Log.e(TAG, "MessengerShareLink : " + url + "  " + quote + "  " + contentUrl);
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(quote)
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();
            Activity activity = UnityPlayer.currentActivity;
            MessageDialog.show(activity, linkContent);
        } else {
            Log.e(TAG, "Messenger ShareDialog can not show");
        }
    }

    /**
     * Enabling DoH installs two fixed addresses, while disabling it installs an empty array, so no
     * custom addresses stay active.
     */
    public static void SetDNSIPsEnable(boolean isEnable) {
        SDKAPI.enableDoh(isEnable);
        if (isEnable) {
            SDKAPI.setHttpDnsIps(new String[]{"203.0.113.10", "203.0.113.11"});
        } else {
            SDKAPI.setHttpDnsIps(new String[0]);
        }
    }

    /**
     * Written into the action field of every emitted message. It is volatile so that a key set on
     * one thread is seen by ad callbacks running on another.
     */
    private static volatile String listenerKey = "AdEventListener";

    /**
     * Works like Runnable, but receives the activity and may throw checked exceptions such as
     * JSONException; withActivity hands those to its failure consumer.
     */
    private interface ActivityCall {
        void run(Activity activity) throws Exception;
    }

    /**
     * Rejects null and blank keys. For example, "  " throws IllegalArgumentException and leaves
     * the current key unchanged.
     */
    public static void setEventListenerKey(String key) {
        if (key == null || key.trim().isEmpty()) throw new IllegalArgumentException("Empty ad event listener key");
        listenerKey = key;
    }

    /**
     * buildConfig runs inside the UI-thread call, so invalid config JSON or a missing id turns
     * into initialized(false, -1, message). SDK success and failure callbacks map to
     * initialized(true, 0, null) and initialized(false, code, message). Either way Unity receives
     * one sdk/initialized event.
     */
    public static void InitGarleLioSDK(final String configJson) {
        withActivity(activity -> GarleLioSdk.getInstance().init(buildConfig(configJson), activity, new InitCallback() {
            @Override
            public void onInitSuccess() {
                initialized(true, 0, null);
            }

            @Override
            public void onInitFailed(int code, String message) {
                initialized(false, code, message);
            }
        }), error -> initialized(false, -1, error.toString()));
    }

    /**
     * Parses the JSON from Unity into an GarleLioConfig. appId and projectId are required after
     * trimming; for example " " counts as missing and throws. testDeviceIds is optional, and a
     * non-string entry makes getString throw JSONException. The boolean flags default to false.
     */
    static GarleLioConfig buildConfig(String configJson) throws JSONException {
        // Throws JSONException when the text is not a JSON object; InitGarleLioSDK reports that as
        // a failed init.
        JSONObject object = new JSONObject(configJson);
        String appId = object.optString("appId", "").trim();
        String projectId = object.optString("projectId", "").trim();
        if (appId.isEmpty() || projectId.isEmpty())
            throw new IllegalArgumentException("GarleLio appId/projectId required");
        ArrayList<String> deviceIds = new ArrayList<>();
        JSONArray deviceIdArray = object.optJSONArray("testDeviceIds");
        if (deviceIdArray != null) {
            for (int i = 0; i < deviceIdArray.length(); i++) deviceIds.add(deviceIdArray.getString(i));
        }
        GarleLioConfig.Builder result = new GarleLioConfig.Builder()
                .appId(appId)
                .projectId(projectId)
                .testDeviceIds(deviceIds)
                .hasUserConsent(object.optBoolean("hasUserConsent", false))
                .doNotSell(object.optBoolean("doNotSell", false))
                .debug(object.optBoolean("debug", false));
        // When consentMode is absent it defaults to "max". In "sdk" mode the deferred flag is true
        // only for the exact text "deferred", so "later" or a missing value both mean false. An
        // unknown mode throws IllegalArgumentException.
        switch (object.optString("consentMode", "max")) {
            case "sdk":
                result.garlelioConsent(new GarleLioConsentConfig(
                        "deferred".equals(object.optString("consentTiming", "atInit"))));
                break;
            case "max":
                result.maxConsent(new MaxConsentConfig(
                        uri(object, "privacyPolicyURL"),
                        uri(object, "termsOfServiceURL")));
                break;
            case "external":
                result.externalConsent(new ExternalConsentConfig());
                break;
            default:
                throw new IllegalArgumentException("Unknown GarleLio consentMode");
        }
        return result.build();
    }

    /**
     * Returns null for a missing key, an empty string or a JSON null. The isNull check matters
     * because optString returns the text "null" for a JSON null, which would otherwise become a
     * Uri.
     */
    private static Uri uri(JSONObject object, String key) {
        String value = object.optString(key, "");
        return value.isEmpty() || object.isNull(key) ? null : Uri.parse(value);
    }

    /**
     * Catching LinkageError too means a NoClassDefFoundError from a missing SDK class is only
     * logged, not thrown back into Unity. This setter and the two below run on the caller's
     * thread, not through withActivity.
     */
    public static void setDebugMode(boolean enabled) {
        try {
            GarleLioSdk.getInstance().setDebugMode(enabled);
        } catch (Exception | LinkageError error) {
            logFailure(error);
        }
    }

    public static void setUserId(String userId) {
        try {
            GarleLioSdk.getInstance().setUserId(userId);
        } catch (Exception | LinkageError error) {
            logFailure(error);
        }
    }

    public static void setUserRegisterTimestamp(long timestamp) {
        try {
            GarleLioSdk.getInstance().setUserRegisterTimestamp(timestamp);
        } catch (Exception | LinkageError error) {
            logFailure(error);
        }
    }

    /**
     * Runs on the UI thread with the live activity; failures are only logged, and Unity gets no
     * event.
     */
    public static void updateExternalConsentState(boolean canShowAds) {
        withActivity(activity -> GarleLioSdk.getInstance().updateExternalConsentState(activity, canShowAds), SDKManager::logFailure);
    }

    /**
     * Runs on the caller's thread and returns the status text, or "unknown" when the SDK has no
     * status.
     */
    public static String getConsentStatus() {
        ConsentStatus status = GarleLioSdk.getInstance().getConsentStatus();
        return status == null ? "unknown" : status.value;
    }

    /**
     * Returns false without asking the SDK when there is no activity, or when it is finishing or
     * destroyed.
     */
    public static boolean isPrivacyOptionsRequired() {
        Activity activity = UnityPlayer.currentActivity;
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && GarleLioSdk.getInstance().isConsentFormRequired(activity);
    }

    /**
     * The form's result goes to consent/gatherConsentCompleted. A failure before the SDK is
     * reached is sent under the same event with status UNKNOWN, so canRequestAds is false.
     */
    public static void gatherConsent() {
        withActivity(activity -> GarleLioSdk.getInstance().showConsentForm(activity,
                (consentStatus, error) -> consentResult("gatherConsentCompleted", consentStatus, error)),
                error -> consentResult("gatherConsentCompleted", ConsentStatus.UNKNOWN, error.toString()));
    }

    /**
     * Same reporting as gatherConsent, under the event name privacyOptionsCompleted.
     */
    public static void showPrivacyOptions() {
        withActivity(activity -> GarleLioSdk.getInstance().showPrivacyOptionsForm(activity,
                (consentStatus, error) -> consentResult("privacyOptionsCompleted", consentStatus, error)),
                error -> consentResult("privacyOptionsCompleted", ConsentStatus.UNKNOWN, error.toString()));
    }

    public static void showMediationDebugger() {
        withActivity(activity -> GarleLioSdk.getInstance().showMediationDebugger(activity), SDKManager::logFailure);
    }

    /**
     * The JSON is parsed inside the activity call, so invalid text is only logged. Android's
     * getString turns values into strings, so {"level":3} becomes the parameter "3".
     */
    public static void trackMaxEvent(String eventName, String parametersJson) {
        withActivity(activity -> {
            JSONObject object = new JSONObject(parametersJson);
            HashMap<String, String> parameters = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parameters.put(key, object.getString(key));
            }
            GarleLioSdk.getInstance().trackMaxEvent(eventName, parameters);
        }, SDKManager::logFailure);
    }

    /**
     * The position is passed as the placement. A failure before the request is made is reported as
     * rewarded/loadFailed with error code -1 and the exception text.
     */
    public static void loadRewarded(String position) {
        withActivity(activity -> RewardAd.getInstance().load(new RewardAd.LoadRequest(activity, position, rewardLoadCallback())),
                error -> adError("rewarded", "loadFailed", new AdError(position, -1, error.toString())));
    }

    /**
     * Checked on the caller's thread without catching errors, unlike the load and show calls.
     */
    public static boolean isRewardedReady() {
        return RewardAd.getInstance().isReady();
    }

    /**
     * Show results arrive through a new rewardShowCallback; a failure before the request is sent
     * is reported as displayFailed with code -1.
     */
    public static void showRewarded(String position) {
        withActivity(activity -> RewardAd.getInstance().show(new RewardAd.ShowRequest(activity, position, rewardShowCallback())),
                error -> adError("rewarded", "displayFailed", new AdError(position, -1, error.toString())));
    }

    /**
     * Same flow as loadRewarded, but events are tagged interstitial.
     */
    public static void loadInterstitial(String position) {
        withActivity(activity -> InterstitialAd.getInstance().load(new InterstitialAd.LoadRequest(activity, position, interstitialLoadCallback())),
                error -> adError("interstitial", "loadFailed", new AdError(position, -1, error.toString())));
    }

    public static boolean isInterstitialReady() {
        return InterstitialAd.getInstance().isReady();
    }

    /**
     * Same flow as showRewarded, but events are tagged interstitial.
     */
    public static void showInterstitial(String position) {
        withActivity(activity -> InterstitialAd.getInstance().show(new InterstitialAd.ShowRequest(activity, position, interstitialShowCallback())),
                error -> adError("interstitial", "displayFailed", new AdError(position, -1, error.toString())));
    }

    /**
     * A new callback is built for each load request; it maps the outcome to the loaded or
     * loadFailed event.
     */
    static RewardedAdLoadCallback rewardLoadCallback() {
        return new RewardedAdLoadCallback() {
            public void onAdLoaded(AdLoadInfo info) {
                adEvent("rewarded", "loaded", info.adValue);
            }

            public void onAdLoadFailed(AdError error) {
                adError("rewarded", "loadFailed", error);
            }
        };
    }

    /**
     * Maps show callbacks to displayed, clicked, userRewarded, hidden, displayFailed and
     * revenuePaid events. Video completion sends nothing.
     */
    static RewardedAdShowCallback rewardShowCallback() {
        return new RewardedAdShowCallback() {
            public void onAdShown(AdShowInfo info) {
                adEvent("rewarded", "displayed", info.adValue);
            }

            public void onAdClicked(AdShowInfo info) {
                adEvent("rewarded", "clicked", info.adValue);
            }

            public void onAdVideoCompleted(AdShowInfo info) {
            }

            public void onAdRewarded(AdRewardInfo info) {
                // The reward label and amount are added to the standard ad fields, so userRewarded
                // carries the same extra data as the other ad events.
                JSONObject extra = adExtra(info.adValue);
                put(extra, "rewardLabel", info.rewardLabel);
                put(extra, "rewardAmount", info.rewardAmount);
                emit("rewarded", "userRewarded", mid(info.adValue), extra);
            }

            public void onAdClosed(AdShowInfo info) {
                adEvent("rewarded", "hidden", info.adValue);
            }

            public void onAdShowFailed(AdError error) {
                adError("rewarded", "displayFailed", error);
            }

            public void onAdRevenuePaid(AdRevenueInfo info) {
                adEvent("rewarded", "revenuePaid", info.adValue);
            }
        };
    }

    /**
     * Interstitial counterpart of rewardLoadCallback, with the same event names.
     */
    static InterstitialAdLoadCallback interstitialLoadCallback() {
        return new InterstitialAdLoadCallback() {
            public void onAdLoaded(AdLoadInfo info) {
                adEvent("interstitial", "loaded", info.adValue);
            }

            public void onAdLoadFailed(AdError error) {
                adError("interstitial", "loadFailed", error);
            }
        };
    }

    /**
     * Same mapping as the rewarded show callback, with no reward or video-completion events.
     */
    static InterstitialAdShowCallback interstitialShowCallback() {
        return new InterstitialAdShowCallback() {
            public void onAdShown(AdShowInfo info) {
                adEvent("interstitial", "displayed", info.adValue);
            }

            public void onAdClicked(AdShowInfo info) {
                adEvent("interstitial", "clicked", info.adValue);
            }

            public void onAdClosed(AdShowInfo info) {
                adEvent("interstitial", "hidden", info.adValue);
            }

            public void onAdShowFailed(AdError error) {
                adError("interstitial", "displayFailed", error);
            }

            public void onAdRevenuePaid(AdRevenueInfo info) {
                adEvent("interstitial", "revenuePaid", info.adValue);
            }
        };
    }

    /**
     * The layout arguments are ignored. Create, load and show each send a banner failure event
     * with code -1 and an empty position, while hide, auto-refresh and destroy only log.
     */
    public static void createBanner(int horizontal, int vertical, int gravity, int offsetX, int offsetY) {
        unsupportedBanner("createFailed");
    }

    public static void loadBanner() {
        unsupportedBanner("loadFailed");
    }

    public static void showBanner() {
        unsupportedBanner("displayFailed");
    }

    public static void hideBanner() {
        Log.w(TAG, "Native Banner is not integrated");
    }

    public static void startBannerAutoRefresh() {
        Log.w(TAG, "Native Banner is not integrated");
    }

    public static void stopBannerAutoRefresh() {
        Log.w(TAG, "Native Banner is not integrated");
    }

    public static void destroyBanner() {
        Log.w(TAG, "Native Banner is not integrated");
    }

    private static void unsupportedBanner(String event) {
        adError("banner", event, new AdError("", -1, "Native Banner is not integrated"));
    }

    /**
     * errorCode and errorMessage are added only on failure. For example, code 3 with message "x"
     * gives extra {"success":false,"errorCode":3,"errorMessage":"x"}, sent as adType "sdk", event
     * "initialized" and an empty mid.
     */
    private static void initialized(boolean success, int code, String message) {
        JSONObject extra = new JSONObject();
        put(extra, "success", success);
        if (!success) {
            put(extra, "errorCode", code);
            put(extra, "errorMessage", message);
        }
        emit("sdk", "initialized", "", extra);
    }

    private static void consentResult(String event, ConsentStatus status, String message) {
        JSONObject extra = new JSONObject();
        // canRequestAds is true only for OBTAINED or NOT_REQUIRED; a null status gives "unknown"
        // and false. A null message is left out, because org.json put with a null value removes
        // the key.
        put(extra, "canRequestAds", status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED);
        put(extra, "status", status == null ? "unknown" : status.value);
        put(extra, "errorMessage", message);
        emit("consent", event, "", extra);
    }

    private static void adEvent(String adType, String event, AdValue value) {
        emit(adType, event, mid(value), adExtra(value));
    }

    /**
     * Gives "" for a missing value or mid, so every emitted message carries a string mid.
     */
    private static String mid(AdValue value) {
        return value == null || value.mid == null ? "" : value.mid;
    }

    /**
     * A null placement becomes "". The error's mid is used when present, otherwise "".
     */
    private static void adError(String adType, String event, AdError error) {
        JSONObject extra = new JSONObject();
        put(extra, "position", error.placement == null ? "" : error.placement);
        put(extra, "errorCode", error.errorCode);
        put(extra, "errorMessage", error.errorMessage);
        put(extra, "adUnitId", error.adUnitId);
        emit(adType, event, error.mid == null ? "" : error.mid, extra);
    }

    /**
     * A null value gives an empty extra object. Null fields are left out, because put with null
     * removes the key. A non-finite revenue makes put throw; that field is then logged and
     * skipped.
     */
    private static JSONObject adExtra(AdValue value) {
        JSONObject extra = new JSONObject();
        if (value == null) return extra;
        put(extra, "position", value.placement == null ? "" : value.placement);
        put(extra, "adUnitId", value.adUnitId);
        put(extra, "networkName", value.network);
        put(extra, "country", adCountry());
        put(extra, "networkPlacement", value.networkPlacement);
        put(extra, "dspName", value.dspName);
        put(extra, "dspId", value.dspId);
        put(extra, "maxPlacement", value.maxPlacement);
        put(extra, "format", value.format);
        put(extra, "creativeId", value.creativeId);
        put(extra, "adReviewCreativeId", value.adReviewCreativeId);
        put(extra, "waterfallName", value.waterfallName);
        put(extra, "waterfallLatencyMillis", value.waterfallLatencyMillis);
        put(extra, "requestLatencyMillis", value.requestLatencyMillis);
        put(extra, "revenue", value.revenue);
        put(extra, "currency", value.currency);
        put(extra, "revenuePrecision", value.revenuePrecision);
        put(extra, "precision", value.precision);
        put(extra, "bannerRefreshSeq", value.bannerRefreshSequence);
        return extra;
    }

    /**
     * Returns "" unless the activity exists, the mediation manager and the AppLovin SDK are both
     * initialized, and a configuration with a country code is available. Catching Throwable also
     * covers missing classes, and this lookup runs again for every ad event.
     */
    private static String adCountry() {
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) return "";
            MediationSdkManager mediation =
                    GarleLioSdk.getInstance().getMediationSdkManager();
            if (mediation == null || !mediation.isInitialized()) return "";
            AppLovinSdk max =
                    AppLovinSdk.getInstance(activity);
            if (!max.isInitialized()) return "";
            AppLovinSdkConfiguration configuration =
                    max.getConfiguration();
            String country =
                    configuration == null ? null : configuration.getCountryCode();
            return country == null ? "" : country;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Turns JSONException into a log entry and leaves the field unset, so one bad field does not
     * stop the rest of the message.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException error) {
            Log.e(TAG, "Invalid native ad field: " + key, error);
        }
    }

    /**
     * Builds the single envelope Unity parses for every ad, consent and init event. For example,
     * ("rewarded", "loaded", "m1", extra) becomes
     * {"action":"AdEventListener","adType":"rewarded","event":"loaded","mid":"m1","extra":{...}}
     * when the default key is in place.
     */
    private static void emit(String adType, String event, String mid, JSONObject extra) {
        JSONObject message = new JSONObject();
        put(message, "action", listenerKey);
        put(message, "adType", adType);
        put(message, "event", event);
        put(message, "mid", mid);
        put(message, "extra", extra);
        UnityPlayer.UnitySendMessage("NativeCallBack", "UnifiedNativeCallback", message.toString());
    }

    /**
     * Reads the activity once. It fails at once when the activity is null, and checks again on the
     * UI thread whether the activity is finishing or destroyed before running the call. fail may
     * run on the caller's thread or on the UI thread. runOnUiThread runs the call at once when the
     * caller is already on the UI thread.
     */
    private static void withActivity(ActivityCall call, Consumer<Throwable> fail) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            fail.accept(new IllegalStateException("Unity Activity unavailable"));
            return;
        }
        try {
            activity.runOnUiThread(() -> {
                try {
                    if (activity.isFinishing() || activity.isDestroyed())
                        throw new IllegalStateException("Unity Activity destroyed");
                    call.run(activity);
                } catch (Exception | LinkageError error) {
                    fail.accept(error);
                }
            });
        } catch (Exception | LinkageError error) {
            fail.accept(error);
        }
    }

    /**
     * Failure consumer for calls whose errors are only logged and never reported to Unity.
     */
    private static void logFailure(Throwable error) {
        Log.e(TAG, "Native SDK call failed", error);
    }
}
