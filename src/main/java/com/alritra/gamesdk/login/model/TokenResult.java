package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.data.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's answer to a guest or password login: {"result":{"code":..,"info":..,"token":..}}.
 * The token then logs the user in by loginByToken.
 */
public class TokenResult extends ApiResult {
    public String token;
    private String info;

    @Override
    public TokenResult parse(JSONObject response) {
        super.parse(response);
        JSONObject result = response == null ? null : response.optJSONObject("result");
        if (result != null) {
            info = result.optString("info");
            token = result.optString("token");
        }
        return this;
    }

    /**
     * Text that is no JSON object is kept as the answer, with code -1.
     */
    public TokenResult parse(String response) {
        try {
            return parse(new JSONObject(response));
        } catch (JSONException e) {
            info = response;
            return this;
        }
    }

    public String getInfo() {
        return info;
    }
}
