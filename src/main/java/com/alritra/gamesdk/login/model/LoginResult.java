package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.model.data.ServerUserInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK server's answer to a login: {"result":{"code":0,"info":..,"userId":..,"token":..,
 * "userPwd":..,"bindList":[{user}...]}}. On code 0 loginInfo holds the user; getJson() is the whole
 * answer, whose "result" goes to the game.
 */
public class LoginResult extends ApiResult {
    private static final Gson gson = new Gson();

    public LoginInfo loginInfo;
    /** The other accounts the server lists for this user, or null. */
    public List<ServerUserInfo> bindList;
    private String info;
    private String json;

    @Override
    public LoginResult parse(JSONObject response) {
        super.parse(response);
        json = String.valueOf(response);
        JSONObject result = response == null ? null : response.optJSONObject("result");
        if (result == null) {
            return this;
        }
        info = result.optString("info");
        if (getCode() == 0) {
            loginInfo = gson.fromJson(result.toString(), LoginInfo.class);
        }
        JSONArray users = result.optJSONArray("bindList");
        if (users != null) {
            bindList = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) {
                bindList.add(gson.fromJson(users.optString(i), ServerUserInfo.class));
            }
        }
        return this;
    }

    /**
     * Text that is no JSON object is kept as the answer, with code -1.
     */
    public LoginResult parse(String response) {
        try {
            return parse(new JSONObject(response));
        } catch (JSONException e) {
            info = response;
            json = response;
            return this;
        }
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String getJson() {
        return json;
    }
}
