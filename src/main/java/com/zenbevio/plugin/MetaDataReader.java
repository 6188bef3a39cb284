/*
 * Reads typed values from the application's manifest meta-data through the package manager. Each
 * getter falls back to null or the caller's default when the meta-data bundle cannot be obtained.
 */
package com.zenbevio.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
    private static final int GET_META_DATA = 128;
    private static final String TAG = "Unity-MetaDataReader";
    private final Context mContext;

    public MetaDataReader(Context context) {
        mContext = context;
    }

    /**
     * Returns null both when there is no bundle and when the key is absent or not a string.
     */
    public String getAppMetaDataString(String key) {
        Bundle bundle = getAppMetaDataBundle();
        if (bundle == null) {
            return null;
        }
        return bundle.getString(key);
    }

    public int getAppMetaDataInt(String key, int defaultValue) {
        Bundle bundle = getAppMetaDataBundle();
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getInt(key, defaultValue);
    }

    public boolean getAppMetaDataBoolean(String key, boolean defaultValue) {
        Bundle bundle = getAppMetaDataBundle();
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getBoolean(key, defaultValue);
    }

    /**
     * Queries the package manager on every call; nothing is cached between getters.
     */
    private Bundle getAppMetaDataBundle() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 128);
            if (appInfo != null) {
                return appInfo.metaData;
            }
            return null;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
