// Stand-in for the SafeDK ad-monitoring SDK's logger (not served by a registry): logs to logcat.
package com.safedk.android.utils;

public class Logger {
	public static void d(String msg) {
		android.util.Log.d("SafeDK", String.valueOf(msg));
	}
}
