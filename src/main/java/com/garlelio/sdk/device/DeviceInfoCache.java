/*
 * Persists one DeviceInfo as Gson JSON in LocalStorage, valid for 24 hours from its collectedAt
 * stamp, plus a separate install timestamp written only once. save stamps the current time, and
 * load returns null for missing, stale or unreadable entries. clear drops only the device entry
 * and leaves the install timestamp in place.
 */
package com.garlelio.sdk.device;

import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.google.gson.Gson;

/**
 * 设备信息缓存管理器
 */
public class DeviceInfoCache {

    private static final String TAG = "DeviceInfoCache";

    // 24 小时
    private static final long CACHE_TTL_MS = 24 * 60 * 60 * 1000L;

    private static final String KEY_DEVICE_INFO = "garlelio_device_info";
    private static final String KEY_INSTALL_TS = "garlelio_install_ts";

    private final LocalStorage storage;
    private final Gson gson;

    public DeviceInfoCache(LocalStorage storage) {
        this.storage = storage;
        this.gson = new Gson();
    }

    /**
     * 读取缓存的设备信息
     *
     * @return 若缓存不存在或已过期则返回 null
     */
    public DeviceInfo load() {
        String json = storage.getString(KEY_DEVICE_INFO, null);
        if (json == null) {
            return null;
        }

        try {
            DeviceInfo info = gson.fromJson(json, DeviceInfo.class);
            if (info == null) {
                return null;
            }

            // 判断缓存是否过期
            long age = System.currentTimeMillis() - info.collectedAt;
            // A negative age means collectedAt lies in the future, for example after the clock
            // moved back, and it counts as expired. Example: collected 25 hours ago gives
            // 90,000,000 ms, which is above the 86,400,000 ms limit.
            if (age > CACHE_TTL_MS || age < 0) {
                Logger.d(TAG, "Cache expired, elapsed=" + age + "ms");
                return null;
            }

            Logger.d(TAG, "Cache hit");
            return info;

        } catch (Exception e) {
            // Any parse or read failure is reported as a miss rather than thrown.
            Logger.w(TAG, "Failed to parse cached device info", e);
            return null;
        }
    }

    /**
     * 保存设备信息到缓存
     *
     * @param info 待缓存的设备信息
     */
    public void save(DeviceInfo info) {
        try {
            // The stamp is set on the caller's object too, overwriting any time it already
            // carried.
            info.collectedAt = System.currentTimeMillis();
            String json = gson.toJson(info);
            storage.putString(KEY_DEVICE_INFO, json);
            Logger.d(TAG, "Device info saved to cache");
        } catch (Exception e) {
            Logger.w(TAG, "Failed to save device info", e);
        }
    }

    /**
     * 保存安装时间戳
     * 仅保存一次，不会被清理
     *
     * @param installTs 安装时间戳，单位 ms
     */
    public void saveInstallTsIfAbsent(long installTs) {
        if (!storage.contains(KEY_INSTALL_TS)) {
            storage.putLong(KEY_INSTALL_TS, installTs);
        }
    }

    /**
     * 读取安装时间戳
     *
     * @return 安装时间戳，缓存缺失时返回 0
     */
    public long getInstallTs() {
        return storage.getLong(KEY_INSTALL_TS, 0L);
    }

    /**
     * 清空设备信息缓存
     */
    public void clear() {
        storage.remove(KEY_DEVICE_INFO);
    }
}
