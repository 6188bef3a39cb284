package com.alritra.gamesdk.model;

import android.os.Build;

import com.alritra.gamesdk.util.AlriTraUtil;

/**
 * The device facts the login and tracking requests carry.
 */
public class PhoneInfo {

    /** The device model. */
    public String getDevice() {
        return Build.MODEL;
    }

    public String getPhoneType() {
        return AlriTraUtil.getPhoneType();
    }

    public String getDeviceName() {
        return AlriTraUtil.getDeviceName();
    }

    /** The phone's own number is not readable without a telephony permission; none is sent. */
    public String getPhoneNum() {
        return "";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getOsName() {
        return "android";
    }

    public String getHardwareName() {
        return Build.HARDWARE;
    }
}
