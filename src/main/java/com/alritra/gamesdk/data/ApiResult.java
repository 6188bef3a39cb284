package com.alritra.gamesdk.data;

import org.json.JSONObject;

/**
 * The SDK server's answer {"result":{"code":..,...}}: its code, and the whole answer as text.
 */
public class ApiResult {
    private int code = -1;
    private String json;

    /**
     * A missing answer or "result" object leaves the code at -1.
     */
    public ApiResult parse(JSONObject response) {
        json = String.valueOf(response);
        JSONObject result = response == null ? null : response.optJSONObject("result");
        if (result != null) {
            code = result.optInt("code", -1);
        }
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getJson() {
        return json;
    }
}
