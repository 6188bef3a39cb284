/*
 * Routes attribution, analytics, store and social requests to extension SDKs looked up by name in
 * the ExtendSDKs registry. Typed features check whether the found SDK implements the matching
 * SDKExtend sub-interface and call it directly. Command-style features wrap a string instruction
 * and an optional SDKCallBack.Extend in a LoginEventData.Login and pass it to command(). When the
 * SDK is absent or lacks the interface, the request is logged and dropped; getFBFriendList and
 * callExtendFunc also answer the callback with code 1 when the SDK is absent.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;

import com.alritra.gamecenter.android.thirdSDK.SDK;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForeignSDKAPI extends SDKAPI implements ISDKAPI{
    @Override
    public void setAppsFlyerCommonParam(HashMap<String, String> paramsMap) {
        // The registry key "appsflyer" selects the target SDK; setFirebaseCommonParam uses
        // "firebaseAttribution" the same way.
        setThirdAttributionParam("appsflyer",paramsMap);
    }

    @Override
    public void setFirebaseCommonParam(HashMap<String, String> paramsMap) {
        setThirdAttributionParam("firebaseAttribution",paramsMap);
    }

    private void setThirdAttributionParam(String sdkName,HashMap<String, String> paramsMap) {
        // A null map is rejected before any lookup, so the SDK never receives null.
        if(paramsMap == null){
            SDKLog.e("paramsMap is null");
            return;
        }
        ExtendSDKs extendSDKs = ExtendSDKs.get();
        SDKExtend mExtendSDK = extendSDKs.getSDK(sdkName);
        // instanceof is false for a null lookup, so an unregistered SDK and one without the
        // interface both end in the same log line.
        if(mExtendSDK instanceof  SDKExtend.SetThirdAttributionParam){
            ((SDKExtend.SetThirdAttributionParam)mExtendSDK).setAttributionParam(paramsMap);
        }else{
            SDKLog.e("channel not support setThirdAttributionParam");
        }
    }

    @Override
    public void appsFlyerEventReport(String eventName, HashMap<String, String> eventParams) {
        callThirdEventReport("appsflyer",eventName,eventParams);
    }

    @Override
    public void appsFlyerAdRevenueReport( HashMap<String, String> params) {
        callThirdAdRevenueReport("appsflyer",params);
    }

    @Override
    public void firebaseEventReport(String eventName, HashMap<String, String> eventParams) {
        callThirdEventReport("firebaseAttribution",eventName,eventParams);
    }

    @Override
    public void firebaseEventReport(String eventName, Map<String, Object> eventParams) {
        // This Map<String, Object> overload tests for the SDK type rather than
        // ThirdAttributionEventReport, so it can reach a different set of registered SDKs than the
        // HashMap overload.
        SDKExtend mExtendSDK = ExtendSDKs.get().getSDK("firebaseAttribution");
        if(mExtendSDK instanceof SDK){
            ((SDK)mExtendSDK).onEventReport(eventName,eventParams);
        }else{
            SDKLog.e("channel not support event report");
        }
    }

    private void callThirdEventReport(String sdkName, String eventName,HashMap<String, String> eventParams) {
        ExtendSDKs extendSDKs = ExtendSDKs.get();
        SDKExtend mExtendSDK = extendSDKs.getSDK(sdkName);
        if(mExtendSDK instanceof  SDKExtend.ThirdAttributionEventReport){
            ((SDKExtend.ThirdAttributionEventReport)mExtendSDK).onEventReport(eventName,eventParams);
        }else{
            SDKLog.e("channel not support event report");
        }
    }

    private void callThirdAdRevenueReport(String sdkName, HashMap<String, String> params) {
        ExtendSDKs extendSDKs = ExtendSDKs.get();
        SDKExtend mExtendSDK = extendSDKs.getSDK(sdkName);
        if(mExtendSDK instanceof  SDKExtend.ThirdAttributionAdRevenueReport){
            ((SDKExtend.ThirdAttributionAdRevenueReport)mExtendSDK).onAdRevenueReport(params);
        }else{
            SDKLog.e("channel not support ad revenue report");
        }
    }

    @Override
    public void getAppsFlyerDeviceId(SDKCallBack.Extend extend) {
        ExtendSDKs extendSDKs = ExtendSDKs.get();

        SDKExtend mExtendSDK = extendSDKs.getSDK("appsflyer");

        // The command string here is the bare word "getAFUId", not the JSON form built by
        // callExtendFunc; the result arrives through extend, which is not called when the SDK is
        // missing.
        if (mExtendSDK != null) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.thirdExtendInfo = "getAFUId";
            loginData.extend = extend;
            mExtendSDK.command(loginData);
        } else {
            SDKLog.e("appsflyer sdk not exist");
        }
    }

    @Override
    public void setFirebaseUserProperty(HashMap<String, String> extras) {
        ExtendSDKs extendSDKs = ExtendSDKs.get();

        SDKExtend mExtendSDK = extendSDKs.getSDK("firebaseAttribution");

        if (mExtendSDK != null) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.thirdExtendInfo = "setFBUserProperty";
            // The property map rides in extras and no callback is attached, so the outcome is not
            // reported back.
            loginData.extras = extras;
            mExtendSDK.command(loginData);
        } else {
            SDKLog.e("firebaseAttribution sdk not exist");
        }
    }

    @Override
    public void openOfficialPage(HashMap<String, String> extras, SDKCallBack.Base1 callback) {
        // Falls back on the activity held by SDKWrapper; this method does not check whether it is
        // null.
        Activity act = SDKWrapper.getInstance().getAct();
        openOfficialPage(extras, callback, act);
    }

    @Override
    public void openOfficialPage(HashMap<String, String> extras, SDKCallBack.Base1 callback, Activity activity) {
        ExtendSDKs extendSDKs = ExtendSDKs.get();
        SDKExtend extendSDK = extendSDKs.getSDK("hwGooglePlay");

        if (extendSDK instanceof SDKExtend.OpenOfficialPage) {
            ((SDKExtend.OpenOfficialPage) extendSDK).openOfficialPage(extras, callback,activity);
        } else {
            SDKLog.e("channel not support openOfficialPage");
        }
    }

    @Override
    public void getAppStoreCountryCode(SDKCallBack.Extend extend) {
        callExtendFunc("hwGooglePlay","ACTION_GET_APP_STORE_COUNTRY",extend);
    }

    @Override
    public void isSupportOfficialPayment(final SDKCallBack<Boolean> callback) {
        // Code 0 maps to true; any other code maps to false and keeps that code, e.g. callback(2,
        // "no") gives call(2, false, "no").
        callExtendFunc("hwGooglePlay","ACTION_IS_SUPPORT_OFFICIAL_PAYMENT",new SDKCallBack.Extend(){
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    callback.call(0, true, msg);
                } else {
                    callback.call(code, false, msg);
                }
            }
        });
    }

    @Override
    public void getFBFriendList(SDKCallBack.Extend extend) {
        ExtendSDKs extendSDKs = ExtendSDKs.get();

        SDKExtend mExtendSDK = extendSDKs.getSDK("hwFacebook");
        if (mExtendSDK != null) {
            LoginEventData.Login logindata = new LoginEventData.Login();
            // Exceptions thrown by command() are logged, and extend is not called for them.
            try {
                logindata.thirdExtendInfo = "ACTION_GET_FB_FRIEND_LIST";
                logindata.extend = extend;
                mExtendSDK.command(logindata);
            } catch (Exception e) {
                SDKLog.e(e.getMessage());
            }
        } else {
            SDKLog.e("hwFacebook sdk not exist");
            // extend must be non-null here, since the missing-SDK case answers it with code 1.
            extend.callback(1, "hwFacebook sdk not exist");
        }
    }

    /**
     * Wraps action as {"action": action} in thirdExtendInfo, so getAppStoreCountryCode sends
     * {"action":"ACTION_GET_APP_STORE_COUNTRY"} to the "hwGooglePlay" SDK. A missing SDK answers
     * extend with code 1 and "<channel> sdk not exist".
     */
    private void callExtendFunc(String channel,String action,SDKCallBack.Extend extend){
        ExtendSDKs extendSDKs = ExtendSDKs.get();
        SDKExtend extendSDK = extendSDKs.getSDK(channel);

        if (extendSDK != null) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            JSONObject jo = new JSONObject();
            try {
                jo.put("action", action);
                loginData.thirdExtendInfo = jo.toString();
                loginData.extend = extend;
                extendSDK.command(loginData);
            } catch (Exception e) {
                SDKLog.e(e.getMessage());
            }

        } else {
            SDKLog.e(channel + " sdk not exist");
            extend.callback(1, channel + " sdk not exist");
        }
    }
}
