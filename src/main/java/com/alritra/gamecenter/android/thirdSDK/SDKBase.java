/*
 * No-op base for SDK hooks that also reports identity values, all empty or zero unless a subclass
 * overrides them.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.SDKIdentifierSDKs;

public class SDKBase implements SDK, SDKIdentifier {
    @Override
    public void onAttachBaseContext(Context context, Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onApplicationCreate(Application application) {
        // Registration by id is skipped while getSdkID returns the default "", so a subclass must
        // override it to be found through SDKIdentifierSDKs, where the id string is the key.
        if(!TextUtils.isEmpty(getSdkID())) {
            SDKIdentifierSDKs.get().regist(getSdkID(), this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public String getSdkID() {
        return "";
    }

    @Override
    public String getSdkRealVersion() {
        return "";
    }

    @Override
    public int getSdkBusinessVersion() {
        return 0;
    }
}
