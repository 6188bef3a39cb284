/*
 * Holds process-wide SDK identity and configuration in one instance: anonymous ID, user ID, user
 * registration timestamp, an ad session ID and the config. init binds LocalStorage and merges
 * values set earlier in memory with stored ones; a value set before init wins and is written
 * through. After init, setters write to storage immediately; before it, they change memory only.
 * The registration timestamp is guarded by its own lock, while the other identity fields are
 * volatile.
 */
package com.garlelio.sdk.context;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.sdk.GarleLioConfig;
import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;

import java.util.UUID;

/**
 * 轻量级上下文管理器
 */
public final class GarleLioContextManager {

    private static final String TAG = "GarleLioContextManager";

    private static final GarleLioContextManager INSTANCE = new GarleLioContextManager();

    private static final String KEY_ANONYMOUS_ID = "garlelio_anonymous_id";
    private static final String KEY_USER_ID = "garlelio_user_id";
    private static final String KEY_USER_REGISTER_TIMESTAMP = "garlelio_user_register_ts";

    private volatile Context applicationContext;
    private volatile GarleLioConfig config;

    private volatile String anonymousId;

    @Nullable
    private volatile String adSessionId;

    @Nullable
    private volatile String userId;

    @Nullable
    private Long userRegisterTimestamp;

    private final Object userRegisterTimestampLock = new Object();

    private LocalStorage storage;

    private GarleLioContextManager() {
    }

    public static GarleLioContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.applicationContext = context.getApplicationContext();
        // Storage must be bound before loadOrCreateAnonymousId runs, or it generates an ID it
        // cannot persist.
        LocalStorage.getInstance().init(context);
        this.storage = LocalStorage.getInstance();
        this.anonymousId = loadOrCreateAnonymousId();
        // A user ID set before init is persisted over any stored one; otherwise the stored ID, or
        // null, is restored.
        if (userId != null && !userId.isEmpty()) {
            storage.putString(KEY_USER_ID, userId);
        } else {
            userId = storage.getString(KEY_USER_ID, null);
        }
        synchronized (userRegisterTimestampLock) {
            if (userRegisterTimestamp != null) {
                storage.putLong(KEY_USER_REGISTER_TIMESTAMP, userRegisterTimestamp);
            } else {
                userRegisterTimestamp = loadUserRegisterTimestamp();
            }
        }

        // The session ID is never written to storage, so it lasts only as long as this instance.
        adSessionId = generateSessionId();
    }

    public @Nullable Context getApplicationContext() {
        return applicationContext;
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取或创建 anonymous_id
     */
    private String loadOrCreateAnonymousId() {
        String id = storage != null ? storage.getString(KEY_ANONYMOUS_ID, null) : null;
        if (id == null) {
            // Removing the dashes leaves a 32-character hex string.
            id = UUID.randomUUID().toString().replace("-", "");
            if (storage != null) {
                storage.putString(KEY_ANONYMOUS_ID, id);
            }
            Logger.d(TAG, "Generated anonymous_id: " + id);
        }
        return id;
    }

    public void setConfig(GarleLioConfig config) {
        this.config = config;
    }

    public GarleLioConfig getConfig() {
        return config;
    }

    @Nullable
    public String getAppId() {
        return config != null ? config.appId : null;
    }

    @NonNull
    public String appIdOrEmpty() {
        return config != null ? config.appId : "";
    }

    @Nullable
    public String getProjectId() {
        return config != null ? config.projectId : null;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public String getAdSessionId() {
        if (adSessionId == null) {
            // Covers reads made before init; init later replaces this value.
            adSessionId = generateSessionId(); // 延迟初始化（如init未调用）
        }
        return adSessionId;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String newUserId) {
        userId = newUserId;
        // Before init the ID is kept only in memory; init then persists it.
        if (storage == null) {
            return;
        }
        // An empty ID is treated like null, so the stored key is removed rather than saved as
        // empty.
        if (newUserId == null || newUserId.isEmpty()) {
            storage.remove(KEY_USER_ID);
        } else {
            storage.putString(KEY_USER_ID, newUserId);
        }
    }

    public void setUserRegisterTimestamp(long timestampMs) {
        long clientNowMs = System.currentTimeMillis();
        if (!isValidUserRegisterTimestamp(timestampMs, clientNowMs)) {
            Logger.w(TAG, "setUserRegisterTimestamp ignored: timestampMs=" + timestampMs
                    + ", clientNowMs=" + clientNowMs);
            return;
        }
        // The write and the field update share the lock with init, so init cannot read the field
        // as null and then overwrite a newer value with a stored one.
        synchronized (userRegisterTimestampLock) {
            if (storage != null) {
                storage.putLong(KEY_USER_REGISTER_TIMESTAMP, timestampMs);
            }
            userRegisterTimestamp = timestampMs;
        }
    }

    @Nullable
    public Long getUserRegisterTimestamp() {
        synchronized (userRegisterTimestampLock) {
            return userRegisterTimestamp;
        }
    }

    @Nullable
    private Long loadUserRegisterTimestamp() {
        if (storage == null || !storage.contains(KEY_USER_REGISTER_TIMESTAMP)) {
            return null;
        }

        try {
            long persisted = storage.getLong(KEY_USER_REGISTER_TIMESTAMP, 0L);
            long clientNowMs = System.currentTimeMillis();
            if (isValidUserRegisterTimestamp(persisted, clientNowMs)) {
                return persisted;
            }
            Logger.w(TAG, "Ignore invalid persisted user register timestamp: timestampMs=" + persisted
                    + ", clientNowMs=" + clientNowMs);
        } catch (ClassCastException e) {
            // A value stored under another type is discarded here like an out-of-range one.
            Logger.w(TAG, "Ignore user register timestamp with invalid persisted type", e);
        }

        // Invalid entries are deleted so they are not checked again on the next load.
        storage.remove(KEY_USER_REGISTER_TIMESTAMP);
        return null;
    }

    static boolean isValidUserRegisterTimestamp(long timestampMs, long clientNowMs) {
        // Accepts only positive times not later than the client clock: with now 1000, a value of
        // 1000 passes, while 0 and 1001 fail.
        return timestampMs > 0L && timestampMs <= clientNowMs;
    }
}
