package com.alritra.gamesdk.util;

import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's buffer folders under the app's files dir, and reading small files from them.
 */
public class SDKBufDir {
	public static String GetBufDir(String name) {
		Context ctx = SDKWrapper.getInstance().getContext();
		File dir = new File(ctx.getFilesDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** The whole file as UTF-8 text, "" when it cannot be read. */
	public static String readFile(String path) {
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int off = 0;
			while (off < bytes.length) {
				int n = in.read(bytes, off, bytes.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(bytes, 0, off, StandardCharsets.UTF_8);
		} catch (Exception e) {
			SDKLog.e("readFile " + path + ": " + e);
			return "";
		}
	}
}
