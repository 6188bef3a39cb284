package com.alritra.gamesdk.login.model.data;

/**
 * The logged-in user, as the SDK server's login answer gives it.
 */
public class LoginInfo {
    public String userId;
    public String token;
    public String userPwd;
}
