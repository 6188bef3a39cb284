/*
 * Typed wrapper over one private SharedPreferences file, where T is the value type the caller
 * expects back.
 */
package com.calrivik.log.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the analytics SDK, in one preferences file that every instance shares.
 */
public class SPUtils<T> {
    private final SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences("calrivik_ga", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public T get(String key, T defaultValue) {
        // Reads through getAll so a value stored under any type is found; the unchecked cast means
        // a mismatched type fails with ClassCastException where the caller uses the result.
        Object value = sp.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public void put(String key, T value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything but the four boxed types is stored as its toString text; a null value
            // removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but get sees the new value at once.
        editor.apply();
    }
}
