package net.garrimex.utils;

import android.content.Context;

import net.garrimex.config.GarriMexContext;

/**
 * Finds the help desk's resources by name in the app's package; 0 or "" when one is missing or the
 * help desk has no context yet.
 */
public class ResResolver {
    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static String getString(String name) {
        int id = getId(name, "string");
        return id == 0 ? "" : GarriMexContext.getInstance().getContext().getString(id);
    }

    private static int getId(String name, String type) {
        Context context = GarriMexContext.getInstance().getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
