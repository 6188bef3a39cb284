/*
 * Classifies the device's connectivity from the active network: -1 when there is none or it is not
 * connected, 1 for Wi-Fi.
 */
package com.ObdeVio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /** -1 for no network, 0 for mobile data, 1 for Wi-Fi. */
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any other connected type, such as Ethernet, also returns 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
