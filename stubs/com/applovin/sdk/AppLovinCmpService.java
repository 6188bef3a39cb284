// Stand-in for AppLovin MAX's CMP service (an ad service, not served here): answers as a device
// without a consent management platform.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public boolean hasSupportedCmp() {
        return false;
    }

    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onCompleted(new AppLovinCmpError("No supported CMP SDK is integrated")));
    }
}
