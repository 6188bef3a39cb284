// Stand-in for AppLovin MAX's event service (an ad service, not served here): logs each event.
package com.applovin.sdk;

import android.util.Log;

import java.util.Map;

public class AppLovinEventService {
    public void trackEvent(String eventName, Map<String, String> parameters) {
        Log.i("AppLovinEventService", "trackEvent " + eventName + " " + parameters);
    }
}
