/*
 * Static helpers that read device and SIM ids, code strings with a fixed DES key into Base64, and
 * validate e-mail and password text. Helpers that fetch the Context from SDKWrapper on each call
 * mostly fall back to "", 0 or false when it or a system service is missing. The notification
 * check spans two calls: checkPushPre may park its callback in pendingPushCheck and open the
 * settings screen, and onResume answers it later.
 */
package com.alritra.gamesdk.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.alritra.component.device.DeviceInfo;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Device ids, DES coding of strings sent to the server or stored, and small checks.
 */
public class AlriTraUtil {
	/** DES key of the SDK's string coding (8 bytes). */
	private static final byte[] DES_KEY = "AlTrSdk8".getBytes(StandardCharsets.UTF_8);

	/**
	 * Callback of a checkPushPre waiting on the settings screen; only one is kept, so a second
	 * call before onResume replaces the first, which then gets no answer.
	 */
	private static SDKCallBack.Cpp pendingPushCheck;

	private static Context ctx() {
		return SDKWrapper.getInstance().getContext();
	}

	/**
	 * A new Cipher per call, so callers share no cipher state. PKCS5 padding always adds bytes up
	 * to the next multiple of 8: 5 input bytes give 8, 8 give 16, which Base64 turns into 12 and
	 * 24 characters.
	 */
	private static Cipher des(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)));
		return cipher;
	}

	/** DES, then Base64 without line breaks; "" for empty input or on failure. */
	public static String desEncodeString(String plain) {
		if (TextUtils.isEmpty(plain)) {
			return "";
		}
		try {
			byte[] out = des(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			SDKLog.e("desEncodeString failed", e);
			return "";
		}
	}

	/** Reverse of desEncodeString; "" for empty input or text that is not of that form. */
	public static String desDecodeString(String coded) {
		if (TextUtils.isEmpty(coded)) {
			return "";
		}
		try {
			// The input is trimmed so surrounding whitespace does not break Base64; a wrong length
			// or bad padding throws and lands in the catch.
			byte[] out = des(Cipher.DECRYPT_MODE).doFinal(Base64.decode(coded.trim(), Base64.NO_WRAP));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			SDKLog.e("desDecodeString failed", e);
			return "";
		}
	}

	public static String getEncryptMac() {
		return desEncodeString(CMacAddr2.getins().GetMac());
	}

	private static TelephonyManager telephony() {
		Context c = ctx();
		return c == null ? null : (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Hardware ids need a privileged permission on current Android; without it they are "".
	 */
	private static String phoneId(int which, int slot) {
		TelephonyManager tm = telephony();
		if (tm == null) {
			return "";
		}
		try {
			String v;
			// which picks the id: 0 the IMEI (a negative slot uses getDeviceId, otherwise
			// getImei(slot)), 1 the subscriber id, anything else the SIM serial; slot is ignored
			// for 1 and 2.
			if (which == 0) {
				v = slot < 0 ? tm.getDeviceId() : tm.getImei(slot);
			} else if (which == 1) {
				v = tm.getSubscriberId();
			} else {
				v = tm.getSimSerialNumber();
			}
			return v == null ? "" : v;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getIMEI() {
		return phoneId(0, -1);
	}

	public static String getIMEI1() {
		return phoneId(0, 0);
	}

	public static String getIMEI2() {
		return phoneId(0, 1);
	}

	public static String getIMSI() {
		return phoneId(1, 0);
	}

	public static String getICCID() {
		return phoneId(2, 0);
	}

	public static String getAndroidId() {
		Context c = ctx();
		if (c == null) {
			return "";
		}
		String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The SDK's device id, the same one DeviceInfo answers. */
	public static String getDeviceId() {
		// A one-element array lets the anonymous listener write the id back; only what onDeviceId
		// set before this method returns is seen, so the answer is "" if the listener has not been
		// called by then.
		final String[] id = {""};
		Context c = ctx();
		if (c != null) {
			// Without a context DeviceInfo is asked as it stands, with no init.
			DeviceInfo.getInstance().init(c);
		}
		DeviceInfo.getInstance().getDeviceId(new com.alritra.component.listener.UniqueIdListener() {
			@Override
			public void onDeviceId(String deviceId) {
				id[0] = deviceId;
			}

			@Override
			public void onGAID(boolean success, String gaid) {
			}

			@Override
			public void onOAIDAvalid(boolean success, String oaid, String gaid, String serverDeviceInfo) {
			}
		});
		return id[0];
	}

	public static String getDeviceName() {
		return DeviceInfo.getInstance().getDeviceName();
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getDeviceProducer() {
		return Build.MANUFACTURER;
	}

	/** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
	public static String getCpuName() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") && line.contains(":")) {
					// Keeps the trimmed text after the first colon of the first matching line:
					// "Hardware\t: abc 123" gives "abc 123".
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (Exception e) {
			SDKLog.d("cpuinfo: " + e);
		}
		return Build.HARDWARE;
	}

	public static String getNetworkType() {
		return DeviceInfo.getInstance().getNetworkType();
	}

	/** Total RAM in bytes. */
	public static long getTotalRAM(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		if (am != null) {
			am.getMemoryInfo(info);
		}
		// When the ActivityManager is missing, the fresh MemoryInfo stays unfilled and the answer
		// is 0.
		return info.totalMem;
	}

	/** Size of the internal data storage in bytes. */
	public static long getRomInfo() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are long, so large volumes do not overflow: 1,000,000 blocks of 4,096 bytes
		// give 4,096,000,000.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static int getPackageVersionCode() {
		Context c = ctx();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** 6 to 20 characters, no blanks. */
	public static boolean isValidPwd(String pwd) {
		// Length counts chars: "abc12" (5) fails, "abc123" passes, "abc 123" fails on the blank.
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 20 && !pwd.matches(".*\\s.*");
	}

	/**
	 * Answers whether the app may post notifications. When it may not, the player is taken to
	 * the app's notification settings and the answer comes on the next onResume.
	 */
	public static void checkPushPre(SDKCallBack.Cpp back) {
		if (back == null) {
			return;
		}
		if (notificationsEnabled()) {
			back.result(true);
			return;
		}
		// Stored before the settings screen opens so that onResume can find it.
		pendingPushCheck = back;
		// The game activity is preferred; only a non-Activity context needs the new-task flag
		// below, without which startActivity throws.
		Context c = SDKWrapper.getInstance().getAct() != null ? SDKWrapper.getInstance().getAct() : ctx();
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
				.putExtra(Settings.EXTRA_APP_PACKAGE, c.getPackageName());
		if (!(c instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			c.startActivity(intent);
		} catch (Exception e) {
			// Cleared so that a later onResume does not answer this callback a second time.
			pendingPushCheck = null;
			back.result(false);
		}
	}

	private static boolean notificationsEnabled() {
		Context c = ctx();
		NotificationManager nm = c == null ? null : (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// No context or no service counts as disabled.
		return nm != null && nm.areNotificationsEnabled();
	}

	/** Back from the notification settings: answers a waiting checkPushPre. */
	public static void onResume() {
		// Taken and cleared before the call, so the callback runs only once and a checkPushPre
		// made inside it is kept as the new pending one.
		SDKCallBack.Cpp back = pendingPushCheck;
		if (back != null) {
			pendingPushCheck = null;
			back.result(notificationsEnabled());
		}
	}
}
