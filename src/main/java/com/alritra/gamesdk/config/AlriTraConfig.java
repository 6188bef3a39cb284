/*
 * Holds static compile-time constants, a DEBUG flag fixed at false and several named string
 * settings, which the compiler may inline into code that reads them.
 */
package com.alritra.gamesdk.config;

public class AlriTraConfig {

    public static final boolean DEBUG = false;

    public static final String W_X_TYPE = "";

    public static final String W_X_P_TYPE = "";

    public static final String UNION_PAY = "";


    public static final String URL_GDS = "";

    public static final String REPORT_USER_SIGN_FORMAT = "";

    public static final String URL_BEAUTY_GIRL_PIC = "";


    public static final String URL_CACHE_SERVER = "";

    public static final String URL_GET_IPV6 = "";
}
