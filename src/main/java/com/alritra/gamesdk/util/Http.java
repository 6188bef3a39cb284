package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKWrapper;

import java.util.HashMap;

/**
 * Common parameters of the SDK's GET requests.
 */
public class Http {
	/**
	 * The common parameters with the caller's own on top; null gives the common ones alone.
	 */
	public static HashMap<String, String> addCommonParames(HashMap<String, String> params) {
		HashMap<String, String> all = SDKWrapper.getInstance().getCommonParams(false);
		if (params != null) {
			all.putAll(params);
		}
		return all;
	}

	public static String getImei() {
		return AlriTraUtil.getIMEI();
	}
}
