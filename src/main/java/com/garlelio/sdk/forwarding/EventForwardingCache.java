/*
 * Stores one forwarding config together with its fetch time as a single JSON string under a fixed
 * storage key. save serializes an Entry with Gson and returns false, after logging, if the store
 * throws. load returns null for a missing or blank value, unparsable JSON, or an entry without a
 * config; otherwise it normalizes the config again. The LocalStorage constructor adapts that
 * storage to the Store interface.
 */
package com.garlelio.sdk.forwarding;

import com.garlelio.sdk.infra.LocalStorage;
import com.garlelio.sdk.infra.Logger;
import com.google.gson.Gson;

/** 持久化最后一次保存的事件转发配置及其拉取时间。 */
final class EventForwardingCache {

  private static final String TAG = "EventForwardingCache";
  private static final String KEY_CACHE_ENTRY = "garlelio_event_forwarding_cache";

  interface Store {
    String getString(String key);

    void putString(String key, String value);
  }

  static final class Entry {
    EventForwardingConfig config;
    long fetchedAtMs;

    Entry() {}

    Entry(EventForwardingConfig config, long fetchedAtMs) {
      this.config = config;
      this.fetchedAtMs = fetchedAtMs;
    }
  }

  private final Store store;
  private final Gson gson = new Gson();

  EventForwardingCache(LocalStorage storage) {
    this(
        new Store() {
          @Override
          public String getString(String key) {
            // The null default makes a missing key read as absent in load.
            return storage.getString(key, null);
          }

          @Override
          public void putString(String key, String value) {
            storage.putString(key, value);
          }
        });
  }

  EventForwardingCache(Store store) {
    this.store = store;
  }

  Entry load() {
    String cachedEntry = store.getString(KEY_CACHE_ENTRY);
    if (cachedEntry == null || cachedEntry.trim().isEmpty()) {
      return null;
    }
    try {
      Entry entry = gson.fromJson(cachedEntry, Entry.class);
      if (entry == null || entry.config == null) {
        return null;
      }
      // The same filtering as a fresh fetch is applied, so unknown targets or malformed events in
      // stored JSON are dropped.
      entry.config = EventForwardingConfig.normalize(entry.config);
      return entry;
    } catch (Exception e) {
      Logger.w(TAG, "Failed to load event forwarding cache", e);
      return null;
    }
  }

  boolean save(EventForwardingConfig config, long fetchedAtMs) {
    try {
      store.putString(KEY_CACHE_ENTRY, gson.toJson(new Entry(config, fetchedAtMs)));
      return true;
    } catch (Exception e) {
      Logger.w(TAG, "Failed to save event forwarding cache", e);
      return false;
    }
  }
}
