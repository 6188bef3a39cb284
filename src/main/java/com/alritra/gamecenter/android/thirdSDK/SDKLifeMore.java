/*
 * New-intent and start, stop and restart hooks; implementers are kept in LifeMoreSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.content.Intent;

/**
 * 更多 Activity 生命周期
 */
public interface SDKLifeMore {

    void onNewIntent(Intent intent);

    void onStart();

    void onStop();

    void onRestart();
}
