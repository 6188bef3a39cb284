package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Map;

/**
 * 第三方SDK基础接口：ThirdSDKManager 加载每个SDK后依次调用这些生命周期方法
 */
public interface SDK {

    void onAttachBaseContext(Context context, Application application);

    void onActivityCreate(Activity activity);

    /**
     * Each SDK registers itself with the managers here.
     */
    void onApplicationCreate(Application application);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Attribution event with typed values; SDKs that report such events override it.
     */
    default void onEventReport(String event, Map<String, Object> param) {
    }
}
