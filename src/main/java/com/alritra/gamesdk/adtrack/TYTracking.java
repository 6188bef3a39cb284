/*
 * Reports an app launch to the SDK server after gathering an IPv6 address, a third-party readiness
 * signal, a device fingerprint and hardware details in parallel. AppLaunch zips four observables
 * and waits at most 20 seconds; appLauncherWithThird then builds the request with generateATParams
 * and tracks start, success and failure events. The singleton shares its namespace, aid, device
 * map and segmentJson across these steps. addSegment pushes the whole segment into the GET, POST
 * and GA common parameters after each change. initAidAndNameSpace should run before AppLaunch, or
 * the namespace and aid go into the request and events as null.
 */
package com.alritra.gamesdk.adtrack;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

public class TYTracking {
    /**
     * Relative path, appended to the server base returned by SDKWrapper in appLauncherWithThird.
     */
    private static final String PATH_REPORT_LAUNCH = "v4/report/android/launch_app";
    private static final String URL_GET_IP_V6 = "";
    private TYThirdPramProvider provider;
    /**
     * Volatile because initAidAndNameSpace writes these fields while Rx callbacks on other threads
     * read them.
     */
    private volatile String ads_aid;
    private volatile String ads_namespace;

    /**
     * Called only after both values have been checked as non-empty in initAidAndNameSpace.
     */
    private void initEnv() {
        SDKWrapper.getInstance().addCommonParams("adTraceNamespace", ads_namespace);
        SDKWrapper.getInstance().addCommonParams("adTraceAid", ads_aid);
    }

