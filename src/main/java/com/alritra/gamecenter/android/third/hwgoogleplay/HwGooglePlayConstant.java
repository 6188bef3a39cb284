/*
 * Holds fixed strings for this Google Play payment module: a version label, an update label and
 * three pay type identifiers.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

public class HwGooglePlayConstant {
    public static final String VERSION = "9.0.0";
    public static final String UPDATE_TIME = "2026-07-27";
    public static final String PAY_TYPE_V3 = "googleiab.v3";
    public static final String PAY_TYPE_V4 = "googleiab.global.app";
    public static final String PAY_TYPE_SUB = "googleiab.global.app.sub";

}
