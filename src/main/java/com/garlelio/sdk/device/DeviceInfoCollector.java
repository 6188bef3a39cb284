/*
 * Gathers a DeviceInfo snapshot for the app and serves it from DeviceInfoCache while the cached
 * copy is under 24 hours old. init must run first, since every path uses the context and cache it
 * sets. collect reports through the callback, while collectSync returns the result directly. On a
 * cache hit, both refresh the country from the current locale. When full collection throws, both
 * fall back to a reduced record. The latest result is kept for getCurrentDeviceInfo.
 */
package com.garlelio.sdk.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.infra.ThreadUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备信息采集器
 * <p>
 * 采集设备信息，带缓存机制，24 小时内不重复采集
 * </p>
 */
public class DeviceInfoCollector {

    private static final String TAG = "DeviceInfoCollector";

    private static final DeviceInfoCollector INSTANCE = new DeviceInfoCollector();

    private Context context;
    private DeviceInfoCache cache;
    /**
     * Set while an asynchronous collection is in progress, so overlapping collect calls return at
     * once.
     */
    private final AtomicBoolean collecting = new AtomicBoolean(false);
    private DeviceInfoCallback callback;
    private DeviceInfo currentDeviceInfo;

    private DeviceInfoCollector() {
    }

    public static DeviceInfoCollector getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化采集器
     *
     * @param context ApplicationContext
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.cache = new DeviceInfoCache(LocalStorage.getInstance());
    }

    /**
     * 设置设备信息回调
     *
     * @param callback 回调实现
     */
    public void setCallback(DeviceInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * 异步采集设备信息
     * <p>
     * 如果缓存有效则直接返回缓存的数据；
     * 否则在后台线程采集，完成后通过回调通知。
     * </p>
     */
    public void collect() {
        // A call made while another is in flight is dropped and gets no callback of its own; the
        // running one notifies the shared callback.
        if (collecting.getAndSet(true)) {
            return;
        }

        // 读缓存
        DeviceInfo cached = cache.load();
        if (cached != null) {
            Logger.d(TAG, "Using cached device info");
            refreshLocaleInfo(cached);
            currentDeviceInfo = cached;
            // Cleared before notifying, so a callback that calls collect again is not ignored.
            collecting.set(false);
            notifyReady(cached);
            return;
        }

        // 缓存未命中，异步采集
        ThreadUtil.runOnBackground(() -> {
            try {
                DeviceInfo deviceInfo = buildDeviceInfo();
                cache.save(deviceInfo);
                currentDeviceInfo = deviceInfo;
                Logger.i(TAG, "Device info collected: " + deviceInfo);
                notifyReady(deviceInfo);
            } catch (Exception e) {
                Logger.e(TAG, "Device info collection failed, using basic info", e);
                // The basic record is not saved, so the next collect attempts a full collection
                // again.
                DeviceInfo basic = buildBasicInfo();
                currentDeviceInfo = basic;
                notifyReady(basic);
            } finally {
                // The flag is cleared whether collection succeeds or fails, so later collect calls
                // can run.
                collecting.set(false);
            }
        });
    }

    /**
     * 同步采集设备信息
     *
     * @return 设备信息
     */
    public DeviceInfo collectSync() {
        // Unlike collect, this ignores the in-progress flag and can run alongside an asynchronous
        // collection.
        DeviceInfo cached = cache.load();
        if (cached != null) {
            Logger.d(TAG, "Using cached device info");
            refreshLocaleInfo(cached);
            currentDeviceInfo = cached;
            return cached;
        }

        try {
            DeviceInfo deviceInfo = buildDeviceInfo();
            cache.save(deviceInfo);
            currentDeviceInfo = deviceInfo;
            Logger.i(TAG, "Device info collected: " + deviceInfo);
            return deviceInfo;
        } catch (Exception e) {
            Logger.e(TAG, "Device info collection failed, using basic info", e);
            currentDeviceInfo = buildBasicInfo();
            return currentDeviceInfo;
        }
    }

    /**
     * 获取当前设备信息，可能为 null
     */
    public DeviceInfo getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }

    private DeviceInfo buildDeviceInfo() {
        DeviceInfo info = buildBasicInfo();
        info.webviewVersion = getWebViewVersion();
        info.playServiceVersion = getPlayServiceVersion();
        // Re-stamped after the slower lookups above; save replaces the stamp again anyway.
        info.collectedAt = System.currentTimeMillis();
        return info;
    }

    private DeviceInfo buildBasicInfo() {
        DeviceInfo info = new DeviceInfo();
        info.platform = "android";
        info.packageName = context.getPackageName();
        info.osVersion = Build.VERSION.RELEASE;
        info.appVersion = getAppVersion();
        info.sdkVersion = "1.2.0";
        refreshLocaleInfo(info);
        info.installTs = getInstallTimestamp();
        info.ram = getDeviceRam();
        info.collectedAt = System.currentTimeMillis();

        // Records the install time once; getInstallTimestamp prefers this stored value on later
        // builds, so the package manager is asked only until a value is saved.
        cache.saveInstallTsIfAbsent(info.installTs);

        return info;
    }

    private void refreshLocaleInfo(DeviceInfo info) {
        String country = Locale.getDefault().getCountry();
        // Example: a country of "us" becomes "US", and an empty country stays empty.
        info.sdkCountry = country == null ? "" : country.trim().toUpperCase(Locale.ROOT);
    }

    private String getAppVersion() {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private long getInstallTimestamp() {
        long cached = cache.getInstallTs();
        if (cached > 0) {
            return cached;
        }
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // firstInstallTime is in milliseconds; if the package lookup fails, the current time
            // is used instead.
            return pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return System.currentTimeMillis();
        }
    }

    private long getDeviceRam() {
        try {
            ActivityManager am = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi =
                        new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                // totalMem is in bytes; dividing by 1,048,576 gives whole MB, so 8,589,934,592
                // bytes becomes 8192.
                return mi.totalMem / (1024 * 1024);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Failed to get RAM info", e);
        }
        // Zero marks the RAM size as unknown.
        return 0;
    }

    private String getWebViewVersion() {
        try {
            // WebView.getCurrentWebViewPackage exists only from API 26; on older levels it is
            // not called and no version is reported.
            PackageInfo pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WebView.getCurrentWebViewPackage() : null;
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Exception e) {
            Logger.w(TAG, "Failed to get WebView version", e);
        }
        return null;
    }

    private String getPlayServiceVersion() {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo("com.google.android.gms", 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void notifyReady(DeviceInfo deviceInfo) {
        // Read once into a local so a concurrent setCallback cannot null it between the check and
        // the call.
        DeviceInfoCallback current = callback;
        if (current != null) {
            current.onDeviceInfoReady(deviceInfo);
        }
    }

    /**
     * 设备信息采集完成回调
     */
    public interface DeviceInfoCallback {

        /**
         * 设备信息采集完毕
         *
         * @param deviceInfo 设备信息
         */
        void onDeviceInfoReady(DeviceInfo deviceInfo);
    }
}
