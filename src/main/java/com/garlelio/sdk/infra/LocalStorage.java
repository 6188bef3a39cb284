/*
 * Provides a process-wide singleton over two SharedPreferences files: one for general typed
 * key-value settings and one holding serialized events keyed by event ID. init must run before any
 * other method, because both preference fields stay null until then. Every write goes through
 * apply, so the value is visible in memory at once and reaches disk later on a background thread.
 */
package com.garlelio.sdk.infra;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences-based local storage.
 */
public final class LocalStorage {

    private static final String PREFS_NAME = "garlelio_sdk_prefs";
    private static final String PREFS_EVENTS_NAME = "garlelio_sdk_events";
    private static final String WARMUP_PROBE_KEY = "__garlelio_warmup_probe__";

    private static final LocalStorage INSTANCE = new LocalStorage();

    /**
     * Both fields are null until init and are then set once; every accessor relies on them.
     */
    private SharedPreferences prefs;
    private SharedPreferences eventPrefs;

    private LocalStorage() {}

    public static LocalStorage getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // A repeated init call is a no-op, so the first caller's application context wins.
        if (prefs != null) return;
        Context appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        eventPrefs = appContext.getSharedPreferences(PREFS_EVENTS_NAME, Context.MODE_PRIVATE);
        // Android starts loading a preferences file from disk when getSharedPreferences returns
        // it. The first read waits for that load to finish, so the probe reads do that waiting on
        // a background thread.
        warmUp();
    }

    private void warmUp() {
        // The lambda captures local copies, so it reads exactly the instances created by this
        // init.
        SharedPreferences warmPrefs = prefs;
        SharedPreferences warmEventPrefs = eventPrefs;
        ThreadUtil.runOnBackground(() -> {
            warmPrefs.contains(WARMUP_PROBE_KEY);
            warmEventPrefs.contains(WARMUP_PROBE_KEY);
        });
    }

    // General key-value storage

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    // Event storage

    /**
     * Store a serialized event by ID.
     */
    public void putEvent(String eventId, String jsonString) {
        eventPrefs.edit().putString(eventId, jsonString).apply();
    }

    /**
     * Delete an event by ID.
     */
    public void removeEvent(String eventId) {
        eventPrefs.edit().remove(eventId).apply();
    }

    /**
     * Delete multiple events by ID.
     */
    public void removeEvents(List<String> eventIds) {
        // A single editor batches all removals into one apply. An empty list still applies an
        // empty edit.
        SharedPreferences.Editor editor = eventPrefs.edit();
        for (String id : eventIds) {
            editor.remove(id);
        }
        editor.apply();
    }

    /**
     * Get all stored events.
     */
    public Map<String, String> getAllEvents() {
        Map<String, ?> all = eventPrefs.getAll();
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Entries that are not strings are skipped, so this map can hold fewer entries than
            // getEventCount reports.
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }

    /**
     * Count of stored events.
     */
    public int getEventCount() {
        // Counts every key in the event file, whatever its value type, and builds a full map on
        // each call.
        return eventPrefs.getAll().size();
    }
}
