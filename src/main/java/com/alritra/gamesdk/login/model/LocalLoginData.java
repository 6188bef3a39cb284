/*
 * Realm record of an account saved on the device. The two factories build an unmanaged record from
 * a login answer or from a server list entry, both through create, which stamps time with the
 * current clock. name, picUrl, coins and juan have getters only and are filled only by
 * fromServerUserInfo.
 */
package com.alritra.gamesdk.login.model;

import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.model.data.ServerUserInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An account kept on the device (Realm), keyed by user id, with what the account list shows of
 * it. time is when it was saved, in epoch milliseconds as text; accounts from the older store
 * have none.
 */
public class LocalLoginData extends RealmObject {
    /**
     * Realm keeps at most one row per id, so saving the same user again targets the existing row.
     */
    @PrimaryKey
    private String id;
    private String token;
    private String pwd;
    private String phone;
    private String time;
    private String name;
    private String picUrl;
    private String coins;
    private String juan;

    public static LocalLoginData fromLoginInfo(LoginInfo loginInfo) {
        // A login answer carries no phone, so phone stays null here.
        return create(loginInfo.userId, loginInfo.token, loginInfo.userPwd, null);
    }

    public static LocalLoginData fromServerUserInfo(ServerUserInfo userInfo) {
        LocalLoginData data = create(userInfo.userId, userInfo.token, userInfo.userPwd, userInfo.phone);
        data.name = userInfo.name;
        data.picUrl = userInfo.picUrl;
        data.coins = userInfo.coins;
        data.juan = userInfo.juan;
        return data;
    }

    /**
     * Every record made here gets a time, so its wrapper's isOldData is false.
     */
    private static LocalLoginData create(String id, String token, String pwd, String phone) {
        LocalLoginData data = new LocalLoginData();
        data.id = id;
        data.token = token;
        data.pwd = pwd;
        data.phone = phone;
        // Example: saving at 1700000000000 ms stores the text "1700000000000".
        data.time = String.valueOf(System.currentTimeMillis());
        return data;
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

    public void setToken(String token) {
        this.token = token;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
