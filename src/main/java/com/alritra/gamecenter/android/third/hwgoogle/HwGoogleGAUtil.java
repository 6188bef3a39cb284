/*
 * Reports login lifecycle events (start, failure, success) for a login channel to the analytics
 * tracker under EventType.LOGIN. Each report starts from newBuilder, which adds the channel
 * version and update-time fields, then appends the channel type, track id and interface type read
 * from the login object. The helper getters fall back to an empty string, or to "hwGoogle" for the
 * channel type, when data is missing.
 */
package com.alritra.gamecenter.android.third.hwgoogle;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

public class HwGoogleGAUtil {

    /**
     * These two constants are attached to every event through newBuilder, so changing them changes
     * every login report.
     */
    public static final String VERSION = "1.5.0";
    public static final String UPDATE_TIME = "2025-08-06";


    // 登录开始
    public static void reportLoginStart(LoginEventData.Login login) {
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start", newBuilder()
                .append("sdk_login_channel_type", getLoginType(login))
                .append("sdk_login_track_id", getLoginTrackId(login))
                .append("sdk_interface_type", getLoginMethodName(login))
                .append("sdk_event_type", "normal")
        );
    }

    // 登录失败
    public static void reportLoginFail(LoginEventData.Login login, String errorMsg) {
        // The error code field always carries the same literal string; only errorMsg varies
        // between failures, and the event is tagged "abnormal" rather than "normal".
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", newBuilder()
                .append("sdk_login_channel_type", getLoginType(login))
                .append("sdk_login_track_id", getLoginTrackId(login))
                .append("sdk_interface_type", getLoginMethodName(login))
                .append("sdk_channel_error_msg", errorMsg)
                .append("sdk_channel_error_code", "defualt_params")
                .append("sdk_event_type", "abnormal")
        );
    }

    // 登录成功
    public static void reportLoginSuc(LoginEventData.Login login, boolean isLoginToGame) {
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ", newBuilder()
                .append("sdk_login_channel_type", getLoginType(login))
                .append("sdk_login_track_id", getLoginTrackId(login))
                .append("sdk_event_tips", String.valueOf(isLoginToGame))
                .append("sdk_interface_type", getLoginMethodName(login))
                .append("sdk_event_type", "normal")
        );
    }

    /**
     * Returns the track id only when extras exists and holds a non-empty value for the key; a null
     * or empty value yields "". The login argument itself must be non-null.
     */
    public static String getLoginTrackId(LoginEventData.Login login) {
        if (login.extras != null && !TextUtils.isEmpty(login.extras.get("sdk_login_track_id"))) {
            return login.extras.get("sdk_login_track_id");
        }
        return "";
    }

    public static String getLoginMethodName(LoginEventData.Login login) {
        // Unlike getLoginTrackId this checks only containsKey, so a key mapped to null or "" is
        // returned as stored rather than replaced with "".
        if (login.extras != null && login.extras.containsKey("sdk_interface_type")) {
            return login.extras.get("sdk_interface_type");
        }
        return "";
    }

    // 登录的类型，例如： google,facebook,vk,ok等等
    public static String getLoginType(LoginEventData.Login mLogin) {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to "hwGoogle".
        if (!TextUtils.isEmpty(mLogin.sdkName)) {
            return mLogin.sdkName;
        }
        return "hwGoogle";
    }

    private static ParamsBuilder newBuilder() {
        return SDKParamsBuilder.newInstance()
                .append("sdk_channel_version", VERSION)
                .append("sdk_channel_update_time", UPDATE_TIME);
    }
}
