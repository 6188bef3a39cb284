/*
 * Keeps the last fetched strategy package in memory and in key-value storage, serialized as JSON,
 * with its version and fetch time under separate keys. prepareForMode clears both the memory copy
 * and the stored package when the ad-config mode differs from the one recorded last time. load
 * prefers the in-memory copy and otherwise parses storage once and keeps the result; save writes
 * storage first and replaces the memory copy only on success. Experiment data is stripped both on
 * save and on load.
 */
package com.garlelio.sdk.strategy;

import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.garlelio.sdk.strategy.model.StrategyPackage;
import com.google.gson.Gson;

/**
 * Strategy snapshot for the current ad-config mode.
 * Checks in-memory cache first, then the backing store.
 */
public class StrategyCache {

    private static final String TAG = "StrategyCache";
    private static final String KEY_STRATEGY_JSON = "garlelio_strategy_json";
    private static final String KEY_STRATEGY_VERSION = "garlelio_strategy_version";
    private static final String KEY_STRATEGY_FETCHED_AT = "garlelio_strategy_fetched_at";
    private static final String KEY_CONFIG_MODE = "garlelio_strategy_config_mode";

    /**
     * Storage seam: the public constructor adapts LocalStorage to it, while the package-private
     * one takes any Store and turns off save-failure logging.
     */
    interface Store {
        String getString(String key, String defaultValue);
        long getLong(String key, long defaultValue);
        void putString(String key, String value);
        void putLong(String key, long value);
        void remove(String key);
    }

    private StrategyPackage memoryCache;
    private final Store storage;
    private final Gson gson;

    private final boolean logStorage;

    public StrategyCache(LocalStorage storage) {
        this(new Store() {
            @Override
            public String getString(String key, String defaultValue) {
                return storage.getString(key, defaultValue);
            }

            @Override
            public long getLong(String key, long defaultValue) {
                return storage.getLong(key, defaultValue);
            }

            @Override
            public void putString(String key, String value) {
                storage.putString(key, value);
            }

            @Override
            public void putLong(String key, long value) {
                storage.putLong(key, value);
            }

            @Override
            public void remove(String key) {
                storage.remove(key);
            }
        }, true);
    }

    StrategyCache(Store storage) {
        this(storage, false);
    }

    private StrategyCache(Store storage, boolean logStorage) {
        this.storage = storage;
        this.gson = new Gson();
        this.logStorage = logStorage;
    }

    public void prepareForMode(AdConfigMode mode) {
        // With no stored mode the default is the release value, so a first run in RELEASE keeps
        // the cache while a first run in DEBUG clears it.
        String stored = storage.getString(KEY_CONFIG_MODE, AdConfigMode.RELEASE.wireValue());
        if (!mode.wireValue().equals(stored)) {
            Logger.i(TAG, "Ad config mode changed: " + stored + " -> " + mode.wireValue() + ", clear strategy cache");
            clear();
        }
        // Written every time, even when unchanged; clear does not touch this key.
        storage.putString(KEY_CONFIG_MODE, mode.wireValue());
    }

    /**
     * Load cached StrategyPackage. Memory first, then the backing store.
     */
    public StrategyPackage load() {
        if (memoryCache != null) {
            return memoryCache;
        }

        String json = storage.getString(KEY_STRATEGY_JSON, null);
        if (json == null) return null;

        try {
            StrategyPackage pkg = gson.fromJson(json, StrategyPackage.class);
            // A package without sid counts as a miss and is not cached in memory.
            if (pkg == null || pkg.sid == null) return null;
            // Packages stored with experiments are rewritten without them, so later loads skip
            // this step.
            if (pkg.experiments != null) {
                pkg.experiments = null;
                storage.putString(KEY_STRATEGY_JSON, gson.toJson(pkg));
            }
            // fetchedAt comes from its own key and defaults to 0 when that key is absent.
            pkg.fetchedAt = storage.getLong(KEY_STRATEGY_FETCHED_AT, 0);
            memoryCache = pkg;
            Logger.d(TAG, "Strategy cache hit: version=" + pkg.strategyVersion);
            return pkg;
        } catch (Exception e) {
            Logger.w(TAG, "Failed to load cached strategy", e);
            return null;
        }
    }

    /**
     * Save StrategyPackage to memory + the backing store.
     */
    public boolean save(StrategyPackage pkg) {
        try {
            // A JSON round trip makes a separate copy, so nulling experiments and setting
            // fetchedAt leave the caller's package as it was.
            StrategyPackage copy = gson.fromJson(gson.toJson(pkg), StrategyPackage.class);
            copy.experiments = null;
            copy.fetchedAt = System.currentTimeMillis();
            String json = gson.toJson(copy);

            storage.putString(KEY_STRATEGY_JSON, json);
            storage.putString(KEY_STRATEGY_VERSION, copy.strategyVersion);
            storage.putLong(KEY_STRATEGY_FETCHED_AT, copy.fetchedAt);

            // The memory copy changes only after all three writes succeed; an exception returns
            // false and keeps the previous memory copy.
            memoryCache = copy;
            Logger.d(TAG, "Strategy saved: version=" + copy.strategyVersion);
            return true;
        } catch (Exception e) {
            if (logStorage) {
                Logger.w(TAG, "Failed to save strategy", e);
            }
            return false;
        }
    }

    /**
     * Get cached strategy version string (without deserializing the whole package).
     */
    public String getCachedVersion() {
        // Memory wins; otherwise the separate version key avoids parsing the full JSON.
        if (memoryCache != null) return memoryCache.strategyVersion;
        return storage.getString(KEY_STRATEGY_VERSION, null);
    }

    public void clear() {
        memoryCache = null;
        storage.remove(KEY_STRATEGY_JSON);
        storage.remove(KEY_STRATEGY_VERSION);
        storage.remove(KEY_STRATEGY_FETCHED_AT);
    }
}
