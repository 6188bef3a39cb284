/*
 * Activity state save and restore hooks; implementers are collected in LifeExMoreSDKs.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.os.Bundle;

/**
 * Activity 状态保存与恢复
 */
public interface SDKExLifeMore {

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
