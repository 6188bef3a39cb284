package com.alritra.gamesdk.login.model.data;

/**
 * One account in a list the SDK server sends (a login's bindList, the users of a phone number).
 */
public class ServerUserInfo {
    public String userId;
    public String token;
    public String userPwd;
    public String phone;
    public String name;
    public String picUrl;
    /** The user's coins and lottery tickets, as the account list shows them. */
    public String coins;
    public String juan;

    @Override
    public String toString() {
        return "ServerUserInfo{userId=" + userId + ", phone=" + phone + "}";
    }
}