    /**
     * Emits the address only when the response reports ver 6, and an empty string otherwise.
     * Overseas builds skip the request entirely. Each attempt times out after 5 seconds and
     * retry(3) allows up to four attempts in total.
     */
    private final Observable<String> getIpv6 = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            if (SDKAPI.getIns().isOverSea()) {
                subscriber.onNext("");
                subscriber.onCompleted();
            } else {
                ApiHelper.getInstance().get(URL_GET_IP_V6, new Bundle(), false)
                        .timeout(5, TimeUnit.SECONDS)
                        .retry(3)
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {
                                SDKLog.d("AppLaunch, getIpv6 complete.");
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                SDKLog.e("AppLaunch, getIpv6 error:" + e);
                                // An empty value is emitted on failure so that the zip in
                                // AppLaunch still receives one item from this source.
                                subscriber.onNext("");
                            }

                            @Override
                            public void onNext(JSONObject response) {
                                SDKLog.d("AppLaunch, getIpv6 onNext.");
                                // Starts at -1 so that a failed read can never match 6. optInt
                                // itself returns 0 when the key is missing, which also fails the
                                // check.
                                int ver = -1;
                                String ip = "";
                                try {
                                    ver = response.optInt("ver");
                                    ip = response.optString("ip");
                                } catch (Exception e) {
                                    SDKLog.e("AppLaunch, getIpv6 onNext. e:" + e.getMessage());
                                }
                                if (ver == 6) {
                                    // Also stores the address in the segment, so it reaches
                                    // extraParams and every common-parameter set.
                                    addSegment("ipv6", ip);
                                    subscriber.onNext(ip);
                                } else {
                                    subscriber.onNext("");
                                }

                            }
                        });
            }

        }
    });

    /**
     * Emits true at once when no provider is set or it has already finished. Otherwise it emits
     * whatever flag the provider's callback passes. The zip combiner ignores the flag, so this
     * source only delays the launch report.
     */
    private final Observable<Boolean> isGetThirdComplete = Observable.create(new Observable.OnSubscribe<Boolean>() {
        @Override
        public void call(final Subscriber<? super Boolean> subscriber) {
            if (provider != null) {
                if (provider.isGetThirdPramCompleted()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else {
                    provider.waitThirdPram(new SDKCallBack<Boolean>() {
                        @Override
                        public void call(int errorCode, Boolean extra, String msg) {
                            subscriber.onNext(extra);
                            subscriber.onCompleted();
                        }
                    });
                }
            } else {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }


        }
    });

    /**
     * Emits the fingerprint when the code is 0 and an empty string otherwise. The combiner
     * discards the value, so this source acts only as a wait.
     */
    private final Observable<String> getYDZhiWen = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            SDKWrapper.getInstance().getYiDunZhiWenInfo(new SDKCallBack.FingerPointInfo() {
                @Override
                public void onFingerPointInfo(int code, String fingerPoint, String msg) {
                    if (code == 0){
                        subscriber.onNext(fingerPoint);
                        subscriber.onCompleted();
                    }else {
                        subscriber.onNext("");
                        subscriber.onCompleted();
                    }
                }
            });

        }
    });

    /**
     * Fills mDeviceInfoMap on a new thread and then posts an empty emission to the main looper.
     * The emission only signals that the map is filled; generateATParams reads the map itself
     * later.
     */
    private final Observable<String> getDeviceInfo = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDeviceInfoMap.put("phoneMaker", AlriTraUtil.getDeviceProducer());
                    mDeviceInfoMap.put("deviceName", SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
                    mDeviceInfoMap.put("cpu_model", AlriTraUtil.getCpuName());
                    mDeviceInfoMap.put("cpu_cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
                    mDeviceInfoMap.put("ram_capacity", String.valueOf(AlriTraUtil.getTotalRAM(SDKWrapper.getInstance().getContext())));
                    mDeviceInfoMap.put("rom_capacity", String.valueOf(AlriTraUtil.getRomInfo()));
                    SDKLog.d("mDeviceInfoMap:" + mDeviceInfoMap);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onNext("");
                        }
                    });
                }
            }).start();
        }
    });

    /**
     * Written by the collection thread and read by generateATParams, which copies it before
     * iterating.
     */
    private volatile HashMap<String, String> mDeviceInfoMap = new HashMap<>();

    /**
     * Accumulates segment pairs that are never cleared. A repeated key replaces its earlier value,
     * and the whole object is reserialized into extraParams and the common params.
     */
    private final JSONObject segmentJson = new JSONObject();

    private TYTracking() {
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final TYTracking ins = new TYTracking();
    }


    public static TYTracking getInstance() {
        return Holder.ins;
    }

    /**
     * If either config value is empty, this returns before registering anything, so neither the
     * aid nor the namespace appears in any common params. Any exception is caught and printed.
     */
    public void initAidAndNameSpace() {
        try {
            ads_namespace = ThirdSDKManager.getString("adTrace_namespace");
            ads_aid = ThirdSDKManager.getString("adTrace_aid");
            if (TextUtils.isEmpty(ads_aid) || TextUtils.isEmpty(ads_namespace)) {
                //广告SegmentID没有配置不上报
                return;
            }
            initEnv();

            SDKParamsBuilder.addGACommonParams("sdk_c_aid", ads_aid);
            SDKParamsBuilder.addGACommonParams("sdk_c_namespace", ads_namespace);

            // Re-pushes segments added before this call, for example an ipv6 entry, so that they
            // sit alongside the newly registered aid and namespace.
            if (segmentJson.length() > 0) {
                SDKParamsBuilder.addGACommonParams("sdk_channel_segment", segmentJson.toString());
                addADTParamsToGET();
                addADTParamsToPOST();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the OAID already held by SDKWrapper.
     */
    public void AppLaunch() {
        String oaid = SDKWrapper.getInstance().getOaid();
        AppLaunch(oaid);
    }

    /**
     * A null argument is ignored, so an earlier provider stays in place.
     */
    public void setThirdTrackPram(TYThirdPramProvider provider) {
        if (provider != null) {
            this.provider = provider;
        }
    }


    /**
     * zip emits once every source has emitted at least once, and the combiner keeps only the IPv6
     * string. If nothing is combined within 20 seconds, the fallback just("") is used. For
     * example, if the IPv6 arrives at 1 s but the fingerprint never arrives,
     * appLauncherWithThird(oaid, "") runs at 20 s. An error also reports with an empty IPv6.
     */
    public void AppLaunch(final String oaid) {
        Observable
                .zip(getIpv6, isGetThirdComplete, getYDZhiWen,getDeviceInfo,
                        new Func4<String, Boolean, String, String, String>() {
                            @Override
                            public String call(String ipv6, Boolean isGetThirdComplete, String ydzw, String deviceInfo) {
                                return ipv6;
                            }
                        })
                .timeout(20, TimeUnit.SECONDS, Observable.just(""))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getMessage());
                        appLauncherWithThird(oaid, "");
                    }

                    @Override
                    public void onNext(String ipV6) {
                        appLauncherWithThird(oaid, ipV6);
                    }
                });
    }


    /**
     * The request runs on the io scheduler and results are delivered on the main thread. Any
     * exception thrown while building the URL or params is caught and printed, and nothing is
     * sent.
     */
    private void appLauncherWithThird(final String oaid, final String ipV6) {
        try {
            String server = SDKWrapper.getInstance().getServer();
            final String url = server + PATH_REPORT_LAUNCH;
            Bundle params = generateATParams(oaid, ipV6);
            ApiHelper.getInstance().get(url, params, false, 3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Runs when the request is subscribed, before any response arrives.
                            EventBus.publish("REPORT_LAUNCH", "");
                        }
                    })
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Runs when the subscription is released, which follows the response
                            // or the error, so this event is tracked after the request ends.
                            GASDKMnanger.getGASDK().track("first_open_start", SDKParamsBuilder.newInstance()
                                    .append("adTraceNamespace", ads_namespace)
                                    .append("adTraceAid", ads_aid)
                                    .append("sdk_ipv6", ipV6)
                            );
                        }
                    })
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            GASDKMnanger.getGASDK().track("first_open_failed", SDKParamsBuilder.newInstance()
                                    .append("sdk_error_msg", e.getMessage())
                                    .append("adTraceNamespace", ads_namespace)
                                    .append("adTraceAid", ads_aid)
                                    .append("sdk_ipv6", ipV6)
                            );
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {
                                // A missing result object throws; the exception is caught and
                                // printed, and no event is tracked. A non-zero code also tracks
                                // nothing.
                                JSONObject result = response.getJSONObject("result");
                                int code = result.optInt("code");
                                if (code == 0) {
                                    GASDKMnanger.getGASDK().track("first_open_success", SDKParamsBuilder.newInstance()
                                            .append("launch_app_response", response.toString())
                                            .append("adTraceNamespace", ads_namespace)
                                            .append("adTraceAid", ads_aid)
                                            .append("sdk_ipv6", ipV6)
                                    );
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The fixed fields come first. Entries from the device map follow and overwrite any key they
     * share, such as deviceName. Each addSegment call also refreshes all three common-parameter
     * sets before extraParams is read.
     */
    private Bundle generateATParams(String oaid, String ipv6) {
        SDKLog.d("generateATParams,oaid:" + oaid);
        Bundle params = new Bundle();
        params.putString("adTraceNamespace", ads_namespace);
        params.putString("adTraceAid", ads_aid);
        params.putString("clientId", SDKWrapper.getInstance().getClientId());
        params.putString("projectId", SDKWrapper.getInstance().getProjectId());
        params.putString("cloudId", SDKWrapper.getInstance().getCloudId());
        params.putString("gameId", SDKWrapper.getInstance().getGameId());
        params.putString("osVersion", SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
        params.putString("osName", SDKWrapper.getInstance().getPhoneInfo().getOsName());
        params.putString("deviceType", SDKWrapper.getInstance().getPhoneInfo().getDevice());
        params.putString("deviceName", SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
        params.putString("hardwareName", SDKWrapper.getInstance().getPhoneInfo().getHardwareName());
        params.putString("oaid", oaid);
        params.putString("appId", SDKWrapper.getInstance().getAppId());
        params.putString("macAddress", AlriTraUtil.getEncryptMac());
        params.putString("deviceId", SDKWrapper.getInstance().getDeviceId());
        params.putString("uuid", "");
        params.putString("packageName", SDKWrapper.getInstance().getPackageName());
        params.putString("carrierName", AlriTraUtil.getPhoneType()); // 运营商
        params.putString("sdkVersion", "");


        // A snapshot copy, so that iteration cannot clash with writes from the collection thread.
        // The copy is empty if that thread has not yet stored anything.
        HashMap<String, String> deviceInfoMap = new HashMap<>(mDeviceInfoMap);
        if (!deviceInfoMap.isEmpty()) {
            Set<Map.Entry<String, String>> entries = deviceInfoMap.entrySet();
            for (Map.Entry<String, String> entry :
                    entries) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        //apk第一次安装时间
        addSegment("install_time", getFirstInstallTime());
        //apk覆盖安装时间，应该是当前的安装时间
        addSegment("overwrite_install_time", getLastUpdateInstallTime());

        if (segmentJson.length() > 0) {
            params.putString("extraParams", segmentJson.toString());
        }

        return params;
    }

    /**
     * Returns the install time from PackageInfo in milliseconds as a decimal string, or an empty
     * string if the lookup throws.
     */
    private String getFirstInstallTime() {
        String firstInstallTime = "";
        try {
            PackageManager pm = SDKWrapper.getInstance().getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(SDKWrapper.getInstance().getContext().getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * Same lookup as getFirstInstallTime, but reads lastUpdateTime, which is the time of the
     * latest install over an existing one.
     */
    private String getLastUpdateInstallTime() {
        String lastUpdateTime = "";
        try {
            PackageManager pm = SDKWrapper.getInstance().getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(SDKWrapper.getInstance().getContext().getPackageName(), 0);
            lastUpdateTime = packageInfo.lastUpdateTime + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdateTime;
    }


    public String getAds_namespace() {
        return ads_namespace;
    }

    public String getAds_aid() {
        return ads_aid;
    }

    public void addADTParamsToGET() {
        SDKWrapper.getInstance().addGetCommonParams("extraParams", prepareADTJsonParams());
    }

    public void addADTParamsToPOST() {
        SDKWrapper.getInstance().addPostCommonParams("extraParams", prepareADTJsonParams());
    }

    public void addADTParamsToGA() {
        SDKParamsBuilder.addGACommonParams("sdk_channel_segment", prepareADTJsonParams());
    }

    /**
     * Serializes segmentJson to text, parses it with Gson into a string map, and writes it back
     * out. For example, {"ipv6":"::1"} comes back with the same pair. An empty segment gives "{}".
     */
    public String prepareADTJsonParams() {
        Gson gson = new Gson();
        Map<String, String> parsed = gson.fromJson(String.valueOf(segmentJson), new TypeToken<Map<String, String>>() {
        }.getType());
        HashMap<String, String> map = new HashMap<>(parsed);
        return gson.toJson(map);
    }

    /**
     * Stores a value in the segment JSON and refreshes the GA, POST and GET common params.
     *
     * @param key
     * @param value
     */
    public void addSegment(String key, String value) {
        try {
            // A duplicate key overwrites the earlier value. The common params are refreshed even
            // if the put fails.
            this.segmentJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addADTParamsToGA();
        addADTParamsToPOST();
        addADTParamsToGET();
    }

    /**
     * Returns the live object. A caller that changes it affects later serializations but does not
     * refresh the common params.
     */
    public JSONObject getSegment() {
        return segmentJson;
    }

}
