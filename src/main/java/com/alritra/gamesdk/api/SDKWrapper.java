package com.alritra.gamesdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.component.device.DeviceInfo;
import com.alritra.component.listener.UniqueIdListener;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.data.IDMappingManager;
import com.alritra.gamesdk.data.ServerFallbackManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.exception.YiDunCaptchaError;
import com.alritra.gamesdk.exception.YiDunDetectError;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.model.GameUserInfoParam;
import com.alritra.gamesdk.model.PhoneInfo;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.SystemFirstDns;
import com.unity3d.player.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide state of the SDK: the game's ids, the SDK server and the HTTP client that talks to
 * it, the current activity, the logged-in user, the common request parameters and the app's
 * config strings.
 */
public class SDKWrapper {
    private static final SDKWrapper sIns = new SDKWrapper();

    private Context context;
    private Activity act;
    private Dialog curDialog;
    private int appId;
    private String clientId;
    /** Always ends in "/", because callers append paths such as "open/v4/..." to it. */
    private String server;
    private boolean lightMode;
    private String oaid = "";
    private final PhoneInfo phoneInfo = new PhoneInfo();
    private LoginResult loginResult;
    private String authCode = "";
    private LoginConfig loginConfig;
    private ServerLangEnum serverLanguage;
    private GameUserInfoParam gameUserInfo;

    private final HashMap<String, String> commonParams = new HashMap<>();
    private final HashMap<String, String> getCommonParams = new HashMap<>();
    private final HashMap<String, String> postCommonParams = new HashMap<>();

    private OkHttpClient httpClient;
    private boolean httpClientDoh;
    private Retrofit retrofit;
    private String retrofitServer;

    private SDKWrapper() {
    }

    public static SDKWrapper getInstance() {
        return sIns;
    }

    /**
     * Light mode, set earlier by SDKAPI.lightModeEnable, is kept.
     */
    public void init(Activity act, int appId, String clientId, String server) {
        setContext(act);
        this.act = act;
        this.appId = appId;
        this.clientId = clientId;
        this.server = withSlash(server);
        SDKLog.i("SDKWrapper init, server: " + this.server);
    }

    /**
     * Points every later request at the new server, the Retrofit services of the login centre
     * included.
     */
    public void updateServer(String url) {
        server = withSlash(url);
        LoginNetMsgCenter.getInstance().refreshApi();
    }

