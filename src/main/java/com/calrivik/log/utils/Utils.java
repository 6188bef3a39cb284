package com.calrivik.log.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Copies every field of from into into, replacing fields of the same name.
     */
    public static void mergeJSONObject(JSONObject from, JSONObject into) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }
}
