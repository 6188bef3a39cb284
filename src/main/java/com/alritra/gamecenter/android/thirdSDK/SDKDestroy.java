package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * Activity 销毁与退出游戏
 */
public interface SDKDestroy {

    void onActivityDestroy(Activity activity);

    /**
     * Called with the exit request for the SDK named in it, and with no argument for the others.
     */
    void exit(LoginEventData.Login... data);
}
