/*
 * Connects the AppsFlyer attribution library to the game SDK. onApplicationCreate initializes the
 * library and creates afAdditionalData, so it must run before onActivityCreate. The first
 * onActivityCreate adds tracking segments, subscribes to register and login signals, and waits for
 * two device identifiers, or a 20-second timeout, before attaching them as additional data and
 * calling start. Attribution callbacks are tracked and wrapped as JSON payloads. Each payload goes
 * to a callback the game registers through command, or is buffered per type under conversionLock
 * until one exists. Public methods also log custom events and ad revenue, reading fields such as
 * activity and the device ids that these flows fill in.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.adtrack.TYThirdPramProvider;
import com.alritra.gamesdk.adtrack.TYTracking;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.IDMappingManager;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.UserRegisterManager;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

/**
 * conversionCallback and conversionBuffer are only touched under conversionLock. onActivityCreate
 * synchronizes on the instance itself, which is a separate monitor.
 */
public class AppsFlyer {

    /**
     * The four type strings go into each payload's type field and are the keys of
     * conversionBuffer, so at most one buffered payload exists per type.
     */
    private static final String CONVERSION_TYPE_SUCCESS = "onConversionDataSuccess";

    private static final String CONVERSION_TYPE_FAIL = "onConversionDataFail";

    private static final String CONVERSION_TYPE_APP_OPEN = "onAppOpenAttribution";

    private static final String CONVERSION_TYPE_ATTR_FAILURE = "onAttributionFailure";

    /**
     * Keys read from the map given to onAFAdRevenueReport. All five are removed from a copy before
     * the rest becomes additional parameters.
     */
    private static final String AD_REVENUE_MONETIZATION_NETWORK = "monetizationNetwork";

    private static final String AD_REVENUE_MEDIATION_NETWORK = "mediationNetwork";

    private static final String AD_REVENUE_CURRENCY = "currencyIso4217Code";

    /**
     * Fallback currency key, consulted only when the currencyIso4217Code entry is absent or empty.
     */
    private static final String AD_REVENUE_CURRENCY_ALIAS = "currency";

    private static final String AD_REVENUE_REVENUE = "revenue";

    /**
     * Cached by addAFParams on the first onActivityCreate and returned by the getAFUId command;
     * null until then.
     */
    private String appsFlyerId;

    /**
     * Set by the waitThirdPram hook registered in onActivityCreate and invoked from getGoogleId
     * when the Google id arrives. A later registration replaces the earlier one.
     */
    private SDKCallBack<Boolean> getGoogleIdCallBack;

    /**
     * 设备id
     */
    private String tyDeviceId = "";

    /**
     * 易盾设备指纹f1值
     */
    private String tyYDF1 = "";

    /**
     * 自定义易盾设备id
     */
    private String tyYDDid = "";

    /**
     * 谷歌id是否获取完成
     */
    private Boolean isGetGoogleIdCompleted = false;

    /**
     * Created in onApplicationCreate and filled by setAfAdditionalData and by the start flow. It
     * is then passed to setAdditionalData just before start.
     */
    private HashMap<String, Object> afAdditionalData;

    /**
     * Set at the end of the first onActivityCreate, so later calls only refresh the activity
     * field.
     */
    private boolean mCreated = false;

    /**
     * Guards conversionCallback and conversionBuffer together, so an event is either buffered
     * before the drain or sees the registered callback, and is never lost between the two.
     */
    private final Object conversionLock = new Object();

    /**
     * Insertion-ordered: putting an existing type again replaces its payload but keeps its first
     * position, so replay follows the first arrival of each type. For example FAIL, then SUCCESS,
     * then FAIL again leaves two entries: FAIL with the newer payload, followed by SUCCESS.
     */
    private final LinkedHashMap<String, String> conversionBuffer = new LinkedHashMap<>();

    /**
     * Null until the game sends the setAFConversionCallback command; after that, events go
     * straight to it.
     */
    private SDKCallBack.Extend conversionCallback;

    /**
     * Overwritten on every onActivityCreate, so start and every logEvent call use whichever
     * activity was set last.
     */
    private Activity activity;

