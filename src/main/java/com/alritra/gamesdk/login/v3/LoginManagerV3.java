/*
 * Runs two login flows and hands their outcome to LoginManager. tyAccount records the login type,
 * reads stored old accounts from AlriTraDB on an IO thread, and on the main thread passes the
 * first entry to accountLogin. accountLogin sends that entry's id and password, encoded with
 * desEncodeString, together with device data through a LoginServiceV3 client. tyGuest sends device
 * identifiers to the guest endpoint of the same client. Both request flows parse replies with
 * LoginResultV3 and report through LoginManager's loginSuccessV3, parseLoginResultForV3 or
 * loginFailed; the class keeps no state besides its single instance.
 */
package com.alritra.gamesdk.login.v3;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.config.Platform;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraDB;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 处理与用户账号相关的逻辑，与登陆、注册结果的返回相关
 */
public class LoginManagerV3 {

    /**
     * Shared instance, created on demand by getInstance.
     */
    private static LoginManagerV3 instance;

    /**
     * Returns the single instance, creating it on the first call; the private constructor keeps
     * other code from making more.
     */
    public static LoginManagerV3 getInstance() {
        if (instance == null)
            instance = new LoginManagerV3();
        return instance;
    }

    //通过单例模式获取
    private LoginManagerV3() {
    }


