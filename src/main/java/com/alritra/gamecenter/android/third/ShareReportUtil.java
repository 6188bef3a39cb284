/*
 * Builds share-tracking events and sends them to the analytics SDK. Each event carries the channel
 * name and a share track ID. Normal events add the event type "normal". Error events add the type
 * "abnormal" plus an error code and message. The overloads that take share data only read its
 * track ID, and getShareTrackID makes a new random ID that ties the events of one share together.
 */
package com.alritra.gamecenter.android.third;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.gamesdk.event.data.FacebookShareData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

import java.util.UUID;

public class ShareReportUtil {
    /**
     * Returns a new random UUID string on each call, e.g. 36 characters in five hyphen-separated
     * groups, so two shares never get the same ID by design.
     */
    public static String getShareTrackID() {
        return UUID.randomUUID().toString();
    }

    public static void reportNormalEvent(String eventName, FacebookShareData data, String channelName) {
        reportNormalEvent(eventName, data.getTrackID(), channelName);
    }

    public static void reportNormalEvent(String eventName, String trackID, String channelName) {
        ParamsBuilder paramsBuilder = SDKParamsBuilder.newInstance();
        appendCommonParameter(paramsBuilder, trackID, channelName)
                .append("sdk_event_type", "normal");
        GASDKMnanger.getGASDK().track(EventType.TRACK, eventName, paramsBuilder);
    }

    public static void reportErrorEvent(String eventName, FacebookShareData data, String channelName, String errorCode, String errorMsg) {
        reportErrorEvent(eventName, data.getTrackID(), channelName, errorCode, errorMsg);
    }

    public static void reportErrorEvent(String eventName, String trackID, String channelName, String errorCode, String errorMsg) {
        ParamsBuilder paramsBuilder = getErrorBuilder(trackID, channelName, errorCode, errorMsg);
        GASDKMnanger.getGASDK().track(EventType.TRACK, eventName, paramsBuilder);
    }

    /**
     * Returns the builder without tracking it, so a caller can append more parameters before
     * sending.
     */
    public static ParamsBuilder getErrorBuilder(String trackID, String channelName, String errorCode, String errorMsg) {
        ParamsBuilder paramsBuilder = SDKParamsBuilder.newInstance();
        appendCommonParameter(paramsBuilder, trackID, channelName)
                .append("sdk_error_code", errorCode)
                .append("sdk_error_msg", errorMsg)
                .append("sdk_event_type", "abnormal");
        return paramsBuilder;
    }

    /**
     * Appends to the builder it is given and returns that same builder, which lets the callers
     * chain further append calls.
     */
    public static ParamsBuilder appendCommonParameter(ParamsBuilder paramsBuilder, String trackID, String channelName) {
        paramsBuilder
                .append("sdk_channel", channelName)
                .append("sdk_c_share_track_id", trackID);
        return paramsBuilder;
    }
}
