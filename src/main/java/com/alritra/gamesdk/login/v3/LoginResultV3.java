package com.alritra.gamesdk.login.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a v3 login: {"result":{"code":..,"mobile":..,...}}; getJson() is the whole answer.
 */
public class LoginResultV3 {
    private int code = -1;
    private String json;
    /** The user's details, when the answer has a "result". */
    public InfoV3 infoV3;

    public static class InfoV3 {
        public String mobile;
    }

    public LoginResultV3 parse(String response) {
        json = response;
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            if (result != null) {
                code = result.optInt("code", -1);
                infoV3 = new InfoV3();
                infoV3.mobile = result.optString("mobile");
            }
        } catch (JSONException e) {
            code = -1;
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
