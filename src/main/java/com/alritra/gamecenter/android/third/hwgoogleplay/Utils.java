/*
 * Static helpers for payment code: URL-safe Base64 text conversion and null-tolerant lookups on
 * PayEventData.PayData for the order track id, the subscription check and the profile id.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import android.text.TextUtils;
import android.util.Base64;

import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

public class Utils {

    /**
     * Null or empty input gives ""; otherwise the default-charset bytes are encoded with URL_SAFE,
     * which writes '-' and '_' in place of '+' and '/'.
     */
    public static String encode(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        final byte[] encode = Base64.encodeToString(content.getBytes(), Base64.URL_SAFE).getBytes();

        return new String(encode);
    }

    /**
     * Reverses encode with the same flag; malformed input makes Base64.decode throw
     * IllegalArgumentException, which is not caught here.
     */
    public static String decode(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        final byte[] decode = Base64.decode(content, Base64.URL_SAFE);

        if (decode != null) {
            return new String(decode);
        }
        return "";
    }

    /**
     * Falls back to SDKParamsBuilder's id when payData, payReq or extra is null, or when the extra
     * value is empty.
     */
    public static String getOrderTrackId(PayEventData.PayData payData){
        if (payData != null && payData.payReq != null && payData.payReq.extra != null &&
                !TextUtils.isEmpty(payData.payReq.extra.get("sdk_order_track_id"))){
            return payData.payReq.extra.get("sdk_order_track_id");
        } else {
            // 没有OrderTrackId字段兜底
            return SDKParamsBuilder.getOrderTrackId();
        }
    }

    /**
     * Returns false for a null payData or request, and true only when productType is SUBS.
     */
    public static boolean isSubsRequest(PayEventData.PayData payData){
        return payData != null && payData.payReq != null && payData.payReq.productType == PayEventData.ProductType.SUBS;
    }

    /**
     * payData must be non-null, and so must payReq when orderInfo has no platformOrderId; an empty
     * or null appInfo comes back as "".
     */
    public static String getGoogleProfiledId(PayEventData.PayData payData){

        // 优先使用服务器返回的platformOrderId，否则使用请求中的appInfo

        String profileId = "";
        if (payData.orderInfo != null && !TextUtils.isEmpty(payData.orderInfo.platformOrderId)) {
            profileId = payData.orderInfo.platformOrderId;
        } else {
            profileId = payData.payReq.appInfo;
        }

        if (!TextUtils.isEmpty(profileId)) {
            return profileId;
        } else {
            return "";
        }
    }
}
