package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

/**
 * What a login form hands to the login calls.
 */
public class ViewEventData {

    public static class LoginClick {
        public String account;
        public String password;
        public String smsCode;
        public String type;
        public String typeVerifyCode;
        public LocalLoginDataWrapper localLoginData;
    }
}
