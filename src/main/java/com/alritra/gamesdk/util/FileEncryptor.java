package com.alritra.gamesdk.util;

/**
 * Names of the SDK's store files that do not tell what they hold.
 */
public class FileEncryptor {
	/** The same name always gives the same file name (hex MD5). */
	public static String encryptFileName(String name) throws Exception {
		if (name == null) {
			throw new IllegalArgumentException("no file name");
		}
		return MD5Util.MD5(name);
	}
}
