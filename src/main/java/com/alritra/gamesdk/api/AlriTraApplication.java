package com.alritra.gamesdk.api;

import android.app.Application;

/**
 * The app's start: hands the Application to the SDK, which loads and starts the third-party SDKs.
 */
public class AlriTraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKAPI.getIns().onApplicationCreate(this);
    }
}
