/*
 * Adds resume, pause and activity-result hooks to the base SDK lifecycle; implementers are kept in
 * LifeSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.event.data.GameEventData;

/**
 * Activity 生命周期
 */
public interface SDKLife extends SDK {

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(GameEventData.ActivityResult data);
}
