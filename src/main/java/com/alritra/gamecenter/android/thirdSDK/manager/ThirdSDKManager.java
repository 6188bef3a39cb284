package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.alritra.gamecenter.android.thirdSDK.SDK;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.api.AlriTraClientID;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 第三方SDK管理类：按 clientId 中的登录、支付方式和 alritra_all_sdk 配置加载SDK，
 * 分发 Application 生命周期，并在 Activity 创建后调用各SDK的 onActivityCreate
 */
public class ThirdSDKManager {
    private static final String SDK_PACKAGE = "com.alritra.gamecenter.android.thirdSDK.";
    private static final ThirdSDKManager instance = new ThirdSDKManager();

    /**
     * Loaded SDKs by class name, so keys that share a class share one instance.
     */
    private final LinkedHashMap<String, SDK> sdks = new LinkedHashMap<>();
    private final List<String> sdkNames = new ArrayList<>();
    private final List<String> loginTypes = new ArrayList<>();
    private HashMap<String, String> labelMap;
    private boolean isInit = false;

    public static ThirdSDKManager getIns() {
        return instance;
    }

    public static String getString(String key) {
        return SDKWrapper.getInstance().getStringData(key);
    }

    /**
     * For reads before SDKWrapper has a context, such as in onApplicationCreate; "" when absent.
     */
    public static String getString(Context context, String key) {
        return ResourceUtil.getString(context, key);
    }

    public void init(Application app) {
        // A process starts its SDKs once; a second call would register and subscribe them twice.
        if (isInit) {
            return;
        }
        isInit = true;
        HashMap<String, String> sdkMap = new HashMap<>();
        AlriTraClientID.initSDKMap(sdkMap);
        AlriTraClientID clientId = new AlriTraClientID(getString(app, "alritra_clientId"));
        load(sdkMap, clientId.getLoginType(), true);
        load(sdkMap, clientId.getPayType(), false);
        load(sdkMap, getString(app, "alritra_all_sdk").split(","), false);
        for (SDK sdk : sdks.values()) {
            sdk.onApplicationCreate(app);
        }
        // Each event is posted to the main thread on its own, after the current task (SDKAPI.init
        // still sets SDKWrapper up). A main-thread observer would hold a drain post from
        // subscription on, and lose every later event if that post is ever dropped.
        EventBus.subscribe("ACTIVITY_CREATE", new EventHandler<Activity>() {
            @Override
            public void call(final Activity activity) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (SDK sdk : sdks.values()) {
                            sdk.onActivityCreate(activity);
                        }
                    }
                });
            }
        }, new EventHandler<Throwable>() {
            @Override
            public void call(Throwable e) {
                SDKLog.e("ACTIVITY_CREATE", e);
            }
        });
    }

    private void load(HashMap<String, String> sdkMap, String[] names, boolean isLogin) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            String className = sdkMap.get(name);
            if (className == null || sdkNames.contains(name)) {
                continue;
            }
            try {
                if (!sdks.containsKey(className)) {
                    sdks.put(className, (SDK) Class.forName(SDK_PACKAGE + className).newInstance());
                }
                sdkNames.add(name);
                if (isLogin) {
                    loginTypes.add(name);
                }
            } catch (Exception e) {
                SDKLog.e("load sdk [" + name + "] failed: " + e);
            }
        }
    }

    public boolean onPluginCreate(Application app) {
        init(app);
        return true;
    }

    public void onAttachBaseContext(Context base, Application app) {
        for (SDK sdk : sdks.values()) {
            sdk.onAttachBaseContext(base, app);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDK sdk : sdks.values()) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The SDKs get the activity's destroy through DestroySDKs and stay loaded for the next one.
     */
    public void onDestory() {
    }

    /**
     * No device-id SDK is loaded in this package, so the uuid task does not wait for one.
     */
    public void initDeviceUniqueId(CountDownLatch latch) {
        latch.countDown();
    }

    public boolean validateLoginType(String loginType) {
        return loginTypes.contains(loginType);
    }

    public List<String> getAllLoginTypes() {
        return loginTypes;
    }

    public List<String> getSdkNames() {
        return sdkNames;
    }

    public void putLoginLabel(String loginType, String label) {
        labels().put(loginType, label);
    }

    public String getSDKLabel(String loginType) {
        return labels().get(loginType);
    }

    /**
     * Built on first use, after SDKWrapper can read the app id that one label depends on.
     */
    private HashMap<String, String> labels() {
        if (labelMap == null) {
            labelMap = new HashMap<>();
            AlriTraClientID.initSdkLabel(labelMap);
        }
        return labelMap;
    }

    public String getSMSCodeType(String type) {
        return type;
    }

    public String getEmailCodeType(int type) {
        return String.valueOf(type);
    }
}
