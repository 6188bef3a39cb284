/*
 * Loads a custom font file from a local path into one shared Typeface held by the single enum
 * instance. prepareDataSource always reloads it, loadFromDiskIfExists loads only while nothing is
 * cached, and clear drops it. getTypeface returns whatever the last load produced, which is null
 * until a load succeeds.
 */
package net.garrimex.data.localize.config;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import net.garrimex.common.ApiPaths;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.utils.GarriMexLog;

public enum FontAssetHelper {
    INSTANCE;

    /**
     * Cached result of the last disk load; null when nothing was loaded or the load was rejected
     * or failed.
     */
    private Typeface customTypeface;

    public String getFontUrl() {
        return ApiPaths.FONT_URL;
    }

    public String getFontName() {
        return ApiPaths.FONT_NAME;
    }

    /**
     * Returns the file only when the path is non-empty and names an existing, non-empty file;
     * otherwise null. Unlike the loader, it does not check the file extension.
     */
    public File getFontFile() {
        String path = LocalizeUtil.getFileLocation(16);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        return file;
    }

    public Typeface getTypeface() {
        return customTypeface;
    }

    public void prepareDataSource() {
        customTypeface = loadTypefaceFromDisk();
    }

    /**
     * Skips the disk read when a typeface is already cached, so repeated calls cost nothing after
     * one success.
     */
    public void loadFromDiskIfExists() {
        if (customTypeface == null) {
            customTypeface = loadTypefaceFromDisk();
        }
    }

    private Typeface loadTypefaceFromDisk() {
        String path = LocalizeUtil.getFileLocation(16);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The format check runs before any file access, so a rejected path is logged even if the
        // file is missing.
        if (!isSupportedNativeTypefaceFormat(path)) {
            GarriMexLog.e("load custom typeface skipped: unsupported format for native Typeface, path=" + path);
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        try {
            // Throwable is caught so a corrupt or unreadable font yields null instead of crashing.
            return Typeface.createFromFile(file);
        } catch (Throwable throwable) {
            GarriMexLog.e("load custom typeface failed: " + throwable.getMessage());
            return null;
        }
    }

    private boolean isSupportedNativeTypefaceFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lowerCasePath = path.toLowerCase(Locale.US);
        // Extensions are matched case-insensitively. A path with no extension, or any extension
        // other than the two web formats, is also accepted, so "font.bin" returns true.
        if (lowerCasePath.endsWith(".ttf") || lowerCasePath.endsWith(".otf")
                || lowerCasePath.endsWith(".ttc") || lowerCasePath.endsWith(".otc")) {
            return true;
        }
        // Native Android Typeface.createFromFile doesn't support web-optimized formats.
        return !lowerCasePath.endsWith(".woff") && !lowerCasePath.endsWith(".woff2");
    }

    /**
     * After this, getTypeface returns null until the next load.
     */
    public void clear() {
        customTypeface = null;
    }
}