    /**
     * 旧版本的游戏使用自己的账号登陆，获取本地的账号和密码
     */
    public void tyAccount() {
        // The login type is saved before the lookup, so it is recorded even when no stored account
        // is found.
        LoginManager.getInstance().saveLoginType("tyOld");

        // The source reads the database on Schedulers.io, and the subscriber runs on the Android
        // main thread because of the subscribeOn and observeOn calls below.
        Observable.create(new Observable.OnSubscribe<ArrayList<LocalLoginData>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LocalLoginData>> subscriber) {
                // Only when isForCP is false are old accounts read. Otherwise null is emitted,
                // which onNext turns into the ty_sdk_v3_login_failed_1 failure.
                if (!SDKWrapper.getInstance().isForCP()) {
                    ArrayList<LocalLoginData> list = AlriTraDB.getDB().getOldAll();
                    subscriber.onNext(list);
                    return;
                }
                subscriber.onNext(null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<LocalLoginData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A lookup error is logged, then reported through one of the two loginFailed
                // overloads, chosen by isNetWorkError.
                SDKLog.e(e.getLocalizedMessage(), e);
                if (!SDKWrapper.getInstance().isNetWorkError(e)) {
                    LoginManager.getInstance().loginFailed(6);
                    return;
                }
                LoginManager.getInstance().loginFailed(ThirdSDKManager.getString("ty_sdk_v3_login_failed") + ":[" + e.getLocalizedMessage() + "]");
            }

            @Override
            public void onNext(ArrayList<LocalLoginData> list) {
                // Only the first stored account is tried. A null or empty list counts as failure:
                // for example, an empty database gives size 0 and the failed_1 message.
                if (null != list && list.size() > 0) {
                    accountLogin(list.get(0));
                    return;
                }
                LoginManager.getInstance().loginFailed(ThirdSDKManager.getString("ty_sdk_v3_login_failed_1"));
            }
        });
    }

    /**
     * 使用涂游账号登陆，通过旧版本登陆逻辑切换发送的请求
     *
     * @param loginData 本地存储信息，登陆账号 密码
     */
    private void accountLogin(LocalLoginData loginData) {
        // A new LoginServiceV3 client is built for each attempt.
        LoginServiceV3 loginServiceV3 = getLoginServiceV3();
        // On the SheDiao platform, the stored id and password are also sent as the two extra
        // values; on any other platform both are empty strings.
        String tyUserId = Platform.getIns().isSheDiao() ? loginData.getId() : "";
        String tyGameId = Platform.getIns().isSheDiao() ? loginData.getPwd() : "";
        String deviceName = SDKWrapper.getInstance().getPhoneInfo().getDevice();
        String phoneType = SDKWrapper.getInstance().getPhoneInfo().getPhoneType();
        String mac = AlriTraUtil.getEncryptMac();
        String androidId = AlriTraUtil.getAndroidId();
        // Holds the phone number from PhoneInfo and goes into the phone slot, separate from the
        // SDK clientId passed below.
        String clientId = SDKWrapper.getInstance().getPhoneInfo().getPhoneNum();

        // Arguments are positional, in the order the inline comments name, so swapping two strings
        // silently sends them under the wrong keys.
        Observable<JsonObject> observable =
                loginServiceV3.accountLogin(
                        AlriTraUtil.getICCID(),//iccid
                        AlriTraUtil.getIMSI(),//imsi
                        SDKWrapper.getInstance().getAppId(),//appId
                        SDKWrapper.getInstance().getClientId(),//clientId
                        deviceName,//device
                        phoneType,//phoneType
                        mac,//mac
                        androidId,//androidId
                        clientId,//phone
                        AlriTraUtil.desEncodeString(loginData.getId()),
                        AlriTraUtil.desEncodeString(loginData.getPwd()),
                        tyUserId,
                        tyGameId);
        // TyTransformer turns the JsonObject stream into JSONObject before the subscriber sees it.
        observable
                .compose(TyTransformer.<JSONObject>getJsonTransformer())//数据转化
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getMessage() + "", e);
                        // handledNetworkError both handles the error and returns whether it was a
                        // network error. If it was, failure code 6 is reported; otherwise the
                        // failed_2 message is reported.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            LoginManager.getInstance().loginFailed(6);
                            return;
                        }
                        LoginManager.getInstance().loginFailed(ThirdSDKManager.getString("ty_sdk_v3_login_failed_2"));
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        SDKLog.i(object.toString());
                        // The reply is parsed again from its string form into LoginResultV3, where
                        // code 0 marks success.
                        LoginResultV3 accountLoginResult = new LoginResultV3().parse(object.toString());
                        if (accountLoginResult.getCode() == 0) {
                            //登陆成功首先要查看用户是否绑定手机号
                            if (accountLoginResult.infoV3 != null) {
                                // With infoV3 present, an empty mobile leads to loginSuccessV3.
                                if (!TextUtils.isEmpty(accountLoginResult.infoV3.mobile)) {
                                    //绑定手机
                                } else {//未绑定手机号
                                    LoginManager.getInstance().loginSuccessV3();
                                }
                            }
                        } else {
                            // A nonzero code reports failure, with the raw reply JSON appended
                            // after the localized message.
                            LoginManager.getInstance().loginFailed(ThirdSDKManager.getString("ty_sdk_v3_login_failed") + ":" + accountLoginResult.getJson());
                        }
                    }
                });
    }

    private LoginServiceV3 getLoginServiceV3() {
        // Gets a Retrofit from SDKWrapper and creates a new service proxy on every call; nothing
        // is cached here.
        Retrofit retrofit = SDKWrapper.getInstance().getRetrofit(true);
        LoginServiceV3 loginServiceV3 = retrofit.create(LoginServiceV3.class);
        return loginServiceV3;
    }

    /**
     * 游客之后的登陆
     */
    public void tyGuest() {
        // Guest login first gathers the device and SIM identifiers from PhoneInfo and AlriTraUtil,
        // then builds the request from them.
        LoginServiceV3 loginServiceV3 = getLoginServiceV3();
        final String device = SDKWrapper.getInstance().getPhoneInfo().getDevice();
        final String phoneType = SDKWrapper.getInstance().getPhoneInfo().getPhoneType();
        final String deviceName = SDKWrapper.getInstance().getPhoneInfo().getDeviceName();
        final String mac = AlriTraUtil.getEncryptMac();
        final String AlriTraUtilimei = AlriTraUtil.getIMEI();
        final String chacheImsi = AlriTraUtil.getIMSI();
        final String androidId = AlriTraUtil.getAndroidId();
        final String iccid = AlriTraUtil.getICCID();

        // Arguments are positional. iccid comes before imsi here, as the inline comments mark, so
        // reordering them changes which value the server receives under each key.
        Observable<JsonObject> observable =
                loginServiceV3.guestLogin(
                        SDKWrapper.getInstance().getAppId(),//appId
                        device,//device
                        SDKWrapper.getInstance().getClientId(),//clientId
                        phoneType,//phoneType
                        deviceName,//deviceName
                        mac,//mac
                        AlriTraUtilimei,//imei
                        androidId,//androidId
                        iccid,//iccid
                        chacheImsi//imsi
                );

        observable
                .compose(TyTransformer.<JSONObject>getJsonTransformer())//数据转化
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // The return value of handledNetworkError is ignored, so it runs only for
                        // its side effects. The failed_3 message with the error text is reported
                        // for every error.
                        SDKWrapper.getInstance().handledNetworkError(e);//统一处理网络异常
                        LoginManager.getInstance().loginFailed(ThirdSDKManager.getString("ty_sdk_v3_login_failed_3") + ":[" + e.getLocalizedMessage() + "]");
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        SDKLog.i(object.toString());
                        final LoginResultV3 loginResultV3 = new LoginResultV3().parse(object.toString());
                        // Code 0 passes the raw reply JSON to LoginManager.parseLoginResultForV3;
                        // any other code reports failure 2 together with that JSON.
                        if (loginResultV3.getCode() == 0) {
                            LoginManager.getInstance().parseLoginResultForV3(loginResultV3.getJson());
                        } else {
                            LoginManager.getInstance().loginFailed(2, loginResultV3.getJson());
                        }
                    }
                });
    }
}
