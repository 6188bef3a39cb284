/*
 * Records, per user id, the source an account logged in from, in the "user_source" store of
 * LocalKVReader, and decides from it whether the account list shows that user. The snsIdVisible
 * flag in the login config shows every account; otherwise a missing source or one of the listed
 * ty* sources shows it, and any other source hides it.
 */
package com.alritra.gamesdk.login;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.LocalKVReader;
import com.alritra.gamesdk.data.Reader;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.util.SDKLog;

public class UserSourceHelper {

    /**
     * Obtained once when the class loads and shared by all calls.
     */
    private static Reader userSource;
    static {
        userSource = LocalKVReader.getInstance().get("user_source");
    }

    public static String get(String userId){
        return userSource.read(userId);
    }

    /**
     * Returns the Reader so the caller can chain commit, as LocalDataManager does.
     */
    public static Reader write(String userId,String source){
        return userSource.write(userId, source);
    }


    /**
     * @param userId 用户userid 来源可能为tyId ,tyGuest, tyOneKey,tyAccount
     * @return 根据登录类型来判断账号是否显示到UI上
     */
    public static boolean visible(String userId) {
        boolean visibleFromConfig = false;
        LoginConfig loginConfig = SDKWrapper.getInstance().getLoginConfig();
        if (loginConfig != null){
            SDKLog.i("has no config");
            visibleFromConfig = loginConfig.snsIdVisible;
        }

        if (visibleFromConfig)
            return true;


        // Reached when there is no config or snsIdVisible is false.
        return hideOrNot(userId);
    }

    private static boolean hideOrNot(String userId) {
        // A user with no recorded source stays visible.
        boolean visibleFromType = true;
        String userIdSatus = get(userId);
        if (TextUtils.isEmpty(userIdSatus)||( userIdSatus.equals("tyGuest")
                ||userIdSatus.equals("tyAccount")||userIdSatus.equals("tyOneKey")
                ||userIdSatus.equals("tyOld") ||userIdSatus.equals("")
                ||userIdSatus.equals("")||userIdSatus.equals("tyId"))) {
            visibleFromType = true;
        } else {
            SDKLog.i("user id source type : " + userIdSatus+"   hide!");
            visibleFromType = false;
        }

        return visibleFromType;
    }

}
