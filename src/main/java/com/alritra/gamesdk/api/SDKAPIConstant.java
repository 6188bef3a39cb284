/*
 * Holds the action name for event reporting and the integer request codes for login, bind,
 * password change and VN auth.
 */
package com.alritra.gamesdk.api;

public class SDKAPIConstant {
    public static final String ACTION_REPORT_EVENT = "reportEvent";

    public static final int REQUEST_FOR_LOGIN = 1;

    public static final int REQUEST_FOR_BIND = 2;

    public static final int REQUEST_FOR_CHANGE_PWD = 3;

    public static final int REQUEST_FOR_VN_AUTH = 11;

}
