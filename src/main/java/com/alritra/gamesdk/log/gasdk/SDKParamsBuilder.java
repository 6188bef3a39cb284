/*
 * Holds process-wide analytics state in static fields and stamps it onto each new ParamsBuilder.
 * That state is a session id fixed when the class loads, the latest login and order track ids, and
 * a map of extra common parameters. The setters and adders change it at any time, and each later
 * newInstance call reads the current values, so values set after a builder is made do not reach
 * that builder.
 */
package com.alritra.gamesdk.log.gasdk;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SDKParamsBuilder {

    private static final String sdk_c_framework = "hall37";
    private static final String sdk_c_version = "v2.0.475.20260804_release";

    private static String current_login_trackId;
    private static String current_order_trackId;
    /**
     * Generated once per class load, so every builder and getTrackId share one value until the
     * process restarts.
     */
    private static final String current_sessionId = UUID.randomUUID().toString();
    private static final Map<String, String> gaCommonParams = new HashMap<>();


    private SDKParamsBuilder() {
    }

    public static ParamsBuilder newInstance() {
        ParamsBuilder builder = ParamsBuilder.newInstance();
        // Track ids that were never set go out as empty strings rather than being left out. Common
        // params are appended after these three ids.
        builder.append("sdk_session_id", current_sessionId)
                .append("sdk_order_track_id", current_order_trackId == null ? "" : current_order_trackId)
                .append("sdk_login_track_id", current_login_trackId == null ? "" : current_login_trackId);

        if(!gaCommonParams.isEmpty()){
            for (Map.Entry<String, String> stringStringEntry : gaCommonParams.entrySet()) {
                builder.append(stringStringEntry.getKey(),stringStringEntry.getValue());
            }
        }
        return builder;
    }

    public static void addGACommonParams(String key, String value){
        //增加GA参数
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            gaCommonParams.put(key, value);
        }
    }

    /**
     * Unlike the single-pair overload, these entries are not checked for empty keys or values, and
     * an existing key is overwritten.
     */
    public static void addGACommonParams(HashMap<String, String> event_params){
        gaCommonParams.putAll(event_params);
    }

    /**
     * Empty input is ignored, so once set, the id can be replaced but never cleared.
     */
    public static void setLoginTrackId(String login_trackId){
        if (!TextUtils.isEmpty(login_trackId)){
            current_login_trackId = login_trackId;
        }
    }

    public static void setOrderTrackId(String order_TrackId){
        if (!TextUtils.isEmpty(order_TrackId)){
            current_order_trackId = order_TrackId;
        }
    }

    public static String getLoginTrackId(){
        return current_login_trackId;
    }

    public static String getOrderTrackId(){
        return current_order_trackId;
    }

    public static String getTrackId() {
        return current_sessionId;
    }

    public static String getSdkFramework() {
        return sdk_c_framework;
    }

    public static String getSdkClientVersion() {
        return sdk_c_version;
    }
}
