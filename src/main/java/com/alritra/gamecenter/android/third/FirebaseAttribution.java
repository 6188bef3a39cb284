/*
 * Sends analytics to Firebase: default event parameters, "sign_up" and "login" events, user
 * properties and events supplied by callers. Each activity creation gets the analytics instance
 * and starts an asynchronous fetch of two SDK identifiers, which later become default parameters.
 * Only the first creation also registers the registration and login listeners. The fields
 * tyDeviceId and tyYDF1 are written by the identifier callbacks and read when parameter bundles
 * are built, so an event logged before those callbacks finish carries the earlier values.
 * onApplicationCreate must run first because it creates the default bundle, and onActivityCreate
 * must run before any method that uses mFirebaseAnalytics.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.UserRegisterManager;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

public class FirebaseAttribution {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle defaultParamsBundle;
    private String tyDeviceId;
    /**
     * Starts empty, so "sdk_f1" in login and sign-up bundles is "" until the getYDZhiWen callback
     * succeeds.
     */
    private String tyYDF1 = "";
    /**
     * Set once both listeners are registered, so later activity creations skip registering them
     * again.
     */
    private boolean mCreated = false;

    /**
     * Each subscription calls getYiDunZhiWenInfo again. On code 0 the data is parsed as JSON,
     * "sdk_f1" is stored in tyYDF1 and "sdk_yidun_device_id" is emitted; optString yields "" for a
     * missing key.
     */
    private final Observable<String> getYDZhiWen = Observable.create(new Observable.OnSubscribe<String>() {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            SDKWrapper.getInstance().getYiDunZhiWenInfo(new SDKCallBack.FingerPointInfo() {
                @Override
                public void onFingerPointInfo(int code, String data, String msg) {
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            tyYDF1 = jsonObject.optString("sdk_f1");
                            String sdkYidunDeviceId = jsonObject.optString("sdk_yidun_device_id");
                            subscriber.onNext(sdkYidunDeviceId);
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Emitting "" instead of an error lets the zip in
                        // setDefaultEventParameters still produce a value when this source fails.
                        subscriber.onNext("");
                        subscriber.onCompleted();
                        SDKLog.i("FirebaseAttribution getYDZhiWen failed, code: " + code + ", msg: " + msg);
                    }
                }
            });
        }
    });

    /**
     * Each subscription asks the SDK for the device id. Code 0 stores it in tyDeviceId and emits
     * it. Any other code emits "" and leaves tyDeviceId unchanged. Both paths complete.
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

    public void onApplicationCreate(Application application) {
        // This bundle lives for the life of the object: setDefaultEventParameters and
        // setFBDefaultParams both write into it, so keys accumulate across calls.
        defaultParamsBundle = new Bundle();
    }

    /**
     * Synchronized so that concurrent creations cannot race on mCreated. The instance is fetched
     * again and the identifiers are requested again on every call.
     */
    public synchronized void onActivityCreate(Activity activity) {
        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        //set default event parameters
        setDefaultEventParameters();

        //Register the monitors only once.
        if (mCreated) {
            return;
        }

        //Monitor and report App registrations
        monitorAndReportRegister();

        //Monitor and report logins
        monitorAndReportFBLogin();

        // Set only after both registrations have been made.
        mCreated = true;
    }

    /**
     * zip waits until both sources have emitted one value. If nothing arrives within 20 seconds,
     * the timeout switches to just(""). Example: the device id returns after 5 s and the other
     * source never answers; at 20 s onNext receives "", so "sdk_yidun_device_id" becomes "" and
     * "device_id" is whatever tyDeviceId holds.
     */
    private void setDefaultEventParameters() {
        //获取设备唯一标识和易盾指纹，20秒超时时间
        Observable.zip(getTyDeviceId, getYDZhiWen, new Func2<String, String, String>() {
            @Override
            public String call(String t1, String t2) {
                // t1 is dropped because onNext reads the device id from the tyDeviceId field
                // instead.
                return t2;
            }
        }).timeout(20, TimeUnit.SECONDS, Observable.just("")).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String sdkYidunDeviceId) {
                // These keys overwrite earlier values in the shared bundle, while keys added by
                // setFBDefaultParams stay. Firebase then receives the whole bundle as the new
                // defaults.
                defaultParamsBundle.putString("device_id", tyDeviceId);
                defaultParamsBundle.putString("sdk_yidun_device_id", sdkYidunDeviceId);
                mFirebaseAnalytics.setDefaultEventParameters(defaultParamsBundle);
            }
        });
    }

    private void setFBUserProperty(String propertyName, String propertyValue) {
        mFirebaseAnalytics.setUserProperty(propertyName, propertyValue);
    }

    private void fbEventReport(String eventName, Bundle params) {
        SDKLog.d("fbEventReport: eventName:" + eventName);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Asks UserRegisterManager once. "sign_up" is logged only when the listener reports yes, and
     * the reason is ignored.
     */
    private void monitorAndReportRegister() {
        UserRegisterManager.checkUserIsRegister(new UserRegisterManager.userRegisterListener() {
            @Override
            public void call(Boolean yes, String reason) {
                if (yes) {
                    fbEventReport("sign_up", loginEventParamsBundle());
                }
            }
        });
    }

    private void monitorAndReportFBLogin() {
        // Each "LOGIN_SUCCESS_DATA" delivery sets the Firebase user id from loginInfo and logs
        // "login". Registration happens once through mCreated, so handlers are not duplicated.
        EventBus.subscribe("LOGIN_SUCCESS_DATA", new EventHandler<LoginInfo>() {
            @Override
            public void call(LoginInfo loginInfo) {
                mFirebaseAnalytics.setUserId(loginInfo.userId);
                fbEventReport("login", loginEventParamsBundle());
            }
        });
    }

    private Bundle loginEventParamsBundle() {
        // A new bundle is built for each event. userId comes from SDKWrapper's uid rather than
        // from the login payload, and event_time is epoch milliseconds as a string.
        Bundle bundle = new Bundle();
        bundle.putString("userId", SDKWrapper.getInstance().getUid());
        bundle.putString("sdk_f1", tyYDF1);
        bundle.putString("phone_maker", AlriTraUtil.getDeviceProducer());
        bundle.putString("phone_model", AlriTraUtil.getDeviceName());
        bundle.putString("phone_carrier", AlriTraUtil.getPhoneType());
        bundle.putString("network", AlriTraUtil.getNetworkType());
        bundle.putString("os_name", SDKWrapper.getInstance().getPhoneInfo().getOsName());
        bundle.putString("event_time", String.valueOf(System.currentTimeMillis()));
        bundle.putString("os_version", SDKWrapper.getInstance().getPhoneInfo().getOsVersion());
        return bundle;
    }

    //---------------------------- 以下接口供第三方调用 ----------------------------//

    /*
     * command对应的func字段，用以区分具体接口
     */
    public void command(LoginEventData.Login loginData) {
        // Only thirdExtendInfo equal to "setFBUserProperty" is accepted. Each extras entry then
        // becomes a Firebase user property.
        if (loginData == null || !"setFBUserProperty".equals(loginData.thirdExtendInfo)) {
            SDKLog.i("FirebaseAttribution command function, params error!");
            return;
        }

        Map<String, String> paramsMap = loginData.extras;
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    SDKLog.e("params key is null!");
                    continue;
                }

                // Entries with empty keys are skipped, and a null value is sent as "".
                setFBUserProperty(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        } else {
            SDKLog.e("paramsMap is null!");
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setFBDefaultParams(HashMap<String, String> paramsMap) {
        // Merges into the persistent default bundle without pushing it to Firebase. The new keys
        // reach Firebase the next time setDefaultEventParameters' onNext runs.
        processParamMap(defaultParamsBundle, paramsMap);
    }

    /*
     * eventName: firebase重要的字段名，建议使用firebase上的推荐事件名称
     * paramsMap: 参数表，选填，一次性设置，例如{"category"：“sports”，"userId"："123"}。key请按照firebase推荐字段名
     */
    public void onFBEventReport(String eventName, HashMap<String, String> paramsMap) {
        // A fresh bundle per call, so per-event keys never leak into the defaults.
        Bundle params = new Bundle();
        processParamMap(params, paramsMap);
        fbEventReport(eventName, params);
    }

    public void onFBEventReportObject(String eventName, Map<String, Object> paramsMap) {
        Bundle params = new Bundle();
        processObjectParamMap(params, paramsMap);
        fbEventReport(eventName, params);
    }

    /**
     * Example: {"category":"sports","":"x","userId":null} puts category="sports" and userId="",
     * and skips and logs the empty key.
     */
    private void processParamMap(Bundle params, HashMap<String, String> paramsMap) {
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    SDKLog.e("params key is null!");
                    continue;
                }

                params.putString(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        } else {
            SDKLog.i("paramsMap is null");
        }
    }

    /**
     * Known boxed types keep their Bundle type. Anything else, such as a Short 3 or a list, is
     * stored as its String.valueOf text, for example "3". A null value becomes "".
     */
    private void processObjectParamMap(Bundle params, Map<String, Object> paramsMap) {
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    SDKLog.e("params key is null!");
                    continue;
                }

                //按类型赋值，不能赋值数组类型
                Object paramObj = entry.getValue();
                if (paramObj == null) {
                    params.putString(entry.getKey(), "");
                } else if (paramObj instanceof String) {
                    params.putString(entry.getKey(), (String) paramObj);
                } else if (paramObj instanceof Long) {
                    params.putLong(entry.getKey(), (Long) paramObj);
                } else if (paramObj instanceof Integer) {
                    params.putInt(entry.getKey(), (Integer) paramObj);
                } else if (paramObj instanceof Double) {
                    params.putDouble(entry.getKey(), (Double) paramObj);
                } else if (paramObj instanceof Float) {
                    params.putFloat(entry.getKey(), (Float) paramObj);
                } else if (paramObj instanceof Boolean) {
                    params.putBoolean(entry.getKey(), (Boolean) paramObj);
                } else {
                    params.putString(entry.getKey(), String.valueOf(paramObj));
                }
            }
        } else {
            SDKLog.i("paramsMap is null");
        }
    }
}