    private static String withSlash(String url) {
        if (TextUtils.isEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    public String getServer() {
        return server;
    }

    /**
     * The client every SDK request goes through. DNS is looked up system first with the DoH
     * fallback when SDKAPI.enableDoh (or the "alritra_enable_doh" config) turned it on; a change
     * of that switch makes a new client.
     */
    public synchronized OkHttpClient getHttpClient() {
        boolean doh = SDKAPI.mEnableDoh;
        if (httpClient == null || httpClientDoh != doh) {
            httpClientDoh = doh;
            httpClient = new OkHttpClient.Builder()
                    .dns(doh ? new SystemFirstDns() : Dns.SYSTEM)
                    .addInterceptor(ServerFallbackManager.getInstance().getFallbackInterceptor())
                    .addInterceptor(GatewayWarning.getInstance().getInterceptor())
                    .build();
        }
        return httpClient;
    }

    /**
     * Retrofit on the current server, made again when the server or the client changed.
     */
    public synchronized Retrofit getRetrofit() {
        OkHttpClient client = getHttpClient();
        if (retrofit == null || retrofit.callFactory() != client || !TextUtils.equals(retrofitServer, server)) {
            retrofit = getRetrofit(server);
            retrofitServer = server;
        }
        return retrofit;
    }

    /**
     * @param rebuild true to make a new Retrofit on the current server instead of the kept one
     */
    public synchronized Retrofit getRetrofit(boolean rebuild) {
        if (rebuild) {
            retrofit = null;
        }
        return getRetrofit();
    }

    public Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public String getAppId() {
        return String.valueOf(appId);
    }

    public String getClientId() {
        return clientId;
    }

    public String getGameId() {
        return ConfigManager.SDK_GAMEID;
    }

    public String getProjectId() {
        return ConfigManager.SDK_PROJECTID;
    }

    public String getCloudId() {
        return ConfigManager.SDK_CLOUDID;
    }

    public String getPackageName() {
        return getContext().getPackageName();
    }

    public String getGameName() {
        return getStringData("alritra_gameName");
    }

    public String getSubGameName() {
        return getStringData("alritra_subGameName");
    }

    public String getChannelName() {
        return getStringData("alritra_channelName");
    }

    public String getVersionName() {
        return getStringData("alritra_versionName");
    }

    /**
     * A config string of the app, looked up by resource name; "" when the app has none.
     */
    public String getStringData(String key) {
        return ResourceUtil.getString(getContext(), key);
    }

    /**
     * Before init (Application start) only the application context is known.
     */
    public void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public Context getContext() {
        return context;
    }

    public Activity getAct() {
        return act;
    }

    public void setCurAct(Activity act) {
        this.act = act;
        setContext(act);
    }

    /**
     * The SDK shows no activity of its own here, so after a restart there is none to bring back.
     */
    public String getTopAct() {
        return null;
    }

    public Bundle getTopData() {
        return new Bundle();
    }

    public Dialog getCurDialog() {
        return curDialog;
    }

    public void setCurDialog(Dialog dialog) {
        curDialog = dialog;
    }

    public boolean isLightMode() {
        return lightMode;
    }

    public void setLightMode(boolean lightMode) {
        this.lightMode = lightMode;
    }

    /** Builds made for a content provider hide the account login; this one is not. */
    public boolean isForCP() {
        return false;
    }

    public boolean enableUseGAID4UUID() {
        return "true".equals(getStringData("ty_enable_gaid_4_uuid"));
    }

    public boolean isNetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The request never got an answer: no connection, a lookup failure or a timeout. */
    public boolean isNetWorkError(Throwable e) {
        return e instanceof IOException || e instanceof TimeoutException;
    }

    /**
     * Tells the player about a network failure; false leaves the error to the caller.
     */
    public boolean handledNetworkError(Throwable e) {
        if (!isNetWorkError(e)) {
            return false;
        }
        SDKToast.Toast(getStringData("ty_sdk_net_error_0"));
        return true;
    }

    /**
     * A failed captcha or live check was already shown to the player by its SDK; it is only
     * reported here.
     */
    public boolean handledCaptchaError(Throwable e) {
        if (!(e instanceof YiDunCaptchaError) && !(e instanceof YiDunDetectError)) {
            return false;
        }
        SDKToast.Toast(getStringData("sdk_captcha_error_msg"));
        return true;
    }

    public PhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    public String getDBFolderPath(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "alritra_db");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getCommonParams(String key) {
        synchronized (commonParams) {
            return commonParams.get(key);
        }
    }

    /**
     * The parameters every request of the given method carries.
     */
    public HashMap<String, String> getCommonParams(boolean post) {
        synchronized (commonParams) {
            HashMap<String, String> all = new HashMap<>(commonParams);
            all.putAll(post ? postCommonParams : getCommonParams);
            return all;
        }
    }

    public void addCommonParams(String key, String value) {
        synchronized (commonParams) {
            commonParams.put(key, value);
        }
    }

    public void addCommonParams(HashMap<String, String> params) {
        if (params != null) {
            synchronized (commonParams) {
                commonParams.putAll(params);
            }
        }
    }

    public void addGetCommonParams(String key, String value) {
        synchronized (commonParams) {
            getCommonParams.put(key, value);
        }
    }

    public void addPostCommonParams(String key, String value) {
        synchronized (commonParams) {
            postCommonParams.put(key, value);
        }
    }

    /**
     * Keeps the user of a successful login and tells the SDKs that wait for one.
     */
    public void saveLoginInfo(LoginResult result) {
        loginResult = result;
        authCode = "";
        try {
            JSONObject json = new JSONObject(result.getJson()).optJSONObject("result");
            if (json != null) {
                authCode = json.optString("authorCode");
            }
        } catch (Exception e) {
            SDKLog.e("saveLoginInfo: " + e);
        }
        if (result.loginInfo != null) {
            EventBus.publish("LOGIN_SUCCESS_DATA", result.loginInfo);
        }
    }

    public void clearLoginInfo() {
        loginResult = null;
        authCode = "";
    }

    public LoginInfo getLoginInfo() {
        return loginResult == null ? null : loginResult.loginInfo;
    }

    public String getUid() {
        LoginInfo info = getLoginInfo();
        return info == null || info.userId == null ? "" : info.userId;
    }

    public String getToken() {
        LoginInfo info = getLoginInfo();
        return info == null || info.token == null ? "" : info.token;
    }

    public String getAuthCode() {
        return authCode;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(LoginConfig config) {
        loginConfig = config;
    }

    /** The channel SDK that owns the login, when the app config names one. */
    public String getForceLoginSDKName() {
        return getStringData("alritra_thirdLogin");
    }

    /** A channel that forces its login also owns the exit. */
    public String getExitSDK() {
        return getForceLoginSDKName();
    }

    public ServerLangEnum getCurrentServerLanguage() {
        return serverLanguage;
    }

    public void setServerLanguage(ServerLangEnum language) {
        serverLanguage = language;
    }

    public void setGameUserInfo(GameUserInfoParam params) {
        gameUserInfo = params;
    }

    public String getOaid() {
        return oaid;
    }

    public String getDeviceId() {
        return AlriTraUtil.getDeviceId();
    }

    public void getDeviceId(SDKCallBack.Base1 callback) {
        callback.callback(0, getDeviceId());
    }

    /**
     * Answers the SDK device id at once and the advertising ids when the device reports them.
     */
    public void getDeviceId(final SDKCallBack.DeviceInfo callback) {
        callback.onOriginalDeviceID(getDeviceId());
        String fingerPointId = getCommonParams("sdk_yidun_device_id");
        callback.onFingerPointId(fingerPointId == null ? "" : fingerPointId);
        DeviceInfo.getInstance().getDeviceId(new UniqueIdListener() {
            @Override
            public void onDeviceId(String deviceId) {
            }

            @Override
            public void onGAID(boolean success, String gaid) {
                String id = success && gaid != null ? gaid : "";
                IDMappingManager.instance().setGoogleId(id);
                callback.onGoogleId(id);
            }

            @Override
            public void onOAIDAvalid(boolean success, String oaidValue, String gaid, String serverDeviceInfo) {
                if (success && oaidValue != null) {
                    oaid = oaidValue;
                }
                callback.onOaid(oaid);
            }
        });
    }

    /**
     * Through the fingerprint SDK when one is registered; otherwise CHANNEL_NOT_EXIST.
     */
    public void getYiDunZhiWenInfo(SDKCallBack.FingerPointInfo callback) {
        SDKExtend sdk = ExtendSDKs.get().getSDK(AlriTraClientID.yidunzhiwen);
        if (sdk instanceof SDKExtend.YiDunZhiWenAble) {
            ((SDKExtend.YiDunZhiWenAble) sdk).getYiDunZhiWenInfo(callback);
        } else {
            callback.onFingerPointInfo(SDKCallBack.FingerPointInfo.CHANNEL_NOT_EXIST, "", "yidunzhiwen sdk not exist");
        }
    }

    /**
     * Through the live detect SDK when one is registered; otherwise CHANNEL_NOT_EXIST.
     */
    public void getLiveDetectInfo(SDKCallBack.LiveDetectInfo callback, JSONObject reqMsg) {
        SDKExtend sdk = ExtendSDKs.get().getSDK(AlriTraClientID.yidunLiveDetect);
        if (sdk instanceof SDKExtend.LiveDetectAble) {
            ((SDKExtend.LiveDetectAble) sdk).detect(callback, reqMsg);
        } else {
            callback.onLiveDetectInfo(SDKCallBack.LiveDetectInfo.CHANNEL_NOT_EXIST, "", "yidunLiveDetect sdk not exist");
        }
    }
}
