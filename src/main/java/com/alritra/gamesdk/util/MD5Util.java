/*
 * Turns text into a fixed-length lower-case hex MD5 string; null counts as empty text.
 */
package com.alritra.gamesdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {
	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps each byte's leading zero, e.g. 0x0a becomes "0a", so every digest
				// gives 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			SDKLog.e("MD5 failed", e);
			return "";
		}
	}
}
