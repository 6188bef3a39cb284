/*
 * A static facade that a game calls for login, payment, user profile, lifecycle and UI operations.
 * Most public methods forward to the SDKAPI, GameUtil, SDKCallBacks or SDKWrapper singletons and
 * then record an "sdk_c_verify" tracking event naming the method. Integer result codes from the
 * SDK are turned into calls on game-facing listener interfaces by anonymous adapter classes. init
 * fills the static fields (app id, server, client id wrapper, first activity), and getClientIdObj
 * returns null until it has run. setUserActionCallback stores the listener that onExit later
 * reads.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.config.Platform;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.gameutil.GameUtil;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.CUserInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraLocation;

import java.util.HashMap;

/**
 * 头游的sdk接口
 */
public class AlriTra
{

    /**
     * App id from the most recent init call; init passes it on to SDKAPI. It is public and
     * mutable, so code outside the class can change it.
     */
    public static int _appId;
    /**
     * Kept by init only while it is null, so the first non-null activity given to init stays.
     * onCreate overwrites it unconditionally. In this class it is read only as the activity handed
     * to SDKAPI's init.
     */
    private static Activity _act;
    /**
     * Server API address from the most recent init call, stored as given with no check.
     */
    public static String SERVER;
    /**
     * Set by setUserActionCallback. onExit reads it to report a confirmed exit and skips the
     * report while it is still null.
     */
    private static UserActionCallback _userActionListener;
    /**
     * Wraps the client id from the latest init call. It is null before any init, and
     * getClientIdObj returns it as is.
     */
    private static AlriTraClientID _clientIdObj;

