// Stand-in for Facebook's app events logger (Facebook is not served here): keeps each event logged,
// as "name value {param=value, ...}", until a flush sends them (here: drops them).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    private static final List<String> pending = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        pending.add(eventName + " " + valueToSum + " " + text(parameters));
    }

    public void logEvent(String eventName, Bundle parameters) {
        pending.add(eventName + " " + text(parameters));
    }

    public synchronized void flush() {
        pending.clear();
    }

    private static String text(Bundle parameters) {
        Map<String, Object> values = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        return values.toString();
    }
}
