package com.alritra.component.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alritra.component.listener.UniqueIdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts shared by the SDK, the analytics SDK and the ad SDK. The device id is the
 * Android id where the device has a usable one, else a UUID kept in the app's preferences.
 * Listeners that ask before init are answered when init runs.
 */
public class DeviceInfo {
	private static final DeviceInfo sIns = new DeviceInfo();
	/** The Android id that many old devices shared, so it tells no device apart. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";
	private static final String PREFS = "alritra_component_device";

	private Context context;
	private String localUUID;
	private String deviceId;
	private String deviceMeta;
	private final List<UniqueIdListener> pending = new ArrayList<>();

	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		return sIns;
	}

	public void init(Context ctx) {
		List<UniqueIdListener> waiting;
		synchronized (this) {
			if (context != null || ctx == null) {
				return;
			}
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			localUUID = sp.getString("local_uuid", null);
			if (localUUID == null) {
				localUUID = UUID.randomUUID().toString();
				sp.edit().putString("local_uuid", localUUID).apply();
			}
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
				deviceId = androidId;
				deviceMeta = "android_id";
			} else {
				deviceId = localUUID.replace("-", "");
				deviceMeta = "local_uuid";
			}
			waiting = new ArrayList<>(pending);
			pending.clear();
		}
		for (UniqueIdListener listener : waiting) {
			answer(listener);
		}
	}

	/**
	 * Answers at once after init, else as soon as init runs. No advertising-id service is on
	 * this device build, so GAID and OAID are answered as not available.
	 */
	public void getDeviceId(UniqueIdListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (this) {
			if (context == null) {
				pending.add(listener);
				return;
			}
		}
		answer(listener);
	}

	private void answer(UniqueIdListener listener) {
		listener.onDeviceId(deviceId);
		listener.onGAID(false, "");
		listener.onOAIDAvalid(false, "", "", "");
	}

	public String getLocalUUID() {
		return localUUID == null ? "" : localUUID;
	}

	/** Where the device id came from: "android_id" or "local_uuid". */
	public String getDeviceMetaValue() {
		return deviceMeta == null ? "" : deviceMeta;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getPhoneMaker() {
		return Build.MANUFACTURER;
	}

	public String getDeviceName() {
		if (context != null) {
			String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
			if (!TextUtils.isEmpty(name)) {
				return name;
			}
		}
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getApiLevel() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getVersionCode() {
		PackageInfo info = getPackageInfo(context == null ? null : context.getPackageName());
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo(context == null ? null : context.getPackageName());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public String getGooglePlayServiceVersion() {
		PackageInfo info = getPackageInfo("com.google.android.gms");
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private PackageInfo getPackageInfo(String pkg) {
		if (context == null || pkg == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** The SIM operator as MCC+MNC, e.g. "46000"; "" without a SIM. */
	public String getCarrier() {
		if (context == null) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		return op == null ? "" : op;
	}

	/** "wifi", "mobile" or "none". */
	public String getNetworkType() {
		if (context == null) {
			return "none";
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
