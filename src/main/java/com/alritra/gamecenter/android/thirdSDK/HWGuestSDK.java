/*
 * Logs a player in as a guest through the SDK server. login gathers a stored guest id, a device
 * uuid and a MAC value and sends them with tracking extras, then turns the server's JSON reply
 * into either a token login or a coded failure for LoginManager. The uuid and MAC are read first
 * from files in a shared "com.alritra.game" directory resolved by getAccountDBPath, falling back
 * to values from CMacAddr2 and AlriTraUtil. Start, fail and success events all carry the same
 * track id, so one attempt can be followed from end to end. The same instance is registered under
 * two login keys at application creation.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKBufDir;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 华为游客登录sdk
 */

public class HWGuestSDK implements SDKLogin {
    /**
     * Attach, activity-create and configuration hooks have no work for guest login; only
     * onApplicationCreate and login act.
     */
    @Override
    public void onAttachBaseContext(Context context, Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onApplicationCreate(Application application) {
        GASDKMnanger.setIsINTERNATIONAL(true);
        // Both "hwGuest" and "tyGuest" map to this one instance, so either channel key runs the
        // same login flow.
        LoginSDKs.get().regist("hwGuest", this);
        LoginSDKs.get().regist("tyGuest", this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Reported as the channel type in every tracked event and in the request extras, whichever of
     * the two registered keys selected this SDK.
     */
    private static final String SDK_LOGIN_CHANNEL_TYPE = "tyGuest";
    @Override
    public void login(final LoginEventData.Login login) {
        SDKLog.d("isUuidReady:" + CMacAddr2.getins().isUuidReady());
        // When the GAID-backed uuid is in use but not yet available, the whole login is re-posted
        // to the main thread every 50 ms until isUuidReady turns true. Nothing else runs until
        // then, so on this path getHwUuid only runs after the uuid is ready.
        if (SDKWrapper.getInstance().enableUseGAID4UUID() && !CMacAddr2.getins().isUuidReady()) {
            // uuid not ready yet, retry shortly on the main thread
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SDKLog.d("run in postDelayed");
                    login(login);
                }
            }, 50);
            return;
        }
        //游客登录上报--sdk起登录
        String track_id = "";
        // The caller's track id is carried into the request extras and all three tracking events;
        // with no extras or an empty value it stays "", not null.
        if(login.extras!= null && !TextUtils.isEmpty(login.extras.get("sdk_login_track_id"))) {
            track_id = login.extras.get("sdk_login_track_id");
        }
        final String finalTrack_id = track_id;
        String guestId = LocalDataManager.getIns().getLocalGuest();
        String createUserFlag = "";
        // The server flag is "1" only when the config string is exactly "false"; any other value
        // sends an empty flag.
        if (ThirdSDKManager.getString("create_user").equals("false")) {
            createUserFlag = "1";
        }
        HashMap<String, String> extras = new HashMap<>();
        // When the caller supplied extras, the same map object is reused, so the two puts below
        // also land in login.extras.
        if (login.extras != null) {
            extras =  login.extras;
        }
        extras.put("sdk_login_track_id", track_id);
        extras.put("sdk_c_login_channel_type", SDK_LOGIN_CHANNEL_TYPE);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_login_channel_type", SDK_LOGIN_CHANNEL_TYPE).append("sdk_login_track_id", track_id).append("sdk_event_type", "normal"));
        String hide_loading = ThirdSDKManager.getString("hide_login_loading");
        String hw_hide_loading = ThirdSDKManager.getString("hwGuest_hide_loading");
        // Either config key set to "true", in any letter case, hides the loading UI, and the same
        // choice is passed to loginByToken after success.
        final boolean localHideLoading = "true".equalsIgnoreCase(hide_loading) || "true".equalsIgnoreCase(hw_hide_loading);
        LoginNetMsgCenter.getInstance().loginHwGuest(login.context, guestId, createUserFlag, getHwUuid(login.context), getHwMac(login.context), extras, localHideLoading).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", SDK_LOGIN_CHANNEL_TYPE).append("sdk_login_track_id", finalTrack_id).append("sdk_event_type", "abnormal").append("sdk_error_msg", e.getMessage()));
                SDKLog.e(e.getLocalizedMessage(), e);
                // Errors that SDKWrapper classes as network errors report code 6 with no message;
                // anything else reports -1 with the configured guest-failure text.
                if (SDKWrapper.getInstance().handledNetworkError(e)) {
                    LoginManager.getInstance().loginFailed(6, null, login);
                } else {
                    LoginManager.getInstance().loginFailed(-1, ThirdSDKManager.getString("ty_sdk_guest_login_failed"), login);
                }
            }

