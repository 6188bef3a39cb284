package com.alritra.gamesdk.login.model.data;

import android.text.TextUtils;

import com.alritra.gamesdk.login.model.LocalLoginData;

/**
 * A plain copy of a stored account, for lists and the game (the Realm object itself stays with
 * its store).
 */
public class LocalLoginDataWrapper {
    private String id;
    private String token;
    private String pwd;
    private String phone;
    private String time;
    private String name;
    private String picUrl;
    private String coins;
    private String juan;

    public void read(LocalLoginData data) {
        id = data.getId();
        token = data.getToken();
        pwd = data.getPwd();
        phone = data.getPhone();
        time = data.getTime();
        name = data.getName();
        picUrl = data.getPicUrl();
        coins = data.getCoins();
        juan = data.getJuan();
    }

    /**
     * An account from the older store: it carries no save time.
     */
    public boolean isOldData() {
        return TextUtils.isEmpty(time);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public String getPwd() {
        return pwd;
    }

    public String getPhone() {
        return phone;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCoins() {
        return coins;
    }

    public String getJuan() {
        return juan;
    }
}
