/*
 * Adapts an HwGoogle helper to the login, logout and lifecycle hooks under the "hwGoogle" key.
 * Activity creation, login, activity results and logout are forwarded to one shared helper
 * instance. Unlike the Facebook adapter, the whole activity-result event is passed through
 * unchanged.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.HwGoogle;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

/**
 * hw google sdk list
 */
public class HwGoogleSDK implements
        SDKLogin,
        SDKLogout,
        SDKLife {

    /**
     * A single helper holds the sign-in state that login, onActivityResult and logout all act on.
     */
    private final HwGoogle mGoogle = new HwGoogle();

    @Override
    public void onAttachBaseContext(Context context, Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        mGoogle.onActivityCreate(activity);
    }

    @Override
    public void onApplicationCreate(Application application) {
        GASDKMnanger.setIsINTERNATIONAL(true);
        // The login and logout keys resolve to this instance only after this call has run.
        LoginSDKs.get().regist("hwGoogle", this);
        LogoutSDKs.get().regist("hwGoogle", this);
        LifeSDKs.get().regist(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void login(LoginEventData.Login loginData) {
        mGoogle.login(loginData);
    }

    @Override
    public void switchLogin(LoginEventData.Login loginData) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult event) {
        mGoogle.onActivityResult(event);
    }

    @Override
    public void logout() {
        mGoogle.logoutAccount();
    }
}
