/*
 * Sends device and user metadata to the server for a user and records the outcome as analytics
 * events. report fills a Bundle with identifiers, device details, operator and country codes, then
 * builds a JSON copy without the token for the events. A start event is tracked before the
 * request, and a success or failure event after it, carrying that copy. The request runs on an IO
 * thread and its result is handled on the main thread.
 */
package com.alritra.gamesdk.login;

import android.content.Context;
import android.os.Bundle;

import com.alritra.component.device.DeviceInfo;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Posts device and user metadata to the server and tracks start, success and failure analytics
 * events that carry the same payload without the token.
 */
public class ReportUtil {
    /**
     * Relative path appended to the server base from SDKWrapper.
     */
    private static final String PATH = "open/v4/tools/set_user_metadata";
    /**
     * Every field goes into the POST body; only the token is left out of the copy sent to
     * analytics.
     */
    public static void report(String userId, String token) {
        String url = SDKWrapper.getInstance().getServer() + PATH;
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("token", token);
        bundle.putString("imei1", AlriTraUtil.getIMEI1());
        bundle.putString("imei2", AlriTraUtil.getIMEI2());
        bundle.putString("imsi", AlriTraUtil.getIMSI());
        bundle.putString("androidID", AlriTraUtil.getAndroidId());
        bundle.putString("oaid", SDKWrapper.getInstance().getOaid());
        bundle.putString("hardwareModel", AlriTraUtil.getDeviceName());
        bundle.putString("languageSetting", DeviceInfo.getInstance().getLanguage());
        bundle.putString("osVersion", DeviceInfo.getInstance().getOsVersion());
        bundle.putString("macAddress", CMacAddr2.getRealMacAddress());
        bundle.putString("sdkVersion", DeviceInfo.getInstance().getApiLevel());
        bundle.putString("manufacturer", DeviceInfo.getInstance().getPhoneMaker());
        bundle.putString("gsmNetworkType", DeviceInfo.getInstance().getNetworkType());
        // The raw carrier code is turned into an operator name first, so the server receives a
        // name or "unknown" rather than the code.
        bundle.putString("netOperator", formatNetOperator(DeviceInfo.getInstance().getCarrier()));
        bundle.putString("networkCode", getNetworkCode());
        bundle.putString("countryCode", getCountryCode());

        //统计上报数据
        JSONObject jsonObject = new JSONObject();
        // Reserialized after each put, so it ends as JSON of every non-token key; if every put
        // failed it stays empty.
        String reportInfo = "";
        Set<String> reportKey = bundle.keySet();
        for (String key : reportKey) {
            if ("token".equals(key)) {
                continue;
            }
            try {
                jsonObject.put(key, bundle.getString(key));
                reportInfo = jsonObject.toString();
            }catch (JSONException e) {}
        }
        GASDKMnanger.getGASDK().track("sdk_c_user_info_report_start",SDKParamsBuilder.newInstance().
                append("sdk_report_info",reportInfo).append("sdk_event_type","normal"));

        // Copied into a separate local because the anonymous subscriber below may only capture an
        // effectively final variable.
        String finalReportInfo = reportInfo;
        ApiHelper.getInstance().post(url,bundle,true, 3).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        SDKLog.d("report, onCompleted");
                    }

                    // Transport errors produce a failure event carrying the exception message.
                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d("report, onError, e:" +  e.getMessage());
                        GASDKMnanger.getGASDK().track("sdk_c_user_info_report_fail",
                                SDKParamsBuilder.newInstance().append("sdk_report_info", finalReportInfo)
                                        .append("sdk_error_msg", e.getMessage()).append("sdk_event_type", "abnormal"));
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.d("report, onNext, jsonObject:" + jsonObject);
                        // A null body also counts as a failure; otherwise the response text goes
                        // into the success event.
                        if (jsonObject == null) {
                            GASDKMnanger.getGASDK().track("sdk_c_user_info_report_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_report_info", finalReportInfo)
                                            .append("sdk_error_msg", "server return null").append("sdk_event_type", "abnormal"));
                        } else {
                            GASDKMnanger.getGASDK().track("sdk_c_user_info_report_succ", SDKParamsBuilder.newInstance().append("sdk_report_info", finalReportInfo)
                                    .append("sdk_event_tips", jsonObject.toString()).append("sdk_event_type", "normal"));
                        }
                    }
                });
    }

    /**
     * Configuration.mcc is 0 when the country is undefined, giving "0"; any exception, such as a
     * missing context, gives an empty string.
     */
    private static String getCountryCode() {
        try {
            Context context = SDKWrapper.getInstance().getContext();
            return String.valueOf(context.getResources().getConfiguration().mcc);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Same handling for the network code: 0 becomes "0", an exception becomes an empty string.
     */
    private static String getNetworkCode() {
        try {
            Context context = SDKWrapper.getInstance().getContext();
            return String.valueOf(context.getResources().getConfiguration().mnc);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps each listed operator code to its operator name; a null or unlisted code returns
     * "unknown".
     */
    public static String formatNetOperator(String carrier) {
        String strCarrier = "";
        if ("46000".equals(carrier) || "46002".equals(carrier)
                || "46007".equals(carrier) || "46008".equals(carrier)) {
            strCarrier = "中国移动";
        } else if ("46001".equals(carrier) || "46006".equals(carrier)
                || "46009".equals(carrier)) {
            strCarrier = "中国联通";
        } else if ("46003".equals(carrier) || "46005".equals(carrier)
                || "46011".equals(carrier)) {
            strCarrier = "中国电信";
        } else if ("46004".equals(carrier)) {
            strCarrier = "中国卫通";
        } else if ("46020".equals(carrier)) {
            strCarrier = "中国铁通";
        } else {
            strCarrier = "unknown";
        }
        return strCarrier;
    }
}
