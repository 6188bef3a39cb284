package com.calrivik.log.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The parameters of one event. Appending a key again replaces its value; a null value is kept and
 * sent as "null".
 */
public class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    public static ParamsBuilder newInstance() {
        return new ParamsBuilder();
    }

    public ParamsBuilder append(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ParamsBuilder append(Map<String, String> values) {
        params.putAll(values);
        return this;
    }

    public JSONObject toJSONObject() {
        return new JSONObject(params);
    }
}
