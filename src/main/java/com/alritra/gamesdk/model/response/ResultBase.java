package com.alritra.gamesdk.model.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK server's replies, which come as {"cmd":..,"result":{"code":..,"info":..,...}}.
 * It reads code and info from "result" and hands that object to the subclass for the rest. A
 * reply without a "result" object keeps code 1 (failed).
 */
public abstract class ResultBase<T extends ResultBase<T>> {
    private int code = 1;
    private String info = "";

    public T parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            info = e.getMessage();
            return self();
        }
    }

    public T parse(JSONObject json) {
        JSONObject result = json != null ? json.optJSONObject("result") : null;
        if (result != null) {
            code = result.optInt("code", 1);
            info = result.optString("info");
            parseResult(result);
        }
        return self();
    }

    /**
     * Reads the subclass's fields from the "result" object.
     */
    protected abstract void parseResult(JSONObject result);

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
