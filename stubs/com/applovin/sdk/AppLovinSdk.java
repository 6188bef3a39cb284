// Stand-in for AppLovin MAX's SDK entry point (an ad service, not served here): a plain stand-in
// that lets the code run. initialize answers its listener on the main thread; tracked events are
// printed (AppLovinEventService); the device has no consent platform. The mediation debugger,
// when shown, is kept in `shown` and printed as one line.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLovinSdk {
    /** Each time the mediation debugger was shown. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();
    private static AppLovinSdk instance;
    private static Context appContext;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinEventService eventService = new AppLovinEventService();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** The context the SDK was last reached with; ad views are built on it. */
    public static Context applicationContext() {
        return appContext;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize, mediation provider " + config.mediationProvider
                + ", test devices " + config.testDeviceAdvertisingIds);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            configuration.initialized = true;
            listener.onSdkInitialized(configuration);
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    public void showMediationDebugger() {
        String line = "mediation debugger: no mediated networks on this device";
        shown.add(line);
        System.out.println("[applovin stand-in] shows " + line);
    }
}
