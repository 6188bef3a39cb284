/*
 * Looks up the app's resources by name and type at run time. Each public method goes through
 * getIdentifier, and a missing resource gives 0, or "" for strings, rather than an exception.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

/**
 * Resources looked up by name in the app's package; 0 (or "") when there is none.
 */
public class ResourceUtil {
	private static int getIdentifier(Context context, String name, String type) {
		// A null context or name short-circuits to 0, the same value getIdentifier returns when
		// nothing matches, so callers test one case.
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static String getString(Context context, String name) {
		int id = getStringId(context, name);
		return id == 0 ? "" : context.getString(id);
	}

	/** The dimen in pixels. */
	public static int getDimens(Context context, String name) {
		int id = getIdentifier(context, name, "dimen");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}
}
