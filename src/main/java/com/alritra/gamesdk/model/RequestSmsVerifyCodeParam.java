/*
 * Holds the mobile number, type and activity of an SMS code request, all fixed at construction;
 * nothing here checks them, so any may be null.
 */
package com.alritra.gamesdk.model;

import android.app.Activity;

/**
 * Arguments of SDKAPI.requestSmsVerifyCode(RequestSmsVerifyCodeParam, ...).
 */
public class RequestSmsVerifyCodeParam {
    private final String mobile;
    private final String type;
    private final Activity activity;

    public RequestSmsVerifyCodeParam(String mobile, String type, Activity activity) {
        this.mobile = mobile;
        this.type = type;
        this.activity = activity;
    }

    public String getMobile() {
        return mobile;
    }

    public String getType() {
        return type;
    }

    public Activity getActivity() {
        return activity;
    }
}
