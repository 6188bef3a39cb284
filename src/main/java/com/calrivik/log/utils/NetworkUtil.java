/*
 * Decides whether the current process is the app's main process by comparing its running name with
 * the application's process name.
 */
package com.calrivik.log.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class NetworkUtil {
    public static String getMainProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }

    public static boolean isMainProcess(Context context, String mainProcessName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process among the running ones by pid; if it is not listed, the result is
        // false.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName.equals(mainProcessName);
            }
        }
        return false;
    }
}
