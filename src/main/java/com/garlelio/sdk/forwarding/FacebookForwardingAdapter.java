/*
 * Forwards ad revenue and custom events to the Facebook app-events logger, and reports itself
 * ready only once the Facebook SDK is initialized. Revenue goes out as an AdImpression event whose
 * value is the ad revenue. String fields become Bundle parameters.
 */
package com.garlelio.sdk.forwarding;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.garlelio.sdk.infra.Logger;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

final class FacebookForwardingAdapter implements ForwardingProviderAdapter {
    private static final String TAG = "FacebookForwardingAdapter";
    private final Context appContext;

    /**
     * Holds the application context, so the adapter does not keep an Activity alive.
     */
    FacebookForwardingAdapter(Context context) { appContext = context.getApplicationContext(); }

    @Override public String target() { return "facebook"; }
    @Override public boolean isReady() { return FacebookSdk.isInitialized(); }

    @Override public void reportRevenue(ForwardingEventContext context,
                                        HashMap<String, String> fields) {
        AppEventsLogger logger = AppEventsLogger.newLogger(appContext);
        logger.logEvent("AdImpression", context.revenue,
                toBundle(fields));
        // Debuggable builds flush at once, so events are sent without waiting for the logger's
        // batching.
        if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            logger.flush();
        }
        Logger.i(TAG, "Queued Facebook AdImpression"
                + ", showId=" + context.showId
                + ", revenue=" + context.revenue
                + ", currency=" + fields.get("fb_currency"));
    }

    @Override public void reportCustomEvent(String eventName, HashMap<String, String> fields) {
        AppEventsLogger.newLogger(appContext).logEvent(eventName, toBundle(fields));
    }

    private static Bundle toBundle(HashMap<String, String> fields) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Null or empty keys are skipped; values are put as they are, null included.
            if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
