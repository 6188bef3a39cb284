// Stand-in for Facebook's FacebookSdk (Facebook is not served here). The real SDK starts itself
// when the app's manifest names a Facebook app id (meta-data "com.facebook.sdk.ApplicationId"), so
// here it counts as started when the running app's manifest has that meta-data.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
