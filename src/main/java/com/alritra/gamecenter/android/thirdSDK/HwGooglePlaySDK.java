/*
 * Connects an HwGooglePlay helper to the payment, lifecycle, destroy and extend hooks, choosing at
 * application creation which one-time payment key it serves. The helper is initialised in
 * onActivityCreate and released in onActivityDestroy, so payment calls made before an activity is
 * created reach a helper whose init has not yet run. order sends the "googleiab.v3" type straight
 * to the helper and leaves other types to the SDKPayImpl base, while pay always goes to the
 * helper.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.third.HwGooglePlay;
import com.alritra.gamecenter.android.thirdSDK.manager.DestroySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

import java.util.HashMap;

/**
 * hw google play sdk list
 */
public class HwGooglePlaySDK extends SDKPayImpl implements
        SDKLife,
        SDKDestroy,
        SDKExtend, SDKExtend.OpenOfficialPage {

    private final HwGooglePlay mGooglePlay = new HwGooglePlay();

    /**
     * Set in onApplicationCreate from config and false until then; being public and static, it can
     * be read without an instance to learn which one-time key was registered.
     */
    public static boolean sEnableV4;

    @Override
    public void onApplicationCreate(Application application) {
        GASDKMnanger.setIsINTERNATIONAL(true);
        sEnableV4 = checkV4Enable(application);

        // Exactly one of the two one-time keys is registered: "googleiab.global.app" when the flag
        // is on, "googleiab.v3" otherwise. The subscription key is registered in both cases.
        if (sEnableV4) {
            PaySDKs.get().regist("googleiab.global.app", this);
        } else {
            PaySDKs.get().regist("googleiab.v3", this);
        }

        PaySDKs.get().regist("googleiab.global.app.sub", this);
        LifeSDKs.get().regist(this);
        DestroySDKs.get().regist("hwGooglePlay", this);
        ExtendSDKs.get().regist("hwGooglePlay", this);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        mGooglePlay.init(activity);
    }


    @Override
    public void onActivityDestroy(Activity activity) {
        mGooglePlay.onActivityDestroy();
    }


    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult event) {

    }

    private boolean checkV4Enable(Application app) {
        String enableV4 = ThirdSDKManager.getString(app, "ty_google_play_enable_v4");
        // Only the exact lowercase "true" enables v4; "TRUE" or a null value leaves it off.
        return "true".equals(enableV4);
    }

    @Override
    public void order(PayEventData.PayData payData) {
        String payType = payData.payType.paytype;
        // "googleiab.v3" orders skip the base class order step and go directly to the helper's
        // payment.
        if ("googleiab.v3".equals(payType)) {
            mGooglePlay.thirdSDKPay(payData);
        } else {
            super.order(payData);
        }
    }

    @Override
    public void pay(PayEventData.PayData payData) {
        mGooglePlay.thirdSDKPay(payData);
    }

    @Override
    public void command(LoginEventData.Login data) {
        mGooglePlay.command(data.thirdExtendInfo, data.extend);
    }

    @Override
    public void exit(LoginEventData.Login... data) {

    }

    @Override
    public void openOfficialPage(HashMap<String, String> extraInfo, SDKCallBack.Base1 callBack, Activity activity) {
        mGooglePlay.openOfficialPage(extraInfo,callBack,activity);
    }

}
