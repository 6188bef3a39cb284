/*
 * Answers the game through the callback with the freshest last known location across the enabled
 * providers, or with code 1 and a reason. No provider is asked for a new fix, so it reports only
 * what the system already cached.
 */
package com.alritra.gamesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.compat.ActivityCompat;

import org.json.JSONObject;

/**
 * The device's last known location: code 0 with {"latitude","longitude"}, else 1 with the reason.
 */
public class AlriTraLocation {
	public static void getLocation(SDKCallBack.Base1 callback) {
		Context ctx = SDKWrapper.getInstance().getContext();
		if (ctx == null || ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			callback.callback(1, "no location permission");
			return;
		}
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// The fix with the largest time wins: a gps fix at 1000 ms and a network fix at
				// 1500 ms give the network one.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best == null) {
				callback.callback(1, "no location");
				return;
			}
			JSONObject json = new JSONObject();
			json.put("latitude", best.getLatitude());
			json.put("longitude", best.getLongitude());
			callback.callback(0, json.toString());
		} catch (Exception e) {
			// A null message becomes the text "null" through String.valueOf.
			callback.callback(1, String.valueOf(e.getMessage()));
		}
	}
}
