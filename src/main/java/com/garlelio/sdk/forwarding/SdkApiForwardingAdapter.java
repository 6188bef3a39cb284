/*
 * Forwards revenue and custom events to either the appsflyer or the firebase target through the
 * SDKAPI singleton; the target string given at construction picks which. AppsFlyer calls receive
 * the string field map directly. Firebase calls receive a Map<String, Object> copy of it.
 */
package com.garlelio.sdk.forwarding;

import com.garlelio.sdk.infra.Logger;
import com.alritra.gamesdk.api.SDKAPI;

import java.util.HashMap;
import java.util.Map;

final class SdkApiForwardingAdapter implements ForwardingProviderAdapter {
    private static final String TAG = "SdkApiForwardingAdapter";
    private static final String FIREBASE_VALUE = "value";

    private final String target;

    /**
     * Any other target throws IllegalArgumentException, which the manager's addAdapterSafely
     * catches.
     */
    SdkApiForwardingAdapter(String target) {
        if (!"appsflyer".equals(target)
                && !"firebase".equals(target)) {
            throw new IllegalArgumentException("Unsupported SDKAPI target: " + target);
        }
        this.target = target;
    }

    @Override public String target() { return target; }

    @Override public void reportRevenue(ForwardingEventContext context,
                                        HashMap<String, String> fields) {
        // Anything that is not appsflyer is firebase, as the constructor guarantees.
        if ("appsflyer".equals(target)) {
            SDKAPI.getIns().appsFlyerAdRevenueReport(fields);
            Logger.i(TAG, "Queued AppsFlyer ad revenue through SDKAPI, showId="
                    + context.showId);
        } else {
            reportFirebaseEvent("ad_impression",
                    toFirebaseAdRevenueParams(fields));
            Logger.i(TAG, "Queued Firebase ad_impression through SDKAPI, showId=" + context.showId);
        }
    }

    @Override public void reportCustomEvent(String eventName, HashMap<String, String> fields) {
        if ("appsflyer".equals(target)) {
            SDKAPI.getIns().appsFlyerEventReport(eventName, fields);
            Logger.i(TAG, "Queued AppsFlyer custom event through SDKAPI, eventName="
                    + eventName);
        } else {
            reportFirebaseEvent(eventName, toFirebaseParams(fields));
            Logger.i(TAG, "Queued Firebase custom event through SDKAPI, eventName="
                    + eventName);
        }
    }

    private void reportFirebaseEvent(String eventName, Map<String, Object> fields) {
        SDKAPI.getIns().firebaseEventReport(eventName, fields);
    }

    static Map<String, Object> toFirebaseParams(HashMap<String, String> fields) {
        return new HashMap<String, Object>(fields);
    }

    /**
     * Copies the fields, then replaces "value" with its Double parse, so Firebase receives the
     * revenue as a number. Without a "value" key the result is an unchanged copy. Example: the
     * string "0.0125" becomes the Double 0.0125.
     */
    static Map<String, Object> toFirebaseAdRevenueParams(HashMap<String, String> fields) {
        Map<String, Object> params = toFirebaseParams(fields);
        String value = fields.get(FIREBASE_VALUE);
        if (value != null) params.put(FIREBASE_VALUE, Double.valueOf(value));
        return params;
    }

    /**
     * Always reports ready; whether the SDKAPI side is ready is not checked here.
     */
    @Override public boolean isReady() {
        return true;
    }
}
