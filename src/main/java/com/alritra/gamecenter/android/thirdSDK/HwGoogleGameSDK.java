/*
 * Connects a HwGoogleGame instance to the login, lifecycle and extension managers.
 * onApplicationCreate sets the international flag and registers this adapter three times: with
 * LoginSDKs and ExtendSDKs under "hwGoogleGame", and with LifeSDKs, which takes no key. Only after
 * that is the wrapped object started. Login, activity creation and commands are forwarded to it.
 * Switch-login, activity results, resume, pause, base-context and configuration hooks are accepted
 * but do nothing.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.gamecenter.android.third.HwGoogleGame;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;

public class HwGoogleGameSDK implements SDKLogin, SDKLife, SDKExtend {

  private final HwGoogleGame hwGoogleGame = new HwGoogleGame();

  @Override
  public void login(LoginEventData.Login loginType) {
    hwGoogleGame.login(loginType);
  }

  /**
   * Left empty, so a switch-login request routed here has no effect and nothing reaches the
   * wrapped object.
   */
  @Override
  public void switchLogin(LoginEventData.Login loginType) {

  }

  @Override
  public void onApplicationCreate(Application application) {
    GASDKMnanger.setIsINTERNATIONAL(true);
    LoginSDKs.get().regist("hwGoogleGame", this);
    // LifeSDKs is called with the adapter alone and no key, unlike the two keyed managers around
    // it.
    LifeSDKs.get().regist(this);
    ExtendSDKs.get().regist("hwGoogleGame", this);
    hwGoogleGame.onApplicationCreate(application);
  }

  @Override
  public void onActivityCreate(Activity activity) {
    hwGoogleGame.onActivityCreate(activity);
  }

  @Override
  public void onActivityResult(GameEventData.ActivityResult event) {

  }

  @Override
  public void onResume(Activity activity) {

  }

  @Override
  public void onPause(Activity activity) {

  }

  @Override
  public void onAttachBaseContext(Context base, Application application) {

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

  }

  @Override
  public void command(LoginEventData.Login data) {
    hwGoogleGame.command(data);
  }
}
