package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.gamesdk.api.SDKWrapper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * The device's MAC address and the SDK's install uuid (made once and kept in the app's
 * preferences). A latch set before the uuid is made is counted down when it is ready.
 */
public class CMacAddr2 {
	private static final CMacAddr2 sIns = new CMacAddr2();
	/** What Android answers instead of the real address since 6.0. */
	private static final String NO_MAC = "02:00:00:00:00:00";

	private volatile String uuid;
	private String mac;
	private CountDownLatch uuidCounterDown;

	private CMacAddr2() {
	}

	public static CMacAddr2 getins() {
		return sIns;
	}

	public void setUuidCounterDown(CountDownLatch latch) {
		uuidCounterDown = latch;
	}

	public boolean isUuidReady() {
		return uuid != null;
	}

	public synchronized String getUuid() {
		if (uuid == null) {
			Context ctx = SDKWrapper.getInstance().getContext();
			if (ctx == null) {
				return "";
			}
			SharedPreferences sp = ctx.getSharedPreferences("ty_sdk_uuid", Context.MODE_PRIVATE);
			String value = sp.getString("uuid", null);
			if (value == null) {
				value = UUID.randomUUID().toString();
				sp.edit().putString("uuid", value).apply();
			}
			uuid = value;
			if (uuidCounterDown != null) {
				uuidCounterDown.countDown();
			}
		}
		return uuid;
	}

	public synchronized String GetMac() {
		if (mac == null) {
			mac = getRealMacAddress();
		}
		return mac;
	}

	/** The wlan0 hardware address where the system shows it, else 02:00:00:00:00:00. */
	public static String getRealMacAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) {
					continue;
				}
				byte[] bytes = nif.getHardwareAddress();
				if (bytes == null || bytes.length == 0) {
					break;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			SDKLog.d("getRealMacAddress: " + e);
		}
		return NO_MAC;
	}
}
