/*
 * Declares the public entry points a game calls on the SDK: setup, login and account binding,
 * payment and diamond consumption, exit, device and channel-account queries, and forwarding of
 * Application and Activity callbacks. Most results come back asynchronously through the
 * SDKCallBack listener passed in, not as return values; queries such as getRegistLoginTypes,
 * getCurrentServerLanguage and getExtendAPI return data directly. Many operations come as overload
 * families in which a shorter form leaves out a server id, game id, extras map or Activity.
 * AlriTraApplication.onCreate calls onApplicationCreate, so the Application hooks run from the
 * host's own lifecycle.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.pay.model.PayType;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's public entry points that every SDKAPI variant provides.
 */
public interface ISDKAPI {
    /**
     * The positional form of init. The InitParam overload bundles the setup into one object and is
     * the only method here that declares a checked Exception, which callers must handle.
     */
    void init(Activity act, int appId, String clientId, String server);
    void init(InitParam params) throws Exception;
    void updateServer(String url);
    void lightModeEnable();
    /**
     * Logs in through one named login method; getRegistLoginTypes returns the list of names.
     */
    void loginByType(String loginType, SDKCallBack.Login loginListener);
    List<String> getRegistLoginTypes();
    void showLocalAccount(SDKCallBack.Login loginListener);
    void login(SDKCallBack.Login callback);
    void login(boolean useBaseSync, SDKCallBack.Login callback);
    void thirdLogin(Context ctx, String typeName);
    void switchAccount(SDKCallBack.Login login);
    void switchAccount(String loginType, SDKCallBack.Login cb);
    void bindAccountByMobile(SDKCallBack.Login bindCallback);
    void logout();
    void logout(boolean isTYType);
    /**
     * Five pay overloads. Three take a product-info string with remarks and a game order id,
     * adding serverId and then an extras map. Two take product id, name and price separately, one
     * of them adding serverId. Prices are passed as strings.
     */
    void pay(String prodInfos, String remarks, String userId, SDKCallBack.Pay payCallback, String gameOrderId);
    void pay(String prodInfos, String remarks, String userId, int serverId, SDKCallBack.Pay payCallback, String gameOrderId);
    void pay(String prodInfos, String remarks, String userId, int serverId, SDKCallBack.Pay payCallback, String gameOrderId, HashMap<String, String> extras);
    void pay(String prodId, String prodName, String prodPrice, String gameServerId, String userId, SDKCallBack.Pay callback);
    void pay(String prodId, String prodName, String prodPrice, String gameServerId, int serverId, String userId, SDKCallBack.Pay callback);
    /**
     * Five consumeDiamond overloads. The two that take a userId end with the callback, while the
     * three without one put roomCode after the callback; gameId and an extras map are optional
     * additions.
     */
    void consumeDiamond(String prodId, String prodName, String diamondCount, String userId, String roomCode, SDKCallBack.Pay callback);
    void consumeDiamond(String prodId, String prodName, String prodPrice, String userId, int gameId, String roomCode, SDKCallBack.Pay callback);
    void consumeDiamond(String prodId, String prodName, String prodPrice, SDKCallBack.Pay callback, String roomCode);
    void consumeDiamond(String prodId, String prodName, String prodPrice, int gameId, SDKCallBack.Pay callback, String roomCode);
    void consumeDiamond(String prodId, String prodName, String prodPrice, int gameId, SDKCallBack.Pay callback, String roomCode, HashMap<String, String> extras);
    /**
     * charge takes a PayReq and answers through Base1. payNew takes PayData, the same type that
     * SDKPayImpl.order and pay receive, with an explicit PayType, and answers through
     * SDKCallBack.Pay.
     */
    void charge(PayEventData.PayReq payRequest, SDKCallBack.Base1 callback);
    void payNew(PayEventData.PayData payData, PayType payType, SDKCallBack.Pay callback);
    void thirdExtend(String extInfo, SDKCallBack.Extend extend);
    void exit(String typeName, SDKCallBack.Exit exitCallback);
    void exit(SDKCallBack.Exit exitCallback);
    /**
     * Takes the SDK name as a plain string, whereas SDKFinalExit implementers receive a
     * LoginEventData.Login.
     */
    void finalExit(String sdkName);
    /**
     * Read and write pair for the ServerLangEnum in use.
     */
    ServerLangEnum getCurrentServerLanguage();
    void setServerLanguage(ServerLangEnum sle);
    /**
     * AlriTraApplication.onCreate calls this after super.onCreate(). onPluginCreate is the
     * alternative entry that returns a boolean.
     */
    void onApplicationCreate(Application app);
    boolean onPluginCreate(Application app);
    void onAttachBaseContext(Context base, Application app);
    void onConfigurationChanged(Configuration newConfig);
    /**
     * The Activity callbacks, with separate launcher-activity variants for create, new intent and
     * resume.
     */
    void onActivityCreate(Activity act);
    void onLauncherActivityCreate(Activity act);
    void onBackPressed(Activity act);
    void onActivityDestroy(Activity act);
    void onActivityStop(Activity act);
    void onActivityPause(Activity act);
    void onActivityRestart(Activity act);
    void onActivityStart(Activity act);
    void onNewIntent(Intent intent);
    void onLauncherNewIntent(Intent intent);
    void onLauncherResume(Activity act);
    void onActivityResume(Activity act);
    /**
     * Raw Android arguments; the per-SDK hooks in SDKLife and SDKPermission take GameEventData
     * objects instead.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void onActivitySaveInstanceState(Bundle outState);
    void onActivityRestoreInstanceState(Bundle outState);
    void getV6VerfyCode(String mobile, String typeCode, SDKCallBack.Base1 cb);
    /**
     * Asks for a channel account without logging in. Under SnsCallbackHook's contract the account
     * or failure goes to the hook and the login stops, and GetSnsInfoImp passes it on as code 0
     * with the SnsInfo, or as the failure code with null.
     */
    void getSnsInfo(String loginType, SDKCallBack<SnsInfo> back);
    /**
     * Works from a SnsInfo like the one SDKSnsLogin builds, with type, indentity, extras and an
     * ids map; checkSnsInfo and bindBySnsId take the same object.
     */
    void loginBySnsInfo(SnsInfo snsInfo, SDKCallBack.Login back);
    void checkSnsInfo(SnsInfo snsInfo, SDKCallBack.Base1 back);
    void bindBySnsId(SnsInfo snsInfo, String code, SDKCallBack.Base1 back);
    void checkDevice(SDKCallBack.Base1 back);
    void loginByToken(String token, SDKCallBack.Login login);
    /**
     * The two getDeviceId overloads differ only in callback type: a generic Base1 or the dedicated
     * DeviceInfo callback.
     */
    void getDeviceId(SDKCallBack.Base1 base1);
    void getDeviceId(SDKCallBack.DeviceInfo back);
    void getFingerPointInfo(SDKCallBack.FingerPointInfo back);
    void getLiveDetectInfo(SDKCallBack.LiveDetectInfo back, JSONObject reqMsg);
    /**
     * From here on each call comes in a pair, with and without a trailing Activity.
     */
    void requestLoginVerifyCode(String areacode, SDKCallBack<JSONObject> cb);
    void requestLoginVerifyCode(String areacode, SDKCallBack<JSONObject> cb, Activity activity);
    void requestBindVerifyCode(String areacode, String account, SDKCallBack<JSONObject> callback);
    void requestBindVerifyCode(String areacode, String account, SDKCallBack<JSONObject> callback, Activity activity);
    void loginByVerifyCode(String areaCode, String code, SDKCallBack.Login loginCallback);
    void loginByVerifyCode(String areaCode, String code, SDKCallBack.Login loginCallback, Activity activity);
    void bindByVerifyCode(String areaCode, String code, SDKCallBack.Login bindCallback);
    void bindByVerifyCode(String areaCode, String code, SDKCallBack.Login bindCallback, Activity activity);
    void checkUserIsBindMobile(String app_user, SDKCallBack<JSONObject> callback, Activity activity);
    void checkUserIsBindMobile(String app_user, SDKCallBack<JSONObject> callback);
    void loginByPwd(String username, String pwd, SDKCallBack.Login callback);
    void loginByPwd(String username, String pwd, SDKCallBack.Login callback, Activity activity);
    /**
     * Entry point to the optional ExtendAPI calls.
     */
    ExtendAPI getExtendAPI();
}
