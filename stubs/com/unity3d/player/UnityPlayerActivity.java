// Stand-in for Unity's player activity (the Unity engine is the host and is not served here).
// It is a plain Activity so that TYUnityActivity, which extends it, runs under Robolectric.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
