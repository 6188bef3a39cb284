/*
 * Installs itself as the process-wide uncaught exception handler, keeping whichever handler was
 * set before so crashes can be passed on to it. init() must run once before crashes are routed
 * here. After logging, a crash goes to the saved handler, or, when none was saved, every tracked
 * activity is finished and the process exits.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.util.SDKLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "crash";
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public static CrashHandler get() {
        return CREATOR.HANDLER;
    }

    public void init() {
        SDKLog.i("crash handler init");
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns false in every case, so the saved handler runs whenever one
        // existed; exit() is reached only when none was saved.
        if (!handleException(e) && defaultUncaughtExceptionHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            SDKLog.i("crash handled by default handler " + defaultUncaughtExceptionHandler.getClass().getName());
            defaultUncaughtExceptionHandler.uncaughtException(t, e);
        } else {
            //结束程序
            exit();
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        SDKLog.e(TAG, " uncaughtException：");
        SDKLog.e(ex.getMessage(), ex);

        return false;
    }

    private void exit() {
        SDKLog.i("crash exit");
        ActivityStack.getInstance().finishAll();
        System.exit(0);
    }

    private static final class CREATOR{
        private static final CrashHandler HANDLER = new CrashHandler();
    }
}
