package net.garrimex.data.localize.util;

import android.content.Context;

import java.io.File;

import net.garrimex.common.ApiPaths;
import net.garrimex.config.GarriMexContext;

/**
 * Where downloaded localization files are stored, by type.
 */
public class LocalizeUtil {
    /** File type of the custom font. */
    private static final int TYPE_FONT = 16;

    /** The path for a file type, or null when its name or the help desk's context is not known. */
    public static String getFileLocation(int type) {
        Context context = GarriMexContext.getInstance().getContext();
        String name = type == TYPE_FONT ? ApiPaths.FONT_NAME : null;
        if (context == null || name == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "garrimex/localize"), name).getPath();
    }
}
