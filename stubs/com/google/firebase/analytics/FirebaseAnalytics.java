// Stand-in for Firebase Analytics (a Google service, not served here): keeps, in this process,
// what would be sent: each event with its parameters merged over the default ones, the user id
// and the user properties.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Each event logged, as "name {param=value, ...}" (parameters in key order). */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();
    public volatile String userId;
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
        userProperties.put(name, value);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        Bundle sent = new Bundle(defaults);
        if (params != null) {
            sent.putAll(params);
        }
        Map<String, Object> values = new java.util.TreeMap<>();
        for (String key : sent.keySet()) {
            values.put(key, sent.get(key));
        }
        events.add(name + " " + values);
    }
}
