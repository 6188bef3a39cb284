/*
 * Acts as the single entry point a game calls into the SDK, and passes each call on to managers
 * for login, payment, configuration, third-party SDKs and the event bus. getIns builds one
 * instance by reflection, choosing a concrete subclass that sets whether the build is domestic or
 * overseas. Most login, identity and pay calls first tag the request with a one-letter-prefixed
 * UUID track id, send an analytics start event, and then hand the id in an extras map to
 * LoginManager or PayManager. Lifecycle callbacks mostly publish a named EventBus topic carrying
 * the activity, intent or bundle. init must run before login or pay, because it sets the current
 * activity, the server and the tracking.
 */
package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.calrivik.log.logapi.IGASDK;
import com.alritra.component.device.DeviceInfo;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKWrapper;
import com.alritra.gamesdk.adtrack.TYTracking;
import com.alritra.gamesdk.android.GetSnsInfoImp;
import com.alritra.gamesdk.config.ServerConfigManager;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.data.ServerFallbackManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.FcmUtil;
import com.alritra.gamesdk.login.GetLastLoginTypeService;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.UserRegisterManager;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.model.GameUserInfoParam;
import com.alritra.gamesdk.model.InitParam;
import com.alritra.gamesdk.model.RequestSmsVerifyCodeParam;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.pay.LocalDeliverListener;
import com.alritra.gamesdk.pay.LocalDeliverManager;
import com.alritra.gamesdk.pay.PayManager;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.ActivityTaskStackUtil;
import com.alritra.gamesdk.util.AntiEmulatorUtil;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.DeviceInfoUtil;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.PermissionsHelper;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SystemFirstDns;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Non-abstract methods here are the default behaviour. The concrete class returned by getIns may
 * override any of them, including the ones that throw UnsupportedOperationException at this level.
 */
public abstract class SDKAPI implements ISDKAPI {

    /**
     * Holds the lazily created singleton. It is volatile so that the double-checked locking in
     * getIns publishes a fully constructed object to other threads.
     */
    private static volatile SDKAPI ins;
    /**
     * Each track-id prefix below replaces the first character of a random UUID string. This one is
     * used for login and bind requests that run through a channel or credential.
     */
    private final String TYPE_TRACK_ID_TYPE = "P";
    /**
     * This prefix marks identity-side requests: SMS and email codes, SNS info lookups, check, bind
     * and unbind by SNS id, and password change.
     */
    private final String IDENTITY_TRACK_ID_TYPE = "I";
    /**
     * This prefix is used for direct-charge orders in the protected pay methods. It has the same
     * value as TYPE_TRACK_ID_TYPE, so a track id's first letter alone does not tell a login
     * request from a direct charge.
     */
    private final String PAY_TRACK_ID_TYPE = "P";
    /**
     * This prefix is used for diamond-consume orders, that is, any product type other than
     * CHARGE_DIRECT in the protected pay methods.
     */
    private final String CONSUME_TRACK_ID_TYPE = "C";
    /**
     * This prefix is used by charge and payNew when no track id has been supplied already.
     */
    private final String NEW_PAY_TRACK_ID_TYPE = "N";
    /**
     * Set only by createInstanceByReflection: false when the domestic class loads, true when the
     * foreign fallback loads. isOverSea reads it.
     */
    private static boolean isOversea = false;
    /**
     * Set to true by enableDoh, or in onApplicationCreate when the config value "alritra_enable_doh"
     * is "true". Nothing in this class resets it to false, except a call to enableDoh(false).
     */
    public static volatile boolean mEnableDoh;

