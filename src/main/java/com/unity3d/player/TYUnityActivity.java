/*
 * Extends the Unity player activity so that lifecycle events, new intents and activity results
 * reach the SDKAPI singleton once setSdkInited has been called. Each override runs the superclass
 * method first and only then forwards. Until the flag is set, the activity behaves exactly like
 * its parent.
 */
package com.unity3d.player;

import android.content.Intent;

import com.alritra.gamesdk.api.SDKAPI;

public class TYUnityActivity extends UnityPlayerActivity {

    /**
     * Static, so the flag is shared by every instance and outlives activity recreation within the
     * process; nothing in this class sets it back to false.
     */
    private static boolean sdkInited = false;
    public static void setSdkInited() {
        sdkInited = true;
    }

    /**
     * Events that arrive before initialization are not queued, so the SDK never sees them.
     */
    protected void onStart () {
        super.onStart();

        if (sdkInited) {
            SDKAPI.getIns().onActivityStart(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (sdkInited) {
            SDKAPI.getIns().onNewIntent(intent);
        }
    }

    protected void onRestart () {
        super.onRestart();
        if (sdkInited) {
            SDKAPI.getIns().onActivityRestart(this);
        }
    }

    protected void onResume() {
        super.onResume();
        if (sdkInited) {
            SDKAPI.getIns().onActivityResume(this);
        }
    }

    /**
     * Request code, result code and data are passed to the SDK unchanged, after the superclass has
     * handled them.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdkInited) {
            SDKAPI.getIns().onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onPause() {
        super.onPause();
        if (sdkInited) {
            SDKAPI.getIns().onActivityPause(this);
        }
    }

    protected void onStop() {
        super.onStop();
        if (sdkInited) {
            SDKAPI.getIns().onActivityStop(this);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (sdkInited) {
            SDKAPI.getIns().onActivityDestroy(this);
        }
    }

}
