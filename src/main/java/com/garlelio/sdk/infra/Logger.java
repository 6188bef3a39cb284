/*
 * Wraps android.util.Log under one tag, prefixing each message with the module name. Debug and
 * info output is emitted only after setDebugEnabled(true). Warnings, errors and ad flow messages
 * are always written.
 */
package com.garlelio.sdk.infra;

import android.util.Log;

/**
 * Logging utility for GarleLio SDK.
 * Debug-level logs are only emitted in debug mode.
 */
public final class Logger {

    private static final String TAG = "GarleLioSdk";

    /**
     * A process-wide static flag that starts false, so d and i stay silent until it is switched
     * on.
     */
    private static boolean debugEnabled = false;

    private Logger() {}

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void d(String module, String message) {
        if (debugEnabled) {
            Log.d(TAG, module + ":" + message);
        }
    }

    public static void i(String module, String message) {
        if (debugEnabled) {
            Log.i(TAG, module + ":" + message);
        }
    }

    public static void w(String module, String message) {
        Log.w(TAG, module + ":" + message);
    }

    public static void w(String module, String message, Throwable t) {
        Log.w(TAG, module + ":" + message, t);
    }

    public static void e(String module, String message) {
        Log.e(TAG, module + ":" + message);
    }

    public static void e(String module, String message, Throwable t) {
        Log.e(TAG, module + ":" + message, t);
    }

    /**
     * Log ad flow related messages.
     */
    public static void adFlow(String placementKey, String message) {
        // This method ignores the debug flag. The placement key goes into the tag, so a key
        // "banner_home" logs under "GarleLioSdk:AdFlow:banner_home".
        Log.i(TAG + ":AdFlow:" + placementKey, message);
    }
}
