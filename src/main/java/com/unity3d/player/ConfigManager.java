/*
 * Static configuration shared by the Unity bridge code. It holds fixed names for a facade object
 * and its result callbacks, and changeable server addresses, client, project, game and cloud
 * identifiers, and an app number.
 */
package com.unity3d.player;

public class ConfigManager {
    public static final String UNITY_FACADE_NAME = "TYSdkFacade";
    public static final String LINKACCOUT_CALLBACK_FUNCTION_NAME = "LinkAccoutResult";
    public static final String CHANGELINK_CALLBACK_FUNCTION_NAME = "ChangeLinkAccountResult";
    public static final String LOGIN_CALLBACK_FUNCTION_NAME = "LoginResult";
    public static final String PAY_CALLBACK_FUNCTION_NAME = "PayResult";
    public static final String PAY_TYPE_CALLBACK_FUNCTION_NAME = "SKUListResult";
    public static final String CHECKLINK_CALLBACK_FUNCTION_NAME = "CheckLinkResult";
    public static final String FCM_NOTICE_FUNCTION_NAME = "FCMCallback";
    public static final String FCM_REALNAME_CALLBACK_FUNCTION_NAME = "RealNameCallback";

    /**
     * These fields are not final, so any code may reassign them at runtime, and every later reader
     * sees the new value.
     */
    public static String SDK_LOGIN_SERVER_URL = "https://sdk-login.example";
    public static String SDK_CLIENTID = "YOUR_CLIENT_ID";
    public static String SDK_PROJECTID = "YOUR_PROJECT_ID";
    public static String SDK_GAMEID = "YOUR_GAME_ID";
    public static String SDK_CLOUDID = "128";
    public static int SDK_APPID = 20587;
    public static String FCM_IAM_HOST = "tcp://fcm-tcp.example:3563";
    public static String FCM_ANTISERVERURL = "https://fcm-api.example";
    public static String FCM_NAMESPACE = "128";
}
