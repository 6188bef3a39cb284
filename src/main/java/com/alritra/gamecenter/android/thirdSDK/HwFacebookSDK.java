/*
 * Adapts an HwFacebook helper to the SDK hook interfaces. onApplicationCreate registers this
 * instance for login, logout and extend commands under "hwFacebook" and in the lifecycle list, and
 * each hook that does anything forwards to the one helper. Share requests arrive through the
 * "FB_SHARE_ENTITY" event instead of a direct call. Activity results are unpacked into request
 * code, result code and intent data before they are forwarded.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.HwFacebook;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.FacebookShareData;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

/**
 * hw facebook sdk list
 */
public class HwFacebookSDK implements SDKLogin,
        SDKLife,
        SDKLogout,
        SDKExtend {

    /**
     * One helper holds the Facebook state for every hook, so login, activity results, commands and
     * logout all act on the same instance.
     */
    private final HwFacebook mFacebook = new HwFacebook();

    @Override
    public void onAttachBaseContext(Context context, Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        mFacebook.onActivityCreate(activity);
    }

    @Override
    public void onApplicationCreate(Application application) {
        GASDKMnanger.setIsINTERNATIONAL(true);
        LoginSDKs.get().regist("hwFacebook", this);
        LifeSDKs.get().regist(this);
        LogoutSDKs.get().regist("hwFacebook", this);
        ExtendSDKs.get().regist("hwFacebook", this);
        // The subscription is made in each application-create call; every published
        // FacebookShareData is handed straight to the helper.
        EventBus.subscribe("FB_SHARE_ENTITY", new EventHandler<FacebookShareData>() {
            @Override
            public void call(FacebookShareData event) {
                mFacebook.callShareEntity(event);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Resume and pause, like switchLogin and configuration changes, need no Facebook work here.
     */
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void login(LoginEventData.Login loginData) {
        mFacebook.login(loginData);
    }

    @Override
    public void switchLogin(LoginEventData.Login loginData) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult event) {
        mFacebook.onActivityResult(event.requestCode, event.resultCode, event.data);
    }

    @Override
    public void logout() {
        mFacebook.logoutAccount();
    }

    @Override
    public void command(LoginEventData.Login data) {
        mFacebook.command(data);
    }
}
