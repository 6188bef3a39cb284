package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The SDK server's login ways for this package: {"result":{"code":0,"sdks":[..],"forceLogin":..,
 * ...}}, the fields of LoginConfig.
 */
public class LoginConfigResult extends ApiResult {
    public LoginConfig loginConfig;

    @Override
    public LoginConfigResult parse(JSONObject response) {
        super.parse(response);
        if (getCode() == 0) {
            loginConfig = new Gson().fromJson(response.optJSONObject("result").toString(), LoginConfig.class);
        }
        return this;
    }
}
