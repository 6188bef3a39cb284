/*
 * Defines the command entry point that every extension SDK receives, plus optional nested
 * capability interfaces that an implementation adds next to it, as HwGooglePlaySDK does with
 * OpenOfficialPage.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SDK 扩展接口，你可以继承此类实现单纯需要经过 {@link android.app.Application} 或 {@link Activity} 生命周期的接口
 */
public interface SDKExtend extends SDK {

    /**
     * Takes the whole login data object; each implementation picks out the fields it needs, such
     * as thirdExtendInfo and extend in HwGooglePlaySDK.
     */
    void command(LoginEventData.Login data);

    interface RequestWXAuthInfo {
        void getWXAuthInfo(WeChatAuthInfoReq weChatAuthInfoReq);
        void requestWXAuthorize(WXAuthorizeReq wxAuthorizeReq);
    }

    /**
     * 第三方归因上传参数设置
     */
    interface SetThirdAttributionParam {
        void setAttributionParam(HashMap<String, String> afDefaultParams);
    }

    interface ThirdAttributionEventReport {
        void onEventReport(String event, HashMap<String, String> param);
    }

    interface ThirdAttributionAdRevenueReport {
        void onAdRevenueReport(HashMap<String, String> param);
    }

    interface LiveDetectAble {
        /**
         * The method returns void, so any detection result has to go back through the supplied
         * callback.
         */
        void detect(SDKCallBack.LiveDetectInfo detectInfo,JSONObject jsonObject);
    }

    interface YiDunZhiWenAble {
        void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo pointInfo);
    }

    interface OpenOfficialPage{
        void openOfficialPage(HashMap<String, String> extraInfo, SDKCallBack.Base1 callBack, Activity activity);
    }

}
