/*
 * Wraps a FirebaseAttribution instance behind the SDK plug-in interfaces. onApplicationCreate sets
 * the international flag, registers this adapter with ExtendSDKs under "firebaseAttribution", and
 * then starts the wrapped object, in that order. Login commands, activity creation, default
 * attribution parameters and event reports all forward to it unchanged. No ad-revenue reporting
 * interface is implemented here, unlike the AppsFlyer adapter.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.FirebaseAttribution;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAttributionSDK implements SDKExtend, SDK, SDKExtend.SetThirdAttributionParam, SDKExtend.ThirdAttributionEventReport {

  /**
   * The field is neither private nor final, so code in the same package could replace it, and
   * later forwarded calls would then reach the new object.
   */
  FirebaseAttribution firebaseAttribution = new FirebaseAttribution();

  @Override
  public void onApplicationCreate(Application application) {
    GASDKMnanger.setIsINTERNATIONAL(true);
    ExtendSDKs.get().regist("firebaseAttribution", this);
    firebaseAttribution.onApplicationCreate(application);
  }

  @Override
  public void onAttachBaseContext(Context base, Application application) {

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

  }

  @Override
  public void command(LoginEventData.Login data) {
    firebaseAttribution.command(data);
  }

  @Override
  public void onActivityCreate(Activity activity) {
    firebaseAttribution.onActivityCreate(activity);
  }

  @Override
  public void setAttributionParam(HashMap<String, String> param) {
    firebaseAttribution.setFBDefaultParams(param);
  }

  @Override
  public void onEventReport(String orderId, HashMap<String, String> param) {
    firebaseAttribution.onFBEventReport(orderId, param);
  }

  /**
   * The Map<String, Object> overload routes to the object-valued Firebase report, while a
   * HashMap<String, String> argument resolves to the overload above.
   */
  @Override
  public void onEventReport(String orderId, Map<String, Object> param) {
    firebaseAttribution.onFBEventReportObject(orderId, param);
  }
}