            @Override
            public void onNext(JSONObject loginJsonObject) {
                TokenResult tokenResult = new TokenResult().parse(loginJsonObject);
                // A non-zero server code fails the login: code 2 maps to 10002 and every other
                // non-zero code to -1, both carrying the server's info text.
                if (tokenResult.getCode() != 0) {
                    GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                            SDKParamsBuilder.newInstance().append("sdk_login_channel_type", SDK_LOGIN_CHANNEL_TYPE).append("sdk_login_track_id", finalTrack_id).append("sdk_event_type", "abnormal").append("sdk_error_msg", tokenResult.getInfo()).append("sdk_error_code", String.valueOf(tokenResult.getCode())));
                    if (tokenResult.getCode() == 2) {
                        LoginManager.getInstance().loginFailed(10002, tokenResult.getInfo(), login);
                    } else {
                        LoginManager.getInstance().loginFailed(-1, tokenResult.getInfo(), login);
                    }
                } else {
                    GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_succ",
                            SDKParamsBuilder.newInstance().append("sdk_login_channel_type", SDK_LOGIN_CHANNEL_TYPE).append("sdk_login_track_id", finalTrack_id).append("sdk_event_type", "normal"));

                    // capture register success event
                    EventBus.publish("REGISTER_SUCCESS_DATA", loginJsonObject);
                    // Only the token from the parsed reply is passed on; LoginManager finishes the
                    // session from it, with the same hide-loading choice made before the request.
                    LoginManager.getInstance().loginByToken(login.context, tokenResult.token, login, localHideLoading);
                }
            }
        });
    }

    @Override
    public void switchLogin(LoginEventData.Login loginData) {

    }

    /**
     * A MAC found in the local file is DES-encoded here; with no file, the already-encrypted value
     * from AlriTraUtil is used instead.
     */
    private String getHwMac(Context context) {
        // An empty string here, from a missing, unreadable or empty file, selects the AlriTraUtil
        // value instead.
        String mac = getHwLocalMac(context);
        if(TextUtils.isEmpty(mac)) {
            mac = AlriTraUtil.getEncryptMac();
        } else {
            mac = String.valueOf(AlriTraUtil.desEncodeString(mac));
        }
        return mac;
    }

    private static final String ALRITRA_DEVICE = "alritra.dev.json";
    private String getHwLocalMac(Context context) {
        String mac = "";
        // Any exception while resolving or reading the path is logged and leaves mac as "", so the
        // caller falls back instead of failing.
        try {
            // The file lives in the shared "com.alritra.game" directory, not this app's own package.
            String path = getAccountDBPath(context, "com.alritra.game") + ALRITRA_DEVICE;
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                mac = SDKBufDir.readFile(path);
            }
        } catch (Exception ex) {
            SDKLog.i(ex.getMessage(), ex.toString());
        }
        return mac;
    }

    /**
     * uuid编号
     */
    private static final String ALRITRA_UUID = "uuid";
    /**
     * 优先使用本地uuid文件中的uuid，否则使用CMacAddr2的uuid；去掉其中的"-"
     *
     * @param context
     * @return
     */
    private String getHwUuid(Context context) {
        String uuid = getHwLocalUuid(context);
        // 本地无缓存uuid
        if (TextUtils.isEmpty(uuid)) {
            uuid = CMacAddr2.getins().getUuid().replace("-", "");
        } else {
            uuid = uuid.replace("-", "");
        }
        return uuid;
    }

    /**
     * Unlike getHwLocalMac, no exception is caught here, so a read failure propagates through
     * getHwUuid into login.
     */
    private String getHwLocalUuid(Context context) {
        String uuid = "";
        String uuidPath = getAccountDBPath(context, "com.alritra.game") + ALRITRA_UUID;
        File uuidFile = new File(uuidPath);
        if (uuidFile.exists() && uuidFile.canRead()) {
            uuid = SDKBufDir.readFile(uuidPath);
        }
        return uuid;
    }

    /**
     * The base is always this app's internal files directory. Only when external storage reports
     * mounted is "/<package>/" appended and created, giving for example
     * "<files>/com.alritra.game/", to which callers append a file name. An exception during the
     * check or the directory creation is printed, and the path built so far is returned.
     */
    public static String getAccountDBPath(Context pActivity, String pPackageName) {
        String DBPath = pActivity.getFilesDir().getAbsolutePath();

        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                DBPath += File.separator + pPackageName + File.separator;
                CreateDir(DBPath);
            }
        } catch (Exception te) {
            te.printStackTrace();
        }

        SDKLog.i("DB dir path is " + DBPath);

        return DBPath;
    }
    /**
     * mkdirs runs only for a missing directory and its result is only logged, so a failed creation
     * shows up later as a file that does not exist, which both readers treat as absent.
     */
    private static void CreateDir(String pDirPath) {
        File dir = new File(pDirPath);
        if (!dir.exists()) {
            boolean flag = dir.mkdirs();
            SDKLog.i("SDKBufDir create file:" + pDirPath + ", success：" + flag);
        }
    }

}