    public static void requestDiamondList(final DiamondCallback callback)
    {
        // Tracking pattern used throughout: one event named "sdk_c_verify", built as key/value
        // pairs with a fixed tip "AlriTra", the calling method's name as the interface type, and a
        // numeric marker converted to a string.
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "requestDiamondList")
                        .append("sdk_code_line", String.valueOf(102)));
    }

    /**
     * Builds an adapter that turns SDK pay result codes into PurchaseListener calls. It records
     * its own tracking event each time it is built, so every pay, payDiamond, consumeDiamond and
     * buyCoinDirect call records two events: this one first, then the caller's own.
     */
    private static SDKCallBack.Pay getPayCallBack(final PurchaseListener callback)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getPayCallBack")
                        .append("sdk_code_line", String.valueOf(110)));
        return new SDKCallBack.Pay()
        {
            @Override
            public void callback(int code, String content)
            {
                // Mapping: -1 goes to onCancel, 0 to onSuccess, 1 to onFail, and both 2 and -2 go
                // to onPayInitiated. Any other code is dropped. The listener is not null-checked,
                // so it must be non-null whenever the SDK reports one of these codes.
                switch (code)
                {
                case -1:
                    callback.onCancel(content);
                    break;
                case 0:
                    callback.onSuccess(content);
                    break;
                case 1:
                    callback.onFail(content);
                    break;
                // Codes 2 and -2 land on the same listener method, so the listener cannot tell
                // them apart. Both receive the SDK content string unchanged.
                case 2:
                    callback.onPayInitiated(content);
                    break;
                case -2:
                    callback.onPayInitiated(content);
                    break;
                default:
                    break;
                }

            }
        };
    }

    /**
     * 购买fortune币
     *
     * @param diamondId
     * @param diamondName
     * @param count
     */
    public static void pay(String diamondId, String diamondName, String count,
            final PurchaseListener callback)
    {
        // The SDK call runs before this method's own tracking, so the event order is: the
        // adapter's event from getPayCallBack, then "pay".
        SDKAPI.getIns().pay(diamondId, diamondName, "1", getPayCallBack(callback), "");
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "pay")
                        .append("sdk_code_line", String.valueOf(141)));
    }

    /**
     * int-count overload. It passes the same fixed "1" string as the String overload and also
     * passes the int count as an extra argument before the callback.
     */
    public static void pay(String diamondId, String diamondName, int count,
            final PurchaseListener callback)
    {
        SDKAPI.getIns().pay(diamondId, diamondName, "1", count, getPayCallBack(callback), "");
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "pay")
                        .append("sdk_code_line", String.valueOf(150)));
    }

    /**
     * Routes the consume result through the same pay-code mapping as purchases, so the listener
     * sees consume outcomes via onSuccess, onFail, onCancel or onPayInitiated. channelId goes in
     * the SDK's last argument slot.
     */
    public static void consumeDiamond(String consumeId, String fromId, String toId, String code,
            String channelId, PurchaseListener listener)
    {
        SDKAPI.getIns().consumeDiamond(consumeId, fromId, toId, getPayCallBack(listener), channelId);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "consumeDiamond")
                        .append("sdk_code_line", String.valueOf(160)));
    }

    /**
     * Same as the six-argument consumeDiamond, but inserts gameId between toId and the callback in
     * the SDK call.
     */
    public static void consumeDiamond(String consumeId, String fromId, String toId, String code,
            String channelId, int gameId, PurchaseListener listener)
    {
        SDKAPI.getIns().consumeDiamond(consumeId, fromId, toId, gameId, getPayCallBack(listener),
                channelId);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "consumeDiamond")
                        .append("sdk_code_line", String.valueOf(170)));
    }

    /**
     * Adds a raw HashMap as the final SDK argument after channelId. It is passed through without
     * copying or checks, so its contents and null-ness are the SDK's concern.
     */
    public static void consumeDiamond(String consumeId, String fromId, String toId, String code,
            String channelId, int gameId, PurchaseListener listener, HashMap fralgurationCode)
    {
        SDKAPI.getIns().consumeDiamond(consumeId, fromId, toId, gameId, getPayCallBack(listener),
                channelId, fralgurationCode);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "consumeDiamond")
                        .append("sdk_code_line", String.valueOf(180)));
    }

    /**
     * Argument order changes here: the SDK receives diamondId, diamondName, diamondCount, the
     * wrapper and appInfo, with name before count even though this method takes count before name.
     * Keep this in mind when adding overloads.
     */
    public static void payDiamond(String diamondId, String diamondCount, String diamondName,
            String diamondPrice, String appInfo, PurchaseListener callback)
    {
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(189)));
    }

    /**
     * Same as the six-argument payDiamond, with gameId placed between diamondCount and the
     * callback in the SDK call.
     */
    public static void payDiamond(String diamondId, String diamondCount, String diamondName,
            String diamondPrice, String appInfo, int gameId, PurchaseListener callback)
    {
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, gameId, getPayCallBack(callback),
                appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(198)));
    }

    /**
     * Makes the same SDKAPI.pay call as the six-argument payDiamond overload and records its own
     * tracking event.
     */
    public static void payDiamond(String diamondId, String diamondCount, String diamondName,
            String diamondPrice, String appInfo, boolean showSuccessDialog,
            PurchaseListener callback)
    {
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, getPayCallBack(callback), appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(207)));
    }

    /**
     * The overload used by showPayDiamondDialog's confirm button. It issues the gameId variant of
     * SDKAPI.pay with diamondName before diamondCount.
     */
    public static void payDiamond(String diamondId, String diamondCount, String diamondName,
            String diamondPrice, String appInfo, int gameId, boolean showSuccessDialog,
            PurchaseListener callback)
    {
        SDKAPI.getIns().pay(diamondId, diamondName, diamondCount, gameId, getPayCallBack(callback),
                appInfo);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "payDiamond")
                        .append("sdk_code_line", String.valueOf(216)));
    }

    /**
     * Reuses SDKAPI.pay with a different meaning for each slot: code goes where a product id goes,
     * channelId where a name goes, alritraId where a count goes, and fortuneCoinCount in the final
     * slot that payDiamond uses for appInfo.
     */
    public static void buyCoinDirect(String code, String channelId, String alritraId, String payCode,
            String fortuneCoinCount, PurchaseListener callback)
    {
        SDKAPI.getIns().pay(code, channelId, alritraId, getPayCallBack(callback), fortuneCoinCount);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyCoinDirect")
                        .append("sdk_code_line", String.valueOf(225)));
    }

    /**
     * gameId variant of buyCoinDirect. gameId sits between alritraId and the callback, matching
     * the other gameId pay calls.
     */
    public static void buyCoinDirect(String code, String channelId, String alritraId, String payCode,
            String fortuneCoinCount, int gameId, PurchaseListener callback)
    {
        SDKAPI.getIns().pay(code, channelId, alritraId, gameId, getPayCallBack(callback),
                fortuneCoinCount);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyCoinDirect")
                        .append("sdk_code_line", String.valueOf(234)));
    }

    /**
     * Adds a raw HashMap after fortuneCoinCount. It is forwarded unchanged, the same way as in the
     * HashMap consumeDiamond overload.
     */
    public static void buyCoinDirect(String code, String channelId, String alritraId, String payCode,
            String fortuneCoinCount, int gameId, PurchaseListener callback, HashMap fralgurationCode)
    {
        SDKAPI.getIns()
                .pay(code, channelId, alritraId, gameId, getPayCallBack(callback), fortuneCoinCount,
                        fralgurationCode);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyCoinDirect")
                        .append("sdk_code_line", String.valueOf(243)));
    }

    /**
     * 购买单机道具
     *
     * @param djProdId
     * @param prodName
     * @param code
     * @param callback
     */
    public static void buyDanJiProds(String djProdId, String prodName, String code,
            final DanjiPurchaseListener callback)
    {
        // The inline adapter reports djProdId to the listener, not the SDK content, and passes
        // null (not "") as the final SDK argument. Its int parameter code shadows the outer String
        // code parameter, so code inside the switch is the SDK result.
        SDKAPI.getIns().pay(djProdId, prodName, "1", new SDKCallBack.Pay()
        {
            @Override
            public void callback(int code, String content)
            {
                // Unlike getPayCallBack, this adapter tolerates a null listener. It maps only -1,
                // 0 and 1, so codes 2 and -2 reach no listener method.
                if (callback != null)
                    switch (code)
                    {
                    case -1:
                        callback.onCancel(djProdId);
                        break;
                    case 0:

                        callback.onSuccess(djProdId);
                        break;
                    case 1:
                        callback.onFail(djProdId);
                        break;
                    default:
                        break;
                    }
            }
        }, null);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyDanJiProds")
                        .append("sdk_code_line", String.valueOf(270)));
    }

    /**
     * gameId variant of buyDanJiProds with the same null-tolerant adapter. It reports djProdId
     * rather than the SDK content.
     */
    public static void buyDanJiProds(String djProdId, String prodName, String code, int gameId,
            final DanjiPurchaseListener callback)
    {
        SDKAPI.getIns().pay(djProdId, prodName, "1", gameId, new SDKCallBack.Pay()
        {
            @Override
            public void callback(int code, String content)
            {
                if (callback != null)
                    switch (code)
                    {
                    case -1:
                        callback.onCancel(djProdId);
                        break;
                    case 0:

                        callback.onSuccess(djProdId);
                        break;
                    case 1:
                        callback.onFail(djProdId);
                        break;
                    default:
                        break;
                    }
            }
        }, null);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "buyDanJiProds")
                        .append("sdk_code_line", String.valueOf(297)));
    }

    public static void autoLogin(final TYLoginListener listener)
    {
        // Login code mapping, shared by autoLogin, guestLogin and switchAccount: -1 goes to
        // onBack, 1 to onFailure, 2 and 0 first publish the float-window show event and then call
        // onExtend or onSuccess, and 3 calls onExtend without showing the window. onExtend always
        // gets null content.
        SDKAPI.getIns().login(new SDKCallBack.Login()
        {
            @Override
            public void callback(int code, String content)
            {
                switch (code)
                {
                case -1:
                    listener.onBack();
                    break;
                case 1:
                    listener.onFailure(code, content);
                    break;
                case 2:
                    // The window event is published before the listener runs, so listener code
                    // already sees the show request issued.
                    OpenFloatCrossWnd();
                    listener.onExtend(code, null);
                    break;
                case 3:
                    listener.onExtend(code, null);
                    break;
                case 0:
                    OpenFloatCrossWnd();
                    listener.onSuccess(code, content);
                    break;
                default:
                    break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "autoLogin")
                        .append("sdk_code_line", String.valueOf(330)));
    }

    /**
     * 游客登录
     *
     * @param listener
     */
    public static void guestLogin(final TYLoginListener listener)
    {
        // The listener is registered with SDKCallBacks before LoginManager starts the guest login,
        // so the adapter is in place when the login result comes back through SDKCallBacks.
        SDKCallBacks.getIns().addLoginListener(new SDKCallBack.Login()
        {
            @Override
            public void callback(int code, String content)
            {
                switch (code)
                {
                case -1:
                    listener.onBack();
                    break;
                case 1:
                    listener.onFailure(code, content);
                    break;
                case 2:
                    OpenFloatCrossWnd();
                    listener.onExtend(code, null);
                    break;
                case 3:
                    listener.onExtend(code, null);
                    break;
                case 0:
                    OpenFloatCrossWnd();
                    listener.onSuccess(code, content);
                    break;
                default:
                    break;
                }
            }
        });
        // Uses the context held by SDKWrapper, not the activity stored in _act, to start the guest
        // login.
        LoginManager.getInstance().guestLogin(SDKWrapper.getInstance().getContext());
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "guestLogin")
                        .append("sdk_code_line", String.valueOf(367)));
    }

    /**
     * 设置用户信息
     *
     * @param nickName
     * @param gender
     * @param birthday
     * @param location
     * @param signature
     * @param imgFilePath
     * @param callback
     */
    public static void setPlatformUserInfo(String nickName, String gender, String birthday,
            String location, String signature, String imgFilePath, String extMap,
            final UserInfoCallback callback)
    {
        // Only codes 1 and 0 reach the callback, as onFailure and onSuccess with the SDK content.
        // The callback is not null-checked.
        GameUtil.getIns().setUserInfo(nickName, gender, birthday, location, signature, imgFilePath,
                extMap, new SDKCallBack.UserInfo()
                {
                    @Override
                    public void callback(int code, String content)
                    {
                        // Code 1 is failure and 0 is success here, the same convention as
                        // getPlatformUserInfo. reportUser uses the opposite convention.
                        switch (code)
                        {
                        case 1:
                            callback.onFailure(code, content);
                            break;
                        case 0:
                            callback.onSuccess(code, content);
                            break;
                        default:
                            break;
                        }
                    }
                });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setPlatformUserInfo")
                        .append("sdk_code_line", String.valueOf(415)));
    }

    /**
     * Forwards nickName, gender, birthday, area as location, signature and picPath as imgFilePath,
     * with "" as the extra map. This call also makes the inner method record its own tracking
     * event, so each call here produces two events.
     */
    public static void setPlatformUserInfo(String birthday, String gender, String nickName,
            String signature, String area, String picPath, final UserInfoCallback callback)
    {
        setPlatformUserInfo(nickName, gender, birthday, area, signature, picPath, "", callback);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setPlatformUserInfo")
                        .append("sdk_code_line", String.valueOf(438)));
    }

    /**
     * 获取用户信息
     *
     * @param callback
     */
    public static void getPlatformUserInfo(final UserInfoCallback callback)
    {
        // Fetches profile data asynchronously through GameUtil. Code 0 goes to onSuccess and 1 to
        // onFailure, and the content string is passed unchanged.
        GameUtil.getIns().getUserInfo(new SDKCallBack.UserInfo()
        {
            @Override
            public void callback(int code, String content)
            {
                switch (code)
                {
                case 1:
                    callback.onFailure(code, content);
                    break;
                case 0:
                    callback.onSuccess(code, content);
                    break;
                default:
                    break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getPlatformUserInfo")
                        .append("sdk_code_line", String.valueOf(465)));
    }

    /**
     * 通用接口
     *
     * @param params
     * @param callback
     */
    public static void thirdExtend(String params, final thirdExtendCallback callback)
    {
        // Passes the raw params string to SDKAPI. Code 0 goes to onSucc and 1 to onFail, and any
        // other code is dropped.
        SDKAPI.getIns().thirdExtend(params, new SDKCallBack.Extend()
        {
            @Override
            public void callback(int code, String content)
            {
                switch (code)
                {
                case 0:
                    callback.onSucc(code, content);
                    break;
                case 1:
                    callback.onFail(code, content);
                    break;
                default:
                    break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "thirdExtend")
                        .append("sdk_code_line", String.valueOf(486)));
    }

    public static void switchAccount(String guestId, final TYLoginListener listener)
    {
        // Uses the same code mapping and float-window behavior as autoLogin. guestId is forwarded
        // to SDKAPI as given.
        SDKAPI.getIns().switchAccount(guestId, new SDKCallBack.Login()
        {
            @Override
            public void callback(int code, String content)
            {
                switch (code)
                {
                case -1:
                    listener.onBack();
                    break;
                case 1:
                    listener.onFailure(code, content);
                    break;
                case 2:
                    OpenFloatCrossWnd();
                    listener.onExtend(code, null);
                    break;
                case 3:
                    listener.onExtend(code, null);
                    break;
                case 0:
                    OpenFloatCrossWnd();
                    listener.onSuccess(code, content);
                    break;
                default:
                    break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "switchAccount")
                        .append("sdk_code_line", String.valueOf(519)));
    }

    public static String getAppId()
    {
        // The getters in this group record the tracking event before returning, so each read adds
        // one event. Polling them in a loop records one event per call.
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getAppId")
                        .append("sdk_code_line", String.valueOf(527)));
        // Reads the app id from SDKWrapper as a String, not the int _appId field set by init.
        return SDKWrapper.getInstance().getAppId();
    }

    public static String getClientId()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getClientId")
                        .append("sdk_code_line", String.valueOf(536)));
        return SDKWrapper.getInstance().getClientId();
    }

    public static Dialog getCurrentDialog()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getCurrentDialog")
                        .append("sdk_code_line", String.valueOf(545)));
        // Returns whatever dialog SDKWrapper last stored through setCurrentDialog, or SDKWrapper's
        // own value.
        return SDKWrapper.getInstance().getCurDialog();
    }

    public static void setCurrentDialog(Dialog dialog)
    {
        SDKWrapper.getInstance().setCurDialog(dialog);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setCurrentDialog")
                        .append("sdk_code_line", String.valueOf(555)));
    }

    /**
     * Public no-argument overload. Unlike the private overload it builds no adapter and records no
     * event; it returns the pay callback registered in SDKCallBacks.
     */
    public static SDKCallBack.Pay getPayCallBack()
    {
        return SDKCallBacks.getIns().getPayCallBack();
    }

    /**
     * Returns the login callback registered in SDKCallBacks, which guestLogin sets through
     * addLoginListener.
     */
    public static SDKCallBack.Login getLoginListener()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getLoginListener")
                        .append("sdk_code_line", String.valueOf(567)));
        return SDKCallBacks.getIns().getLoginListener();
    }

    public static String getAuthCode()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getAuthCode")
                        .append("sdk_code_line", String.valueOf(576)));
        return SDKWrapper.getInstance().getAuthCode();
    }

    public static String getUid()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getUid")
                        .append("sdk_code_line", String.valueOf(585)));
        return SDKWrapper.getInstance().getUid();
    }

    public static Platform getPf()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getPf")
                        .append("sdk_code_line", String.valueOf(594)));
        // Returns the Platform singleton directly. Creating it is Platform's concern.
        return Platform.getIns();
    }

    public static AlriTraDiamond getDiamond()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getDiamond")
                        .append("sdk_code_line", String.valueOf(603)));
        // Returns the AlriTraDiamond singleton.
        return AlriTraDiamond.getIns();
    }

    /**
     * 初始化函数，调用sdk的初始化操作
     *
     * @param act
     * @param appId
     * @param clientId
     * @param server_api
     */
    public static void init(Activity act, int appId, String clientId, String server_api,
            StringsProvider stringsProvider)
    {
        SDKLog.i("AlriTra", "AlriTra.init");
        // These three fields are overwritten on every init call, even when act is null and SDK
        // initialization is skipped.
        _appId = appId;
        SERVER = server_api;
        _clientIdObj = new AlriTraClientID(clientId);

        // Only the first non-null activity is kept. For example, init(A) followed by init(B)
        // leaves _act as A.
        if (_act == null && act != null)
        {
            _act = act;
        }

        if (act != null)
        {
            // SDK init receives the stored _act, while onActivityCreate receives the current act.
            // In the init(A), init(B) example, the second call initializes with A and reports B as
            // created.
            SDKAPI.getIns().init(_act, _appId, clientId, server_api);
            SDKAPI.getIns().onActivityCreate(act);
        }
        else
        {
            // With a null activity the fields are still updated and the tracking event is still
            // recorded, but SDKAPI is neither initialized nor told about an activity.
            SDKLog.e("onCreate--->act== null");
        }
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "init")
                        .append("sdk_code_line", String.valueOf(626)));
    }

    public static AlriTraClientID getClientIdObj()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getClientIdObj")
                        .append("sdk_code_line", String.valueOf(634)));
        // Null before the first init.
        return _clientIdObj;
    }

    public static void onExit(String param)
    {
        // Only exit code 0 is acted on, and only if setUserActionCallback has stored a listener.
        // Every other code is ignored. param is forwarded to SDKAPI unchanged.
        SDKAPI.getIns().exit(param, new SDKCallBack.Exit()
        {
            @Override
            public void callback(int code)
            {
                if (code == 0)
                {
                    if (_userActionListener != null)
                    {
                        _userActionListener.onClickExit();
                    }
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onExit")
                        .append("sdk_code_line", String.valueOf(699)));
    }

    public static void uploadHead(String filePath, int flag, final CUserInfo.IUploadHeadOb ob)
    {
        // flag selects the upload source: 0 uploads a native image file and 1 uploads a preset
        // head. Both use the same mapping, 1 to onUploadFail and 0 to onUploadSucc.
        if (flag == 0)
        {
            GameUtil.getIns().upLoadNativeHead(filePath, new SDKCallBack.UserInfo()
            {
                @Override
                public void callback(int code, String content)
                {
                    switch (code)
                    {
                    case 1:
                        ob.onUploadFail(code, content);
                        break;
                    case 0:
                        ob.onUploadSucc(content);
                        break;
                    default:
                        break;
                    }
                }
            });
        }
        else if (1 == flag)
        {
            GameUtil.getIns().upLoadPreHead(filePath, new SDKCallBack.UserInfo()
            {
                @Override
                public void callback(int code, String content)
                {
                    switch (code)
                    {
                    case 1:
                        ob.onUploadFail(code, content);
                        break;
                    case 0:
                        ob.onUploadSucc(content);
                        break;
                    default:
                        break;
                    }
                }
            });
        }
        else
        {
            // Any other flag fails synchronously with code -1 and a localized message before the
            // tracking event is recorded. The tracking line below runs in all three branches.
            ob.onUploadFail(-1, ThirdSDKManager.getString("ty_sdk_unsupported_custom_avatar_method"));
        }
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "uploadHead")
                        .append("sdk_code_line", String.valueOf(747)));
    }

    public static void inviteFriend()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "inviteFriend")
                        .append("sdk_code_line", String.valueOf(759)));
    }

    public static boolean hasAlritraDB(Context act)
    {
        return true;
    }

    public static void reportLBS(final AlritraCallback callback)
    {
        // Forwards the location result code and content unchanged. A null callback is allowed and
        // simply drops the result.
        AlriTraLocation.getLocation(new SDKCallBack.Base1()
        {
            @Override
            public void callback(int code, String content)
            {
                if (callback != null)
                {
                    callback.onComplete(code, content);
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "reportLBS")
                        .append("sdk_code_line", String.valueOf(781)));
    }

    public static void uploadLifePic(String filePath, CUserInfo.IUploadHeadOb ob)
    {
        // Delegates directly to CUserInfo with the caller's observer, adding only the tracking
        // event.
        CUserInfo.uploadLifePic(filePath, ob);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "uploadLifePic")
                        .append("sdk_code_line", String.valueOf(790)));
    }

    public static void onCreate(String param, Activity act)
    {
        // Replaces _act unconditionally, unlike init. If onCreate runs before init, init keeps
        // this activity and passes it to SDKAPI.
        SDKLog.i("AlriTra", "AlriTra.onCreate");

        _act = act;
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onCreate")
                        .append("sdk_code_line", String.valueOf(800)));
    }

    public static boolean onPluginCreate(Application application)
    {
        // Records the event before delegating and returns SDKAPI's boolean result unchanged.
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onPluginCreate")
                        .append("sdk_code_line", String.valueOf(808)));
        return SDKAPI.getIns().onPluginCreate(application);

    }

    public static void onApplicationCreate(String param, Application ac)
    {
        // Application-level hook. It passes the Application to SDKAPI and records tracking
        // afterwards. param is not read.
        SDKAPI.getIns().onApplicationCreate(ac);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onApplicationCreate")
                        .append("sdk_code_line", String.valueOf(818)));
    }

    public static void onAttachBaseContext(Context base, Application app)
    {
        // Forwards both the base context and the application to SDKAPI, then records tracking.
        SDKAPI.getIns().onAttachBaseContext(base, app);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onAttachBaseContext")
                        .append("sdk_code_line", String.valueOf(827)));
    }

    public static void onPause(String param)
    {
        // Pause and resume use the activity held by SDKWrapper, not _act. The two can differ after
        // onCreate or init has changed _act.
        SDKAPI.getIns().onActivityPause(SDKWrapper.getInstance().getAct());
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onPause")
                        .append("sdk_code_line", String.valueOf(836)));
    }

    public static void onResume(String param)
    {
        SDKAPI.getIns().onActivityResume(SDKWrapper.getInstance().getAct());
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "onResume")
                        .append("sdk_code_line", String.valueOf(845)));
    }

    public static void OpenFloatCrossWnd()
    {
        // Publishes with a null payload and, unlike HideFloatCrossWnd, records no tracking event.
        // The login adapters call it on success without adding events.
        EventBus.publish("VIEW_FLOAT_WIN_SHOW", null);
    }

    public static void HideFloatCrossWnd()
    {
        EventBus.publish("VIEW_FLOAT_WIN_HIDE", null);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "HideFloatCrossWnd")
                        .append("sdk_code_line", String.valueOf(864)));
    }

    public static Activity getAct()
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "getAct")
                        .append("sdk_code_line", String.valueOf(883)));
        // Returns SDKWrapper's activity, which is not necessarily the _act field held by this
        // class.
        return SDKWrapper.getInstance().getAct();
    }

    public static void alritraAccount(final guestUpgradeListener callback,
            final LoginListener listener)
    {
        // Switches account with the fixed guest id "tyGuest". LoginListener extends
        // TYLoginListener, so listener is accepted directly. switchAccount records its own event,
        // so two events result.
        switchAccount("tyGuest", listener);
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "alritraAccount")
                        .append("sdk_code_line", String.valueOf(894)));
    }

    public static void oneKeyBind(final guestUpgradeListener listener)
    {
        // Binds by mobile using a login-style callback: -1 goes to onBack, 1 to onFailure, 0 to
        // onSuccess. Codes 2 and 3, which the login adapters handle, are dropped here and no float
        // window is opened.
        SDKAPI.getIns().bindAccountByMobile(new SDKCallBack.Login()
        {
            @Override
            public void callback(int code, String content)
            {
                switch (code)
                {
                case -1:
                    listener.onBack();
                    break;
                case 1:
                    listener.onFailure(code, content);
                    break;
                case 0:
                    listener.onSuccess(code, content);
                    break;
                default:
                    break;
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "oneKeyBind")
                        .append("sdk_code_line", String.valueOf(918)));
    }

    public static void showDdzForum(String params, final showForumListener listener)
    {
        // Any result code, success or failure, leads to onBack, and the content is ignored. The
        // listener must be non-null.
        GameUtil.getIns().showService(params, new SDKCallBack.UserInfo()
        {
            @Override
            public void callback(int code, String content)
            {
                listener.onBack();
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showDdzForum")
                        .append("sdk_code_line", String.valueOf(936)));
    }

    public static void showForum(final showForumListener listener)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showForum")
                        .append("sdk_code_line", String.valueOf(944)));
    }

    public static void setUserActionCallback(final UserActionCallback callback)
    {
        // Stored first so that onExit can reach the same listener directly. Replacing the callback
        // later replaces it for both paths.
        _userActionListener = callback;
        SDKCallBacks.getIns().setUserAction(new SDKCallBack.UserAction()
        {

            @Override
            public void callback(int code)
            {
                // User-action codes 0 to 5 map to onClickExit, onOpenServiceView, onEnterThirdAPK,
                // onExitThirdAPK, bindMobileSuccess and onCloseMusic in that order. Other codes
                // are ignored, and a null callback would fail on the first event.
                switch (code)
                {
                case 0:
                    callback.onClickExit();
                    break;
                case 1:
                    callback.onOpenServiceView();
                    break;
                case 2:
                    callback.onEnterThirdAPK();
                    break;
                case 3:
                    callback.onExitThirdAPK();
                    break;
                case 4:
                    callback.bindMobileSuccess();
                    break;
                case 5:
                    callback.onCloseMusic();
                    break;
                default:
                    break;
                }
            }
        });
        // WeChat results come through a separate SDKCallBacks channel and reach the same callback
        // with the code unchanged. This method records no tracking event.
        SDKCallBacks.getIns().setWeixin(new SDKCallBack.Weixin()
        {
            @Override
            public void callback(int code)
            {
                callback.onWeiXinCallback(code);
            }
        });
    }

    public static void reportUser(String typeId, String declaration,
            final ReportUserListener reportUserListener)
    {
        GameUtil.getIns().reportUser(typeId, declaration, new SDKCallBack.UserInfo()
        {

            @Override
            public void callback(int code, String content)
            {
                // Unlike the other adapters in this class, code 1 is the success case here, and
                // every other code, including 0, goes to onReportFail.
                if (code == 1)
                {
                    reportUserListener.onReportSuccess(code, content);
                }
                else
                {
                    reportUserListener.onReportFail(code, content);
                }
            }
        });
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "reportUser")
                        .append("sdk_code_line", String.valueOf(1023)));

    }

    public static void showCSWithParent(final showForumListener listener)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showCSWithParent")
                        .append("sdk_code_line", String.valueOf(1031)));
    }

    public static void setPassword(final userEditPasswordListener listener)
    {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "setPassword")
                        .append("sdk_code_line", String.valueOf(1039)));
    }

    /**
     * 没有fortune币时的提示框
     *
     * @param content
     */
    public static void showPayDiamondDialog(String content, final String diamonId,
            final String diamondCount, final String diamondName, final String diamondPrice,
            final String appInfo, final boolean showSuccessDialog, final int gameId, final PurchaseListener buyListener)
    {
        // Builds the dialog on SDKWrapper's context, so that context must be able to show a
        // window. The tracking event below is recorded when the dialog is shown, not when a button
        // is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKWrapper.getInstance().getContext());
        builder.setMessage(content)
                .setNegativeButton(ThirdSDKManager.getString("ty_sdk_cancel"),
                        new DialogInterface.OnClickListener()
                        {
                            // The cancel handler is empty. AlertDialog dismisses itself on a
                            // button press, so cancelling only closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                .setPositiveButton(ThirdSDKManager.getString("ty_sdk_confirm"),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Confirming starts the gameId/showSuccessDialog payDiamond
                                // overload, which records two more events of its own.
                                AlriTra.payDiamond(diamonId, diamondCount, diamondName, diamondPrice,
                                        appInfo, gameId, showSuccessDialog, buyListener);
                            }
                        }).show();
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().append("sdk_event_tips", "AlriTra")
                        .append("sdk_interface_type", "showPayDiamondDialog")
                        .append("sdk_code_line", String.valueOf(1091)));

    }

    /**
     * Methods of this interface are called by the SDKCallBacks user-action adapter for codes 0 to
     * 5. onClickExit can also come from onExit, and onWeiXinCallback comes from the separate
     * WeChat channel.
     */
    public interface UserActionCallback
    {
        public void onOpenServiceView();

        public void onEnterThirdAPK();

        public void onExitThirdAPK();

        public void onClickExit();

        public void bindMobileSuccess();//绑定手机号成功

        public void onCloseMusic();

        void onWeiXinCallback(int code);
    }

    /**
     * Receives profile results for setPlatformUserInfo and getPlatformUserInfo: onSuccess for code
     * 0 and onFailure for code 1, each with the SDK content.
     */
    public interface UserInfoCallback
    {
        void onSuccess(int code, String content);

        void onFailure(int code, String content);
    }

    /**
     * getPayCallBack's adapter calls onCancel, onSuccess, onFail and onPayInitiated. Each gets the
     * SDK content string unchanged, whatever the parameter is named.
     */
    public interface PurchaseListener
    {
        void onFail(String erroMsg);
        void onPayInitiated(String erroMsg);
        void onPayInProcess(String errorMsg);
        void onSuccess(String receipt);
        void onCancel(String errorMsg);
        void onComplete(int code, String message);
    }

    /**
     * Receives the purchased product id, not the SDK content, for codes -1, 0 and 1 only.
     */
    public interface DanjiPurchaseListener
    {
        void onFail(String danjiProdId);
        void onSuccess(String danjiProdId);
        void onCancel(String danjiProdId);
    }

    /**
     * An empty subtype of TYLoginListener, so alritraAccount can pass it wherever a
     * TYLoginListener is expected.
     */
    public interface LoginListener extends TYLoginListener
    {
    }

    /**
     * Used by thirdExtend: onSucc for code 0 and onFail for code 1.
     */
    public interface thirdExtendCallback
    {
        void onFail(int code, String content);

        void onSucc(int code, String content);
    }

    public interface DiamondCallback
    {
        void onSuccess(int buyResult, String diamondCount);

        void onFailure(int buyResult, String diamondCount);
    }

    /**
     * Used by oneKeyBind: onBack for -1, onFailure for 1 and onSuccess for 0.
     */
    public interface guestUpgradeListener
    {
        void onFailure(int errorCode, String content);

        void onSuccess(int errorCode, String content);

        void onBack();
    }

    /**
     * Called by reportUser: onReportSuccess only for code 1, and onReportFail for every other
     * code.
     */
    public interface ReportUserListener
    {
        public void onReportSuccess(int errorCode, String content);

        public void onReportFail(int errorCode, String content);
    }

    /**
     * Used by showDdzForum, which calls onBack for every result code.
     */
    public interface showForumListener
    {
        void onBack();
    }

    public interface userEditPasswordListener
    {
        void onSuccess(int errorCode, String content);

        void onFailure(int errorCode, String content);

        void onBack();
    }

    public interface StringsProvider
    {
        public String getStringData(String name);
    }
}
