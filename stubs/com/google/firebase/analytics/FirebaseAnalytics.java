// Stand-in for Firebase Analytics (a Google service, not served here): keeps and prints, in this
// process, each event that would be sent, with its parameters merged over the default ones; the
// user id and user properties are taken and dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each event logged, as "name {param=value, ...}" (parameters in key order, text quoted). */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private volatile Bundle defaults = new Bundle();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaults = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public void setUserProperty(String name, String value) {
    }

    public void setUserId(String id) {
    }

    public void logEvent(String name, Bundle params) {
        Bundle sent = new Bundle(defaults);
        if (params != null) {
            sent.putAll(params);
        }
        Map<String, Object> values = new java.util.TreeMap<>();
        for (String key : sent.keySet()) {
            Object value = sent.get(key);
            values.put(key, value instanceof String ? "\"" + value + "\"" : value);
        }
        events.add(name + " " + values);
        System.out.println("[firebase stand-in] logEvent " + name + " " + values);
    }
}
