/*
 * Builds and sends analytics events for the Google game channel through GASDKMnanger, covering
 * achievement reports, the achievement screen, game stats and login steps. Each family has public
 * start, success and failure methods that differ only in event key, error code, message and event
 * type, and these funnel into one private builder per family. Every event starts from newBuilder,
 * which stamps the channel version and update time. Login-related events add the track id and
 * interface type read from the login's extras. Start events carry the code "defualt_params",
 * successes "0", and failures the real code with event type "abnormal".
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

public class HwGoogleGameGAUtil {

    /**
     * Sent as sdk_channel_version with every event built by newBuilder.
     */
    public static final String VERSION = "22.0.0";
    /**
     * Sent as sdk_channel_update_time with every event built by newBuilder.
     */
    public static final String UPDATE_TIME = "2026-08-21";

    /**
     * Parameter names shared by the achievement and game stats events.
     */
    private static final String SDK_FUNCTION_ID = "sdk_function_id";
    private static final String SDK_FUNCTION_TYPE = "sdk_function_type";
    private static final String SDK_GAMESTATS_TYPE = "sdk_gamestats_type";
    private static final String SDK_GAMESTATS_EVENT_NAME = "sdk_gamestats_event_name";
    private static final String SDK_GAMESTATS_EVENT_COUNT = "sdk_gamestats_event_count";
    private static final String SDK_GAMESTATS_PROGRESS_VALUE = "sdk_gamestats_progress_value";

    /**
     * Event names for achievement, achievement screen and game stats reports, each as a start,
     * success and failure event.
     */
    interface EventKey {

        String SDK_C_REPORT_ACHIEVEMENT_START = "sdk_c_report_achievement_start";

        String SDK_C_REPORT_ACHIEVEMENT_SUCC = "sdk_c_report_achievement_succ";

        String SDK_C_REPORT_ACHIEVEMENT_FAIL = "sdk_c_report_achievement_fail";

        String SDK_C_SHOW_ACHIEVEMENT_START = "sdk_c_show_achievement_start";

        String SDK_C_SHOW_ACHIEVEMENT_SUCC = "sdk_c_show_achievement_succ";

        String SDK_C_SHOW_ACHIEVEMENT_FAIL = "sdk_c_show_achievement_fail";

        String SDK_C_GAMESTATS_REPORT_START = "sdk_c_gamestats_report_start";

        String SDK_C_GAMESTATS_REPORT_SUCC = "sdk_c_gamestats_report_succ";

        String SDK_C_GAMESTATS_REPORT_FAIL = "sdk_c_gamestats_report_fail";
    }

    /**
     * Event names for silent login and channel token reports; these are sent through the track
     * call that takes no event type.
     */
    interface AutoLoginEventKey {

        String SDK_GET_AUTO_CHANNEL_START = "sdk_c_get_auto_channel_start";

        String SDK_GET_AUTO_CHANNEL_SUCC = "sdk_c_get_auto_channel_succ";

        String SDK_GET_AUTO_CHANNEL_FAIL = "sdk_c_get_auto_channel_fail";

        String SDK_C_GET_CHANNEL_TOKEN_START = "sdk_c_get_channel_token_start";

        String SDK_C_GET_CHANNEL_TOKEN_SUCC = "sdk_c_get_channel_token_succ";

        String SDK_C_GET_CHANNEL_TOKEN_FAIL = "sdk_c_get_channel_token_fail";
    }

    /**
     * Start event for a game stats report; the "defualt_params" code stands where no result exists
     * yet.
     */
    public static void reportGameStatsStart(String type, String eventName, int count, String progressValue) {
        reportGameStats(EventKey.SDK_C_GAMESTATS_REPORT_START, type, eventName, count, progressValue,
                "defualt_params", "", "normal");
    }

    public static void reportGameStatsSucc(String type, String eventName, int count, String progressValue) {
        reportGameStats(EventKey.SDK_C_GAMESTATS_REPORT_SUCC, type, eventName, count, progressValue,
                String.valueOf(0), "", "normal");
    }

    /**
     * Failure event carrying the caller's code as a string, e.g. 1001 becomes "1001", with event
     * type "abnormal".
     */
    public static void reportGameStatsFail(String type,
                                           String eventName,
                                           int count,
                                           String progressValue,
                                           int errorCode,
                                           String errorMessage) {
        reportGameStats(EventKey.SDK_C_GAMESTATS_REPORT_FAIL, type, eventName, count, progressValue,
                String.valueOf(errorCode), errorMessage, "abnormal");
    }

    /**
     * Null strings become empty, and a count of zero or less is sent as an empty string, e.g.
     * count 0 gives "" while 3 gives "3".
     */
    private static void reportGameStats(String key,
                                        String type,
                                        String eventName,
                                        int count,
                                        String progressValue,
                                        String errorCode,
                                        String errorMessage,
                                        String eventType) {
        // Sent under EventType.SDK with the key chosen by the public method.
        GASDKMnanger.getGASDK().track(EventType.SDK, key, newBuilder()
                .append(SDK_GAMESTATS_TYPE, type == null ? "" : type)
                .append(SDK_GAMESTATS_EVENT_NAME, eventName == null ? "" : eventName)
                .append(SDK_GAMESTATS_EVENT_COUNT, count > 0 ? String.valueOf(count) : "")
                .append(SDK_GAMESTATS_PROGRESS_VALUE, progressValue == null ? "" : progressValue)
                .append("sdk_error_code", errorCode)
                .append("sdk_error_msg", errorMessage == null ? "" : errorMessage)
                .append("sdk_event_type", eventType));
    }

    /**
     * Called by the achievement actions before their parameters are checked, so achievementId may
     * be empty.
     */
    public static void reportAchievementStart(String achievementId, String type, boolean immediate) {
        reportAchievement(EventKey.SDK_C_REPORT_ACHIEVEMENT_START, achievementId, type, immediate,
                "defualt_params", "", "normal");
    }

    public static void reportAchievementSucc(String achievementId, String type, boolean immediate) {
        reportAchievement(EventKey.SDK_C_REPORT_ACHIEVEMENT_SUCC, achievementId, type, immediate,
                String.valueOf(0), "", "normal");
    }

    /**
     * Receives the same code and message that the achievement actions deliver to the login
     * callback.
     */
    public static void reportAchievementFail(String achievementId,
                                             String type,
                                             boolean immediate,
                                             int errorCode,
                                             String errorMessage) {
        reportAchievement(EventKey.SDK_C_REPORT_ACHIEVEMENT_FAIL, achievementId, type, immediate,
                String.valueOf(errorCode), errorMessage, "abnormal");
    }

    /**
     * immediate becomes sdk_event_tips "immediate" or "non_immediate"; type is appended as given,
     * with no null check.
     */
    private static void reportAchievement(String key,
                                          String achievementId,
                                          String type,
                                          boolean immediate,
                                          String errorCode,
                                          String errorMessage,
                                          String eventType) {
        GASDKMnanger.getGASDK().track(EventType.SDK, key, newBuilder()
                .append(SDK_FUNCTION_ID, achievementId == null ? "" : achievementId)
                .append(SDK_FUNCTION_TYPE, type)
                .append("sdk_event_tips", immediate ? "immediate" : "non_immediate")
                .append("sdk_error_code", errorCode)
                .append("sdk_error_msg", errorMessage == null ? "" : errorMessage)
                .append("sdk_event_type", eventType));
    }

    /**
     * Show events carry only the code, message and event type, since the screen has no id or type.
     */
    public static void reportShowAchievementStart() {
        reportShowAchievement(EventKey.SDK_C_SHOW_ACHIEVEMENT_START, "defualt_params", "", "normal");
    }

    public static void reportShowAchievementSucc() {
        reportShowAchievement(EventKey.SDK_C_SHOW_ACHIEVEMENT_SUCC,
                String.valueOf(0), "", "normal");
    }

    public static void reportShowAchievementFail(int errorCode, String errorMessage) {
        reportShowAchievement(EventKey.SDK_C_SHOW_ACHIEVEMENT_FAIL,
                String.valueOf(errorCode), errorMessage, "abnormal");
    }

    private static void reportShowAchievement(String key,
                                              String errorCode,
                                              String errorMessage,
                                              String eventType) {
        GASDKMnanger.getGASDK().track(EventType.SDK, key, newBuilder()
                .append("sdk_error_code", errorCode)
                .append("sdk_error_msg", errorMessage == null ? "" : errorMessage)
                .append("sdk_event_type", eventType));
    }

    /**
     * Login events use params as sdk_event_tips and add the track id and interface type only when
     * login is non-null, because the getters below dereference it.
     */
    public static void reportLoginStart(LoginEventData.Login login, String params) {
        ParamsBuilder builder = newBuilder(params);
        if (login != null) {
            builder.append("sdk_login_track_id", getLoginTrackId(login))
                    .append("sdk_interface_type", getLoginMethodName(login));
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start",
                builder
                        .append("sdk_login_channel_type", "hwGoogleGame")
                        .append("sdk_event_type", "normal"));
    }

    /**
     * The channel error code is always "defualt_params"; only msg describes the failure.
     */
    public static void reportLoginFail(LoginEventData.Login login, String params, String msg) {
        ParamsBuilder builder = newBuilder(params);
        if (login != null) {
            builder.append("sdk_login_track_id", getLoginTrackId(login))
                    .append("sdk_interface_type", getLoginMethodName(login));
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail",
                builder
                        .append("sdk_login_channel_type", "hwGoogleGame")
                        .append("sdk_channel_error_msg", msg)
                        .append("sdk_channel_error_code", "defualt_params")
                        .append("sdk_event_type", "abnormal"));
    }

    public static void reportLoginSuc(LoginEventData.Login login, String params) {
        ParamsBuilder builder = newBuilder(params);
        if (login != null) {
            builder.append("sdk_login_track_id", getLoginTrackId(login))
                    .append("sdk_interface_type", getLoginMethodName(login));
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ",
                builder
                        .append("sdk_login_channel_type", "hwGoogleGame")
                        .append("sdk_event_type", "normal"));
    }

    /**
     * Silent login events carry no login object, so no track id or interface type is attached.
     */
    public static void reportSilentLoginStart(String params) {
        GASDKMnanger.getGASDK().track(AutoLoginEventKey.SDK_GET_AUTO_CHANNEL_START,
                newBuilder(params).append("sdk_login_channel_type", "hwGoogleGame"));
    }

    public static void reportSilentLoginSucc(String params) {
        GASDKMnanger.getGASDK().track(AutoLoginEventKey.SDK_GET_AUTO_CHANNEL_SUCC,
                newBuilder(params).append("sdk_login_channel_type", "hwGoogleGame"));
    }

    public static void reportSilentLoginFail(String params, String msg) {
        GASDKMnanger.getGASDK().track(AutoLoginEventKey.SDK_GET_AUTO_CHANNEL_FAIL,
                newBuilder(params)
                        .append("sdk_login_channel_type", "hwGoogleGame")
                        .append("sdk_channel_error_msg", msg)
                        .append("sdk_channel_error_code", "defualt_params"));
    }

    /**
     * Token events go through the track call without an event type, like the silent login events.
     */
    public static void reportGetAuthCodeStart(LoginEventData.Login login, String params) {
        ParamsBuilder builder = newBuilder(params);
        if (login != null) {
            builder.append("sdk_login_track_id", getLoginTrackId(login))
                    .append("sdk_interface_type", getLoginMethodName(login));
        }
        GASDKMnanger.getGASDK().track(AutoLoginEventKey.SDK_C_GET_CHANNEL_TOKEN_START,
                builder.append("sdk_login_channel_type", "hwGoogleGame"));
    }

    public static void reportGetAuthCodeSucc(LoginEventData.Login login, String params) {
        ParamsBuilder builder = newBuilder(params);
        if (login != null) {
            builder.append("sdk_login_track_id", getLoginTrackId(login))
                    .append("sdk_interface_type", getLoginMethodName(login));
        }
        GASDKMnanger.getGASDK().track(AutoLoginEventKey.SDK_C_GET_CHANNEL_TOKEN_SUCC,
                builder.append("sdk_login_channel_type", "hwGoogleGame"));
    }

    public static void reportGetAuthCodeFail(LoginEventData.Login login, String params, String msg) {
        ParamsBuilder builder = newBuilder(params);
        if (login != null) {
            builder.append("sdk_login_track_id", getLoginTrackId(login))
                    .append("sdk_interface_type", getLoginMethodName(login));
        }
        GASDKMnanger.getGASDK().track(AutoLoginEventKey.SDK_C_GET_CHANNEL_TOKEN_FAIL,
                builder
                        .append("sdk_login_channel_type", "hwGoogleGame")
                        .append("sdk_channel_error_msg", msg)
                        .append("sdk_channel_error_code", "defualt_params"));
    }

    /**
     * Requires a non-null login; missing extras or an empty track id yield "".
     */
    public static String getLoginTrackId(LoginEventData.Login login) {
        if (login.extras != null && !TextUtils.isEmpty(login.extras.get("sdk_login_track_id"))) {
            return login.extras.get("sdk_login_track_id");
        }
        return "";
    }

    public static String getLoginMethodName(LoginEventData.Login login) {
        // Unlike getLoginTrackId, a present key returns whatever value is stored, even an empty
        // one.
        if (login.extras != null && login.extras.containsKey("sdk_interface_type")) {
            return login.extras.get("sdk_interface_type");
        }
        return "";
    }

    /**
     * Returns the login's sdkName, or "hwGoogleGame" when it is null or empty; login must be
     * non-null.
     */
    public static String getLoginType(LoginEventData.Login login) {
        if (!TextUtils.isEmpty(login.sdkName)) {
            return login.sdkName;
        }
        return "hwGoogleGame";
    }

    /**
     * Base builder for every event in this class.
     */
    public static ParamsBuilder newBuilder() {
        return SDKParamsBuilder.newInstance()
                .append("sdk_channel_version", VERSION)
                .append("sdk_channel_update_time", UPDATE_TIME);
    }

    /**
     * Adds the caller's text as sdk_event_tips; the achievement, show and game stats events start
     * from newBuilder() without it, and reportAchievement sets sdk_event_tips itself.
     */
    public static ParamsBuilder newBuilder(String tips) {
        return newBuilder().append("sdk_event_tips", tips);
    }
}
