/*
 * Adapts a single AppsFlyer instance to the SDK plug-in interfaces so that the extension manager
 * can reach it. At application start, onApplicationCreate marks the build as international,
 * registers this adapter with ExtendSDKs under the key "appsflyer", and then starts the wrapped
 * object. Every other implemented method passes its arguments straight to that instance. The
 * base-context and configuration hooks do nothing.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.AppsFlyer;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerSDK implements SDKExtend, SDK,
  SDKExtend.SetThirdAttributionParam,
  SDKExtend.ThirdAttributionEventReport,
  SDKExtend.ThirdAttributionAdRevenueReport {

  /**
   * Created with the adapter and never replaced, so every forwarded call reaches the same object
   * that received onApplicationCreate.
   */
  private final AppsFlyer appsFlyer = new AppsFlyer();

  @Override
  public void onApplicationCreate(Application application) {
    // The international flag is set to true before registering, and nothing in this class resets
    // it.
    GASDKMnanger.setIsINTERNATIONAL(true);
    ExtendSDKs.get().regist("appsflyer", this);
    appsFlyer.onApplicationCreate(application);
  }

  @Override
  public void onAttachBaseContext(Context base, Application application) {
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

  }

  @Override
  public void command(LoginEventData.Login data) {
    appsFlyer.command(data);
  }

  @Override
  public void onActivityCreate(Activity activity) {
    appsFlyer.onActivityCreate(activity);
  }

  @Override
  public void setAttributionParam(HashMap<String, String> param) {
    appsFlyer.setAfAdditionalData(param);
  }

  @Override
  public void onEventReport(String orderId, HashMap<String, String> param) {
    appsFlyer.onAFEventReport(orderId, param);
  }

  /**
   * Overloads are picked by the argument's static type: a HashMap<String, String> argument binds
   * to the overload above, while a Map<String, Object> comes here and goes to the object-valued
   * report.
   */
  @Override
  public void onEventReport(String orderId, Map<String, Object> param) {
    appsFlyer.onAFEventReportObject(orderId, param);
  }

  @Override
  public void onAdRevenueReport(HashMap<String, String> param) {
    appsFlyer.onAFAdRevenueReport(param);
  }
}
