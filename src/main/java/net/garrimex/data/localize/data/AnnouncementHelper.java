/*
 * Fetches the announcement list from the server and passes only those not seen before to a
 * callback. The IDs already delivered are stored as a JSON array in SpUtil under a key combining
 * app ID and user ID, so each app and user pair has its own history. An announcement counts as
 * shown as soon as it is passed to the callback, not when the UI displays it.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garrimex.common.ApiPaths;
import net.garrimex.common.AppConfig;
import net.garrimex.common.AuthState;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.init.AnnouncementEntity;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class to fetch announcements.
 * Each announcement is only shown once per user (tracked in SpUtil).
 */
public enum AnnouncementHelper {
    INSTANCE;

    private static final String KEY_PREFIX = "announcement_shown_";

    /**
     * Reads the stored ID set. An empty or missing value gives an empty set. If the value is not a
     * JSON array, it is read as a comma list, so "a, b,,c" yields {a, b, c}.
     */
    private Set<String> getShownAnnouncementIds() {
        String key = getStorageKey();
        String idsJson = SpUtil.getInstance().getString(key, "");
        Set<String> ids = new HashSet<>();
        if (!TextUtils.isEmpty(idsJson)) {
            try {
                List<String> idList = JsonHelper.toJavaList(idsJson, String.class);
                ids.addAll(idList);
            } catch (Exception e) {
                // If JSON parsing fails, fall back to parsing a comma-separated string
                GarriMexLog.e("Failed to parse shown announcement IDs: " + e.getMessage());
                String[] split = idsJson.split(",");
                for (String id : split) {
                    String trimmed = id.trim();
                    if (!TextUtils.isEmpty(trimmed)) {
                        ids.add(trimmed);
                    }
                }
            }
        }
        return ids;
    }

    private String getStorageKey() {
        // Because the user ID is part of the key, switching users switches to a separate shown-ID
        // history.
        return KEY_PREFIX + AppConfig.appId + "_" + AuthState.userId;
    }

    /**
     * Save failures are only logged, so the same announcements may be delivered again on the next
     * fetch.
     */
    private void saveShownAnnouncementIds(Set<String> ids) {
        String key = getStorageKey();
        try {
            JSONArray jsonArray = JsonHelper.wrap(ids);
            SpUtil.getInstance().put(key, jsonArray.toString());
        } catch (Exception e) {
            GarriMexLog.e("Failed to save shown announcement IDs: " + e.getMessage());
        }
    }

    /**
     * A null callback returns before any request is sent, since there would be nowhere to deliver
     * the result.
     */
    public void fetchAnnouncements(AnnouncementCallback callback) {
        if (callback == null) {
            return;
        }

        // The request body is an empty JSON object; the server reply is expected to be a JSON
        // array of announcements.
        GarriMexRequest.getInstance().requestPostByJson(ApiPaths.ANNOUNCEMENTS, new JSONObject(), new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String json) {
                try {
                    List<AnnouncementEntity> announcements = JsonHelper.toJavaList(json, AnnouncementEntity.class);
                    // An empty or unparsable-to-empty list still reports success with an empty
                    // list and leaves the stored IDs untouched.
                    if (ListUtil.isListEmpty(announcements)) {
                        callback.onSuccess(new ArrayList<>());
                        return;
                    }

                    // Filter out announcements that have already been shown
                    Set<String> shownIds = getShownAnnouncementIds();
                    List<AnnouncementEntity> filteredAnnouncements = new ArrayList<>();
                    Set<String> updatedShownIds = new HashSet<>(shownIds);

                    for (AnnouncementEntity announcement : announcements) {
                        // Entries that are null or have an empty ID are dropped, because without
                        // an ID they cannot be tracked as shown.
                        if (announcement != null && !TextUtils.isEmpty(announcement.getId())) {
                            if (!shownIds.contains(announcement.getId())) {
                                filteredAnnouncements.add(announcement);
                                // Mark as shown
                                updatedShownIds.add(announcement.getId());
                            }
                        }
                    }

                    // Save updated shown IDs
                    if (!filteredAnnouncements.isEmpty()) {
                        // The store is written only when something new was found. For example,
                        // with stored {1, 2} and a reply of 2, 3, the callback receives 3 and {1,
                        // 2, 3} is saved.
                        saveShownAnnouncementIds(updatedShownIds);
                    }

                    callback.onSuccess(filteredAnnouncements);
                } catch (Exception e) {
                    GarriMexLog.e("Failed to parse announcement list: " + e.getMessage());
                    // Parse errors reuse the failure callback with a fixed description in the url
                    // slot and code -1, so callers cannot distinguish them by URL alone.
                    callback.onFailure("Failed to parse announcement list", -1, e.getMessage());
                }
            }

            @Override
            public void onAsyncFailure(String url, int code, String msg) {
                GarriMexLog.e("Failed to fetch announcements: " + msg);
                callback.onFailure(url, code, msg);
            }
        });
    }

    public interface AnnouncementCallback {
        void onSuccess(List<AnnouncementEntity> announcements);
        void onFailure(String url, int code, String message);
    }
}
