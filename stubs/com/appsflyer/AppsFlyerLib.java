// Stand-in for AppsFlyer's SDK (AppsFlyer is an attribution service, not served here). It takes
// the start, each event and ad revenue, and sends nothing. Its device id (AppsFlyer UID) is made
// once per install and kept in the app's preferences. Without a dev key a start fails, as
// AppsFlyer's does; a started install is organic (nothing here attributes it), and the first start
// of an install says so. Listeners are called on the main thread.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final String PREFS = "standin.appsflyer";

    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
        if (devKey == null || devKey.isEmpty()) {
            post(() -> listener.onError(41, "no dev key"));
            return;
        }
        SharedPreferences prefs = prefs(context);
        final boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        post(() -> {
            listener.onSuccess();
            if (conversionListener != null) {
                Map<String, Object> conversion = new HashMap<>();
                conversion.put("af_status", "Organic");
                conversion.put("is_first_launch", firstLaunch);
                conversionListener.onConversionDataSuccess(conversion);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        post(listener::onSuccess);
    }

    public void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
    }

    public void setAdditionalData(Map<String, Object> data) {
    }

    public void setCustomerUserId(String id) {
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