    /**
     * The first check avoids locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static SDKAPI getIns() {
        if (ins == null) {
            synchronized (SDKAPI.class) {
                if (ins == null) {
                    ins = createInstanceByReflection();
                }
            }
        }
        return ins;
    }

    /**
     * Tries the domestic implementation first and falls back to the foreign one only when the
     * first class cannot be found. A build that packages both classes therefore always gets the
     * domestic one.
     */
    private static SDKAPI createInstanceByReflection() {
        Class<?> cls = null;
        try {
            cls = Class.forName("com.alritra.gamesdk.api.DomesticSDKAPI");
            isOversea = false;
        } catch (ClassNotFoundException e) {
            Log.e("SDKLOG", "createInstanceByReflection fail, e:" + e.getMessage());
        }
        // A ClassNotFoundException is only logged above, so reaching this check with cls still
        // null means the domestic class is absent.
        if (cls == null) {
            try {
                cls = Class.forName("com.alritra.gamesdk.api.ForeignSDKAPI");
                isOversea = true;
            } catch (ClassNotFoundException e) {
                Log.e("SDKLOG", "createInstanceByReflection fail, e:" + e.getMessage());
            }
        }
        // With neither class present the SDK cannot work at all, so this fails fast with an
        // unchecked exception instead of returning null.
        if (cls == null) {
            throw new RuntimeException("miss OverSeaAPI and DomesticAPI class");
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any reflective or
            // constructor failure is rethrown wrapped in a RuntimeException.
            return (SDKAPI) cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SDKAPI() {
    }

    /**
     * @see SDKAPI#init(com.alritra.gamesdk.model.InitParam)
     * @param act MainActivity
     */
    @Deprecated
    public void init(Activity act) {
        // The timestamp is taken before any config lookup. It is passed on as "currentTime", so
        // the reported init duration includes the time spent in this wrapper.
        long t = System.currentTimeMillis();
        SDKLog.i("init");
        // Sets the current activity before reading config, so SDKWrapper has an activity available
        // while the values are looked up.
        SDKWrapper.getInstance().setCurAct(act);
        String appId = SDKWrapper.getInstance().getStringData("alritra_appId");
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        SDKLog.i("init-appId : " + appId);
        SDKLog.i(clientId);
        // Both values must be non-empty or init is skipped with only an error log, and no callback
        // or exception reaches the game. A non-numeric appId makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(clientId)) {
            // The server comes from the configured "ty_server_url" value first. Only when that is
            // empty is the URL read from the cached config file, and that lookup yields "" when
            // nothing is found.
            String server = this.getStringServer();
            if (TextUtils.isEmpty(server)) {
                server = this.getCachedServer();
            }

            HashMap<String, String> extraInfo = new HashMap<>();
            extraInfo.put("sdk_interface_type", "init_params_1");
            extraInfo.put("currentTime", String.valueOf(t));

            this.init(act, Integer.parseInt(appId), clientId, server, extraInfo);
            SDKLog.i("init success");
        } else {
            SDKLog.e("sdk init illegal");
        }
    }

    /**
     * @see SDKAPI#init(com.alritra.gamesdk.model.InitParam)
     * @param act
     * @param appId
     */
    @Deprecated
    public void init(Activity act, int appId) {
        long t = System.currentTimeMillis();
        SDKLog.i("init appId=" + appId);
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        // Rewrites the configured clientId for the given appId. For example, with appId 20 the
        // text "0-hall6." becomes "0-hall20.", and a clientId without that substring is left
        // unchanged.
        clientId = clientId.replace("0-hall6.", "0-hall" + appId + ".");
        SDKLog.e(clientId);
        String server = this.getStringServer();
        if (TextUtils.isEmpty(server)) {
            server = this.getCachedServer();
        }
        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("sdk_interface_type", "init_params_2");
        extraInfo.put("currentTime", String.valueOf(t));

        this.init(act, appId, clientId, server, extraInfo);
        SDKLog.i("init appId=" + appId + " success");
    }

    /**
     * Tags the init as interface variant "init_params_3" and forwards the caller's explicit appId,
     * clientId and server without any config lookup.
     */
    @Deprecated
    @Override
    public void init(Activity act, int appId, String clientId, String server) {
        long t = System.currentTimeMillis();
        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("sdk_interface_type", "init_params_3");
        extraInfo.put("currentTime", String.valueOf(t));
        this.init(act, appId, clientId, server, extraInfo);
    }

    /**
     * @see SDKAPI#init(Activity, int)
     * @see SDKAPI#init(Activity)
     * @param params the params for init
     * @throws Exception if params illegal
     */
    @Override
    public void init(InitParam params) throws Exception {
        // Validation runs first, so an invalid InitParam throws before any SDK state changes.
        params.check();
        long t = System.currentTimeMillis();
        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("sdk_interface_type", "init_params_4");
        extraInfo.put("currentTime", String.valueOf(t));
        this.init(params.getAct(), params.getAppId(), params.getClientId(), params.getFirstUseServer(), extraInfo);
        // Pre-resolves the host names in the whole server list only after the main init, which by
        // then has set the first server in SDKWrapper.
        ServerFallbackManager.getInstance().preDnsHostNames(params.getServerList());
    }

    /**
     * All public init variants end here. The order matters: device info and DataManager are set up
     * first, then onActivityCreate, then SDKWrapper gets the app id, client id and server, then
     * analytics, tracking and the device-id work start.
     */
    private void init(Activity act, int appId, String clientId, String server,
                                  HashMap<String, String> extraInfo) {
        DeviceInfo.getInstance().init(act.getApplication());
        DataManager.getInstance().init(act.getApplicationContext());
        SDKLog.i("init appId=" + appId + " clientId=" + clientId + "server=" + server);
        long initStartTime = System.currentTimeMillis();
        // Every public caller in this class puts "currentTime" into extraInfo, so the measured
        // start is the wrapper's timestamp, not the local value set just above. A non-numeric
        // string would make Long.parseLong throw.
        String startTime = extraInfo.get("currentTime");
        if (!TextUtils.isEmpty(startTime)) {
            initStartTime = Long.parseLong(startTime);
        }
        // A latch with count 1 is shared between ThirdSDKManager's device-unique-id setup and the
        // UUID work in preInitUuid, so both are tied to the same single countdown.
        CountDownLatch init_uuid_counter_down = new CountDownLatch(1);
        // Runs the activity-create handling inside init, so the game does not need a separate
        // onActivityCreate call for this activity. If the launching intent carries ExitGame, the
        // process is killed here.
        this.onActivityCreate(act);
        SDKWrapper.getInstance().init(act, appId, clientId, server);
        GASDKMnanger.getInstance().init();
        TYTracking.getInstance().initAidAndNameSpace();
        ThirdSDKManager.getIns().initDeviceUniqueId(init_uuid_counter_down);
        // 更新远程配置文件数据
        ServerConfigManager.getInstance().updateConfigFromServer();
        preInitUuid(init_uuid_counter_down);
        DeviceInfoUtil.init();
        long initEndTime = System.currentTimeMillis();
        // Reports the init duration in milliseconds: with a start of 1000 and an end of 1250 the
        // value sent is "250", tagged with the interface variant that started the init.
        GASDKMnanger.getGASDK().track("sdk_c_init_end",
                SDKParamsBuilder.newInstance().
                        append("sdk_init_duration_time", String.valueOf(initEndTime - initStartTime)).
                        append("sdk_interface_type", extraInfo.get("sdk_interface_type"))
        );
        SDKLog.i("init appId=" + appId + " clientId=" + clientId + "server=" + server + " success");
    }

    /**
     * The UUID is computed only when GAID-based UUIDs are enabled. The latch is handed to
     * CMacAddr2 before the thread starts, so getUuid running on that thread can already see it.
     */
    private static void preInitUuid(final CountDownLatch init_uuid_counter_down) {
        if (SDKWrapper.getInstance().enableUseGAID4UUID()) {
            CMacAddr2.getins().setUuidCounterDown(init_uuid_counter_down);
            // getUuid runs on a plain background thread so the calling thread is not blocked. Init
            // returns without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CMacAddr2.getins().getUuid();
                }
            }).start();
        }
    }

    @Override
    public void updateServer(String url) {
        // An empty or null URL is only logged and the current server stays in place.
        if (!TextUtils.isEmpty(url)) {
            SDKWrapper.getInstance().updateServer(url);
            // Passes null, so no extra host list is given for DNS pre-resolution. Config is then
            // re-fetched so it matches the new server.
            ServerFallbackManager.getInstance().preDnsHostNames(null);
            ServerConfigManager.getInstance().updateConfigFromServer();
            SDKLog.i("update server : " + url);
        } else {
            SDKLog.e("empty server");
        }
    }

    /**
     * Only the first entry becomes the active server. The full list is then passed for DNS
     * pre-resolution, which follows the null pre-resolution already done inside
     * updateServer(String).
     */
    public void updateServer(List<String> list) {
        if (list != null && list.size() > 0) {
            // A list whose first entry is empty is ignored completely, even if later entries are
            // valid.
            if (!TextUtils.isEmpty(list.get(0))) {
                updateServer(list.get(0));
                ServerFallbackManager.getInstance().preDnsHostNames(list);
            }
        }
    }

    private String getStringServer() {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify",
                        SDKParamsBuilder.newInstance().
                                append("sdk_interface_type", "getStringServer").
                                append("sdk_code_line", String.valueOf(284))
                );
        return SDKWrapper.getInstance().getStringData("ty_server_url");
    }

    /**
     * Reads a "loginurl" field from a cached JSON config file. The result is "" when the file is
     * missing or empty, when the JSON cannot be parsed, or when the field is empty.
     */
    private String getCachedServer() {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify",
                        SDKParamsBuilder.newInstance().
                                append("sdk_interface_type", "getCachedServer").
                                append("sdk_code_line", String.valueOf(296))
                );
        String bufDir = SDKBufDir.GetBufDir("tuyooddz") + File.separator + "tuyoodanjidoudizhu_123456";
        File cacheFile = new File(bufDir + File.separator + "config.txt");
        if (cacheFile.exists()) {
            String content = SDKBufDir.readFile(bufDir + File.separator + "config.txt");
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject data = new JSONObject(content);
                    // optString returns "" for an absent key, so a missing field falls through to
                    // the "" return and does not throw.
                    if (!TextUtils.isEmpty(data.optString("loginurl"))) {
                        return data.optString("loginurl");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    public void lightModeEnable() {
        // Only switches light mode on; nothing in this class turns it off.
        SDKLog.i("Enable Light Mode");
        SDKWrapper.getInstance().setLightMode(true);
    }

    @Override
    public void loginByType(String loginType, SDKCallBack.Login loginListener) {
        final HashMap<String, String> extraInfo = new HashMap<>();
        // A UUID string is 36 characters long. substring(1) drops its first character and the
        // one-letter prefix takes its place, so the id stays 36 characters, for example
        // "Pxxxxxxx-..." in place of "3xxxxxxx-...".
        String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        extraInfo.put("sdk_interface_type", "loginByType");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_login_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_login_channel_type", loginType).
                        append("sdk_interface_type", "loginByType").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        SDKLog.i("login begin" + loginType);
        // Clears any hook set by getSnsInfo, so the result of this login goes to the login
        // listeners and is not treated as an SNS info request.
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        // The listener is registered before the login starts, so a result delivered while
        // thirdLogin is still running can reach it.
        SDKCallBacks.getIns().addLoginListener(loginListener);
        // The third argument, true, marks a real login; getSnsInfo passes false. A false return
        // means the channel could not be started, and failure is reported with code -1 and the
        // "login type error" string.
        if (!LoginManager.getInstance().thirdLogin(SDKWrapper.getInstance().getContext(), loginType, true,
                extraInfo)) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.login = loginListener;
            loginData.sdkName = loginType;
            loginData.context = SDKWrapper.getInstance().getContext();
            loginData.extras = extraInfo;
            LoginManager.getInstance().loginFailed(-1,
                    ThirdSDKManager.getString("ty_sdk_login_fail_type_error"),
                    loginData
            );
        }
        SDKLog.i("login end");
    }

    public void loginByTypeWithExtra(String loginType, SDKCallBack.Login loginListener, HashMap<String, String> extraInfo) {
        // The generated id and interface type go in first, and putAll then runs, so a caller's map
        // with the same keys overrides them in the map sent to LoginManager. The analytics start
        // event still uses the local loginTrackId.
        final HashMap<String, String> loginExtraInfo = new HashMap<>();
        String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        loginExtraInfo.put("sdk_login_track_id", loginTrackId);
        loginExtraInfo.put("sdk_interface_type", "loginByTypeWithExtra");
        if (null != extraInfo) {
            loginExtraInfo.putAll(extraInfo);
        }
        // Lets GAUtil add user-name-type fields taken from the merged extras before the standard
        // login-start fields are appended.
        ParamsBuilder params = GAUtil.appendLoginUserNameType(SDKParamsBuilder.newInstance(), loginExtraInfo);
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_login_start",
                params.append("sdk_login_channel_type", loginType).
                        append("sdk_interface_type", "loginByTypeWithExtra").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        SDKLog.i("login begin" + loginType);
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(loginListener);
        if (!LoginManager.getInstance().thirdLogin(SDKWrapper.getInstance().getContext(), loginType, true,
                loginExtraInfo)) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.login = loginListener;
            loginData.sdkName = loginType;
            loginData.context = SDKWrapper.getInstance().getContext();
            loginData.extras = loginExtraInfo;
            LoginManager.getInstance().loginFailed(-1,
                    ThirdSDKManager.getString("ty_sdk_login_fail_type_error"),
                    loginData
            );
        }
        SDKLog.i("login end");
    }

    @Override
    public List<String> getRegistLoginTypes() {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "getRegistLoginTypes").
                        append("sdk_code_line", String.valueOf(414))
        );
        SDKLog.i("get Regist Login Types:");
        return ThirdSDKManager.getIns().getAllLoginTypes();
    }

    @Override
    public void showLocalAccount(SDKCallBack.Login loginListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void login(SDKCallBack.Login callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void login(boolean useBaseSync, SDKCallBack.Login callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike loginByType, no listener is registered here. On a start failure loginData.login is
     * null, so any failure notice depends on listeners already registered by other calls.
     */
    @Override
    public void thirdLogin(Context ctx, String typeName) {
        HashMap<String, String> thirdLoginExtraInfo = new HashMap<>();
        String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        thirdLoginExtraInfo.put("sdk_login_track_id", loginTrackId);
        thirdLoginExtraInfo.put("sdk_interface_type", "thirdLogin");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_login_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_login_channel_type", typeName).
                        append("sdk_interface_type", "thirdLogin").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        SDKLog.i("login begin" + typeName);
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        if (!LoginManager.getInstance().thirdLogin(ctx, typeName, true, thirdLoginExtraInfo)) {
            LoginEventData.Login loginData = new LoginEventData.Login();
            loginData.login = null;
            loginData.sdkName = typeName;
            loginData.context = ctx;
            loginData.extras = thirdLoginExtraInfo;
            LoginManager.getInstance().loginFailed(-1, ThirdSDKManager.getString("ty_sdk_login_fail_type_error"), loginData);
        }
        // This verification event is sent whether or not the channel started.
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "thirdLogin").
                        append("sdk_code_line", String.valueOf(478))
        );
    }

    @Override
    public void switchAccount(final SDKCallBack.Login login) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void switchAccount(String loginType, SDKCallBack.Login cb) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindAccountByMobile(SDKCallBack.Login bindCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logout() {
        SDKLog.i("logout");
        // The no-argument logout always passes true to LoginManager.
        LoginManager.getInstance().logout(true);
    }

    @Override
    public void logout(boolean isTYType) {
        SDKLog.i("logout");
        LoginManager.getInstance().logout(isTYType);
    }

    public void logout(String loginType) {
        SDKLog.i("logout typeName:" + loginType);
        LoginManager.getInstance().logout(loginType);
    }

    public void setGameUserInfo(GameUserInfoParam params) {
        SDKWrapper.getInstance().setGameUserInfo(params);
    }

    @Override
    public void pay(String prodInfos, String remarks, String userId,
                    SDKCallBack.Pay payCallback, String gameOrderId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String prodInfos, String remarks, String userId, int serverId,
                    SDKCallBack.Pay payCallback, String gameOrderId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String prodInfos, String remarks, String userId, int serverId, SDKCallBack.Pay payCallback, String gameOrderId, HashMap<String, String> extras) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String prodId, String prodName, String prodPrice, String gameServerId, String userId,
                    SDKCallBack.Pay callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pay(String prodId, String prodName, String prodPrice, String gameServerId, int serverId,
                    String userId, SDKCallBack.Pay callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * Passes diamondCount in the price slot, where the protected pay records it as the product
     * count. gameId -1 becomes an empty gameId in the pay request.
     */
    @Override
    public void consumeDiamond(String prodId, String prodName, String diamondCount, String userId,
                    String roomCode, SDKCallBack.Pay callback) {
        HashMap<String, String> consumeExtraInfo = new HashMap<>();
        consumeExtraInfo.put("sdk_interface_type", "consume_check_user_1");
        // Calls the overload that takes userId before gameId and roomCode. That overload checks
        // the user id against the logged-in uid, and the overloads without a userId use the one
        // that does not.
        pay(prodId, prodName, diamondCount, PayEventData.ProductType.CONSUME_DIAMOND, userId, -1, roomCode, callback, consumeExtraInfo);
    }

    /**
     * 元宝消耗接口
     *
     * @param prodId    物品id
     * @param prodName  物品名称
     * @param prodPrice 物品数量
     * @param gameId    物品所属游戏
     * @param roomCode  房间号
     * @param userId    用户id
     * @param callback  Pay
     */
    @Override
    public void consumeDiamond(String prodId, String prodName, String prodPrice, String userId, int gameId,
                    String roomCode, SDKCallBack.Pay callback) {
        HashMap<String, String> consumeExtraInfo = new HashMap<>();
        consumeExtraInfo.put("sdk_interface_type", "consume_check_user_2");
        pay(prodId, prodName, prodPrice, PayEventData.ProductType.CONSUME_DIAMOND, userId, gameId, roomCode, callback, consumeExtraInfo);
    }

    @Override
    public void consumeDiamond(String prodId, String prodName, String prodPrice, SDKCallBack.Pay callback, String roomCode) {
        HashMap<String, String> consumeExtraInfo = new HashMap<>();
        consumeExtraInfo.put("sdk_interface_type", "consume_no_check_user_1");
        pay(prodId, prodName, prodPrice, PayEventData.ProductType.CONSUME_DIAMOND, roomCode, -1, callback, consumeExtraInfo);
    }

    @Override
    public void consumeDiamond(String prodId, String prodName, String prodPrice, int gameId, SDKCallBack.Pay callback, String roomCode) {
        HashMap<String, String> consumeExtraInfo = new HashMap<>();
        consumeExtraInfo.put("sdk_interface_type", "consume_no_check_user_2");
        pay(prodId, prodName, prodPrice, PayEventData.ProductType.CONSUME_DIAMOND, roomCode, gameId, callback, consumeExtraInfo);
    }

    /**
     * The caller's extras map is changed in place: any "sdk_interface_type" already in it is
     * overwritten, and the protected pay later adds "sdk_order_track_id".
     */
    @Override
    public void consumeDiamond(String prodId, String prodName, String prodPrice, int gameId, SDKCallBack.Pay callback, String roomCode, HashMap<String, String> extras) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("sdk_interface_type", "consume_no_check_user_3");
        pay(prodId, prodName, prodPrice, PayEventData.ProductType.CONSUME_DIAMOND, roomCode, gameId, callback, extras);
    }


    /**
     * Order of work: pick the track-id prefix by product type, store the id in the shared
     * SDKParamsBuilder and in extraInfo, send the start event, then check the network and the uid
     * before publishing PAY_BEGIN. The callback gets exactly one immediate result on each failure
     * path.
     */
    protected void pay(String prodId, String prodName, String prodPrice, PayEventData.ProductType productType, String userId,
                       int gameId, String roomCodeStr, SDKCallBack.Pay callback, HashMap<String, String> extraInfo) {
        SDKLog.i("pay");
        if (extraInfo == null) {
            extraInfo = new HashMap<String, String>();
        }
        String bpInterfaceType = "";
        // bpInterfaceType stays "" when the key is missing or mapped to null, so the events still
        // carry the field with an empty value.
        if (extraInfo.containsKey("sdk_interface_type") && extraInfo.get("sdk_interface_type") != null) {
            bpInterfaceType = extraInfo.get("sdk_interface_type");
        }

        // CHARGE_DIRECT gets the pay prefix and the "sdk_c_pay_*" events. Every other product type
        // is treated as a diamond consume, with prefix C and the "sdk_c_diamond_consume_*" events.
        boolean isDirectCharge = productType.equals(PayEventData.ProductType.CHARGE_DIRECT);
        String orderTrackId;
        if (isDirectCharge) {
            orderTrackId = PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(PAY_TRACK_ID_TYPE.length());
        } else {
            orderTrackId = CONSUME_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(CONSUME_TRACK_ID_TYPE.length());
        }
        // Stores the id in SDKParamsBuilder's static setter, so later tracking can pick it up. A
        // second pay started before this one finishes replaces the stored id.
        SDKParamsBuilder.setOrderTrackId(orderTrackId);
        // Writes the id into the map that travels with the request, so extraInfo from the caller
        // leaves this method changed.
        extraInfo.put("sdk_order_track_id", orderTrackId);

        IGASDK sdk = GASDKMnanger.getGASDK();
        EventType eventType = EventType.PAY;
        String bpFunction = isDirectCharge ? "sdk_c_pay_start" : "sdk_c_diamond_consume_start";
        sdk.track(eventType, bpFunction,
                SDKParamsBuilder.newInstance().
                        append("sdk_product_id", prodId).
                        append("sdk_product_count", prodPrice).
                        append("sdk_game_order_id", roomCodeStr).
                        append("sdk_interface_type", bpInterfaceType).
                        append("sdk_order_track_id", orderTrackId).
                        append("sdk_event_type", "normal")
        );
        if (SDKWrapper.getInstance().isNetAvailable()) {
            // A null or empty userId fails, and so does any userId that differs from the logged-in
            // uid. The callback gets code 3 with a JSON body, and nothing is published.
            if (TextUtils.isEmpty(userId) || !TextUtils.equals(userId, SDKWrapper.getInstance().getUid())) {
                GASDKMnanger.getGASDK().track(EventType.PAY,
                        isDirectCharge ? "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                        SDKParamsBuilder.newInstance().
                                append("sdk_product_id", prodId).
                                append("sdk_product_count", prodPrice).
                                append("sdk_game_order_id", roomCodeStr).
                                append("sdk_interface_type", bpInterfaceType).
                                append("sdk_order_track_id", orderTrackId).
                                append("sdk_event_type", "abnormal").
                                append("sdk_error_msg", "tyUid dose not match! need relogin!").
                                append("sdk_error_code", String.valueOf(3))
                );
                callback.callback(3, "{\"result\":{\"code\": 1,\"info\":\"tyUid dose not match! need relogin!\"}}");
                return;
            }

            PayEventData.PayReq payRequest = new PayEventData.PayReq();
            payRequest.prodId = prodId;
            payRequest.prodName = prodName;
            payRequest.pay = callback;
            payRequest.productType = productType;
            payRequest.appInfo = roomCodeStr;
            // -1 is the value the callers in this class use for "no game id", and it becomes an
            // empty string. Any other value is converted as is, for example 101 becomes "101".
            payRequest.gameId = gameId == -1 ? "" : String.valueOf(gameId);
            payRequest.prodCount = prodPrice;
            payRequest.extra = extraInfo;

            // PAY_BEGIN hands the request to whatever EventBus subscriber handles payment. The
            // final result goes to payRequest.pay and is not returned from here.
            EventBus.publish("PAY_BEGIN", payRequest);
        } else {

            // With no network the user sees a toast, a failure event with code -2 is sent, and the
            // callback gets -2 with a null message.
            SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_net_error_0"));
            GASDKMnanger.getGASDK().track(EventType.PAY,
                    isDirectCharge ? "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                    SDKParamsBuilder.newInstance().
                            append("sdk_product_id", prodId).
                            append("sdk_product_count", prodPrice).
                            append("sdk_game_order_id", roomCodeStr).
                            append("sdk_interface_type", bpInterfaceType).
                            append("sdk_order_track_id", orderTrackId).
                            append("sdk_error_msg", "网络异常!").
                            append("sdk_error_code", String.valueOf(-2)).
                            append("sdk_event_type", "abnormal")
            );
            callback.callback(-2, null);
        }
    }

    /**
     * Differs from the overload above by taking roomCodeStr before gameId and by having no userId.
     * The uid check is skipped, so a consume can start while the logged-in uid is empty. The
     * extras map is raw-typed.
     */
    protected void pay(String prodId, String prodName, String prodPrice, PayEventData.ProductType productType,
                       String roomCodeStr, int gameId, SDKCallBack.Pay callback, HashMap extraInfo) {
        SDKLog.i("pay");
        if (extraInfo == null) {
            extraInfo = new HashMap();
        }
        String bpInterfaceType = "";
        // The raw map needs a cast when the interface type is read. A non-String value stored
        // under this key would throw ClassCastException here.
        if (extraInfo.containsKey("sdk_interface_type") && extraInfo.get("sdk_interface_type") != null) {
            bpInterfaceType = (String) extraInfo.get("sdk_interface_type");
        }

        boolean isDirectCharge = productType.equals(PayEventData.ProductType.CHARGE_DIRECT);
        String orderTrackId;
        if (isDirectCharge) {
            orderTrackId = PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(PAY_TRACK_ID_TYPE.length());
        } else {
            orderTrackId = CONSUME_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(CONSUME_TRACK_ID_TYPE.length());
        }
        SDKParamsBuilder.setOrderTrackId(orderTrackId);
        extraInfo.put("sdk_order_track_id", orderTrackId);

        IGASDK sdk = GASDKMnanger.getGASDK();
        EventType eventType = EventType.PAY;
        String bpFunction = isDirectCharge ? "sdk_c_pay_start" : "sdk_c_diamond_consume_start";
        sdk.track(eventType, bpFunction,
                SDKParamsBuilder.newInstance().
                        append("sdk_product_id", prodId).
                        append("sdk_product_count", prodPrice).
                        append("sdk_game_order_id", roomCodeStr).
                        append("sdk_interface_type", bpInterfaceType).
                        append("sdk_order_track_id", orderTrackId).
                        append("sdk_event_type", "normal")
        );
        if (SDKWrapper.getInstance().isNetAvailable()) {
            PayEventData.PayReq payRequest = new PayEventData.PayReq();
            payRequest.prodId = prodId;
            payRequest.prodName = prodName;
            payRequest.pay = callback;
            payRequest.productType = productType;
            payRequest.appInfo = roomCodeStr;
            payRequest.gameId = gameId == -1 ? "" : String.valueOf(gameId);
            payRequest.prodCount = prodPrice;
            payRequest.extra = extraInfo;

            EventBus.publish("PAY_BEGIN", payRequest);
        } else {

            SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_net_error_0"));
            GASDKMnanger.getGASDK().track(EventType.PAY,
                    isDirectCharge ? "sdk_c_pay_fail" : "sdk_c_diamond_consume_fail",
                    SDKParamsBuilder.newInstance().
                            append("sdk_product_id", prodId).
                            append("sdk_product_count", prodPrice).
                            append("sdk_game_order_id", roomCodeStr).
                            append("sdk_interface_type", bpInterfaceType).
                            append("sdk_order_track_id", orderTrackId).
                            append("sdk_event_type", "abnormal").
                            append("sdk_error_msg", "网络异常!").
                            append("sdk_error_code", String.valueOf(-2))
            );
            callback.callback(-2, null);
        }
    }

    /**
     * Fills in defaults before delegating: an empty extras map, "" for a null or empty gameId, and
     * "1" for a missing product count. Any existing track id and interface type in extras are
     * overwritten.
     */
    @Override
    public void charge(PayEventData.PayReq payRequest, SDKCallBack.Base1 callback) {
        SDKLog.i("charge begin");
        if (payRequest.extra == null) {
            payRequest.extra = new HashMap<>();
        }
        if (TextUtils.isEmpty(payRequest.gameId)) {
            payRequest.gameId = "";
        }
        if (TextUtils.isEmpty(payRequest.prodCount)) {
            payRequest.prodCount = "1";
        }
        // Uses the N prefix, for example "Nxxxxxxx-...", and unlike the protected pay methods it
        // does not store the id in SDKParamsBuilder.
        String orderTrackId = NEW_PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(NEW_PAY_TRACK_ID_TYPE.length());
        payRequest.extra.put("sdk_order_track_id", orderTrackId);
        payRequest.extra.put("sdk_interface_type", "new_pay");
        PayManager.getIns().charge(payRequest, callback);
    }

    /**
     * Normalises payData in place, registers the pay callback, sends the start event, then checks
     * the uid and the pay type before handing off to PayManager.thirdSDKPay. Each check that fails
     * sends a failure event and returns before the hand-off.
     */
    @Override
    public void payNew(PayEventData.PayData payData, PayType payType, SDKCallBack.Pay callback) {
        SDKLog.i("payNew begin");
        if (payData.payReq.extra == null) {
            payData.payReq.extra = new HashMap<>();
        }
        // A missing product type is treated as a direct charge.
        if (payData.payReq.productType == null) {
            payData.payReq.productType = PayEventData.ProductType.CHARGE_DIRECT;
        }
        String orderTrackId;
        // A track id that charge or an earlier step has already put into extras is reused, so the
        // charge and the payNew events share one id. A new N id is made only when none is present.
        if (payData.payReq.extra.containsKey("sdk_order_track_id") && !TextUtils.isEmpty(payData.payReq.extra.get("sdk_order_track_id"))) {
            orderTrackId = payData.payReq.extra.get("sdk_order_track_id");
        } else {
            orderTrackId = NEW_PAY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(NEW_PAY_TRACK_ID_TYPE.length());
        }
        // ProductInfo is rebuilt from payReq only when it is missing or has no prodId. The user id
        // and client id then come from the current SDKWrapper state.
        if (payData.productInfo == null || TextUtils.isEmpty(payData.productInfo.prodId)) {
            payData.productInfo = new ProductInfo();
            payData.productInfo.prodId = payData.payReq.prodId;
            payData.productInfo.userId = SDKWrapper.getInstance().getUid();
            payData.productInfo.prodName = payData.payReq.prodName;
            if (!TextUtils.isEmpty(payData.payReq.prodCount)) {
                // The count string must be an integer: "3" gives 3, and an empty value gives 1.
                // Text such as "3.0" makes Integer.parseInt throw NumberFormatException.
                payData.productInfo.prodCount = Integer.parseInt(payData.payReq.prodCount);
            } else {
                payData.productInfo.prodCount = 1;
            }
            payData.productInfo.prodPrice = payData.payReq.prodPrice;
            payData.productInfo.clientId = SDKWrapper.getInstance().getClientId();
        }
        // A callback already on payReq wins, and the callback argument is used only when payReq
        // has none.
        if (payData.payReq.pay == null) {
            payData.payReq.pay = callback;
        }
        payData.payType = payType;
        // The pay callback is registered globally before validation, so it stays registered even
        // when the checks below fail.
        SDKCallBacks.getIns().setPayCallback(payData.payReq.pay);
        payData.payReq.extra.put("sdk_order_track_id", orderTrackId);
        payData.payReq.extra.put("sdk_interface_type", "new_pay");
        // The start event is sent before the checks, so every failure event below has a matching
        // start event with the same track id.
        GASDKMnanger.getGASDK().track(EventType.PAY,
                "sdk_c_pay_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_pay_type", payType != null ? payType.paytype : "").
                        append("sdk_product_id", payData.payReq.prodId).
                        append("sdk_product_count", payData.payReq.prodCount).
                        append("sdk_game_order_id", payData.payReq.appInfo).
                        append("sdk_interface_type", "new_pay").
                        append("sdk_order_track_id", orderTrackId).
                        append("sdk_event_type", "normal")
        );
        // This checks only that some uid is logged in, not that it matches a given user. It fails
        // with code 3 and a plain-text message, unlike the JSON body used by the protected pay.
        if (TextUtils.isEmpty(SDKWrapper.getInstance().getUid())) {
            GASDKMnanger.getGASDK().track(EventType.PAY,
                    "sdk_c_pay_fail",
                    SDKParamsBuilder.newInstance().
                            append("sdk_pay_type", payType != null ? payType.paytype : "").
                            append("sdk_product_id", payData.payReq.prodId).
                            append("sdk_product_count", payData.payReq.prodCount).
                            append("sdk_game_order_id", payData.payReq.appInfo).
                            append("sdk_interface_type", "new_pay").
                            append("sdk_order_track_id", orderTrackId).
                            append("sdk_event_type", "abnormal").
                            append("sdk_error_msg", "tyUid dose not match! need relogin!").
                            append("sdk_error_code", String.valueOf(3))
            );
            // The callback can be null if the caller passed none and payReq had none, so it is
            // only called when present.
            if (payData.payReq.pay != null) {
                payData.payReq.pay.callback(3, "tyUid dose not match! need relogin!");
            }
            return;
        }

        // A null payType, or one whose paytype string is empty, fails with code 1.
        if (payType == null || TextUtils.isEmpty(payType.paytype)) {
            GASDKMnanger.getGASDK().track(EventType.PAY,
                    "sdk_c_pay_fail",
                    SDKParamsBuilder.newInstance().
                            append("sdk_pay_type", payType != null ? payType.paytype : "").
                            append("sdk_product_id", payData.payReq.prodId).
                            append("sdk_product_count", payData.payReq.prodCount).
                            append("sdk_game_order_id", payData.payReq.appInfo).
                            append("sdk_interface_type", "new_pay").
                            append("sdk_order_track_id", orderTrackId).
                            append("sdk_event_type", "abnormal").
                            append("sdk_error_msg", "payType is empty!").
                            append("sdk_error_code", String.valueOf(1))
            );
            if (payData.payReq.pay != null) {
                payData.payReq.pay.callback(1, "payType is empty!");
            }
            return;
        }
        PayManager.getIns().thirdSDKPay(payData, payType);
    }


    public void setLocalDeliverListener(LocalDeliverListener listener) {
        LocalDeliverManager.getIns().setLocalDeliverListener(listener);
    }

    @Override
    public void thirdExtend(String extInfo, SDKCallBack.Extend extend) {
        SDKLog.i("third extend : " + extInfo);
        // Only the extend info and the callback are set on the request, and any EventBus
        // subscriber to THIRD_EXTEND_INTERFACE handles it.
        LoginEventData.Login loginRequest = new LoginEventData.Login();
        loginRequest.thirdExtendInfo = extInfo;
        loginRequest.extend = extend;
        EventBus.publish("THIRD_EXTEND_INTERFACE", loginRequest);
    }

    @Override
    public void exit(String typeName, SDKCallBack.Exit exitCallback) {
        SDKLog.w("exit : " + typeName);

        LoginEventData.Login loginRequest = new LoginEventData.Login();
        // A non-empty exit SDK configured in SDKWrapper overrides the typeName argument, so the
        // argument is used only when none is configured.
        String sdkName = SDKWrapper.getInstance().getExitSDK();
        if (!TextUtils.isEmpty(sdkName)) {
            typeName = sdkName;
        }
        loginRequest.exit = exitCallback;
        loginRequest.sdkName = typeName;
        EventBus.publish("THIRD_SDK_EXIT", loginRequest);
    }

    @Override
    public void exit(SDKCallBack.Exit exitCallback) {
        SDKLog.w("AlriTra exit without name");
        LoginEventData.Login loginRequest = new LoginEventData.Login();
        String sdkName = SDKWrapper.getInstance().getExitSDK();
        loginRequest.exit = exitCallback;
        // With no configured exit SDK, the name falls back to the "alritra_third_exit" config
        // value.
        loginRequest.sdkName = !TextUtils.isEmpty(sdkName) ? sdkName : SDKWrapper.getInstance().getStringData("alritra_third_exit");
        EventBus.publish("THIRD_SDK_EXIT", loginRequest);
    }

    /**
     * 强制退出，退出游戏时使用
     *
     * @param sdkName 退出SDK
     */
    @Override
    public void finalExit(String sdkName) {
        SDKLog.i("finalExit");
        // Publishes with an empty Login request, carrying no callback and no SDK name.
        EventBus.publish("THIRD_SDK_EXIT_FINALLY", new LoginEventData.Login());
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "finalExit").
                        append("sdk_code_line", String.valueOf(952))
        );
    }

    public void showFloatWin() {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "showFloatWin").
                        append("sdk_code_line", String.valueOf(962))
        );
        // Publishes with a null payload, so subscribers to this topic must not expect data.
        EventBus.publish("VIEW_FLOAT_WIN_SHOW", null);
    }

    public void hideFloatWin() {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "hideFloatWin").
                        append("sdk_code_line", String.valueOf(973))
        );
        EventBus.publish("VIEW_FLOAT_WIN_HIDE", null);
    }

    @Override
    public ServerLangEnum getCurrentServerLanguage() {
        return SDKWrapper.getInstance().getCurrentServerLanguage();
    }

    @Override
    public void setServerLanguage(ServerLangEnum sle) {
        SDKWrapper.getInstance().setServerLanguage(sle);
    }

    @Override
    public void onApplicationCreate(Application app) {
        SDKLog.i("onApplicationCreate");
        // The application context is stored first, so the subscribers, the crash handler and
        // ThirdSDKManager that follow can read it from SDKWrapper.
        SDKWrapper.getInstance().setContext(app);
        EventBus.publish("APPLICATION_CREATE", app);
        CrashHandler.get().init();
        ThirdSDKManager.getIns().init(app);
        ActivityTaskStackUtil.init(app);
        // The check is case-sensitive: only the exact string "true" turns DoH on. Any other value
        // leaves mEnableDoh as it was and does not clear it.
        if(SDKWrapper.getInstance().getStringData("alritra_enable_doh").equals("true")){
            mEnableDoh=true;
        }
        SDKLog.i("onApplicationCreate success");
    }

    @Override
    public boolean onPluginCreate(Application app) {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "onPluginCreate").
                        append("sdk_code_line", String.valueOf(1010))
        );
        SDKLog.i("onPluginCreate");
        // The boolean comes straight from ThirdSDKManager; this method adds only the tracking and
        // the log.
        return ThirdSDKManager.getIns().onPluginCreate(app);
    }

    @Override
    public void onAttachBaseContext(Context base, Application app) {
        ThirdSDKManager.getIns().onAttachBaseContext(base, app);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKLog.i("onConfigurationChanged");
        ThirdSDKManager.getIns().onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreate(Activity act) {
        SDKLog.i("onActivityCreate");
        // An intent flagged ExitGame ends the app: the user-action callback, if set, gets 0, then
        // the activity finishes, the process is killed and System.exit runs. Nothing after that is
        // meant to execute.
        if(act.getIntent().getBooleanExtra("ExitGame", false)){
            SDKLog.i("exitGame", "handle GameActivity with ExitGame");
            if (null != SDKCallBacks.getIns().getUserAction()) {
                SDKCallBacks.getIns().getUserAction().callback(0);
            }
            act.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        // ACTIVITY_CREATE is published before the activity becomes current in SDKWrapper, so
        // subscribers see it as an argument, not through getAct.
        EventBus.publish("ACTIVITY_CREATE", act);
        //初始化反模拟器检测
        SDKLog.i("onActivityCreate----->AntiEmulatorUtil.getInstance().init") ;
        AntiEmulatorUtil.getInstance().init(act);
        SDKLog.i("onActivityCreate----->SDKWrapper.getInstance().setCurAct");
        SDKWrapper.getInstance().setCurAct(act);
        SDKLog.i("onActivityCreate----->ThirdSDKWrapper.get().init");
        // ThirdSDKWrapper is initialised last, after the current activity has been set.
        ThirdSDKWrapper.get().init();
        SDKLog.i("onActivityCreate success");
    }

    @Override
    public void onLauncherActivityCreate(Activity act) {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "onLauncherActivityCreate").
                        append("sdk_code_line", String.valueOf(1062))
        );
        Log.w("xoxo", "onLauncherActivityCreate");
        EventBus.publish("LAUNCHER_ACTIVITY_CREATE", act);
    }

    /**
     * Restarts the activity class SDKWrapper recorded as topmost, with its saved extras, launched
     * from SDKWrapper's current activity. When no top class is recorded, nothing happens.
     */
    private void recoverState(Activity act) {
        String className = SDKWrapper.getInstance().getTopAct();
        if (!TextUtils.isEmpty(className)) {
            Intent intent = new Intent();
            // The package comes from the restarted activity, so the recorded class name must
            // belong to this app's package.
            ComponentName cn = new ComponentName(act.getPackageName(), className);
            intent.setComponent(cn);
            intent.putExtras(SDKWrapper.getInstance().getTopData());
            SDKWrapper.getInstance().getAct().startActivity(intent);
        }
    }

    @Override
    public void onBackPressed(Activity act) {
        SDKLog.i("onBackPressed");
        EventBus.publish("ACTIVITY_BACK_PRESSED", act);
    }

    @Override
    public void onActivityDestroy(Activity act) {
        SDKLog.i("onActivityDestroy");
        // Subscribers get ACTIVITY_DESTROY before the data managers are released, so they can
        // still use them. DataManager is initialised again only by the private init.
        EventBus.publish("ACTIVITY_DESTROY", act);
        DataManager.getInstance().release();
        LocalDataManager.getIns().release();
        ThirdSDKManager.getIns().onDestory();
    }

    @Override
    public void onActivityStop(Activity act) {
        SDKLog.i("onActivityStop");
        EventBus.publish("ACTIVITY_STOP", act);
    }

    @Override
    public void onActivityPause(Activity act) {
        SDKLog.i("onActivityPause");
        EventBus.publish("ACTIVITY_PAUSE", act);
    }

    @Override
    public void onActivityRestart(Activity act) {
        SDKLog.i("onActivityRestart");
        EventBus.publish("ACTIVITY_RESTART", act);
        // Runs after ACTIVITY_RESTART is published, so subscribers react before any recorded top
        // activity is relaunched.
        recoverState(act);
    }

    @Override
    public void onActivityStart(Activity act) {
        SDKLog.i("onActivityStart");
        EventBus.publish("ACTIVITY_START", act);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKLog.i("onNewIntent");
        EventBus.publish("ACTIVITY_NEW_INTENT", intent);
    }

    @Override
    public void onLauncherNewIntent(Intent intent) {
        SDKLog.i("onLauncherNewIntent");
        EventBus.publish("LAUNCHER_ACTIVITY_NEW_INTENT", intent);
    }

    @Override
    public void onLauncherResume(Activity act) {
        SDKLog.i("onLauncherResume");
        EventBus.publish("LAUNCHER_RESUME", act);
    }

    @Override
    public void onActivityResume(Activity act) {
        SDKLog.i("onActivityResume");
        EventBus.publish("ACTIVITY_RESUME", act);
        // Payment handling in PayManager runs after the general ACTIVITY_RESUME subscribers.
        PayManager.getIns().onResume(act);
        AlriTraUtil.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.i("onActivityResult");
        // The three values are bundled into one ActivityResult object, because EventBus carries a
        // single payload.
        EventBus.publish("ACTIVITY_RESULT", new GameEventData.ActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        SDKLog.i("onRequestPermissionsResult");
        // Permission results are published under the topic "PERMISSIONS_PAUSE", so subscribers
        // must listen on that name.
        EventBus.publish("PERMISSIONS_PAUSE", new GameEventData.ActivityPermissonResult(requestCode, permissions, grantResults));
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        EventBus.publish("ACTIVITY_SAVEINSTANCE", outState);
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle outState) {
        EventBus.publish("ACTIVITY_RESTOREINSTANCE", outState);
    }

    /**
     * 获取手机验证码
     *
     * @param mobile   手机号
     * @param typeCode 验证码类型
     */
    @Override
    public void getV6VerfyCode(String mobile, String typeCode, SDKCallBack.Base1 cb) {
        final HashMap<String, String> extraInfo = new HashMap<>();
        String loginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_send_sms_code_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(typeCode)).
                        append("sdk_interface_type", "getV6VerfyCode").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().getV6VerfyCode(mobile, typeCode, cb, extraInfo);
    }

    public void exchangeMobile(String mobile, String code, String oldMobileNumber, String oldToken, String authKey, SDKCallBack.Base1 cb) {
        // The verification event is sent after LoginManager is called, whatever the result.
        LoginManager.getInstance().exchangeMobile(mobile, code, oldMobileNumber, oldToken, authKey, cb);
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "exchangeMobile").
                        append("sdk_code_line", String.valueOf(1193))
        );
    }

    @Override
    public void getSnsInfo(String loginType, SDKCallBack<SnsInfo> back) {
        SDKLog.i("login begin" + loginType);
        HashMap<String,String> extraInfo = new HashMap<String, String>();
        String loginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        // "sdk_login_for_bind" and the false flag passed to thirdLogin below separate this
        // info-only request from a real login.
        extraInfo.put("sdk_login_for_bind", "true");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_get_channel_info_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_login_channel_type", loginType).
                        append("sdk_interface_type", "getSnsInfo").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        // The hook is installed before the channel starts, so the channel's result goes to
        // GetSnsInfoImp and then to back. Later login calls clear it again.
        SDKCallBacks.getIns().setSnsCallbackHook(new GetSnsInfoImp(loginType, back));
        // When the channel cannot start, back gets code 1 with an SnsInfo whose extras hold only
        // the track id, so the caller can match the failure to its request.
        if (!LoginManager.getInstance().thirdLogin(SDKWrapper.getInstance().getContext(), loginType, false, extraInfo)) {
            SnsInfo snsInfo = new SnsInfo();
            snsInfo.extras = new Bundle();
            snsInfo.extras.putString("sdk_login_track_id", loginTrackId);
            GASDKMnanger.getGASDK().track(EventType.LOGIN,
                    "sdk_c_get_channel_info_fail",
                    SDKParamsBuilder.newInstance().
                            append("sdk_login_channel_type", loginType).
                            append("sdk_error_msg", "拉起三方授权失败，登录方式不合法").
                            append("sdk_error_code", String.valueOf(1)).
                            append("sdk_interface_type", "getSnsInfo").
                            append("sdk_login_track_id", loginTrackId).
                            append("sdk_event_type", "abnormal")
            );
            back.call(1, snsInfo, ThirdSDKManager.getString("ty_sdk_login_fail_type_error"));
        }
        SDKLog.i("login end");
    }

    @Override
    public void loginBySnsInfo(SnsInfo snsInfo, SDKCallBack.Login back) {
        String loginTrackId = snsInfo == null || snsInfo.ids == null || TextUtils.isEmpty(snsInfo.ids.get("sdk_login_track_id")) ?
                IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length()) : snsInfo.ids.get("sdk_login_track_id");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_login_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_login_channel_type", snsInfo != null ? snsInfo.type : "").
                        append("sdk_interface_type", "loginBySnsInfo").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        SDKCallBacks.getIns().addLoginListener(back);
        LoginManager.getInstance().loginBySnsInfo(snsInfo, back);
    }

    @Override
    public void checkSnsInfo(SnsInfo snsInfo, SDKCallBack.Base1 back) {
        // Uses the same track-id reuse rule as loginBySnsInfo and does not register a login
        // listener.
        String loginTrackId = snsInfo == null || snsInfo.ids == null || TextUtils.isEmpty(snsInfo.ids.get("sdk_login_track_id")) ?
                IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length()) : snsInfo.ids.get("sdk_login_track_id");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_check_snsinfo_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_check_type", snsInfo != null ? snsInfo.type : "").
                        append("sdk_interface_type", "checkSnsInfo").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().checkSnsInfo(snsInfo, back);
    }

    @Override
    public void bindBySnsId(SnsInfo snsInfo, String code, SDKCallBack.Base1 back) {
        // The track id is reused or created as in loginBySnsInfo, and the code is passed through
        // to LoginManager.
        String loginTrackId = snsInfo == null || snsInfo.ids == null || TextUtils.isEmpty(snsInfo.ids.get("sdk_login_track_id")) ?
                IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length()) : snsInfo.ids.get("sdk_login_track_id");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_bind_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_bind_type", snsInfo != null ? snsInfo.type : "").
                        append("sdk_interface_type", "bindBySnsId").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().bindBySnsId(snsInfo, code, back);
    }

    public void unbindBySnsId(SnsInfo snsInfo, String code, SDKCallBack.Base1 back) {
        // Mirrors bindBySnsId, with an unbind start event.
        String loginTrackId = snsInfo == null || snsInfo.ids == null || TextUtils.isEmpty(snsInfo.ids.get("sdk_login_track_id")) ?
                IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length()) : snsInfo.ids.get("sdk_login_track_id");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_unbind_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_bind_type", snsInfo != null ? snsInfo.type : "").
                        append("sdk_interface_type", "unbindBySnsId").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().unbindBySnsId(snsInfo, code, back);
    }

    @Override
    public void checkDevice(SDKCallBack.Base1 back) {
        LoginManager.getInstance().checkDevice(back);
    }

    @Override
    public void loginByToken(String token, SDKCallBack.Login login) {
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        // Token logins use their own prefix "T", written inline rather than as a field.
        String loginTrackId = "T" + UUID.randomUUID().toString().substring("T".length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_login_by_token_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "loginByToken").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        // The listener is added before the token request starts, as in the other login paths.
        SDKCallBacks.getIns().addLoginListener(login);
        LoginManager.getInstance().loginByToken(token, login, extraInfo);
    }

    public void checkPushPre(SDKCallBack.Cpp back) {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "checkPushPre").
                        append("sdk_code_line", String.valueOf(1339))
        );
        SDKLog.i("check1");
        // The Cpp callback gets whatever result AlriTraUtil.checkPushPre produces for the
        // notification check.
        AlriTraUtil.checkPushPre(back);//检查是否开启通知
    }

    public boolean checkPermissions(Context context, String[] params, String title) {
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "checkPermissions").
                        append("sdk_code_line", String.valueOf(1351))
        );
        // Returns the helper's result as is and passes 98 as the request code. That same code
        // arrives in onRequestPermissionsResult.
        return PermissionsHelper.checkAndRequestPermissions(context, params, title, 98);
    }

    @Override
    public void getDeviceId(SDKCallBack.Base1 base1) {
        SDKWrapper.getInstance().getDeviceId(base1);
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "getDeviceId").
                        append("sdk_code_line", String.valueOf(1364))
        );
    }

    @Override
    public void getDeviceId(SDKCallBack.DeviceInfo back) {
        SDKWrapper.getInstance().getDeviceId(back);
    }

    @Override
    public void getFingerPointInfo(SDKCallBack.FingerPointInfo back) {
        // A null callback is refused with an error log, because the result can only be delivered
        // through it.
        if (null == back) {
            SDKLog.e("Callback can not be null.");
            return;
        }
        SDKWrapper.getInstance().getYiDunZhiWenInfo(back);
    }

    public void getLastLoginTypeByFingerId(String reqMsg, SDKCallBack.GetLastLoginTypeByFingerId listener) {
        if (null == listener) {
            SDKLog.e("Callback can not be null.");
            return;
        }

        // Creates a new service for each query, so no state is shared between concurrent lookups.
        GetLastLoginTypeService service = new GetLastLoginTypeService();
        service.queryDevLastLoginType(listener);
    }


    @Override
    public void getLiveDetectInfo(SDKCallBack.LiveDetectInfo back, JSONObject reqMsg) {

        SDKWrapper.getInstance().getLiveDetectInfo(back, reqMsg);
    }

    public void setAppsFlyerCommonParam(HashMap<String,String> param) {
    throw new UnsupportedOperationException();
    }

    public void setFirebaseCommonParam(HashMap<String,String> param) {
        throw new UnsupportedOperationException();
    }

    public void appsFlyerEventReport(String eventName, HashMap<String,String> param) {
        throw new UnsupportedOperationException();
    }

    public void appsFlyerAdRevenueReport(HashMap<String,String> param) {
        throw new UnsupportedOperationException();
    }

    public void firebaseEventReport(String eventName, HashMap<String,String> param) {
        throw new UnsupportedOperationException();
    }

    public void firebaseEventReport(String eventName, Map<String,Object> param) {
        throw new UnsupportedOperationException();
    }

    public void getAppsFlyerDeviceId(SDKCallBack.Extend callback) {
        throw new UnsupportedOperationException();
    }

    public void setFirebaseUserProperty(HashMap<String, String> params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestLoginVerifyCode(final String areacode, final SDKCallBack<JSONObject> cb) {
        // Overloads without an Activity use SDKWrapper's current activity, which was last set by
        // init or onActivityCreate.
        requestLoginVerifyCode(areacode,cb,SDKWrapper.getInstance().getAct());
    }

    @Override
    public void requestLoginVerifyCode(final String areacode, final SDKCallBack<JSONObject> cb, Activity activity) {
        // Login verification codes are SMS codes of type "2".
        requestSmsVerifyCode(areacode, "2", cb, activity);
    }

    public void requestSmsVerifyCode(final String areacode, final String type, final SDKCallBack<JSONObject> cb) {
        requestSmsVerifyCode(areacode,type,cb,SDKWrapper.getInstance().getAct());
    }

    public void requestSmsVerifyCode(final String areacode, final String type, final SDKCallBack<JSONObject> cb, Activity activity){
        final HashMap<String, String> extraInfo = new HashMap<>();
        // The track id is final because it may be captured by code further down. It reaches
        // LoginManager in extraInfo and matches the start event.
        final String loginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_send_sms_code_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(type)).
                        append("sdk_interface_type", "requestSmsVerifyCode").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().requestSmsVerifyCode(areacode, type, cb, activity, extraInfo);
    }

    public void requestSmsVerifyCode(final RequestSmsVerifyCodeParam params, final SDKCallBack<JSONObject> cb) {
        // Unpacks the param object: its mobile number goes in as the areacode argument of the
        // four-argument overload.
        requestSmsVerifyCode(params.getMobile(), params.getType(), cb, params.getActivity());
    }

    @Override
    public void requestBindVerifyCode(final String areacode, final String account, final SDKCallBack<JSONObject> callback) {
        requestBindVerifyCode(areacode, account, callback, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void requestBindVerifyCode(final String areacode, final String account, final SDKCallBack<JSONObject> callback, Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<>();
        final String loginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_send_sms_code_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3")).
                        append("sdk_interface_type", "requestBindVerifyCode").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().requestBindVerifyCode(areacode, account, callback, activity, extraInfo);
    }

    @Override
    public void loginByVerifyCode(final String areaCode, final String code, final SDKCallBack.Login loginCallback) {
        loginByVerifyCode(areaCode, code, loginCallback, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void loginByVerifyCode(final String areaCode, final String code,
                                  final SDKCallBack.Login loginCallback,
                                  Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<>();
        // SMS-code logins use the login prefix and record the channel as "phone_sms_code".
        final String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_login_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_login_channel_type", "phone_sms_code").
                        append("sdk_interface_type", "loginByVerifyCode").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().loginByVerifyCode(areaCode, code, loginCallback, activity, extraInfo);
    }

    @Override
    public void bindByVerifyCode(final String areaCode, final String code, final SDKCallBack.Login bindCallback) {
        bindByVerifyCode(areaCode, code, bindCallback, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void bindByVerifyCode(final String areaCode, final String code,
                                 final SDKCallBack.Login bindCallback, Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        final String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        // Unlike loginByVerifyCode, the bind type is also put into extraInfo, so LoginManager
        // receives it with the request as well as in the event.
        extraInfo.put("sdk_bind_type", "phone_sms_code");
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_bind_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_bind_type", "phone_sms_code").
                        append("sdk_interface_type", "bindByVerifyCode").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().bindByVerifyCode(areaCode, code, bindCallback, activity, extraInfo);
    }
    @Override
    public void checkUserIsBindMobile(String app_user, SDKCallBack<JSONObject> callback, Activity activity) {
        // The verification event is sent after the check has started, whatever its outcome.
        LoginManager.getInstance().checkUserIsBindMobile(activity, app_user, callback);
        GASDKMnanger.getGASDK().
                track("sdk_c_verify", SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "checkUserIsBindMobile").
                        append("sdk_code_line", String.valueOf(1600))
        );
    }

    @Override
    public void checkUserIsBindMobile(String app_user, SDKCallBack<JSONObject> callback) {
        checkUserIsBindMobile(app_user, callback, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void loginByPwd(String username, String pwd, SDKCallBack.Login callback) {
        loginByPwd(username, pwd, callback, SDKWrapper.getInstance().getAct());
    }

    @Override
    public void loginByPwd(String username, String pwd, SDKCallBack.Login callback,
                           Activity activity) {
        // No channel type is appended to this login-start event, unlike the SMS path.
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        final String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        GASDKMnanger.getGASDK().track(EventType.LOGIN,
                "sdk_c_login_start",
                SDKParamsBuilder.newInstance().
                        append("sdk_interface_type", "loginByPwd").
                        append("sdk_login_track_id", loginTrackId).
                        append("sdk_event_type", "normal")
        );
        LoginManager.getInstance().loginByPwd(username, pwd, callback, activity, extraInfo);
    }

    /**
     * 请求邮箱验证码
     *
     * @param email 邮箱号
     * @param type 邮箱验证类型
     * @param cb 回调函数
     */
    public void requestEmailVerifyCode(final String email, final int type, final SDKCallBack<JSONObject> cb) {
        requestEmailVerifyCode(email, type, cb, SDKWrapper.getInstance().getAct());
    }

    /**
     * 请求邮箱验证码
     *
     * @param email 邮箱号
     * @param type 邮箱验证类型
     * @param cb 回调函数
     * @param activity 传入游戏上下文
     */
    public void requestEmailVerifyCode(final String email, final int type, final SDKCallBack<JSONObject> cb, Activity activity) {
        // The email methods make a track id for LoginManager but send no start event themselves.
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        final String loginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        LoginManager.getInstance().requestEmailVerifyCode(email, type, cb, activity, extraInfo);
    }

    /**
     * 邮箱验证码登录
     *
     * @param email 邮箱号
     * @param loginCode 邮箱验证码
     * @param callback 回调函数
     */
    public void loginByEmailVerifyCode(final String email, final String loginCode, final SDKCallBack.Login callback) {
        loginByEmailVerifyCode(email, loginCode, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * 邮箱验证码登录
     *
     * @param email 邮箱号
     * @param loginCode 邮箱验证码
     * @param callback 回调函数
     * @param activity 传入游戏上下文
     */
    public void loginByEmailVerifyCode(final String email, final String loginCode, final SDKCallBack.Login callback, Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        // Email logins use the login prefix; the email code request above uses the identity
        // prefix.
        final String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        LoginManager.getInstance().loginByEmailVerifyCode(email, loginCode, callback, activity, extraInfo);
    }

    /**
     * 邮箱密码登录
     *
     * @param email 邮箱号
     * @param pwd 密码
     * @param callback 回调函数
     */
    public void loginByEmailPwd(String email, String pwd, SDKCallBack.Login callback) {
        loginByEmailPwd(email, pwd, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * 邮箱密码登录
     *
     * @param email 邮箱号
     * @param pwd 密码
     * @param callback 回调函数
     * @param activity 传入游戏上下文
     */
    public void loginByEmailPwd(String email, String pwd, SDKCallBack.Login callback, Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        // Same pattern as loginByEmailVerifyCode: a P-prefixed id in extras and no start event.
        final String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        LoginManager.getInstance().loginByEmailPwd(email, pwd, callback, activity, extraInfo);
    }

    /**
     * 邮箱修改三方密码
     *
     * @param email 邮箱号
     * @param emailCode 邮箱验证码
     * @param newPwd 新密码
     * @param callback 回调函数
     */
    public void changePwdByEmailCode(final String email, final String emailCode, final String newPwd, final SDKCallBack<JSONObject> callback) {
        changePwdByEmailCode(email, emailCode, newPwd, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * 邮箱修改三方密码
     *
     * @param email 邮箱号
     * @param emailCode 邮箱验证码
     * @param newPwd 新密码
     * @param callback 回调函数
     * @param activity 传入游戏上下文
     */
    public void changePwdByEmailCode(final String email, final String emailCode, final String newPwd, final SDKCallBack<JSONObject> callback, Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        final String loginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        LoginManager.getInstance().changePwdByEmailCode(email, emailCode, newPwd, callback, activity, extraInfo);
    }

    /**
     * 邮箱绑定手机接口
     *
     * @param callback 回调函数
     */
    public void bindByEmailVerifyCode(String mobile, String mobileCode, String email, String emailCode,
                                      SDKCallBack<JSONObject> callback) {
        bindByEmailVerifyCode(mobile, mobileCode, email, emailCode, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * 邮箱绑定手机接口
     *
     * @param callback 回调函数
     * @param activity 传入游戏上下文
     */
    public void bindByEmailVerifyCode(String mobile, String mobileCode, String email, String emailCode,
                                      SDKCallBack<JSONObject> callback, Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        final String loginTrackId = TYPE_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(TYPE_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        // LoginManager takes the email pair first and the mobile pair second, the reverse of this
        // method's parameter order, so check this mapping whenever either signature changes.
        LoginManager.getInstance().bindByEmailVerifyCode(email, emailCode,
                mobile, mobileCode, callback, activity, extraInfo);
    }

    /**
     * 检查邮箱是否被绑定接口
     *
     * @param email 邮箱号
     * @param loginCode 邮箱验证码
     * @param callback 回调函数
     */
    public void checkUserIsBindEmail(String email, String loginCode, SDKCallBack<JSONObject> callback) {
        checkUserIsBindEmail(email, loginCode, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * 检查邮箱是否被绑定接口
     *
     * @param email 邮箱号
     * @param loginCode 邮箱验证码
     * @param callback 回调函数
     * @param activity 传入游戏上下文
     */
    public void checkUserIsBindEmail(String email, String loginCode, SDKCallBack<JSONObject> callback, Activity activity) {
        // Passes the activity first, which matches LoginManager's parameter order, and adds no
        // track id.
        LoginManager.getInstance().checkUserIsBindEmail(activity, email, loginCode, callback);
    }

    @Override
    public ExtendAPI getExtendAPI() {
        // Returns ExtendAPIImpl's shared instance, not a new object per call.
        return ExtendAPIImpl.getIns();
    }

    public ManagerFactory factory() {
        // Returns a new ManagerFactory on every call, so callers should keep the one they get if
        // they need shared state.
        return new ManagerFactory();
    }

    public boolean isOverSea() {
        // Reflects which implementation class createInstanceByReflection loaded. Before getIns
        // runs, it keeps its default of false.
        return isOversea;
    }

    public void getWXAuthInfo(WeChatAuthInfoReq req) {
        LoginManager.getInstance().getWXAuthInfo(req);
    }

    public void requestWXAuthorize(WXAuthorizeReq req) {
        LoginManager.getInstance().requestWXAuthorize(req);
    }

    /**
     * 使用手机验证码修改密码
     *
     * @param mobile 手机号
     * @param verifyCode 手机验证码
     * @param newPwd 新密码
     * @param callback 回调函数
     */
    public void changePwdByPhoneCode(final String mobile, final String verifyCode, final String newPwd, final SDKCallBack<JSONObject> callback) {
        // Uses the current activity from SDKWrapper, like the other overloads without an Activity.
        changePwdByPhoneCode(mobile, verifyCode, newPwd, callback, SDKWrapper.getInstance().getAct());
    }

    /**
     * 使用手机验证码修改密码
     *
     * @param mobile 手机号
     * @param verifyCode 手机验证码
     * @param newPwd 新密码
     * @param callback 回调函数
     * @param activity 传入游戏上下文
     */
    public void changePwdByPhoneCode(final String mobile, final String verifyCode, final String newPwd, final SDKCallBack<JSONObject> callback, Activity activity) {
        final HashMap<String, String> extraInfo = new HashMap<String, String>();
        final String loginTrackId = IDENTITY_TRACK_ID_TYPE + UUID.randomUUID().toString().substring(IDENTITY_TRACK_ID_TYPE.length());
        extraInfo.put("sdk_login_track_id", loginTrackId);
        LoginManager.getInstance().changePwdByPhoneCode(mobile, verifyCode, newPwd, callback, activity, extraInfo);
    }

    public void showCollectedThirdInfo() {

    }

    public void showCollectedThirdInfo(Activity activity, String email, String mobile, String accountName, String other) {

    }

    public void showCollectedUserInfo() {

    }

    public void addUserRegisterListener(SDKCallBack.UserRegisterListener callback) {
        // Hands the listener to UserRegisterManager.checkUserIsRegister, which delivers the
        // registration result to it.
        UserRegisterManager.checkUserIsRegister(callback);
    }

    public void registerFcmListener(SDKCallBack<String> callback) {
        FcmUtil.registerFcmListener(callback);
    }

    public void putDeviceInfo(Map<String, String> info) {
        // Game-supplied device fields go to DeviceInfoUtil, and getDeviceInfo below reads back
        // that utility's map.
        DeviceInfoUtil.putDeviceInfoByGame(info);
    }

    public Map<String, String> getDeviceInfo() {
        return DeviceInfoUtil.getDeviceInfo();
    }

    public void getFBFriendList(SDKCallBack.Extend cb) {
        throw new UnsupportedOperationException();
    }

    public void reportEvent(String data, SDKCallBack.Extend cb) {
        // Wraps the data as {"action":"reportEvent","value":data} and sends it through
        // thirdExtend. If building the JSON throws, the exception is only printed and cb is never
        // called.
        JSONObject object = new JSONObject();
        try {
            object.put("action", "reportEvent");
            object.put("value", data);
            thirdExtend(object.toString(), cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openOfficialPage(HashMap<String, String> extraInfo, SDKCallBack.Base1 cb) {
        throw new UnsupportedOperationException();
    }

    public void openOfficialPage(HashMap<String, String> extraInfo, SDKCallBack.Base1 cb, Activity activity) {
        throw new UnsupportedOperationException();
    }

    public void getAppStoreCountryCode(SDKCallBack.Extend cb) {
        throw new UnsupportedOperationException();
    }

    public void isSupportOfficialPayment(SDKCallBack<Boolean> cb) {
        throw new UnsupportedOperationException();
    }

    public static void setHttpDnsIps(String[] ips) {
        // Static, so the fallback IPs can be set before getIns or init has run.
        SystemFirstDns.setHttpDnsFallbackIps(ips);
    }

    /**
     * 设置是否使用DOH服务
     * @param enable
     */
    public static void enableDoh(boolean enable){
        // Overrides whatever onApplicationCreate read from config, and it is the only way to set
        // the flag back to false.
        mEnableDoh=enable;
    }

}
