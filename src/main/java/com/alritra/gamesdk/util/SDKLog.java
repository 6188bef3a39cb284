/*
 * A thin wrapper over android.util.Log: the one-argument methods log under the fixed tag, and the
 * two-argument ones under the caller's tag.
 */
package com.alritra.gamesdk.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class SDKLog {
	public static final String TAG = "AlriTraSDK";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * This overload also logs the throwable's stack trace, always under the fixed tag.
	 */
	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
