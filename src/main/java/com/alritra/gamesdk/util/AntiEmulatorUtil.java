/*
 * Checks, on init, whether the build's fingerprint, model or hardware strings look like an
 * emulator's, keeps the answer in the one shared instance and logs it.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.os.Build;

/**
 * Tells whether the game runs on an emulator, from the build's fingerprint and model.
 */
public class AntiEmulatorUtil {
	private static final AntiEmulatorUtil sIns = new AntiEmulatorUtil();
	private boolean emulator;

	private AntiEmulatorUtil() {
	}

	public static AntiEmulatorUtil getInstance() {
		return sIns;
	}

	public void init(Activity act) {
		String fp = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		// Any one match is enough; String.valueOf turns a null Build field into "null", so no
		// check throws.
		emulator = fp.startsWith("generic") || fp.contains("emulator") || model.contains("Emulator")
				|| model.contains("Android SDK built for") || String.valueOf(Build.HARDWARE).contains("goldfish")
				|| String.valueOf(Build.HARDWARE).contains("ranchu");
		SDKLog.i("AntiEmulatorUtil init, emulator: " + emulator);
	}
}