    /**
     * Cold Observable: each subscription triggers a new fingerprint request. On code 0 it stores
     * the f1 and device-id fields and emits the device id. On any other code it emits an empty
     * string, so the zip in waitAndReportAFStart can still complete.
     */
    private final Observable<String> getYDZhiWen = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            SDKWrapper.getInstance().getYiDunZhiWenInfo(new SDKCallBack.FingerPointInfo() {
                @Override
                public void onFingerPointInfo(int errCode, String info, String errMsg) {
                    if (errCode == 0) {
                        try {
                            // optString yields an empty string for a missing key, so absent fields
                            // leave the stored values empty rather than null.
                            JSONObject jsonObject = new JSONObject(info);
                            tyYDF1 = jsonObject.optString("sdk_f1");
                            tyYDDid = jsonObject.optString("sdk_yidun_device_id");
                            subscriber.onNext(tyYDDid);
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        subscriber.onNext("");
                        subscriber.onCompleted();
                        SDKLog.i("AppsFlyer getYDZhiWen failed, code: " + errCode + ", msg: " + errMsg);
                    }
                }
            });
        }
    });

    /**
     * Cold Observable wrapping the SDK device-id request. It stores a successful id in tyDeviceId
     * and emits it, or emits an empty string on a non-zero code, and completes in both cases.
     */
    private final Observable<String> getTyDeviceId = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            SDKWrapper.getInstance().getDeviceId(new SDKCallBack.Base1() {
                @Override
                public void callback(int i, String s) {
                    if (i == 0) {
                        tyDeviceId = s;
                        subscriber.onNext(s);
                    } else {
                        subscriber.onNext("");
                    }
                    subscriber.onCompleted();
                }
            });
        }
    });

    /**
     * application create 回调
     *
     * @param app
     */
    public void onApplicationCreate(Application app) {
        // The conversion listener is registered at init, so attribution callbacks can arrive
        // before the game registers anything; dispatchConversionEvent buffers those.
        AppsFlyerLib.getInstance().init(ThirdSDKManager.getString("ty_appsflyer_dev_key"), buildConversionListener(), app);
        // Must exist before onActivityCreate or setAfAdditionalData runs, since both write into
        // it.
        afAdditionalData = new HashMap<>();
    }

    /**
     * Each of the four callbacks first tracks a GA event, then dispatches a JSON payload. The
     * tracked copy prefixes keys with af_ and stringifies values, while the payload keeps the
     * original keys and value types.
     */
    private AppsFlyerConversionListener buildConversionListener() {
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                HashMap<String, String> params = new HashMap<>();
                if (conversionData != null) {
                    // Example: {media_source=x, is_first_launch=true} is tracked as
                    // af_media_source=x and af_is_first_launch=true. A null value becomes the
                    // string null through String.valueOf.
                    for (Object o : conversionData.keySet()) {
                        String key = (String) o;
                        String value = String.valueOf(conversionData.get(key));
                        key = "af_" + key;
                        params.put(key, value);
                    }
                }

                GASDKMnanger.getGASDK().track("sdk_c_channel_conversion_data_succ", SDKParamsBuilder.newInstance().append(params).append("sdk_event_type", "normal"));
                // The payload is built from the unprefixed map, not from params.
                dispatchConversionEvent(CONVERSION_TYPE_SUCCESS, buildDataPayload(CONVERSION_TYPE_SUCCESS, conversionData));
            }

            @Override
            public void onConversionDataFail(String s) {
                GASDKMnanger.getGASDK().track("sdk_c_channel_conversion_data_fail", SDKParamsBuilder.newInstance().append("sdk_error_msg", s).append("sdk_event_type", "abnormal"));
                // buildErrorPayload writes a null message as an empty string.
                dispatchConversionEvent(CONVERSION_TYPE_FAIL, buildErrorPayload(CONVERSION_TYPE_FAIL, s));
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                //获取点击deeplink参数
                HashMap<String, String> params = new HashMap<>();
                // Same af_ prefixing as onConversionDataSuccess, applied to the deeplink click
                // parameters.
                if (conversionData != null) {
                    for (Object o : conversionData.keySet()) {
                        String key = (String) o;
                        String value = String.valueOf(conversionData.get(key));
                        key = "af_" + key;
                        params.put(key, value);
                    }
                }

                GASDKMnanger.getGASDK().track("sdk_c_channel_app_open_attribution", SDKParamsBuilder.newInstance().append(params).append("sdk_event_type", "normal"));
                dispatchConversionEvent(CONVERSION_TYPE_APP_OPEN, buildDataPayload(CONVERSION_TYPE_APP_OPEN, conversionData));
            }

            @Override
            public void onAttributionFailure(String s) {
                GASDKMnanger.getGASDK().track("sdk_c_channel_attribution_fail", SDKParamsBuilder.newInstance().append("sdk_error_msg", s).append("sdk_event_type", "abnormal"));
                dispatchConversionEvent(CONVERSION_TYPE_ATTR_FAILURE, buildErrorPayload(CONVERSION_TYPE_ATTR_FAILURE, s));
            }
        };
    }

    /**
     * Null payloads, which the builders return on JSONException, are dropped. Reading the callback
     * and buffering happen under conversionLock, but the callback itself runs after the lock is
     * released, so a slow game callback does not hold up other dispatches or registration.
     */
    private void dispatchConversionEvent(String type, String payload) {
        if (payload == null) return;
        SDKLog.d("dispatchConversionEvent, type:" + type + ", payload:" + payload);
        SDKCallBack.Extend cb;
        synchronized (conversionLock) {
            cb = conversionCallback;
            if (cb == null) {
                // 游戏尚未注册回调：把事件写入有序队列（同 type 覆盖旧值，LinkedHashMap 自动保持初插顺序）
                conversionBuffer.put(type, payload);
                SDKLog.i("AppsFlyer conversion event buffered, type: " + type + ", bufferedCount: " + conversionBuffer.size());
                return;
            }
        }
        notifyConversionListener(cb, type, payload);
    }

    /**
     * Always reports code 0. Any Throwable from the game's callback is logged and swallowed, so it
     * cannot propagate into the AppsFlyer listener or stop a replay loop.
     */
    private void notifyConversionListener(SDKCallBack.Extend cb, String type, String payload) {
        try {
            cb.callback(0, payload);
        } catch (Throwable t) {
            SDKLog.e("AppsFlyer conversion callback delivery failed, type: " + type + ", err: " + t.getMessage());
        }
    }

    /**
     * Produces {"type": type, "data": {...}}, skipping entries with a null key and writing null
     * values as JSON null. For example, data {a=1, b=null} gives "data":{"a":1,"b":null}. A
     * JSONException, such as one from a non-finite double, yields null.
     */
    private String buildDataPayload(String type, Map<String, ?> data) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", type);
            JSONObject dataObj = new JSONObject();
            if (data != null) {
                for (Map.Entry<String, ?> entry : data.entrySet()) {
                    if (entry.getKey() == null) continue;
                    Object value = entry.getValue();
                    dataObj.put(entry.getKey(), value == null ? JSONObject.NULL : value);
                }
            }
            root.put("data", dataObj);
        } catch (JSONException e) {
            SDKLog.e("AppsFlyer build conversion payload failed, type: " + type + ", err: " + e.getMessage());
            return null;
        }
        return root.toString();
    }

    /**
     * Produces {"type": type, "errorMessage": message}, with a null message written as an empty
     * string.
     */
    private String buildErrorPayload(String type, String errorMessage) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", type);
            root.put("errorMessage", errorMessage == null ? "" : errorMessage);
        } catch (JSONException e) {
            SDKLog.e("AppsFlyer build conversion error payload failed, type: " + type + ", err: " + e.getMessage());
            return null;
        }
        return root.toString();
    }

    /**
     * activity create 回调
     *
     * @param activity
     */
    public synchronized void onActivityCreate(Activity activity) {
        // Updated before the mCreated check, so every call refreshes the activity used by later
        // reports even though the setup runs only once.
        this.activity = activity;

        //只在第一次创建时初始化
        if (mCreated) {
            return;
        }

        //初始化appsflyer参数
        addAFParams();

        //监听并上报af注册事件
        monitorAndReportAFRegister();

        //监听并上报af登录事件
        monitorAndReportAFLogin();

        //等待zip合并设备id的结果,再上报af start
        waitAndReportAFStart();

        //监听3D数据收集的状态
        TYTracking.getInstance().setThirdTrackPram(new TYThirdPramProvider() {
            @Override
            public boolean isGetThirdPramCompleted() {
                // Becomes true once getGoogleId receives the Google id.
                return isGetGoogleIdCompleted;
            }

            @Override
            public void waitThirdPram(SDKCallBack<Boolean> callBack) {
                // Keeps only the latest callback, which getGoogleId invokes from onGoogleId.
                getGoogleIdCallBack = callBack;
            }
        });

        //获取googleid
        getGoogleId();

        // Set last, after all subscriptions are in place. Because the method is synchronized, a
        // concurrent second call waits and then returns early.
        mCreated = true;
    }

    /**
     * 等待合并设备id的结果,再上报af start
     */
    private void waitAndReportAFStart() {
        // Zip subscribes both cold Observables, starting both requests, and emits once each has
        // emitted. The combiner keeps only the fingerprint device id, because onNext reads the
        // plain device id from tyDeviceId. If nothing arrives within 20 seconds, the timeout
        // switches to an empty string, so start is still called.
        Observable.zip(getTyDeviceId, getYDZhiWen, new Func2<String, String, String>() {
            @Override
            public String call(String deviceId, String ydDeviceId) {
                return ydDeviceId;
            }
        })
                .timeout(20, TimeUnit.SECONDS, Observable.just(""))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Runs once, with either the zipped fingerprint id or the timeout's empty
                        // string. device_id and sdk_f1 come from fields, so after a timeout they
                        // hold whatever the callbacks had stored by then, possibly still empty.
                        afAdditionalData.put("device_id", tyDeviceId);
                        afAdditionalData.put("sdk_f1", tyYDF1);
                        afAdditionalData.put("sdk_yidun_device_id", s);
                        // The additional data is set before appsFlyerStart, so it is already in
                        // place when start runs.
                        AppsFlyerLib.getInstance().setAdditionalData(afAdditionalData);
                        appsFlyerStart();
                    }
                });
    }

    /**
     * 获取谷歌id,主要用于3D数据收集
     */
    private void getGoogleId(){
        // Only onGoogleId is acted on; the other device-info callbacks are left empty.
        SDKWrapper.getInstance().getDeviceId(new SDKCallBack.DeviceInfo() {
            @Override
            public void onGoogleId(String gid) {
                //添加gid到3D数据采集
                TYTracking.getInstance().addSegment("google_id", gid);
                isGetGoogleIdCompleted = true;
                // Null when no waitThirdPram call has happened yet. The completion flag set above
                // still lets the provider report completion.
                if(getGoogleIdCallBack != null){
                    getGoogleIdCallBack.call(0, isGetGoogleIdCompleted, "");
                }
            }

            @Override
            public void onOaid(String s) {

            }

            @Override
            public void onOriginalDeviceID(String originDevId) {

            }

            @Override
            public void onFingerPointId(String deviceId) {

            }
        });
    }

    /**
     * 调用af start,向af服务器发起激活请求
     **/
    private void appsFlyerStart() {
        // The dev key is read again here rather than kept from onApplicationCreate, and start uses
        // the most recent activity.
        String appsFlyerDevKey = ThirdSDKManager.getString("ty_appsflyer_dev_key");
        AppsFlyerLib.getInstance().start(activity, appsFlyerDevKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                SDKLog.i("appsFlyer start onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                SDKLog.i("appsFlyer start onError, errorCode: " + i + ", errorMsg: " + s);
            }
        });
    }

    /**
     * 监听并上报af注册事件
     */
    private void monitorAndReportAFRegister() {
        // The register event is logged only when the listener reports a first install; otherwise
        // nothing is sent.
        UserRegisterManager.checkUserIsRegister(new UserRegisterManager.userRegisterListener() {
            @Override
            public void call(Boolean isFirstInstall, String deviceId) {
                if (isFirstInstall) {
                    reportRegister();
                }
            }
        });
    }

    /**
     * 监听并上报af登录事件
     */
    private void monitorAndReportAFLogin() {
        // Subscribed once per instance because of the mCreated guard, so each LOGIN_SUCCESS_DATA
        // event logs one login. The LoginInfo is not used; the uid comes from SDKWrapper.
        EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
            @Override
            public void call(LoginInfo loginInfo) {
                SDKLog.i("AppsFlyer received login success data...");
                //设置站内uid
                setUserId();

                //上报af登录事件
                reportLogin();
            }
        });
    }

    /**
     * 上报af注册事件
     */
    private void reportRegister() {
        // The event values are built at call time, so the device and fingerprint fields are empty
        // strings if the start flow has not filled them yet.
        AppsFlyerLib.getInstance().logEvent(activity, "af_complete_registration", loginEventParamsMap(), new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                SDKLog.i("appsFlyer report register onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                SDKLog.i("appsFlyer report register onError, errorCode: " + i + ", errorMsg: " + s);
            }
        });
    }

    /**
     * 上报af登录事件
     */
    private void reportLogin() {
        // Called after setUserId, so the customer user id is already set on the library when the
        // login event is logged.
        AppsFlyerLib.getInstance().logEvent(activity, "af_login", loginEventParamsMap(), new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                SDKLog.i("appsFlyer report login onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                SDKLog.i("appsFlyer report login onError, errorCode: " + i + ", errorMsg: " + s);
            }
        });
    }

    /**
     * 设置站内uid
     */
    private void setUserId() {
        // Whatever getUid returns, including null or empty, is passed through unchanged.
        String userId = SDKWrapper.getInstance().getUid();
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * 登录事件需要上报的参数
     **/
    private HashMap<String, Object> loginEventParamsMap() {
        // A fresh map per call. event_time is the current epoch time in milliseconds as a string,
        // such as 1700000000000.
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("userId", SDKWrapper.getInstance().getUid());
        eventValues.put("sdk_f1", tyYDF1);
        eventValues.put("device_id", tyDeviceId);
        eventValues.put("sdk_yidun_device_id", tyYDDid);
        eventValues.put("phone_maker", AlriTraUtil.getDeviceProducer());
        eventValues.put("phone_model", AlriTraUtil.getDeviceName());
        eventValues.put("phone_carrier", AlriTraUtil.getPhoneType());
        eventValues.put("network", AlriTraUtil.getNetworkType());
        eventValues.put("os_name", SDKWrapper.getInstance().getPhoneInfo().getOsName());
        eventValues.put("event_time", String.valueOf(System.currentTimeMillis()));
        eventValues.put("os_version", SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
        return eventValues;
    }

    /**
     * 添加af参数
     **/
    private void addAFParams() {
        //af设备id
        appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        //添加af_app_id到3D数据采集
        TYTracking.getInstance().addSegment("af_app_id", SDKWrapper.getInstance().getPackageName());
        //添加core sdk的af_device_id到3D数据采集
        TYTracking.getInstance().addSegment("af_device_id", appsFlyerId);
        //添加GoogleId到3D数据采集
        TYTracking.getInstance().addSegment("google_id", IDMappingManager.instance().getGoogleId());
        //添加系统版本
        TYTracking.getInstance().addSegment("sdk_os_version", SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
        //添加辅助ga数据上报事件
        SDKParamsBuilder.addGACommonParams("proj_af_device_id", appsFlyerId);
    }

    /**
     * 功能调度方法
     **/
    public void command(LoginEventData.Login loginData) {
        // Both the callback and the action string are required; any of the three being null stops
        // the command with only a log line.
        if(loginData == null || loginData.extend == null || loginData.thirdExtendInfo == null){
            SDKLog.i("AppsFlyer command function, params error!");
            return;
        }
        // getAFUId answers synchronously with code 0 and the cached id, which is null if
        // onActivityCreate has not run.
        if ("getAFUId".equals(loginData.thirdExtendInfo)) {
            // 获取appsflyer的设备id
            loginData.extend.callback(0, appsFlyerId);
        } else if ("setAFConversionCallback".equals(loginData.thirdExtendInfo)) {
            // 游戏侧注册 AppsFlyer 转化回调
            registerConversionCallback(loginData.extend);
        } else {
            // Unknown actions are logged, and the callback is never invoked.
            SDKLog.i("AppsFlyer command function, unsupported action: " + loginData.thirdExtendInfo);
        }
    }

    /**
     * Swaps in the new callback and drains the buffer in one locked step, then replays outside the
     * lock in first-arrival order, logging the type as replay. A second registration replaces the
     * first callback, and since the buffer is already drained it receives only later events.
     */
    private void registerConversionCallback(SDKCallBack.Extend cb) {
        List<String> replays;
        synchronized (conversionLock) {
            conversionCallback = cb;
            // Copying the values before clearing lets delivery happen after the lock is released.
            replays = new ArrayList<>(conversionBuffer.values());
            conversionBuffer.clear();
        }
        SDKLog.i("AppsFlyer setAFConversionCallback registered, replay count: " + replays.size());
        for (String payload : replays) {
            notifyConversionListener(cb, "replay", payload);
        }
    }

    public void setAfAdditionalData(HashMap<String, String> paramsMap) {
        // Merges into the shared map: empty keys are skipped, null values become empty strings and
        // existing keys are overwritten.
        processParamMap(afAdditionalData, paramsMap);
    }

    /**
     * af自定义事件上报
     */
    public void onAFEventReport(String eventName, HashMap<String, String> paramsMap) {
        // Values arrive and are sent as strings; empty keys are dropped and null values become
        // empty strings.
        HashMap<String, Object> eventValues = new HashMap<>();
        processParamMap(eventValues, paramsMap);
        SDKLog.d("onAFEventReport, eventName:" + eventName);
        // eventName is sent as given; this method does not check it for null or empty.
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                SDKLog.i("af上报成功, event: " + eventName);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                SDKLog.i("af上报" + eventName + "失败，code：" + errorCode + ", msg: " + errorMsg);
            }
        });
    }

    /**
     * af自定义事件上报，参数值保留原类型
     */
    public void onAFEventReportObject(String eventName, Map<String, Object> paramsMap) {
        // Unlike onAFEventReport, values keep their types, so an Integer stays numeric; only null
        // values are replaced with empty strings.
        HashMap<String, Object> eventValues = new HashMap<>();
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                // TextUtils.isEmpty covers both null and empty keys.
                if (TextUtils.isEmpty(entry.getKey())) {
                    SDKLog.e("params key is null!");
                    continue;
                }
                eventValues.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        SDKLog.d("onAFEventReportObject, eventName:" + eventName);
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                SDKLog.i("af上报成功, event: " + eventName);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                SDKLog.i("af上报" + eventName + "失败，code：" + errorCode + ", msg: " + errorMsg);
            }
        });
    }

    /**
     * 上报 Ad Revenue
     */
    public void onAFAdRevenueReport(HashMap<String, String> paramsMap) {
        SDKLog.d("onAFAdRevenueReport, paramsMap:" + paramsMap);
        // A null map stops the report. Missing required keys or an unparseable revenue also stop
        // it, each with an error log.
        if (paramsMap == null) {
            SDKLog.e("af ad revenue paramsMap is null");
            return;
        }

        String monetizationNetwork = paramsMap.get(AD_REVENUE_MONETIZATION_NETWORK);
        String currencyIso4217Code = paramsMap.get(AD_REVENUE_CURRENCY);
        // Example: {currency=USD, revenue=0.05, monetizationNetwork=netA} has no
        // currencyIso4217Code entry, so the alias supplies USD.
        if (TextUtils.isEmpty(currencyIso4217Code)) {
            currencyIso4217Code = paramsMap.get(AD_REVENUE_CURRENCY_ALIAS);
        }
        String revenueStr = paramsMap.get(AD_REVENUE_REVENUE);

        if (TextUtils.isEmpty(monetizationNetwork)
                || TextUtils.isEmpty(currencyIso4217Code)
                || TextUtils.isEmpty(revenueStr)) {
            SDKLog.e("af ad revenue required params missing");
            return;
        }

        double revenue;
        try {
            // parseDouble trims whitespace and accepts forms such as 1e-3; other text falls to the
            // catch and nothing is sent.
            revenue = Double.parseDouble(revenueStr);
        } catch (NumberFormatException e) {
            SDKLog.e("af ad revenue revenue invalid: " + revenueStr);
            return;
        }

        // The copy leaves the caller's map intact. Removing all five known keys, including both
        // currency spellings and the mediation key, leaves only extras. Adding placement=home to
        // the example gives additionalParameters {placement=home}.
        HashMap<String, String> additionalRevenueMap = new HashMap<>(paramsMap);
        additionalRevenueMap.remove(AD_REVENUE_MONETIZATION_NETWORK);
        additionalRevenueMap.remove(AD_REVENUE_MEDIATION_NETWORK);
        additionalRevenueMap.remove(AD_REVENUE_CURRENCY);
        additionalRevenueMap.remove(AD_REVENUE_CURRENCY_ALIAS);
        additionalRevenueMap.remove(AD_REVENUE_REVENUE);

        HashMap<String, Object> additionalParameters = new HashMap<>();
        processParamMap(additionalParameters, additionalRevenueMap);

        // The mediation network is resolved separately, so a missing or unknown name still yields
        // a value.
        AFAdRevenueData adRevenueData = new AFAdRevenueData(
                monetizationNetwork,
                parseMediationNetwork(paramsMap.get(AD_REVENUE_MEDIATION_NETWORK)),
                currencyIso4217Code,
                revenue
        );

        // Validity is decided by the library's AFAdRevenueData check; a failing record is dropped
        // after an error log and is not sent.
        if (!adRevenueData.areAllFieldsValid()) {
            SDKLog.e("af ad revenue data invalid");
            return;
        }

        // The revenue sent is the parsed double, and the remaining string extras travel as
        // additional parameters.
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParameters);
        SDKLog.i("af广告收入上报完成， adRevenueData:" + adRevenueData);
        SDKLog.i("af广告收入上报完成， finalMap:" + additionalParameters);
    }

    /**
     * Compares the normalized input with each constant's name and getValue, both normalized, and
     * returns the first match in declaration order. Example: My_Net-Work and my network both
     * normalize to mynetwork. A null or empty input returns CUSTOM_MEDIATION silently; a
     * non-matching one logs first.
     */
    private MediationNetwork parseMediationNetwork(String value) {
        if (!TextUtils.isEmpty(value)) {
            String normalizedValue = normalizeMediationNetworkName(value);
            for (MediationNetwork mediationNetwork : MediationNetwork.values()) {
                if (normalizeMediationNetworkName(mediationNetwork.name()).equals(normalizedValue)
                        || normalizeMediationNetworkName(mediationNetwork.getValue()).equals(normalizedValue)) {
                    return mediationNetwork;
                }
            }
            SDKLog.i("af ad revenue mediationNetwork invalid, use customMediation: " + value);
        }
        return MediationNetwork.CUSTOM_MEDIATION;
    }

    /**
     * Strips underscores, hyphens and spaces and lowercases with Locale.US, so the result does not
     * depend on the device locale; null becomes an empty string.
     */
    private String normalizeMediationNetworkName(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("_", "")
                .replace("-", "")
                .replace(" ", "")
                .toLowerCase(Locale.US);
    }

    /**
     * 将参数数据拷贝到目标map中
     *
     * @param target 目标map
     * @param resources  需要处理的参数map
     */
    private void processParamMap(HashMap<String, Object> target, HashMap<String, String> resources) {
        // Copies entries into target with put, so existing keys are overwritten; a null source map
        // only logs.
        if (resources != null) {
            for (Map.Entry<String, String> entry : resources.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Null or empty keys are skipped with an error log.
                if (TextUtils.isEmpty(key)) {
                    SDKLog.e("params key is null!");
                    continue;
                }
                // Null values become empty strings, so this copy never writes a null into target.
                if (value == null) {
                    value = "";
                }
                target.put(key, value);
            }
        } else {
            SDKLog.i("paramsMap is null");
        }
    }


}
