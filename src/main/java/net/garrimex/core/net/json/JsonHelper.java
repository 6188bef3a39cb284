/*
 * Static wrappers around org.json that catch JSONException so callers need no try blocks.
 */
package net.garrimex.core.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that never throw: text that is no JSON object or array reads as an empty one.
 */
public class JsonHelper {
    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    public static JSONObject getJsonObject(String json) {
        try {
            // Null and malformed text both give a fresh empty object; for example "[1]" or "abc"
            // yield {}.
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray getJsonArray(String json) {
        try {
            return json == null ? new JSONArray() : new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void put(JSONObject object, String key, Object value) {
        try {
            // Catches only JSONException, for example for a NaN or infinite number; the error is
            // printed and the object keeps its earlier contents.
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
