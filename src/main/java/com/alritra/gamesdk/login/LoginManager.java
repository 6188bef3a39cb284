/*
 * Runs the SDK's login lifecycle: it fetches a login configuration from the server, or builds one
 * from local settings, picks a route (a forced third-party SDK, the saved login type, auto-login
 * from a locally stored token, or guest) and exchanges tokens with the server through
 * LoginNetMsgCenter. Most flows are RxJava chains whose subscribers parse the server JSON into
 * LoginResult or TokenResult, emit paired analytics events through GASDKMnanger tagged with a
 * login track id, and then call loginSuccess or loginFailed. The most recent parsed login response
 * sits in the shared loginResult field, which logout, getLoginResult and loginSuccessV3 read
 * later. The last login type is kept in SharedPreferences under "login_type". init must run before
 * login or configLoginWay, because both use the network center that init stores. Binding,
 * unbinding, SMS and email verification codes and password changes follow the same pattern:
 * validate input, track the start, send the request, then track and call back.
 */
package com.alritra.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKLogout;
import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LogoutSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.activity.ActivityStack;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.exception.YiDunCaptchaError;
import com.alritra.gamesdk.gameutil.request.WXAuthorizeReq;
import com.alritra.gamesdk.gameutil.request.WeChatAuthInfoReq;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginConfigResult;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.SnsInfo;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginConfig;
import com.alritra.gamesdk.login.model.data.ServerUserInfo;
import com.alritra.gamesdk.login.network.LoginNetMsgCenter;
import com.alritra.gamesdk.login.v3.LoginManagerV3;
import com.alritra.gamesdk.model.ServerLangEnum;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.GAUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.AlriTraUtil;
import com.alritra.gamesdk.util.Util;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Shared by the whole SDK through getInstance, which caches whatever instance SDKAPI's factory
 * creates; the protected and empty hook methods here can be overridden by that instance's class.
 */
public class LoginManager {
    /**
     * Lazily filled by getInstance and never reset, so every later call returns the same object.
     */
    private static LoginManager loginManager = null;
    /**
     * Replaced by every parse method here with the latest server response, failed ones included.
     * logout counts the user as signed in only when it is non-null, has loginInfo and has code 0,
     * and it clears the field before the asynchronous local logout starts.
     */
    protected LoginResult loginResult = null;
    /**
     * Separator that getLocalConfig uses to cut a configured entry down to its SDK name: with
     * "sdkB_x" only "sdkB" is kept.
     */
    private static final String LOGIN_TYPE_SPLIT = "_";
    /**
     * Stays null until init runs; configLoginWay dereferences it, so calling login before init
     * fails at that point.
     */
    private LoginNetMsgCenter netMsgCenter = null;

    /**
     * Returns the response stored by the last parse, which may be a failed one (non-zero code) or
     * null after logout.
     */
    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance through the factory.
     */
    public static synchronized LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = SDKAPI.getIns().factory().create();
        }
        return loginManager;
    }

    /**
     * The local account store is initialised first, then the network message center (whose
     * reference login and configLoginWay need), then FCM support; login must not be called before
     * this.
     */
    public void init() {
        LocalDataManager.getIns().init();
        netMsgCenter = LoginNetMsgCenter.getInstance();
        netMsgCenter.init();
        FcmUtil.init();
    }

    /**
     * Entry point of the automatic login: it asks the server which login methods apply, falls back
     * to getLocalConfig when the server answer is unusable, stores the chosen config in SDKWrapper
     * with the caller's single flag, and hands it to configLogin to pick a route.
     */
    public void login(final Context context, final boolean singleEnable) {
        configLoginWay(context)
                .map(new Func1<LoginConfigResult, LoginConfig>() {
                    @Override
                    public LoginConfig call(LoginConfigResult configResult) {
                        // Only a parsed response with code 0 yields the server's LoginConfig; any
                        // other code, or a null parse result, maps to null so onNext can switch to
                        // the local configuration.
                        if (configResult != null && configResult.getCode() == 0) {
                            return configResult.loginConfig;
                        }
                        return null;
                    }
                })
                .subscribe(new Subscriber<LoginConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed config request does not end the login: the local configuration
                        // is still stored, and unless SDKWrapper handles the error as a network
                        // failure (which reports code 6 through loginFailed), login continues with
                        // that local config.
                        SDKLog.e(e.toString(), e);
                        // Same fallback as in onNext, so the single flag and the stored config are
                        // identical whichever way the local config was reached.
                        LoginConfig loginConfig = getLocalConfig();
                        // The caller's single flag always overrides whatever the server or local
                        // settings said, on both the success and the error path.
                        loginConfig.single = singleEnable;
                        SDKWrapper.getInstance().setLoginConfig(loginConfig);
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            loginFailed(6);
                        } else {
                            configLogin(context, loginConfig);
                        }
                    }

                    @Override
                    public void onNext(LoginConfig loginConfig) {
                        // Null here means the server answered with a non-zero code, so local
                        // settings decide the login methods instead.
                        if (loginConfig == null) {
                            loginConfig = getLocalConfig();
                        }
                        loginConfig.single = singleEnable;
                        // The config is stored before configLogin runs so that SDK code triggered
                        // by the chosen route can read it from SDKWrapper.
                        SDKWrapper.getInstance().setLoginConfig(loginConfig);
                        configLogin(context, loginConfig);
                    }
                });
    }

    /**
     * Chooses the login route from a config: first it registers each SDK's display label, then a
     * non-empty forceLogin SDK wins outright, otherwise the saved login type is resumed. An
     * unknown or missing saved type ends in a failure report instead of a fallback.
     */
    private void configLogin(Context context, LoginConfig loginConfig) {
        if (loginConfig.sdks != null && loginConfig.sdks.size() > 0) {
            // Labels are registered for every listed SDK before any login starts, so a login UI
            // opened by the route below can show them.
            for (int i = 0, sz = loginConfig.sdks.size(); i < sz; ++i) {
                LoginConfig.SdkInfo sdkInfo = loginConfig.sdks.get(i);
                ThirdSDKManager.getIns().putLoginLabel(sdkInfo.name, sdkInfo.label);
            }
        }
        // A forced SDK skips the saved-type logic entirely and is also saved as the new last login
        // type by thirdLogin.
        if (!TextUtils.isEmpty(loginConfig.forceLogin)) {
            thirdLogin(context, loginConfig.forceLogin);
            return;
        }
        // May be null on first run, or empty after a logout with cleanSdk, in which case
        // validation decides whether login can proceed.
        final String loginType = getLastLoginType();
        if (ThirdSDKManager.getIns().validateLoginType(loginType)) {
            // These five built-in types, compared case-insensitively, all resume from locally
            // stored account data instead of launching an SDK; any other valid type is delegated
            // to its third-party SDK through thirdLogin.
            if ("tyAccount".equalsIgnoreCase(loginType)
                    || "tyGuest".equalsIgnoreCase(loginType)
                    || "tyOneKey".equalsIgnoreCase(loginType)
                    || "tyId".equalsIgnoreCase(loginType)
                    || "tyOld".equalsIgnoreCase(loginType)) {
                tyAutoLogin();
            } else {
                thirdLogin(context, loginType);
            }
        } else {
            // The message gets the type appended in parentheses; for a never-saved type the string
            // concatenation produces "(null)".
            loginFailed(ThirdSDKManager.getString("ty_sdk_local_login_type_invalid")
                    + '(' + loginType + ')');
        }
    }

    /**
     * Builds a LoginConfig from locally configured string values and is used whenever the server
     * config is missing or failed. Each flag has its own default rule, and the SDK list comes from
     * a comma-separated setting.
     */
    public LoginConfig getLocalConfig() {
        LoginConfig loginConfig = new LoginConfig();
        final String config = SDKWrapper.getInstance().getStringData("alritra_login_sdk");
        final String forLocalAccount = SDKWrapper.getInstance().getStringData("hideLocalAccount");
        final String forceLogin = SDKWrapper.getInstance().getForceLoginSDKName();
        final String loginTips = SDKWrapper.getInstance().getStringData("alritra_login_tips");
        final String tag = SDKWrapper.getInstance().getStringData("alritra_passwd_login");
        final String lotteryTag = SDKWrapper.getInstance().getStringData("alritra_login_lotteries");
        // Password login is a three-way choice: an explicit "true" or "false" setting wins; any
        // other value, including a missing one, leaves the decision to isForCP, which turns
        // password login off for CP builds and on otherwise.
        if (tag != null && tag.equals("true")) {
            loginConfig.account = true;
        } else if (tag != null && tag.equals("false")) {
            loginConfig.account = false;
        } else {
            if (SDKWrapper.getInstance().isForCP()) {
                loginConfig.account = false;
            } else {
                loginConfig.account = true;
            }
        }
        // An empty value enables lotteries; otherwise Boolean.parseBoolean applies, so only a
        // case-insensitive "true" enables them and a value such as "yes" disables them.
        if (TextUtils.isEmpty(lotteryTag)) {
            loginConfig.lotteries = true;
        } else {
            loginConfig.lotteries = Boolean.parseBoolean(lotteryTag);
        }
        // Local accounts are shown unless the hide setting is exactly "true"; a missing value or
        // "TRUE" keeps them shown.
        loginConfig.local = !"true".equals(forLocalAccount);
        if (!TextUtils.isEmpty(forceLogin)) {
            loginConfig.forceLogin = forceLogin;
        }
        if (!TextUtils.isEmpty(loginTips)) {
            loginConfig.tips = loginTips;
        }
        // Each comma-separated entry becomes one SdkInfo: "sdkA,sdkB_x" yields the names "sdkA"
        // and "sdkB", because anything after the first underscore is dropped.
        if (!TextUtils.isEmpty(config)) {
            final String[] sdks = config.split(",");
            loginConfig.sdks = new ArrayList<>();
            for (String sdk : sdks) {
                LoginConfig.SdkInfo sdkInfo = new LoginConfig.SdkInfo();
                if (sdk.contains(LOGIN_TYPE_SPLIT)) {
                    sdkInfo.name = sdk.split(LOGIN_TYPE_SPLIT)[0];
                } else {
                    sdkInfo.name = sdk;
                }
                // The label comes from ThirdSDKManager's own registry, not from the setting
                // itself.
                sdkInfo.label = ThirdSDKManager.getIns().getSDKLabel(sdkInfo.name);
                // A missing label is only logged; the entry is still added with an empty label.
                if (TextUtils.isEmpty(sdkInfo.label)) {
                    SDKLog.e("sdk:" + sdkInfo.name + ".label == null");
                }
                // Locally built entries are never marked as forced; only forceLogin can force an
                // SDK here.
                sdkInfo.force = false;
                loginConfig.sdks.add(sdkInfo);
            }
        }
        return loginConfig;
    }

    /**
     * Sends the SDKs present in this package to the server as one comma-separated string and maps
     * the JSON answer to a LoginConfigResult; request errors pass through unchanged to the
     * subscriber.
     */
    public Observable<LoginConfigResult> configLoginWay(Context context) {
        StringBuilder thirdSDK = new StringBuilder("");
        List<String> sdks = ThirdSDKManager.getIns().getSdkNames();
        // With no SDK names the request is still sent, with an empty string.
        if (sdks != null && sdks.size() > 0) {
            for (String sdk : sdks) {
                thirdSDK.append(sdk).append(",");
            }
            // Removes the trailing separator added by the loop: for ["a","b"] the builder holds
            // "a,b," and ends as "a,b".
            thirdSDK.deleteCharAt(thirdSDK.lastIndexOf(","));
        }
        return netMsgCenter.configLoginWay(context, thirdSDK.toString())
                .map(new Func1<JSONObject, LoginConfigResult>() {
                    @Override
                    public LoginConfigResult call(JSONObject resultJson) {
                        // Parsing happens in the map step, so a parse exception reaches the
                        // subscriber's onError like a network failure would.
                        return new LoginConfigResult().parse(resultJson);
                    }
                });

    }

    /**
     * Auto-login for the built-in account types: it checks on an io thread whether any locally
     * stored login records exist and, back on the main thread, logs in from local data or falls
     * back to the account login UI.
     */
    private void tyAutoLogin() {
        Observable.create(new Observable.OnSubscribe<ArrayList<LocalLoginData>>() {
            @Override
            public void call(Subscriber<? super ArrayList<LocalLoginData>> subscriber) {
                // Each io-thread subscription opens its own Realm instance and closes it after
                // emitting.
                Realm realm = Realm.getDefaultInstance();
                RealmResults<LocalLoginData> localDatas = realm.allObjects(LocalLoginData.class);
                localDatas.load();
                if (localDatas.size() > 0) {
                    // The results are copied into an ArrayList before the Realm closes; the
                    // main-thread subscriber only reads the list's size, which stays valid after
                    // the close.
                    subscriber.onNext(new ArrayList<LocalLoginData>(localDatas));
                } else {
                    // Null stands for "no stored records" and is handled like an empty list.
                    subscriber.onNext(null);
                }
                realm.close();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<LocalLoginData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reading local data failed, so the user is sent to the V3 account login
                        // rather than given a failure report.
                        SDKLog.e(e.getLocalizedMessage(), e);
                        LoginManagerV3.getInstance().tyAccount();
                    }

                    @Override
                    public void onNext(ArrayList<LocalLoginData> arrayList) {
                        // Any stored record triggers alritraLogin, which picks the concrete
                        // local-data route.
                        if (arrayList != null && arrayList.size() > 0) {
                            alritraLogin(SDKWrapper.getInstance().getContext());
                        } else {
                            // With no local data, CP builds report a failure with a configured
                            // message, while other builds open the V3 account login.
                            if (SDKWrapper.getInstance().isForCP()) {
                                loginFailed(ThirdSDKManager.getString("ty_sdk_miss_local_data"));
                            } else {
                                LoginManagerV3.getInstance().tyAccount();
                            }
                        }
                    }
                });
    }

    /**
     * Default third-party login: it clears any hook set up by an earlier snsInfo flow, so a
     * failure comes back through the normal login callbacks, saves the type as last used and
     * passes no extras.
     */
    public boolean thirdLogin(Context context, String sdkName) {
        // 清除劫持数据
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        return this.thirdLogin(context, sdkName, true, new HashMap<String, String>());
    }

    /**
     * 三方sdk登录
     *
     * @param context        调用本sdk的activity
     * @param sdkName        sdk名字
     * @param shouldSaveType 是否需要保存该sdk为最后一个登录方式
     */
    public boolean thirdLogin(Context context, String sdkName, boolean shouldSaveType, HashMap<String, String> extras) {
        // Only SDKs registered in this package are accepted; an unknown name is logged and returns
        // false without saving anything or publishing an event.
        boolean bRet = ThirdSDKManager.getIns().validateLoginType(sdkName);
        if (bRet) {
            // The type is saved only after validation, so an unknown name never overwrites a valid
            // stored type.
            if (shouldSaveType) {
                saveLoginType(sdkName);
            }
            // The event carries the global login listener, the SDK name, the context and the
            // extras; whichever component handles THIRD_LOGIN starts the SDK-specific login from
            // them.
            LoginEventData.Login dataWrapper = new LoginEventData.Login();
            dataWrapper.login = SDKCallBacks.getIns().getLoginListener();
            dataWrapper.sdkName = sdkName;
            dataWrapper.context = context;
            dataWrapper.extras = extras;
            EventBus.publish("THIRD_LOGIN", dataWrapper);
            SDKLog.i("third SDK Login:[" + sdkName + "]");
        } else {
            SDKLog.e("本包不存在SDK:" + sdkName);
        }
        return bRet;
    }

    /**
     * Delegates to the two-argument overload, which throws UnsupportedOperationException on this
     * class.
     */
    public void showBindActivity() {
        this.showBindActivity(true, null);
    }

    /**
     * Throws UnsupportedOperationException on every call; only an overriding class can provide
     * binding UI.
     */
    public void showBindActivity(boolean bCall, String snsType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Logs out the current user: if no successful login is held it reports the not-logged-in case
     * as code 7; otherwise it clears the held result, asks the local store to log out and, in its
     * callback, clears SDK login info, notifies the listener with code 4, optionally reopens login
     * UI and tells the third-party SDK to log out.
     */
    public void logout(final boolean cleanSdk) {
        // All three checks together define "logged in": a result object, its loginInfo, and a code
        // of 0.
        if (loginResult == null || loginResult.loginInfo == null ||
                loginResult.getCode() != 0) {
            SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_not_login"));
            // Code 7 follows the logout path in loginFailed: outside light mode it is tracked as
            // sdk_c_logout and the login methods are shown again; in light mode it goes to the
            // login callback.
            loginFailed(7, ThirdSDKManager.getString("ty_sdk_not_login"));
            return;
        }
        // Cleared before the asynchronous logout, so a second logout call made while the first is
        // pending already sees the user as not logged in.
        loginResult = null;

        LocalDataManager.getIns().logout(new SDKCallBack.Base() {
            @Override
            public void callback(int result) {
                // Read before the optional reset below, so the logout event and the third-party
                // logout still name the SDK that was used.
                final String loginType = getLastLoginType();
                // 手动登出也清除本地数据
                SDKWrapper.getInstance().clearLoginInfo();
                // With cleanSdk the saved type becomes empty, so the next automatic login does not
                // resume that SDK.
                if (cleanSdk) {
                    saveLoginType("");
                }
                // Code 4 reaches the global login listener with no data, before any UI is reopened
                // or third-party logout happens.
                SDKCallBacks.getIns().getLoginListener().callback(4, null);

                // Light-mode builds leave it to the game to show login UI after a logout.
                if (!SDKWrapper.getInstance().isLightMode()) {
                    LoginManager.getInstance().showLoginWays();
                }
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_logout",
                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType).append("sdk_event_tips", ""));
                // Failures while publishing THIRD_LOGOUT are only logged, because the logout has
                // already been reported to the listener at this point.
                try {
                    if (ThirdSDKManager.getIns().validateLoginType(loginType)) {
                        EventBus.publish("THIRD_LOGOUT", loginType);
                        SDKLog.i("third SDK Logout:[" + loginType + "]");
                    } else {
                        SDKLog.e("本包不存在此退出方式:" + loginType);
                    }
                } catch (Exception e) {
                    SDKLog.e("渠道退出登录 error = " + e.getMessage());
                }

            }
        });
    }

    /**
     * 三方退出登录
     */
    public void logout(String sdkName) {
        // Logs out the named third-party SDK directly through the LogoutSDKs registry; a missing
        // SDK or any exception thrown by its logout is only logged.
        try {
            SDKLogout sdk = LogoutSDKs.get().getSDK(sdkName);
            if (sdk != null) {
                sdk.logout();
            } else {
                SDKLog.i("third sdk for logout:[" + sdkName + "] is null");
            }
        } catch (Exception e) {
            SDKLog.e("渠道退出登录 error = " + e.getMessage());
        }
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public void switchAccount() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public void switchAlritra() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public void showMobileLogin(LocalLoginDataWrapper localLoginDataWrapper) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException on every call, even though the signature declares a
     * checked Exception.
     */
    public void showMobileLoginWithOutPwd(Context context) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public void showPwdLogin(Context context, LocalLoginDataWrapper localLoginData) {
        throw new UnsupportedOperationException();
    }

    /**
     * Same effect as updateLoginType; both names write the same preference.
     */
    public void saveLoginType(String loginType) {
        updateLoginType(loginType);
    }

    /**
     * Stores the type in the private SharedPreferences file named after the app's package, the
     * same file getLastLoginType reads and where snsInfo refresh tokens are kept.
     */
    public void updateLoginType(String loginType) {
        Context context = SDKWrapper.getInstance().getContext();
        SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sPrefs.edit();
        edit.putString("login_type", loginType);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so an
        // immediate getLastLoginType already sees the new value.
        edit.apply();
    }

    /**
     * Returns null if no type was ever saved, or an empty string after a logout with cleanSdk.
     */
    public String getLastLoginType() {
        Context context = SDKWrapper.getInstance().getContext();
        SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String login_type = sPrefs.getString("login_type", null);
        return login_type;
    }

    /**
     * Marks single mode as the last login type, reports code 3 with empty data to the global
     * listener and closes every SDK activity; no server request is made.
     */
    public void singleLogin() {
        saveLoginType("tySingle");
        SDKCallBacks.getIns().getLoginListener().callback(3, "");
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Chooses how to log in from locally stored data. Packages that include the "tyGuestPro" SDK
     * resume another saved SDK if there is one; otherwise, and in packages without it, the login
     * goes through loginByLocalData after saving a normalised type.
     */
    public void alritraLogin(Context context) {
        List<String> sdks = ThirdSDKManager.getIns().getSdkNames();
        if (sdks != null) {
            // Example: with sdks ["tyGuestPro","tyAccount"] and a saved "tyAccount", the login is
            // relaunched through SDKAPI with "tyAccount"; with a saved "tyGuestPro", an empty
            // value or a name not in the list, "tyGuestPro" is saved and the stored token is used.
            if (sdks.contains("tyGuestPro")){
                String lastLogin = getLastLoginType();
                if (!TextUtils.isEmpty(lastLogin) && !lastLogin.equals("tyGuestPro") && sdks.contains(lastLogin)) {
                    SDKAPI.getIns().thirdLogin(context, lastLogin);
                }else {
                    saveLoginType("tyGuestPro");
                    loginByLocalData(context);
                }
            }else {
                String lastLoginType = getLastLoginType();
                // Only "tyOneKey" (in any case) survives this test; every other value, including
                // null and empty, becomes "tyId". A saved "tyGuest", for example, is stored back
                // as "tyId".
                if (TextUtils.isEmpty(lastLoginType) ||
                        !"tyOneKey".equalsIgnoreCase(lastLoginType) ||
                        !"tyOneKey".equalsIgnoreCase(lastLoginType) ||
                        !"tyOneKey".equalsIgnoreCase(lastLoginType)) {
                    lastLoginType = "tyId";
                }
                saveLoginType(lastLoginType);
                loginByLocalData(context);
            }
        } else {
            // A null SDK list is treated as a configuration error and reported as a failure with a
            // configured message.
            loginFailed(ThirdSDKManager.getString("ty_sdk_third_part_configuration_error"));
        }
    }

    /**
     * Logs in with the most recent locally stored account: a stored token goes to token login, a
     * record without a token is a failure, and no record at all starts guest login through SDKAPI.
     */
    public void loginByLocalData(Context context) {
        LocalLoginDataWrapper lastLoginInfo = LocalDataManager.getIns().getLastLoginInfo();
        if (lastLoginInfo != null) {
            if (!TextUtils.isEmpty(lastLoginInfo.getToken())) {
                loginByToken(context, lastLoginInfo.getToken());
            } else {
                loginFailed(ThirdSDKManager.getString("ty_sdk_token_miss_in_local_user_data"));
            }
        } else {
            SDKAPI.getIns().thirdLogin(context, "tyGuest");
        }
    }

    /**
     * Guest login without event data: it requests a guest token for the locally stored guest id,
     * then logs in with that token through the context-only loginByToken.
     */
    public void guestLogin(final Context context) {
        final String localGuest = LocalDataManager.getIns().getLocalGuest();
        String isCreateUser = ThirdSDKManager.getString("create_user");
        String c = "";
        // The flag sent to the server is "1" only when the create_user setting is exactly "false";
        // any other value sends an empty string.
        if (isCreateUser.equals("false")) {
            c = "1";
        }
        LoginNetMsgCenter.getInstance().loginGuest(context, localGuest, c)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            loginFailed(6);
                        } else {
                            loginFailed(ThirdSDKManager.getString("ty_sdk_guest_login_failed"));
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        TokenResult tokenResult = new TokenResult().parse(jsonObject);
                        // Server code 2 is reported as 10002 (which light mode later turns into
                        // 2); any other non-zero code only shows a toast and ends the flow without
                        // a callback.
                        if (tokenResult.getCode() == 2) {
                            loginFailed(10002, tokenResult.getInfo());
                        } else if (tokenResult.getCode() != 0) {
                            SDKToast.Toast(tokenResult.getInfo());
                        } else {
                            // Published before the token login starts, so REGISTER_SUCCESS_DATA
                            // subscribers see the raw guest response even if the token login fails
                            // afterwards.
                            EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                            loginByToken(context, tokenResult.token);
                        }
                    }
                });
    }

    /**
     * Guest login driven by login event data: same request as the context-only version, but it
     * carries the track id and extras, records start, fail and success analytics and routes every
     * result through the data-aware loginFailed and loginByToken overloads.
     */
    public void guestLogin(final Context context, final LoginEventData.Login data) {
        final String gaLoginTrackId;
        String isCreateUser = "";
        // A missing or empty track id becomes "", so every analytics event below still gets the
        // key.
        if (data != null && data.extras != null && !TextUtils.isEmpty(data.extras.get("sdk_login_track_id"))) {
            gaLoginTrackId = data.extras.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }
        final String localGuest = LocalDataManager.getIns().getLocalGuest();
        String create_user = ThirdSDKManager.getString("create_user");
        if (create_user.equals("false")) {
            isCreateUser = "1";
        }
        // When data has extras, the same map is written to, so data.extras now carries the track
        // id and channel type that loginByToken reads later; otherwise a throwaway map is used.
        HashMap<String, String> extra = data != null && data.extras != null ? data.extras : new HashMap<String, String>();
        extra.put("sdk_login_track_id", gaLoginTrackId);
        extra.put("sdk_c_login_channel_type", "tyGuest");
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_start",
                GAUtil.appendInternalChannelName(data,
                        SDKParamsBuilder.newInstance())
                        .append("sdk_login_channel_type", "tyGuest")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        LoginNetMsgCenter.getInstance().loginGuest(context, localGuest, isCreateUser, extra)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                GAUtil.appendInternalChannelName(data,
                                        SDKParamsBuilder.newInstance())
                                        .append("sdk_login_channel_type", "tyGuest")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_msg", e.getMessage()));
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // Network errors keep code 6 and let loginFailed pick the message; other
                        // errors report -1, which light mode changes to 2.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            loginFailed(6, null, data);
                        } else {
                            loginFailed(-1, ThirdSDKManager.getString("ty_sdk_guest_login_failed"), data);
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        TokenResult tokenResult = new TokenResult().parse(jsonObject);
                        // Unlike the context-only version, every non-zero code, including 2,
                        // becomes failure code 2 with the server's info.
                        if (tokenResult.getCode() != 0) {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                    GAUtil.appendInternalChannelName(data, SDKParamsBuilder.newInstance())
                                            .append("sdk_login_channel_type", "tyGuest")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", tokenResult.getInfo())
                                            .append("sdk_error_code", String.valueOf(tokenResult.getCode())));
                            loginFailed(2, tokenResult.getInfo(), data);
                        } else {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_succ",
                                    GAUtil.appendInternalChannelName(data, SDKParamsBuilder.newInstance())
                                            .append("sdk_login_channel_type", "tyGuest")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "normal"));
                            EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                            // Data is passed on so the token login can short-circuit for direct
                            // SDK logins and reuse the same track id.
                            loginByToken(context, tokenResult.token, data);
                        }
                    }
                });
    }

    /**
     * Token-login request with an empty track id and the loading indicator shown.
     */
    public Observable<JSONObject> getTokenLoginObservable(Context context, String token) {
        HashMap<String,String> extra = new HashMap<>();
        extra.put("sdk_login_track_id","");
        return getTokenLoginObservable(context, token,extra);
    }

    /**
     * Same as the four-argument form with the loading indicator shown.
     */
    public Observable<JSONObject> getTokenLoginObservable(Context context, String token,HashMap<String,String> extra) {
        return getTokenLoginObservable(context, token,extra,false);
    }

    /**
     * The request is subscribed on an io thread and its results are delivered on the main thread,
     * which every caller here relies on when it touches UI or calls listeners.
     */
    public Observable<JSONObject> getTokenLoginObservable(Context context, String token,HashMap<String,String> extra, boolean hideLoading) {
        return LoginNetMsgCenter.getInstance().loginByToken(context, token,extra,hideLoading)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Token login whose result is delivered through the global login callback rather than only to
     * the given listener.
     */
    public void loginByToken(final String token, final SDKCallBack.Login listener, final HashMap<String, String> extra) {
        loginByToken(token, listener, extra, false);
    }

    /**
     * Token login for callers that supply their own listener. It reads the track id, channel type
     * and internal channel name from extra (blank when missing), tracks start, fail and success,
     * and hands successful and server-rejected responses to parseLoginResultBySnsInfo. With
     * onlyCallbackParameterCb the final result goes only to the given listener.
     */
    public void loginByToken(final String token, final SDKCallBack.Login listener, HashMap<String, String> extra, final boolean onlyCallbackParameterCb) {
        final String gaLoginTrackId;
        final String gaLoginChannelType;
        final String gaInternalChannelName;
        // A null map is replaced so that the FCM token can be added to it and it can be passed on
        // below.
        if (extra == null) {
            extra = new HashMap<>();
        }
        if (extra != null && extra.containsKey("sdk_login_track_id") && extra.get("sdk_login_track_id") != null) {
            gaLoginTrackId = extra.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }

        if (extra != null && extra.containsKey("sdk_login_channel_type") && extra.get("sdk_login_channel_type") != null) {
            gaLoginChannelType = extra.get("sdk_login_channel_type");
        } else {
            gaLoginChannelType = "";
        }

        if (extra != null && extra.containsKey("sdk_internal_channel_name") && extra.get("sdk_internal_channel_name") != null) {
            gaInternalChannelName = extra.get("sdk_internal_channel_name");
        } else {
            gaInternalChannelName = "";
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_start",
                GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                        .append("sdk_interface_type", "loginByToken")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_login_channel_type", gaLoginChannelType)
                        .append("sdk_event_type", "normal"));

        HashMap<String, String> finalExtra = extra;
        // The loading indicator is hidden only when the hide_login_loading setting equals "true"
        // ignoring case.
        boolean hideLoading = "true".equalsIgnoreCase(ThirdSDKManager.getString("hide_login_loading"));
        getTokenLoginObservable(SDKWrapper.getInstance().getContext(), token, finalExtra, hideLoading)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_fail",
                                GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                        .append("sdk_error_code", "defualt_params")
                                        .append("sdk_error_msg", e.getMessage())
                                        .append("sdk_login_channel_type", gaLoginChannelType)
                                        .append("sdk_interface_type", "loginByToken")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal"));
                        String message = null;
                        // A network failure gets the network-error message and any other failure
                        // the generic login-failed message; both keep code 1 unless a captcha
                        // error overrides it.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            message = ThirdSDKManager.getString("ty_sdk_net_error_3");
                        } else {
                            message = ThirdSDKManager.getString("ty_sdk_login_failed");
                        }
                        int code = 1;
                        // A YiDunCaptchaError replaces both the code and the message with its own,
                        // so the listener can react to the captcha outcome.
                        if (e instanceof YiDunCaptchaError) {
                            code = ((YiDunCaptchaError) e).getCode();
                            message = e.getMessage();
                        }
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_fail",
                                GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                        .append("sdk_login_channel_type", gaLoginChannelType)
                                        .append("sdk_error_msg", message)
                                        .append("sdk_error_code", String.valueOf(code))
                                        .append("sdk_interface_type", "loginByToken")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal"));
                        // Without a listener the failure is only tracked.
                        if (listener != null) {
                            listener.callback(code, message);
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.i("loginByToken success：" + this.toString());
                        // A non-null response is forwarded whatever its code, because
                        // parseLoginResultBySnsInfo handles the failure codes itself; the parse
                        // here only decides which analytics event to send.
                        if (jsonObject != null) {
                            LoginResult loginResult = new LoginResult().parse(jsonObject);
                            if (loginResult.getCode() == 0) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_succ",
                                        GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                                .append("sdk_login_channel_type", gaLoginChannelType)
                                                .append("sdk_interface_type", "loginByToken")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_fail",
                                        GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                                .append("sdk_login_channel_type", gaLoginChannelType)
                                                .append("sdk_error_msg", loginResult.getInfo())
                                                .append("sdk_error_code", String.valueOf(loginResult.getCode()))
                                                .append("sdk_interface_type", "loginByToken")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal"));
                            }
                            if (listener != null) {
                                // The token is added to the extras first so that
                                // parseLoginResultBySnsInfo can pass it on to FcmUtil.showFcmMsg.
                                FcmUtil.addTokenToExtra(finalExtra, token);
                                parseLoginResultBySnsInfo(jsonObject.toString(), listener, finalExtra, onlyCallbackParameterCb);
                            }
                        } else {
                            // A null response is reported to the listener as code 1 with a fixed
                            // message.
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_fail",
                                    GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                            .append("sdk_login_channel_type", gaLoginChannelType)
                                            .append("sdk_error_code", "defualt_params")
                                            .append("sdk_error_msg", "result json is null!")
                                            .append("sdk_interface_type", "loginByToken")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal"));
                            if (listener != null) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_fail",
                                        GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                                .append("sdk_login_channel_type", gaLoginChannelType)
                                                .append("sdk_error_msg", "result json is null!")
                                                .append("sdk_error_code", String.valueOf(1))
                                                .append("sdk_interface_type", "loginByToken")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal"));
                                listener.callback(1, "result json is null!");
                            }
                        }
                    }
                });
    }

    /**
     * Token login without event data or analytics, used by local-data, guest and retry flows;
     * failures go through the no-data loginFailed overloads.
     */
    public void loginByToken(final Context context, final String token) {
        getTokenLoginObservable(context, token)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors report code 6; captcha errors that SDKWrapper handles
                        // itself produce no failure report, and any other error reports a
                        // token-auth failure.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            loginFailed(6);
                        } else if (!SDKWrapper.getInstance().handledCaptchaError(e)) {
                            loginFailed(ThirdSDKManager.getString("ty_sdk_token_auth_failed"));
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // A null response is ignored and produces no callback.
                        if (jsonObject != null) {
                            SDKLog.i("JSON", jsonObject.toString());
                            parseLoginResult(context, jsonObject.toString(), token);
                        }
                    }
                });
    }

    /**
     * Token login from event data with the loading indicator shown.
     */
    public void loginByToken(final Context context, final String token, final LoginEventData.Login data) {
        loginByToken(context, token, data, false);
    }

    /**
     * Token login from event data. Direct-login requests only receive the token; otherwise it
     * tracks start and result, adds channel type and track id to the extras, and hands non-null
     * responses to the data-aware parseLoginResult. isAutoLogin is passed on as hideLoading, so
     * automatic logins run without the loading indicator.
     */
    public void loginByToken(final Context context, final String token, final LoginEventData.Login data, final boolean isAutoLogin) {
        if (data instanceof LoginEventData.SDKDirectlyLogin) {
            ((LoginEventData.SDKDirectlyLogin) data).onGetToken(token);
            return;
        }
        final String gaLoginTrackId;
        if (data != null && data.extras != null && !TextUtils.isEmpty(data.extras.get("sdk_login_track_id"))) {
            gaLoginTrackId = data.extras.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }
        // Null data leaves the channel type empty in every event.
        final String loginType = data != null ? data.sdkName : "";
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType)
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        // Like guestLogin, this writes into data.extras when it exists, so later failure handling
        // sees the same track id.
        HashMap<String, String> extraHashMap = (data == null || data.extras == null) ? new HashMap<String, String>() : data.extras;
        extraHashMap.put("sdk_c_login_channel_type", loginType);
        extraHashMap.put("sdk_login_track_id", gaLoginTrackId);

        getTokenLoginObservable(context, token, extraHashMap, isAutoLogin)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_fail",
                                SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType)
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_msg", e.getMessage()));
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            // The network case uses the code-only overload, so this failure is
                            // reported without the data's channel type and track id.
                            loginFailed(6);
                        } else if (!SDKWrapper.getInstance().handledCaptchaError(e)) {
                            loginFailed(-1, ThirdSDKManager.getString("ty_sdk_token_auth_failed"), data);
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // The field is set here only to pick the analytics event;
                            // parseLoginResult parses the same JSON again and replaces it.
                            loginResult = new LoginResult().parse(jsonObject);
                            int code = loginResult.getCode();
                            if (code == 0) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType)
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_by_sdkserver_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType)
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_msg", loginResult.getInfo())
                                                .append("sdk_error_code", String.valueOf(code)));
                            }
                            SDKLog.i("JSON", jsonObject.toString());
                            parseLoginResult(context, jsonObject.toString(), token, data);
                        }
                    }
                });
    }

    /**
     * Handles server code 17 (token rejected): with stored legacy data holding both an id and a
     * password it retries through tryLoginAgainWithOldData, otherwise it reports "Token
     * Invalidate". An empty token returns without any callback.
     */
    private void tokenInvalidate(final Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        LocalLoginDataWrapper localLoginLastAvailableData = LocalDataManager.getIns()
                .getUserInfoWrapperByToken(token);
        // Only records that the store marks as old data qualify for the password retry.
        if (localLoginLastAvailableData != null && localLoginLastAvailableData.isOldData()) {
            String id = localLoginLastAvailableData.getId();
            String pwd = localLoginLastAvailableData.getPwd();

            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)) {
                tryLoginAgainWithOldData(context, localLoginLastAvailableData);
            } else {
                loginFailed("Token Invalidate");
            }
        } else {
            loginFailed("Token Invalidate");
        }
    }

    /**
     * Retries a rejected login by requesting a fresh token with the stored phone, id and password;
     * the response goes to parseTokenResult, which starts a new token login on success.
     */
    private void tryLoginAgainWithOldData(final Context context, LocalLoginDataWrapper localLoginLastAvailableData) {
        LoginNetMsgCenter.getInstance().requestBindTyIDCode(context, localLoginLastAvailableData.getPhone(),
                localLoginLastAvailableData.getId(),
                localLoginLastAvailableData.getPwd())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(e.getLocalizedMessage(), e);
                        // Network errors report code 6; anything else reports a configured login
                        // failure.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            loginFailed(6);
                        } else {
                            loginFailed(ThirdSDKManager.getString("ty_sdk_login_failed_1"));
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        parseTokenResult(jsonObject, context);
                    }
                });
    }

    /**
     * A successful token starts the context-only token login; a non-zero code only shows the
     * server's info as a toast and sends no callback.
     */
    private void parseTokenResult(JSONObject jsonObject, Context context) {
        TokenResult tokenResult = new TokenResult().parse(jsonObject);
        if (tokenResult.getCode() == 0) {
            loginByToken(context, tokenResult.token);
        } else {
            SDKToast.Toast(tokenResult.getInfo());
        }
    }

    /**
     * Parses without restricting the result to the given listener.
     */
    public void parseLoginResultBySnsInfo(String result, final SDKCallBack.Login listener, final
    HashMap extra) {
        parseLoginResultBySnsInfo(result, listener, extra, false);
    }

    /**
     * Turns a token-login or email-login response into the final outcome for a caller-supplied
     * listener. On success it stores the login in SDKWrapper and the local store, shows an FCM
     * message, records analytics and the global track id, calls loginSuccess and closes SDK
     * activities. On failure it shows a toast and picks one of several failure paths by server
     * code.
     */
    public void parseLoginResultBySnsInfo(String result, final SDKCallBack.Login listener, final
    HashMap extra, boolean onlyCallbackParameterCb) {
        // The shared field is replaced even when the response is a failure.
        loginResult = new LoginResult().parse(result);
        final String gaLoginTrackId;
        final String gaInternalChannelName;
        final String gaLoginChannelType;
        if (extra != null && extra.containsKey("sdk_login_track_id") && extra.get("sdk_login_track_id") != null) {
            gaLoginTrackId = (String) extra.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }

        if (extra != null && extra.containsKey("sdk_internal_channel_name") && extra.get("sdk_internal_channel_name") != null) {
            gaInternalChannelName = (String) extra.get("sdk_internal_channel_name");
        } else {
            gaInternalChannelName = "";
        }

        if (extra != null && extra.containsKey("sdk_login_channel_type") && extra.get("sdk_login_channel_type") != null) {
            gaLoginChannelType = (String) extra.get("sdk_login_channel_type");
        } else {
            gaLoginChannelType = "";
        }
        // Only code 0 is success; every other value takes the failure branch below.
        int loginResultCode = loginResult.getCode();
        if (loginResultCode == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            LocalDataManager.getIns().saveLoginInfo(loginResult);
            FcmUtil.showFcmMsg(result, extra);
            // Without a channel type the event is recorded as a plain token success; with one (as
            // the email flows set) it is recorded as a channel login success.
            if (TextUtils.isEmpty(gaLoginChannelType)) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_succ",
                        GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                .append("sdk_interface_type", "parseLoginResultBySnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "normal"));
            } else {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_succ",
                        GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                .append("sdk_login_channel_type", gaLoginChannelType)
                                .append("sdk_interface_type", "parseLoginResultBySnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "normal"));
            }

            // An empty track id leaves the previously set global id unchanged.
            if (!TextUtils.isEmpty(gaLoginTrackId)) {
                SDKParamsBuilder.setLoginTrackId(gaLoginTrackId);
            }
            // The listener is called before the activities are closed, so it runs while the login
            // UI may still be open.
            loginSuccess(loginResult, listener, onlyCallbackParameterCb);
            ActivityStack.getInstance().finishAll();
        } else {
            // The toast is shown for every failure code, before any routing.
            SDKToast.Toast(loginResult.getInfo());
            SDKLog.i("======" + loginResultCode + loginResult.getInfo());
            // Codes 30003 to 30013 go through loginFailed with a fresh event object and this
            // listener; for example 30005 with onlyCallbackParameterCb reaches the listener
            // unchanged as 30005, since getLoginCallbackCode passes unmapped codes through.
            if (loginResultCode >= 30003 && loginResultCode <= 30013) {
                loginFailed(loginResultCode, loginResult.getInfo(), new LoginEventData.Login(), listener, onlyCallbackParameterCb);
                return;
            }

            // Codes accepted by isYDDetectCode are handed to the listener as-is with the server's
            // info, skipping analytics and remapping.
            if (isYDDetectCode(loginResultCode)) {
                listener.callback(loginResultCode, loginResult.getInfo());
                return;
            }


            // Every remaining failure is reported as code 1; only the message depends on the
            // server code.
            int code = 1;
            String msg = loginResult.getInfo();

            switch (loginResultCode) {
                case 17:
                    // For 17 and 19 the server's text is replaced by a configured message, while
                    // the analytics below still record the original server code.
                    msg = ThirdSDKManager.getString("ty_sdk_token_invalid");
                    listener.callback(code, msg);
                    break;
                case 19:
                    msg = ThirdSDKManager.getString("ty_sdk_login_failed_2");
                    listener.callback(code, msg);
                    break;
                default:
                    listener.callback(code, msg);
                    break;
            }
            // The same empty/non-empty channel type split as on success decides between the
            // token-failure and channel-failure events.
            if (TextUtils.isEmpty(gaLoginChannelType)) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_token_fail",
                        GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                .append("sdk_error_msg", msg)
                                .append("sdk_error_code", String.valueOf(loginResultCode))
                                .append("sdk_interface_type", "parseLoginResultBySnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal"));
            } else {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                        GAUtil.appendInternalChannelName(gaInternalChannelName, SDKParamsBuilder.newInstance())
                                .append("sdk_login_channel_type", gaLoginChannelType)
                                .append("sdk_error_msg", msg)
                                .append("sdk_error_code", String.valueOf(loginResultCode))
                                .append("sdk_interface_type", "parseLoginResultBySnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal"));
            }
        }
    }

    /**
     * Finishes a context-only token login: code 0 stores the login and reports success through the
     * global listener; other codes show a toast, then either report the failure or, for codes 17
     * and 19, try recovery paths.
     */
    public void parseLoginResult(Context context, String result, String token) {
        loginResult = new LoginResult().parse(result);
        int loginResultCode = loginResult.getCode();
        if (loginResultCode == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            LocalDataManager.getIns().saveLoginInfo(loginResult);
            loginSuccess(loginResult);
            ActivityStack.getInstance().finishAll();
        } else {
            String all_sdk = ThirdSDKManager.getString("alritra_all_sdk");
            // The toast is suppressed only when the alritra_all_sdk setting mentions "ysdk" and
            // the server info is exactly its parameter-check-failed text; in every other case it
            // is shown.
            if (TextUtils.isEmpty(all_sdk) || !all_sdk.contains("ysdk") || !"参数校验失败".equals(loginResult.getInfo())) {
                SDKToast.Toast(loginResult.getInfo());
            }
            // The 30003 to 30013 range is reported with the server's own code, before the switch
            // below.
            if (loginResultCode >= 30003 && loginResultCode <= 30013) {
                loginFailed(loginResultCode, loginResult.getInfo());
                return;
            }

            switch (loginResultCode) {
                case 17:
                    // Code 17 triggers the stored-password retry when possible; it ends silently
                    // when the token is empty.
                    tokenInvalidate(context, token);
                    break;
                case 19:
                    // Code 19 goes to the overridable hook, which on this class simply reports
                    // failure code 2.
                    recommendChangPassword(context, loginResult);
                    break;
                default:
                    loginFailed(2, loginResult.getInfo());
                    break;
            }
        }
    }

    /**
     * Finishes a token login started from event data. Success stores the login, shows an FCM
     * message built from the token, records analytics including the user-name type and sets the
     * global track id; failures route through loginFailed with the same data, so direct-login
     * requests and track ids are kept.
     */
    public void parseLoginResult(Context context, String result, String token, LoginEventData.Login data) {
        loginResult = new LoginResult().parse(result);
        int loginResultCode = loginResult.getCode();
        if (loginResultCode == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            LocalDataManager.getIns().saveLoginInfo(loginResult);
            // This overload passes the token, whereas parseLoginResultBySnsInfo passes its extras
            // map.
            FcmUtil.showFcmMsg(result, token);

            String gaLoginTrackId = "";
            String loginType = data != null ? data.sdkName : "";
            if (data != null && data.extras != null
                    && data.extras.containsKey("sdk_login_track_id")
                    && !TextUtils.isEmpty(data.extras.get("sdk_login_track_id"))) {
                gaLoginTrackId = data.extras.get("sdk_login_track_id");
            }

            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_succ",
                    GAUtil.appendLoginUserNameType(GAUtil.appendInternalChannelName(data, SDKParamsBuilder.newInstance()), data)
                            .append("sdk_login_channel_type", loginType)
                            .append("sdk_interface_type", "parseLoginResult")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_type", "normal"));

            if (!TextUtils.isEmpty(gaLoginTrackId)) {
                SDKParamsBuilder.setLoginTrackId(gaLoginTrackId);
            }

            loginSuccess(loginResult);
            ActivityStack.getInstance().finishAll();
        } else {
            SDKLog.i("======" + loginResultCode + loginResult.getInfo());
            if (loginResultCode >= 30003 && loginResultCode <= 30013) {
                loginFailed(loginResultCode, loginResult.getInfo(), data);
                return;
            }

            // Unlike parseLoginResultBySnsInfo, detection codes go through loginFailed here, so
            // they pass the light-mode and hook rules there.
            if (isYDDetectCode(loginResultCode)) {
                loginFailed(loginResultCode, loginResult.getInfo(), data);
                return;
            }

            switch (loginResultCode) {
                case 17:
                    tokenInvalidate(context, token);
                    break;
                case 19:
                    recommendChangPassword(context, loginResult);
                    break;
                default:
                    // ErrorCodeHandler returns -1 when it has no mapping for the server code, and
                    // that case falls back to code 2.
                    int code = ErrorCodeHandler.convertLoginServerResultCode(loginResultCode);
                    if (code != -1) {
                        loginFailed(code, loginResult.getInfo(), data);
                    } else {
                        loginFailed(2, loginResult.getInfo(), data);
                    }
                    break;
            }
        }
    }

    /**
     * Overridable hook for server code 19; on this class it ignores its arguments and reports
     * failure code 2.
     */
    protected void recommendChangPassword(Context context, LoginResult loginResult) {
        loginFailed(2);
    }

    /**
     * Used by the V3 login flow: it parses and stores a successful login and returns a wrapper
     * read from the stored record, or returns null on any failure without reporting it. The caller
     * then decides whether to call loginSuccessV3.
     */
    public LocalLoginDataWrapper parseLoginResultForV3(String result) {
        loginResult = new LoginResult().parse(result);
        if (loginResult != null && loginResult.getCode() == 0) {
            SDKWrapper.getInstance().saveLoginInfo(loginResult);
            // The wrapper is filled from the record the local store returns, not from the response
            // directly.
            LocalLoginData localLoginData = LocalDataManager.getIns().saveLoginInfo(loginResult);
            LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
            wrapper.read(localLoginData);
            return wrapper;
        } else {
            return null;
        }
    }

    /**
     * Completes a V3 login from the field set by parseLoginResultForV3; loginSuccess reads
     * loginResult.loginInfo.userId, so this must only follow a successful parse.
     */
    public void loginSuccessV3() {
        loginSuccess(loginResult);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Reports a code with no message; loginFailed then looks up the configured message for that
     * code.
     */
    public void loginFailed(final int code) {
        loginFailed(code, null, new LoginEventData.Login());
    }

    /**
     * Reports a message with code -1, which light mode turns into 2.
     */
    public void loginFailed(final String msg) {
        loginFailed(-1, msg, new LoginEventData.Login());
    }

    /**
     * Each overload here passes a new event object, which is never a direct-login request, so the
     * short-circuit in the main overload does not apply.
     */
    public void loginFailed(final int code, final String msg) {
        loginFailed(code, msg, new LoginEventData.Login());
    }

    /**
     * Sends the result to the global login callback rather than to a specific listener.
     */
    public void loginFailed(final int code, final String msg, LoginEventData.Login data) {
        loginFailed(code, msg, data, null, false);
    }

    /**
     * Central failure report. In order: direct-login requests get only their failure callback; SDK
     * activities are closed; the message is normalised to error JSON; an installed snsInfo hook
     * takes the failure and nothing else; non-light builds record analytics, reopen the login
     * methods and return; light builds remap the code and report it to either the given listener
     * or the global callback.
     */
    public void loginFailed(int code, final String msg, LoginEventData.Login data, SDKCallBack.Login listener,final boolean onlyCallbackParameterCb ) {
        if (data instanceof LoginEventData.SDKDirectlyLogin) {
            ((LoginEventData.SDKDirectlyLogin) data).onGetSnsIdFail(code, msg);
            return;
        }
        // Closed before any callback, so UI shown by the listener is not closed by this call.
        ActivityStack.getInstance().finishAll();
        if (!TextUtils.isEmpty(msg)) {
            SDKLog.e("login failed called: code=" + code + "\tmsg=" + msg);
        }
        // The message always ends up as {"error":{"code":..,"info":..}} JSON: an empty msg takes
        // the configured message for the code, a plain msg is wrapped, and JSON already in that
        // shape is kept. Example: code 6 with a null msg looks up alritra_login_error_msg_6.
        final String realMsg = TextUtils.isEmpty(msg) ? getLoginCallbackFailedMessage(code) :
                getLoginCallbackFailedMessage(code, msg);

        String gaLoginTrackId = "";
        String loginType = "";
        // The track id and channel type stay empty when data or its extras are missing.
        if (data != null && data.extras != null && !TextUtils.isEmpty(data.extras.get("sdk_login_track_id"))) {
            gaLoginTrackId = data.extras.get("sdk_login_track_id");
        }
        if (data != null) {
            loginType = data.sdkName;
        }

        // An installed snsInfo hook gets the failure and the method ends, so neither the login
        // callback nor the login UI is involved.
        if (SDKCallBacks.getIns().getSnsCallbackHook() != null) {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_channel_info_fail",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType)
                            .append("sdk_error_code", String.valueOf(code))
                            .append("sdk_error_msg", realMsg)
                            .append("sdk_interface_type", "loginFailed")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_type", "abnormal"));
            SDKCallBacks.getIns().getSnsCallbackHook().getSnsInfoFailed(code, realMsg);
            return;
        }
        if (!SDKWrapper.getInstance().isLightMode()) {
            // Outside light mode only code 4 reaches the global callback; every other code, 7
            // included, only records analytics before the login methods are reopened.
            if (code == 4) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_logout",
                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType));
                SDKCallBacks.getIns().loginCallback(4, realMsg);
            } else if (code == 7) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_logout",
                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType));
            } else {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail", SDKParamsBuilder.newInstance()
                        .append("sdk_login_channel_type", loginType)
                        .append("sdk_error_code", String.valueOf(code))
                        .append("sdk_interface_type", "loginFailed")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "abnormal")
                        .append("sdk_event_tips", "lost_but_toast"));
            }
            // The return means that outside light mode a failure is never sent to a
            // caller-supplied listener or to the global callback (except code 4 above); the user
            // stays in the SDK's login UI.
            showLoginWays();
            return;
        } else {
            // Light mode collapses negative codes and 10002 into 2; for example -1 becomes 2.
            // realMsg was built before this, so its embedded code still reads -1.
            if (code < 0 || code == 10002) {
                code = 2;
            }
            // Codes 4 and 7 are treated as logouts in analytics but are still reported below.
            if ((code == 4) || (code == 7)) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_logout",
                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType)
                                .append("sdk_event_tips", realMsg));
            } else {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                        GAUtil.appendLoginUserNameType(SDKParamsBuilder.newInstance(), data)
                                .append("sdk_login_channel_type", loginType)
                                .append("sdk_error_code", String.valueOf(code))
                                .append("sdk_interface_type", "loginFailed")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal"));
            }
        }
        // When only the caller's listener is wanted, the code is translated with
        // getLoginCallbackCode, for example 2 becomes 1; otherwise the internal code goes to the
        // global callback unchanged.
        if (onlyCallbackParameterCb){
            if (listener != null) {
                listener.callback(getLoginCallbackCode(code), realMsg);
            }
        } else {
            SDKCallBacks.getIns().loginCallback(code, realMsg);
        }
    }

    /**
     * Accepts exactly 11966, 11971 to 11975 and 11977; 11976 is not included.
     */
    private boolean isYDDetectCode(int code) {
        return code == 11966 || (code >= 11971 && code <= 11975) || code == 11977;
    }

    /**
     * Normalises a failure message to error JSON. A message that already parses as an object with
     * error.code and error.info is returned unchanged, so the code inside it may differ from the
     * code argument; any other text is wrapped, for example "timeout" with code 2 becomes
     * {"error":{"code":2,"info":"timeout"}}.
     */
    private String getLoginCallbackFailedMessage(final int code, final String msg) {
        try {
            JSONObject error = new JSONObject(msg);
            if (error.optJSONObject("error") != null
                    && error.optJSONObject("error").has("code") && error.optJSONObject("error").has("info")) {
                return msg;
            } else {
                // Valid JSON in some other shape is wrapped as a string, so the original text ends
                // up inside "info".
                return getFormatLoginCallbackData(code, msg).toString();
            }
        } catch (JSONException e) {
            SDKLog.e("getLoginCallbackFailedMessage(" + code + ", " + msg + ") failed, try wrap it");
            try {
                return getFormatLoginCallbackData(code, msg).toString();
            } catch (JSONException e1) {
                SDKLog.e("getFormatLoginCallbackData(" + code + ", " + msg + ") exception, try with code only", e1);
                // If even wrapping fails, the configured message for the code is used, and that
                // lookup returns null if it fails too.
                return getLoginCallbackFailedMessage(code);
            }
        }
    }

    /**
     * Looks up a configured message per code, for example "alritra_login_error_msg_6", and falls
     * back to the "_0" entry. Returns null if anything throws.
     */
    private String getLoginCallbackFailedMessage(int code) {
        try {
            String resultData = null;
            resultData = SDKWrapper.getInstance().getStringData("alritra_login_error_msg_" + code);

            if (TextUtils.isEmpty(resultData)) {
                resultData = SDKWrapper.getInstance().getStringData("alritra_login_error_msg_0");
            }
            // If both lookups yield null, the null info removes that key, so the result is
            // {"error":{"code":code}} without "info".
            return getFormatLoginCallbackData(code, resultData).toString();
        } catch (Exception e) {
            SDKLog.e(e.toString());
        }
        return null;
    }

    /**
     * Builds the nested error object that loginFailed sends to listeners; putting a non-finite
     * number would throw JSONException, which callers catch.
     */
    private JSONObject getFormatLoginCallbackData(final int code, final String msg) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("info", msg);
        result.put("error", error);
        return result;
    }

    /**
     * Reports a successful login: it sets the analytics user id, reports the user id and token
     * outside overseas builds, then sends code 1 (or its translated form 0 when only the caller's
     * listener is wanted) together with the response JSON.
     */
    public void loginSuccess(LoginResult loginResult, SDKCallBack.Login listener,boolean onlyCallbackParameterCb) {
        // loginInfo must be non-null; every caller passes a result whose code was checked to be 0
        // first.
        GASDKMnanger.getInstance().setUserId(loginResult.loginInfo.userId);
        if (!SDKAPI.getIns().isOverSea()) {
            ReportUtil.report(loginResult.loginInfo.userId, loginResult.loginInfo.token);
        }

        if (onlyCallbackParameterCb){
            if (listener != null) {
                // Uses the translated code, so a caller-supplied listener sees success as 0 while
                // the global listener sees 1.
                listener.callback(getInstance().getLoginCallbackCode(1), loginResult.getJson());
            }
        }else {
            SDKCallBacks.getIns().getLoginListener().callback(1, loginResult.getJson());
        }
    }

    /**
     * Reports success through the global login listener only.
     */
    public void loginSuccess(LoginResult loginResult) {
        loginSuccess(loginResult,null,false);
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public void showLocalAccount(Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Requests a verification code for an account and codeType, records analytics tagged with the
     * SMS purpose and calls the listener with 0 and the server info on success or 1 on failure. If
     * the response has no result object the listener is never called.
     */
    public void getV6VerfyCode(final String strAccount, final String codeType, final SDKCallBack.Base1 listener, HashMap<String, String> extra) {
        final String gaLoginTrackId;
        if (extra != null && extra.containsKey("sdk_login_track_id") && extra.get("sdk_login_track_id") != null) {
            gaLoginTrackId = extra.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                        .append("sdk_interface_type", "getV6VerfyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        LoginNetMsgCenter.getInstance().getV6VerfyCode(strAccount, codeType, extra)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_by_sdkserver_fail",
                                SDKParamsBuilder.newInstance()
                                        .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                                        .append("sdk_error_msg", e.getMessage())
                                        .append("sdk_interface_type", "getV6VerfyCode")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal"));
                        String msg;
                        // The failure text depends only on whether the device currently has
                        // network, not on the exception.
                        if (!SDKWrapper.getInstance().isNetAvailable()) {
                            msg = "网络异常，请稍后再试";
                        } else {
                            msg = "发送失败，请稍后再试";
                        }
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_fail", SDKParamsBuilder.newInstance()
                                .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                                .append("sdk_error_msg", msg).append("sdk_error_code", String.valueOf(1))
                                .append("sdk_interface_type", "getV6VerfyCode")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal"));
                        listener.callback(1, msg);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        if (result != null) {
                            // The result code arrives as a string and is parsed to an int before
                            // comparing with 0.
                            int code = Integer.parseInt(result.optString("code"));
                            if (code == 0) {
                                GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_by_sdkserver_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns()
                                                .getSMSCodeType(codeType))
                                                .append("sdk_interface_type", "getV6VerfyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                                GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns()
                                                .getSMSCodeType(codeType))
                                                .append("sdk_interface_type", "getV6VerfyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));

                                listener.callback(0, result.optString("info"));
                            } else {
                                GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_by_sdkserver_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns()
                                                .getSMSCodeType(codeType))
                                                .append("sdk_error_msg", result.optString("info"))
                                                .append("sdk_error_code", String.valueOf(code))
                                                .append("sdk_interface_type", "getV6VerfyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal"));
                                GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns()
                                                .getSMSCodeType(codeType))
                                                .append("sdk_error_msg", result.optString("info"))
                                                .append("sdk_error_code", String.valueOf(1))
                                                .append("sdk_interface_type", "getV6VerfyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal"));
                                listener.callback(1, result.optString("info"));
                            }
                        }
                    }
                });
    }

    /**
     * Changes the mobile bound to an account using a verification code, sending the password from
     * the SDK's stored login info. On success the listener gets 0 first, then the local store's
     * user list for strAccount is replaced with the users the server returned.
     */
    public void exchangeMobile(String strAccount, String userName, String userPwd, String smsCode, String codeType, final
    SDKCallBack.Base1 listener) {
        final String inputPwd = SDKWrapper.getInstance().getLoginInfo().userPwd;
        LoginNetMsgCenter.getInstance().exchangeMobile(strAccount, userName, inputPwd, smsCode, codeType)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!SDKWrapper.getInstance().isNetAvailable()) {
                            listener.callback(1, "网络异常，请稍后再试");
                        } else {
                            listener.callback(1, "解绑失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        // Assumes the response carries a result object; the optional userList is
                        // turned into ServerUserInfo entries.
                        JSONArray userList = result.optJSONArray("userList");
                        ArrayList<ServerUserInfo> serverUserInfoList = null;
                        if (userList != null && userList.length() > 0) {
                            for (int i = 0; i < userList.length(); i++) {
                                JSONObject userArray = userList.optJSONObject(i);
                                if (userArray != null) {
                                    ServerUserInfo serverUserInfo = Util.fromJson(userArray.toString(), ServerUserInfo
                                            .class);
                                    if (serverUserInfo != null) {
                                        // The list stays null when no entry parses, and that null
                                        // is passed to updateUserList.
                                        if (serverUserInfoList == null) {
                                            serverUserInfoList = new ArrayList<>();
                                        }
                                        serverUserInfoList.add(serverUserInfo);
                                    }
                                }
                            }
                        }

                        int code = Integer.parseInt(result.optString("code"));
                        if (code == 0) {
                            listener.callback(0, result.optString("info"));
                            LocalDataManager.getIns().updateUserList(strAccount, serverUserInfoList);
                        } else {
                            listener.callback(1, result.optString("info"));
                        }
                    }
                });
    }

    /**
     * Logs in with an identity supplied by a third-party SDK. It rejects a missing identity, may
     * swap a WeChat identity for a stored refresh token, normalises the track id into ssnInfo.ids,
     * builds the request parameters, optionally merges extra parameters supplied by the SDK, and
     * then calls snsLoginServer.
     */
    public void loginBySnsInfo(final SnsInfo ssnInfo, final SDKCallBack.Login listener) {
        final String snsId;
        if (ssnInfo == null || TextUtils.isEmpty(ssnInfo.indentity)) {
            SDKLog.e("snsInfo is illegal!");
            // The listener is told first and the failure is tracked afterwards; a null ssnInfo is
            // reported with an empty channel type.
            listener.callback(1, "snsInfo is illegal!");
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                    SDKParamsBuilder.newInstance()
                            .append("sdk_login_channel_type", ssnInfo != null ? ssnInfo.type : "")
                            .append("sdk_interface_type", "loginBySnsInfo")
                            .append("sdk_login_track_id", "")
                            .append("sdk_event_type", "abnormal")
                            .append("sdk_error_msg", "snsInfo is illegal!")
                            .append("sdk_error_code", String.valueOf(1)));
            return;
        }
        Bundle bdVal = new Bundle();
        Context context = SDKWrapper.getInstance().getContext();
        // 微信登录时改用本地保存的 refresh token
        String refreshToken = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "");
        // When a refresh token saved by checkSnsInfo exists and the identity contains "wx.v2" or
        // "wx.refresh", the identity becomes "wx.refresh:" plus that token; for example
        // "wx.v2:abc" with a stored "r1" becomes "wx.refresh:r1". The token is also added to the
        // extras.
        if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(ssnInfo.indentity)
                && (ssnInfo.indentity.contains("wx.v2") || ssnInfo.indentity.contains("wx.refresh"))) {
            snsId = "wx.refresh:" + refreshToken;
            ssnInfo.indentity = snsId;
            if (ssnInfo.extras == null) {
                ssnInfo.extras = new Bundle();
            }
            ssnInfo.extras.putString("refresh_token", refreshToken);
        }
        // The track id is read before ids may be created, then written back so that the copy into
        // the bundle below includes it, even if only as "".
        final String gaLoginTrackId = (ssnInfo.ids != null && ssnInfo.ids.containsKey("sdk_login_track_id") && ssnInfo.ids.get("sdk_login_track_id") != null)
                ? ssnInfo.ids.get("sdk_login_track_id") : "";
        if (ssnInfo.ids == null) {
            ssnInfo.ids = new HashMap<>();
        }
        ssnInfo.ids.put("sdk_login_track_id", gaLoginTrackId);

        bdVal.putString("appId", SDKWrapper.getInstance().getAppId());
        bdVal.putString("clientId", SDKWrapper.getInstance().getClientId());
        bdVal.putString("deviceId", SDKWrapper.getInstance().getPhoneInfo().getDevice());
        bdVal.putString("mac", AlriTraUtil.getEncryptMac());
        bdVal.putString("imei", AlriTraUtil.getIMEI());
        bdVal.putString("androidId", AlriTraUtil.getAndroidId());
        // The identity is sent encoded by AlriTraUtil.desEncodeString, never in plain form.
        bdVal.putString("snsId", AlriTraUtil.desEncodeString(ssnInfo.indentity));
        bdVal.putString("phoneType", SDKWrapper.getInstance().getPhoneInfo().getPhoneType());
        bdVal.putString("iccid", AlriTraUtil.getICCID());
        bdVal.putString("imsi", AlriTraUtil.getIMSI());
        bdVal.putString("deviceName", SDKWrapper.getInstance().getPhoneInfo().getDeviceName());
        bdVal.putString("ty_uid", SDKWrapper.getInstance().getUid());
        bdVal.putString("uuid_v4", CMacAddr2.getins().getUuid());
        bdVal.putString("packageName", SDKWrapper.getInstance().getPackageName());
        bdVal.putString("sdk_login_track_id", gaLoginTrackId);
        bdVal.putString("sdk_c_login_channel_type", ssnInfo.type);
        // ids are copied after the fixed device fields and extras after ids, so a same-named key
        // replaces the earlier value: extras win over ids, and ids over fields such as appId.
        if (ssnInfo.ids != null) {
            Iterator<String> keySet = ssnInfo.ids.keySet().iterator();
            while (keySet.hasNext()) {
                String key = keySet.next();
                bdVal.putString(key, ssnInfo.ids.get(key));
            }
        }
        Bundle param = ssnInfo.extras;
        if (param != null) {
            Iterator<String> keySet = param.keySet().iterator();
            String key;
            while (keySet.hasNext()) {
                key = keySet.next();
                bdVal.putString(key, param.getString(key));
            }
        }

        // Some SDK types register a provider for extra request parameters; when one exists the
        // server call waits for its callback.
        SDKLogin.GetSnsLoginExtra sdk = LoginSDKs.GetSnsExtraExtendSDKs.get().getSDK(ssnInfo.type);
        if (sdk != null) {
            sdk.getSnsLoginExtraParams(new SDKCallBack.Base1() {
                @Override
                public void callback(int resultCode, String strData) {
                    // A non-zero provider result ends the login with code 1 and no request is
                    // sent.
                    if (resultCode != 0) {
                        SDKLog.e("getSnsLoginExtraParams callback code:" + resultCode + ", msg: " + strData);
                        listener.callback(1, "getSnsLoginExtraParams fail!");
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                SDKParamsBuilder.newInstance()
                                        .append("sdk_login_channel_type", ssnInfo.type)
                                        .append("sdk_interface_type", "loginBySnsInfo")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_msg", "getSnsLoginExtraParams fail!")
                                        .append("sdk_error_code", String.valueOf(resultCode)));
                        return;
                    }
                    try {
                        // strData must be a JSON object; its values overwrite bundle keys of the
                        // same name, and a parse error is reported to the listener as code 1.
                        JSONObject jsonObject = new JSONObject(strData);
                        Iterator<String> keySet = jsonObject.keys();
                        while (keySet.hasNext()) {
                            String key = keySet.next();
                            bdVal.putString(key, jsonObject.optString(key));
                        }
                        snsLoginServer(ssnInfo, gaLoginTrackId, bdVal, listener);
                    } catch (Exception e) {
                        SDKLog.e(e.getMessage());
                        listener.callback(1, "getSnsLoginExtraParams exception!");
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                SDKParamsBuilder.newInstance()
                                        .append("sdk_login_channel_type", ssnInfo.type)
                                        .append("sdk_interface_type", "loginBySnsInfo")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_msg", "getSnsLoginExtraParams exception!")
                                        .append("sdk_error_code", String.valueOf(1)));
                    }
                }
            });
        } else {
            snsLoginServer(ssnInfo, gaLoginTrackId, bdVal, listener);
        }
    }

    /**
     * Sends the assembled parameters to the server's LoginBySnsId endpoint (a GET built from
     * SDKWrapper's server base URL) and, on a response, saves the SDK name from ids as the last
     * login type and finishes through parseLoginResultBySnsInfo.
     */
    private void snsLoginServer(final SnsInfo ssnInfo, final String gaLoginTrackId,
                                Bundle bdVal, final SDKCallBack.Login listener) {
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_login_channel_type", ssnInfo.type)
                        .append("sdk_interface_type", "snsLoginServer")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        String url = SDKWrapper.getInstance().getServer() + "open/v6/user/LoginBySnsId";
        ApiHelper.getInstance().get(url, bdVal, true,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                SDKParamsBuilder.newInstance().append("sdk_login_channel_type", ssnInfo.type)
                                        .append("sdk_interface_type", "snsLoginServer")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_msg", e.getMessage()));
                        // The return value is ignored; the call is made only for SDKWrapper's own
                        // network-error handling, and the listener always gets code 1 with the
                        // exception text.
                        SDKWrapper.getInstance().handledNetworkError(e);
                        if (listener != null) {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", ssnInfo.type)
                                            .append("sdk_interface_type", "snsLoginServer")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", e.toString())
                                            .append("sdk_error_code", String.valueOf(1)));
                            listener.callback(1, e.toString());
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // This local result only picks the analytics event;
                            // parseLoginResultBySnsInfo parses the JSON text again and stores it
                            // in the field.
                            LoginResult loginResult = new LoginResult().parse(jsonObject);
                            String reason = loginResult.getJson();
                            if (loginResult.getCode() == 0) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", ssnInfo.type)
                                                .append("sdk_interface_type", "snsLoginServer")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", ssnInfo.type)
                                                .append("sdk_interface_type", "snsLoginServer")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_code", String.valueOf(loginResult.getCode()))
                                                .append("sdk_error_msg", reason));
                            }
                            if (listener != null) {
                                // ids is non-null here because loginBySnsInfo created it. A
                                // missing "sdkName" saves an empty type, which replaces the
                                // previously saved one.
                                String sdkName = (TextUtils.isEmpty(ssnInfo.ids.get("sdkName"))) ? "" : ssnInfo.ids.get("sdkName");
                                saveLoginType(sdkName);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("sdk_login_track_id", gaLoginTrackId);
                                hashMap.put("sdk_login_channel_type", ssnInfo.type);
                                // Only track id and channel type are passed, so success and
                                // failure are recorded as channel-login events without an internal
                                // channel name.
                                parseLoginResultBySnsInfo(reason, listener, hashMap);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server whether an account exists for a third-party identity. Its parameters are
     * ids, then snsId, then extras (which can replace snsId), then the channel type. A WeChat
     * refresh token found in the answer is saved for later loginBySnsInfo calls. Every response is
     * passed to the listener as code 0 with the full JSON.
     */
    public void checkSnsInfo(SnsInfo ssnInfo, final SDKCallBack.Base1 listener) {
        final HashMap<String, String> extra = new HashMap<>();
        final String gaLoginTrackId = (ssnInfo.ids != null && ssnInfo.ids.containsKey("sdk_login_track_id")
                && ssnInfo.ids.get("sdk_login_track_id") != null)
                ? ssnInfo.ids.get("sdk_login_track_id") : "";
        // ids is created when missing so the normalised track id is always part of the request.
        if (ssnInfo.ids == null) {
            ssnInfo.ids = new HashMap<>();
        }
        ssnInfo.ids.put("sdk_login_track_id", gaLoginTrackId);

        if (ssnInfo.ids != null) {
            Iterator<String> keySet = ssnInfo.ids.keySet().iterator();
            while (keySet.hasNext()) {
                String key = keySet.next();
                extra.put(key, ssnInfo.ids.get(key));
            }
        }
        extra.put("snsId", ssnInfo.indentity);
        if (ssnInfo.extras != null) {
            Iterator<String> keySet = ssnInfo.extras.keySet().iterator();
            while (keySet.hasNext()) {
                String key = keySet.next();
                extra.put(key, ssnInfo.extras.getString(key));
            }
        }
        extra.put("sdk_c_login_channel_type", ssnInfo.type);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_check_snsinfo_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_check_type", ssnInfo.type)
                        .append("sdk_interface_type", "checkSnsInfo")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        Subscriber mSubscriber = new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_check_snsinfo_by_sdkserver_fail",
                        SDKParamsBuilder.newInstance().append("sdk_check_type", ssnInfo.type)
                                .append("sdk_interface_type", "checkSnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal")
                                .append("sdk_error_code", "defualt_params")
                                .append("sdk_error_msg", e.getMessage()));
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_check_snsinfo_fail",
                        SDKParamsBuilder.newInstance().append("sdk_check_type", ssnInfo.type)
                                .append("sdk_interface_type", "checkSnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal")
                                .append("sdk_error_msg", e.getMessage())
                                .append("sdk_error_code", String.valueOf(1)));
                listener.callback(1, e.toString());
            }

            @Override
            public void onNext(org.json.JSONObject json) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_check_snsinfo_by_sdkserver_succ",
                        SDKParamsBuilder.newInstance().append("sdk_check_type", ssnInfo.type)
                                .append("sdk_interface_type", "checkSnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "normal")
                                .append("sdk_event_tips", json.toString()));
                try {
                    // A response without a result object throws inside this try; the exception is
                    // only printed and the listener still receives code 0.
                    JSONObject resultObj = json.optJSONObject("result");
                    if (resultObj.has("refreshToken")) {
                        String refreshToken = resultObj.optString("refreshToken");
                        // The token is saved only for identities containing "wx.v2" or
                        // "wx.refresh", under clientId plus "_refresh_token" in the package-named
                        // preferences that loginBySnsInfo and bindBySnsId read.
                        if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(ssnInfo.indentity)
                                && (ssnInfo.indentity.contains("wx.v2") || ssnInfo.indentity.contains("wx.refresh"))) {
                            Context context = SDKWrapper.getInstance().getContext();
                            SharedPreferences sPrefs = context.getSharedPreferences(context.getPackageName(),
                                    Context.MODE_PRIVATE);
                            SDKLog.i("save refresh token:key:" + SDKWrapper.getInstance().getClientId() + "_refresh_token:");
                            sPrefs.edit().putString(SDKWrapper.getInstance().getClientId() + "_refresh_token",
                                    refreshToken).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_check_snsinfo_succ",
                        SDKParamsBuilder.newInstance().append("sdk_check_type", ssnInfo.type)
                                .append("sdk_interface_type", "checkSnsInfo")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "normal")
                                .append("sdk_event_tips", json.toString()));
                // The server's own result code is not checked here; the listener has to read it
                // from the JSON.
                listener.callback(0, json.toString());

            }
        };
        LoginNetMsgCenter.getInstance().accountExistCheck(SDKWrapper.getInstance().getContext(), extra).subscribe
                (mSubscriber);
    }

    /**
     * Binds a third-party identity to the current account. The user password comes from
     * ssnInfo.extras when present, otherwise from the stored login info. ids and extras are merged
     * into the request extras; on a response with code 0 BIND_SUCCESS_DATA is published before the
     * listener gets 0 with the result JSON.
     */
    public void bindBySnsId(final SnsInfo ssnInfo, String password, final SDKCallBack.Base1 listener) {
        String userPwd = (ssnInfo.extras == null || TextUtils.isEmpty(ssnInfo.extras.getString("userPwd"))) ?
                SDKWrapper.getInstance().getLoginInfo().userPwd : ssnInfo.extras.getString("userPwd");
        Context context = SDKWrapper.getInstance().getContext();
        // Read only to hand it to the special-channel hook; the request itself does not use it
        // directly.
        String refreshToken = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(SDKWrapper.getInstance().getClientId() + "_refresh_token", "");
        final String gaLoginTrackId = (ssnInfo.ids != null && ssnInfo.ids.containsKey("sdk_login_track_id")
                && ssnInfo.ids.get("sdk_login_track_id") != null)
                ? ssnInfo.ids.get("sdk_login_track_id") : "";
        // The hook runs before ids is created, so an override may see a null ids map.
        bindBySnsIdForSpecialChannel(refreshToken,ssnInfo);
        if (ssnInfo.ids == null) {
            ssnInfo.ids = new HashMap<>();
        }
        ssnInfo.ids.put("sdk_login_track_id", gaLoginTrackId);
        HashMap<String, String> extra = new HashMap<>();
        if (ssnInfo.ids != null) {
            Iterator<String> keySet = ssnInfo.ids.keySet().iterator();
            while (keySet.hasNext()) {
                String key = keySet.next();
                extra.put(key, ssnInfo.ids.get(key));
            }
        }
        if (ssnInfo.extras != null) {
            Iterator<String> keySet = ssnInfo.extras.keySet().iterator();
            while (keySet.hasNext()) {
                String key = keySet.next();
                extra.put(key, ssnInfo.extras.getString(key));
            }
        }
        extra.put("sdk_c_login_channel_type", ssnInfo.type);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                        .append("sdk_interface_type", "bindBySnsId")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        // The SNS token comes from ids["snsToken"] and is null when that key is missing.
        LoginNetMsgCenter.getInstance().bindBySnsId(ssnInfo.indentity, ssnInfo.ids.get("snsToken"),
                password, userPwd, extra)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_fail",
                                SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                        .append("sdk_interface_type", "bindBySnsId")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_code", "defualt_params")
                                        .append("sdk_error_msg", e.getMessage()));
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                                SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                        .append("sdk_interface_type", "bindBySnsId")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_msg", e.getLocalizedMessage())
                                        .append("sdk_error_code", String.valueOf(1)));
                        listener.callback(1, e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            LoginResult loginResult = new LoginResult().parse(jsonObject);
                            String reason = loginResult.getJson();
                            if (loginResult.getCode() == 0) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                                .append("sdk_interface_type", "bindBySnsId")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal")
                                                .append("sdk_event_tips", reason));
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                                .append("sdk_interface_type", "bindBySnsId")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal")
                                                .append("sdk_event_tips", reason));
                                // Published before the listener is called, so subscribers see the
                                // bind result before the caller does.
                                EventBus.publish("BIND_SUCCESS_DATA", loginResult);
                                listener.callback(0, reason);
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                                .append("sdk_interface_type", "bindBySnsId")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_msg", reason)
                                                .append("sdk_error_code", String.valueOf(loginResult.getCode())));
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                                .append("sdk_interface_type", "bindBySnsId")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_msg", reason)
                                                .append("sdk_error_code", String.valueOf(1)));
                                listener.callback(1, reason);
                            }
                        } else {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                            .append("sdk_interface_type", "bindBySnsId")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_code", "defualt_params")
                                            .append("sdk_error_msg", "result json is null"));
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                            .append("sdk_interface_type", "bindBySnsId")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", "result json is null")
                                            .append("sdk_error_code", String.valueOf(1)));
                            listener.callback(1, "result json is null");
                        }
                    }
                });
    }

    /**
     * Empty on this class; an overriding class can adjust ssnInfo for its channel before the bind
     * request is built.
     */
    protected void bindBySnsIdForSpecialChannel(String refreshToken, SnsInfo ssnInfo) {
    }

    /**
     * Unbinds a third-party identity using the given password and the merged ids and extras;
     * network failures are reported as 1004, and server failures as the code ErrorCodeHandler maps
     * or 1 when it has no mapping.
     */
    public void unbindBySnsId(final SnsInfo ssnInfo, String password, final SDKCallBack.Base1 listener) {
        final String gaLoginTrackId = (ssnInfo.ids != null && ssnInfo.ids.containsKey("sdk_login_track_id")
                && ssnInfo.ids.get("sdk_login_track_id") != null)
                ? ssnInfo.ids.get("sdk_login_track_id") : "";
        if (ssnInfo.ids == null) {
            ssnInfo.ids = new HashMap<>();
        }
        ssnInfo.ids.put("sdk_login_track_id", gaLoginTrackId);
        HashMap<String, String> extra = new HashMap<>();
        if (ssnInfo.ids != null) {
            Iterator<String> keySet = ssnInfo.ids.keySet().iterator();
            while (keySet.hasNext()) {
                String key = keySet.next();
                extra.put(key, ssnInfo.ids.get(key));
            }
        }
        if (ssnInfo.extras != null) {
            Iterator<String> keySet = ssnInfo.extras.keySet().iterator();
            while (keySet.hasNext()) {
                String key = keySet.next();
                extra.put(key, ssnInfo.extras.getString(key));
            }
        }
        extra.put("sdk_c_login_channel_type", ssnInfo.type);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_unbind_start",
                SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                        .append("sdk_interface_type", "unbindBySnsId")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        LoginNetMsgCenter.getInstance().unbindBySnsId(ssnInfo.indentity, password, extra)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        int code = 1;
                        // handledNetworkError decides the code: 1004 when SDKWrapper treats the
                        // error as a network failure, otherwise 1.
                        if (SDKWrapper.getInstance().handledNetworkError(e)) {
                            code = 1004;
                        }
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_unbind_fail",
                                SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                        .append("sdk_interface_type", "unbindBySnsId")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_type", "abnormal")
                                        .append("sdk_error_msg", String.valueOf(e))
                                        .append("sdk_error_code", String.valueOf(code)));
                        listener.callback(code, String.valueOf(e));
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            LoginResult loginResult = new LoginResult().parse(jsonObject);
                            String reason = loginResult.getJson();
                            int code = 1;
                            if (loginResult.getCode() == 0) {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_unbind_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                                .append("sdk_interface_type", "unbindBySnsId")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal")
                                                .append("sdk_event_tips", reason));
                                listener.callback(0, reason);
                            } else {
                                // Example: a server code with no mapping returns -1 from
                                // convertUnBindCode and is reported as 1.
                                code = ErrorCodeHandler.convertUnBindCode(loginResult.getCode());
                                if (code == -1) {
                                    code = 1;
                                }
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_unbind_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                                .append("sdk_interface_type", "unbindBySnsId")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_msg", reason)
                                                .append("sdk_error_code", String.valueOf(code)));
                                listener.callback(code, reason);
                            }
                        } else {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_unbind_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_bind_type", ssnInfo.type)
                                            .append("sdk_interface_type", "unbindBySnsId")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", "result json is null")
                                            .append("sdk_error_code", String.valueOf(1)));
                            listener.callback(1, "result json is null");
                        }
                    }
                });
    }

    /**
     * Checks whether a guest account exists for this device: result code 0 with exist 1 gives 0;
     * code 0 with any other exist value gives 6002000; a non-zero code is passed through with the
     * raw JSON.
     */
    public void checkDevice(final SDKCallBack.Base1 listener) {
        // Subscription is requested on the main thread and results are delivered on an io thread,
        // so the listener is called off the main thread.
        LoginNetMsgCenter.getInstance().deviceAccountExistCheck(SDKWrapper.getInstance().getContext())
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<org.json.JSONObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                SDKLog.e(e.getMessage());
                                listener.callback(1, e.getMessage());
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                int code = 1;
                                int exist = 0;
                                JSONObject result = jsonObject.optJSONObject("result");

                                // Without a result object code stays 1, so the listener gets 1
                                // together with the whole response.
                                if (result != null) {
                                    code = result.optInt("code");
                                    exist = result.optInt("exist");
                                }
                                if (code == 0) {
                                    if (exist == 1) {
                                        listener.callback(0, "存在游客账号");
                                    } else {
                                        code = 6002000;
                                        listener.callback(code, "不存在游客账号");
                                    }
                                } else {
                                    listener.callback(code, jsonObject.toString());
                                }
                            }
                        }
                );
    }

    /**
     * Copies a Bundle into a map of strings; a null or empty bundle yields null, and values that
     * are not strings come out as null because Bundle.getString returns null for other types.
     */
    private HashMap<String, String> bundle2Map(Bundle bd) {
        if (bd == null || bd.size() <= 0) {
            return null;
        }
        Set<String> keySet = bd.keySet();
        Iterator<String> iterator = keySet.iterator();
        HashMap<String, String> map = new HashMap<>();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            map.put(key, bd.getString(key));
        }
        return map;
    }

    /**
     * 账号信息校验
     */
    public void accountInfoCheck(final SDKCallBack.Base listener, String account, String password) {
        // Validates an account and password with the server; the listener gets 0 only when
        // result.code reads as "0" and 1 for every other code, for a parse failure or for a
        // request error.
        LoginNetMsgCenter.getInstance().accountInfoCheck(account, password).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {
                SDKLog.i("loginManager accountInfoCheck：onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("loginManager accountInfoCheck：onError");
                listener.callback(1);
            }

            @Override
            public void onNext(JSONObject json) {
                SDKLog.i("loginManager accountInfoCheck：onNext");
                try {
                    // A missing "result" throws JSONException, which is printed and reported to
                    // the listener as failure 1.
                    if (json.getJSONObject("result").optString("code").equals("0")) {
                        listener.callback(0);
                    } else {
                        listener.callback(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.callback(1);
                }
            }
        });
    }

    /**
     * Binds a phone number through an SMS code and then logs in with the returned token. extra
     * must not be null and supplies the track id and bind type. The final login reports only to
     * the given listener.
     */
    public void bindByVerifyCode(String strAccount, String smsCode, SDKCallBack.Login listener, Activity activity, HashMap<String, String> extra) {
        final String gaLoginTrackId = extra.get("sdk_login_track_id");
        final String loginType = extra.get("sdk_bind_type");
        // Clears any snsInfo hook so a later loginFailed does not divert this flow's failures to
        // an older hook.
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        ViewEventData.LoginClick loginClick = new ViewEventData.LoginClick();
        loginClick.account = strAccount;
        loginClick.smsCode = smsCode;
        if (!TextUtils.isEmpty(strAccount) && !TextUtils.isEmpty(smsCode)) {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_start",
                    SDKParamsBuilder.newInstance().append("sdk_bind_type", loginType)
                            .append("sdk_interface_type", "bindByVerifyCode")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_type", "normal"));
            // The SMS code check itself returns the token used below.
            LoginNetMsgCenter.getInstance().checkSmsVerifyCode(activity, loginClick)
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_bind_type", loginType)
                                            .append("sdk_interface_type", "bindByVerifyCode")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_code", "defualt_params")
                                            .append("sdk_error_msg", e.getMessage()));
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_bind_type", loginType)
                                            .append("sdk_interface_type", "bindByVerifyCode")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", e.getLocalizedMessage())
                                            .append("sdk_error_code", String.valueOf(1)));
                            if (listener != null) {
                                listener.callback(1, e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            SDKLog.d("JSON====>" + jsonObject.toString());
                            TokenResult result =
                                    new TokenResult().parse(jsonObject.toString());
                            // A code of 0 without a token is still a failure; the message falls
                            // back to a fixed text when the server sent no info.
                            if (result.getCode() != 0 || TextUtils.isEmpty(result.token)) {
                                String message = result.getInfo() == null ? "绑定失败" : result.getInfo();
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", loginType)
                                                .append("sdk_interface_type", "bindByVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_msg", message)
                                                .append("sdk_error_code", String.valueOf(result.getCode())));
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", loginType)
                                                .append("sdk_interface_type", "bindByVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_msg", message)
                                                .append("sdk_error_code", String.valueOf(1)));
                                if (listener != null) {
                                    listener.callback(1, message);
                                }
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_by_sdkserver_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", loginType)
                                                .append("sdk_interface_type", "bindByVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_bind_type", loginType)
                                                .append("sdk_interface_type", "bindByVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                                String token = result.token;
                                EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                                // onlyCallbackParameterCb is true, so success and failure reach
                                // only this listener, with codes translated by
                                // getLoginCallbackCode.
                                LoginManager.getInstance().loginByToken(token, listener, extra, true);
                            }
                        }
                    });

        } else {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", loginType)
                            .append("sdk_interface_type", "bindByVerifyCode")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_error_msg", "参数传入不全")
                            .append("sdk_error_code", String.valueOf(1))
                            .append("sdk_event_type", "abnormal"));
            if (listener != null) {
                listener.callback(1, "参数传入不全");
            }
        }


    }

    /**
     * Logs in with a phone number and SMS code. The listener is also added to SDKCallBacks, and
     * the follow-up token login reports through the global callback, while early failures here
     * call the listener directly.
     */
    public void loginByVerifyCode(String strAccount, String smsCode, final SDKCallBack.Login listener, Activity
            activity, final HashMap<String, String> extra) {
        final String gaLoginTrackId = extra.get("sdk_login_track_id");
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(listener);
        ViewEventData.LoginClick loginClick = new ViewEventData.LoginClick();
        loginClick.account = strAccount;
        loginClick.smsCode = smsCode;
        // Missing account or code is reported at once, with a message different from the one
        // tracked.
        if (!TextUtils.isEmpty(strAccount) && !TextUtils.isEmpty(smsCode)) {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_start",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "phone_sms_code")
                            .append("sdk_interface_type", "loginByVerifyCode")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_type", "normal"));

            LoginNetMsgCenter.getInstance().checkSmsVerifyCode(activity, loginClick)
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "phone_sms_code")
                                            .append("sdk_interface_type", "loginByVerifyCode")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", e.getMessage()));
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "phone_sms_code")
                                            .append("sdk_interface_type", "loginByVerifyCode")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", e.toString())
                                            .append("sdk_error_code", String.valueOf(1)));
                            SDKLog.e("error:" + e + ", msg:" + e.getMessage());
                            if (listener != null) {
                                listener.callback(1, e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                            SDKLog.d("JSON====>" + jsonObject.toString());
                            TokenResult result =
                                    new TokenResult().parse(jsonObject.toString());
                            // As in bindByVerifyCode, a zero code without a token counts as
                            // failure.
                            if (result.getCode() != 0 || TextUtils.isEmpty(result.token)) {
                                String message = result.getInfo() == null ? "登陆失败" : result.getInfo();
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "phone_sms_code")
                                                .append("sdk_interface_type", "loginByVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_code", String.valueOf(result.getCode()))
                                                .append("sdk_error_msg", message));
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "phone_sms_code")
                                                .append("sdk_interface_type", "loginByVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_error_code", String.valueOf(result.getCode()))
                                                .append("sdk_error_msg", message)
                                                .append("sdk_event_type", "abnormal"));
                                if (listener != null) {
                                    listener.callback(1, message);
                                }
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "phone_sms_code")
                                                .append("sdk_interface_type", "loginByVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                                String token = result.token;
                                EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                                // onlyCallbackParameterCb is false, so the final result goes
                                // through SDKCallBacks, where the listener was added above.
                                LoginManager.getInstance().loginByToken(token, listener, extra, false);
                            }
                        }
                    });
        } else {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "phone_sms_code")
                            .append("sdk_interface_type", "loginByVerifyCode")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_error_msg", "参数传入不全")
                            .append("sdk_error_code", "defualt_params")
                            .append("sdk_event_type", "abnormal"));
            if (listener != null) {
                listener.callback(1, "参数有误,请检查传入参数");
            }
        }

    }

    /**
     * Asks whether an account has a bound mobile; the callback gets 0 with the result object when
     * result.code is 0, and 1 with the server info otherwise. A missing code counts as -1, so it
     * fails.
     */
    public void checkUserIsBindMobile(Activity activity, String account, final SDKCallBack<JSONObject> callBack) {
        LoginNetMsgCenter.getInstance().checkUserIsBindMobile(activity, account)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e((e.getMessage()));
                        if (callBack != null) {
                            callBack.call(1, null, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        SDKLog.d(json.toString());
                        JSONObject result = json.optJSONObject("result");
                        if (result != null
                                && result.optInt("code", -1) == 0) {
                            if (callBack != null) {
                                callBack.call(0, result, null);
                            }
                        } else {
                            String info = result == null ? "错误" : result.optString("info");
                            if (callBack != null) {
                                callBack.call(1, null, info);
                            }
                        }
                    }
                });
    }

    /**
     * Requests an SMS code for binding a phone to the logged-in user. It refuses when nobody is
     * logged in (uid empty or "0") or when uid differs from the logged-in id. The request uses the
     * stored password and purpose type "3".
     */
    public void requestBindVerifyCode(String strAccount, String uid, SDKCallBack<JSONObject> callBack, Activity
            activity, HashMap<String, String> extra) {
        final String gaLoginTrackId;
        if (extra != null && extra.containsKey("sdk_login_track_id") && extra.get("sdk_login_track_id") != null) {
            gaLoginTrackId = extra.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }
        SDKLog.d("mobile:" + strAccount + ",bindUserId:" + uid);
        String userId = SDKWrapper.getInstance().getUid();
        // Example: with a stored uid "0" and any uid argument, the call fails with the "log in
        // first" message and sends no request.
        if (TextUtils.isEmpty(userId) || userId.equals("0")) {
            requestBindVerifyCodeFail(callBack, gaLoginTrackId, "requestBindVerifyCode", "绑定前要先登陆用户");
            return;
        } else if (!TextUtils.equals(userId, uid)) {
            requestBindVerifyCodeFail(callBack, gaLoginTrackId, "requestBindVerifyCode", "只能绑定当前登陆的用户");
            return;
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                        .append("sdk_interface_type", "requestBindVerifyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_by_sdkserver_fail",
                        SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                                .append("sdk_error_msg", e.getMessage())
                                .append("sdk_interface_type", "requestBindVerifyCode")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal"));
                String msg;
                if (!SDKWrapper.getInstance().isNetAvailable()) {
                    msg = "网络异常，请稍后再试";
                } else {
                    msg = "发送失败，请稍后再试";
                }
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_fail", SDKParamsBuilder.newInstance()
                        .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                        .append("sdk_error_msg", msg).append("sdk_error_code", String.valueOf(1))
                        .append("sdk_interface_type", "requestBindVerifyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "abnormal"));
                SDKLog.e(e.getLocalizedMessage(), e);
                if (callBack != null) {
                    callBack.call(1, null, e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.d("JSON====>" + jsonObject.toString());
                JSONObject result = jsonObject.optJSONObject("result");
                JSONObject error = jsonObject.optJSONObject("error");
                int code = 1;
                String message = "";
                // The error object wins over result: with result.code 0 and an error object
                // carrying code 5, the outcome is 5; an error object without a code keeps the
                // value read from result.
                if (result != null) {
                    code = result.optInt("code",code);
                    message = result.optString("info","");
                }
                if (error != null) {
                    code = error.optInt("code",code);
                    message = error.optString("info",message);
                }

                if (code != 0) {
                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_by_sdkserver_fail",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                                    .append("sdk_error_msg", message)
                                    .append("sdk_error_code", String.valueOf(1))
                                    .append("sdk_channel_error_msg", message)
                                    .append("sdk_channel_error_code", String.valueOf(code))
                                    .append("sdk_interface_type", "requestBindVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "abnormal"));
                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_fail",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                                    .append("sdk_error_msg", message)
                                    .append("sdk_error_code", String.valueOf(1))
                                    .append("sdk_channel_error_msg", message)
                                    .append("sdk_channel_error_code", String.valueOf(code))
                                    .append("sdk_interface_type", "requestBindVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "abnormal"));
                    SDKLog.e(message);
                    if (callBack != null) {
                        callBack.call(1, null, message);
                    }
                } else {
                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_by_sdkserver_succ",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                                    .append("sdk_interface_type", "requestBindVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "normal"));
                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_succ",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType("3"))
                                    .append("sdk_interface_type", "requestBindVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "normal"));
                    if (callBack != null) {
                        callBack.call(0, result, null);
                    }
                }
            }
        };

        // Sends the account, the uid and the password from the stored login info.
        LoginNetMsgCenter.getInstance().requestBindTyIDCode(activity, strAccount, uid, SDKWrapper.getInstance().getLoginInfo().userPwd)
                .subscribe(subscriber);
    }

    /**
     * Shared early-failure path that tracks a bind failure for phone SMS and calls back with code
     * 1 and the given text.
     */
    private void requestBindVerifyCodeFail(SDKCallBack<JSONObject> callBack, String gaLoginTrackId, String interface_type, String error_info) {

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                SDKParamsBuilder.newInstance().append("sdk_bind_type", "phone_sms_code")
                        .append("sdk_interface_type", interface_type)
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "abnormal")
                        .append("sdk_error_msg", error_info)
                        .append("sdk_error_code", String.valueOf(1)));
        if (callBack != null) {
            callBack.call(1, null, error_info);
        }
    }

    /**
     * Requests an SMS verification code for codeType; the request always has typeVerifyCode
     * "register" and forwards extra. Server failures are mapped through ErrorCodeHandler, with 1
     * when no mapping exists.
     */
    public void requestSmsVerifyCode(final String strAccount, final String codeType, final
    SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
        final String gaLoginTrackId;
        if (extra != null && extra.containsKey("sdk_login_track_id") && extra.get("sdk_login_track_id") != null) {
            gaLoginTrackId = extra.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_by_sdkserver_start",
                SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                        .append("sdk_interface_type", "requestSmsVerifyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal"));

        ViewEventData.LoginClick loginClick = new ViewEventData.LoginClick();
        loginClick.account = strAccount;
        loginClick.typeVerifyCode = "register";
        loginClick.type = codeType;
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_by_sdkserver_fail",
                        SDKParamsBuilder.newInstance()
                                .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                                .append("sdk_error_msg", e.getMessage())
                                .append("sdk_interface_type", "requestSmsVerifyCode")
                                .append("sdk_login_track_id", gaLoginTrackId)
                                .append("sdk_event_type", "abnormal"));
                String msg;
                if (!SDKWrapper.getInstance().isNetAvailable()) {
                    msg = "网络异常，请稍后再试";
                } else {
                    msg = "发送失败，请稍后再试";
                }
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_sms_code_fail",
                        SDKParamsBuilder.newInstance()
                        .append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                        .append("sdk_error_msg", msg).append("sdk_error_code", String.valueOf(1))
                        .append("sdk_interface_type", "requestSmsVerifyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "abnormal"));
                SDKLog.e(e.getLocalizedMessage(), e);
                if (callBack != null) {
                    callBack.call(1, null, e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.d("JSON====>" + jsonObject.toString());
                JSONObject result = jsonObject.optJSONObject("result");
                JSONObject error = jsonObject.optJSONObject("error");
                int code = 1;
                String message = "";
                // Same result-then-error precedence as requestBindVerifyCode: the error object's
                // code and info override result's when present.
                if (result != null) {
                    code = result.optInt("code",code);
                    message = result.optString("info","");
                }
                if (error != null) {
                    code = error.optInt("code",code);
                    message = error.optString("info",message);
                }

                if (code != 0) {
                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_by_sdkserver_fail",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                                    .append("sdk_error_msg", message).append("sdk_error_code", String.valueOf(1))
                                    .append("sdk_channel_error_msg", message)
                                    .append("sdk_channel_error_code", String.valueOf(code))
                                    .append("sdk_interface_type", "requestSmsVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "abnormal"));

                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_fail",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                                    .append("sdk_error_msg", message).append("sdk_error_code", String.valueOf(1))
                                    .append("sdk_channel_error_msg", message)
                                    .append("sdk_channel_error_code", String.valueOf(code))
                                    .append("sdk_interface_type", "requestSmsVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "abnormal"));
                    SDKLog.e(message);
                    if (callBack != null) {
                        // convertRequestSmsCodeResultCode returns -1 for unknown server codes,
                        // which are then reported as 1.
                        int resultCode = ErrorCodeHandler.convertRequestSmsCodeResultCode(code);
                        if (resultCode != -1) {
                            callBack.call(resultCode, null, message);
                        } else {
                            callBack.call(1, null, message);
                        }
                    }
                } else {
                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_by_sdkserver_succ",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                                    .append("sdk_interface_type", "requestSmsVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "normal"));
                    GASDKMnanger.getGASDK().track("sdk_c_send_sms_code_succ",
                            SDKParamsBuilder.newInstance().append("sdk_send_sms_code_purpose", ThirdSDKManager.getIns().getSMSCodeType(codeType))
                                    .append("sdk_interface_type", "requestSmsVerifyCode")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_type", "normal"));
                    if (callBack != null) {
                        callBack.call(0, result, null);
                    }
                }
            }
        };
        LoginNetMsgCenter.getInstance().requestVerifyCode(activity, loginClick,extra)
                .subscribe(subscriber);

    }

    /**
     * Logs in with account and password. The listener is added to SDKCallBacks, the password check
     * returns a TokenResult, and a non-empty token continues through loginByToken with the global
     * callback.
     */
    public void loginByPwd(String strAccount, String password, final SDKCallBack.Login listener, Activity activity, final HashMap<String, String> extra) {
        final String gaLoginTrackId = extra.get("sdk_login_track_id");
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(listener);
        if (!TextUtils.isEmpty(strAccount) && !TextUtils.isEmpty(password)) {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_start",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "user_password")
                            .append("sdk_interface_type", "loginByPwd")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_type", "normal"));
            ViewEventData.LoginClick loginClick = new ViewEventData.LoginClick();
            loginClick.localLoginData = new LocalLoginDataWrapper();
            loginClick.localLoginData.setId(strAccount);
            loginClick.password = password;
            LoginNetMsgCenter.getInstance().loginNormal(activity, loginClick)
                    .subscribe(new Subscriber<TokenResult>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "user_password")
                                            .append("sdk_interface_type", "loginByPwd")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", e.getMessage()));
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "user_password")
                                            .append("sdk_interface_type", "loginByPwd")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_error_msg", e.toString())
                                            .append("sdk_error_code", String.valueOf(1)));
                            SDKLog.e("error:" + e + ", msg:" + e.getMessage());
                            if (listener != null) {
                                listener.callback(1, e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(TokenResult result) {
                            // A missing token counts as failure even when the code is 0.
                            if (result.getCode() != 0 || TextUtils.isEmpty(result.token)) {
                                String message = result.getInfo() == null ? "登陆失败" : result.getInfo();
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "user_password")
                                                .append("sdk_interface_type", "loginByPwd")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_error_code", String.valueOf(result.getCode()))
                                                .append("sdk_error_msg", message));
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "user_password")
                                                .append("sdk_interface_type", "loginByPwd")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_error_code", String.valueOf(result.getCode()))
                                                .append("sdk_error_msg", message)
                                                .append("sdk_event_type", "abnormal"));
                                if (listener != null) {
                                    listener.callback(1, message);
                                }
                            } else {
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_sdkserver_succ",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "user_password")
                                                .append("sdk_interface_type", "loginByPwd")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "normal"));
                                String token = result.token;
                                // Passes the same extra map, so the track id carries into the
                                // token-login analytics.
                                LoginManager.getInstance().loginByToken(token, listener, extra, false);
                            }
                        }
                    });
        } else {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "user_password")
                            .append("sdk_interface_type", "loginByPwd")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_error_msg", "参数传入不全")
                            .append("sdk_error_code", "defualt_params")
                            .append("sdk_event_type", "abnormal"));
            if (listener != null) {
                listener.callback(1, "参数传入不全");
            }
        }

    }

    /**
     * Requests an email verification code. The email must pass isValidEmail or the call ends with
     * 1001 before any request. For type 11 the current uid is added to extra (only when extra
     * exists). Request errors map to 1003 for timeouts, 1004 for network errors and 1002
     * otherwise.
     */
    public void requestEmailVerifyCode(final String strAccount, final int emailCodeType,
                                       final SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
        String user_data = "";

        final String gaLoginTrackId;
        if (extra != null && extra.containsKey("sdk_login_track_id") && extra.get("sdk_login_track_id") != null) {
            gaLoginTrackId = extra.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }

        // The int type is turned into the purpose name used in analytics.
        final String codeType = ThirdSDKManager.getIns().getEmailCodeType(emailCodeType);
        ServerLangEnum serverLanguage = SDKWrapper.getInstance().getCurrentServerLanguage();
        // The server language value goes into analytics as the project language; without one it is
        // empty.
        if (serverLanguage != null) {
            user_data = serverLanguage.getValue();
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_ses_code_start",
                SDKParamsBuilder.newInstance().append("sdk_send_ses_code_purpose", codeType)
                        .append("sdk_login_channel_type", "email.global.app")
                        .append("sdk_interface_type", "requestEmailVerifyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_project_language", user_data)
                        .append("sdk_event_tips", strAccount)
                        .append("sdk_event_type", "normal"));
        if (!AlriTraUtil.isValidEmail(strAccount)) {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_ses_code_fail", SDKParamsBuilder.newInstance()
                    .append("sdk_send_ses_code_purpose", codeType)
                    .append("sdk_error_msg", "email is invalid").append("sdk_error_code", String.valueOf(1001))
                    .append("sdk_channel_error_code", "defualt_params")
                    .append("sdk_channel_error_msg", "email is invalid")
                    .append("sdk_interface_type", "requestEmailVerifyCode")
                    .append("sdk_login_channel_type", "email.global.app")
                    .append("sdk_login_track_id", gaLoginTrackId)
                    .append("sdk_event_tips", strAccount)
                    .append("sdk_project_language", user_data)
                    .append("sdk_event_type", "abnormal"));
            if (callBack != null) {
                callBack.call(1001, null, "email is invalid");
            }
            return;
        }

        if (emailCodeType == 11) {
            if (extra != null) {
                extra.put("userId", SDKWrapper.getInstance().getUid());
            }
        }

        // Copied into a final local so the anonymous subscriber can use it.
        final String lang = user_data;
        LoginNetMsgCenter.getInstance().sendEmailVerifyCode(activity, strAccount, emailCodeType, extra)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        int code;
                        // Timeouts are checked first, so a timeout that also counts as a network
                        // error is still reported as 1003.
                        if (e instanceof java.net.SocketTimeoutException || e instanceof ConnectTimeoutException)
                        {
                            code = 1003;
                        }
                        else if (SDKWrapper.getInstance().isNetWorkError(e))
                        {
                            code = 1004;
                        }
                        else
                        {
                            code = 1002;
                        }
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_send_ses_code_fail",
                                SDKParamsBuilder.newInstance().append("sdk_send_ses_code_purpose", codeType)
                                        .append("sdk_error_msg", e.getMessage())
                                        .append("sdk_error_code", String.valueOf(code))
                                        .append("sdk_channel_error_code", "defualt_params")
                                        .append("sdk_channel_error_msg", e.getMessage())
                                        .append("sdk_interface_type", "requestEmailVerifyCode")
                                        .append("sdk_login_channel_type", "email.global.app")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_tips", strAccount)
                                        .append("sdk_project_language", lang)
                                        .append("sdk_event_type", "abnormal"));
                        SDKLog.e(e.getMessage(), e);
                        if (callBack != null) {
                            callBack.call(code, null, e.getMessage() + "," + e);
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        SDKLog.d("JSON====>" + jsonObject.toString());
                        JSONObject result = jsonObject.optJSONObject("result");
                        JSONObject error = jsonObject.optJSONObject("error");
                        int code = 1;
                        String message = "";
                        // Same result-then-error precedence as the SMS requests.
                        if (result != null) {
                            code = result.optInt("code",code);
                            message = result.optString("info","");
                        }
                        if (error != null) {
                            code = error.optInt("code",code);
                            message = error.optString("info",message);
                        }

                        if (code != 0) {
                            GASDKMnanger.getGASDK().track("sdk_c_send_ses_code_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_send_ses_code_purpose", codeType)
                                            .append("sdk_error_msg", message)
                                            .append("sdk_error_code", String.valueOf(1))
                                            .append("sdk_channel_error_msg", message)
                                            .append("sdk_channel_error_code", String.valueOf(code))
                                            .append("sdk_login_channel_type", "email.global.app")
                                            .append("sdk_interface_type", "requestEmailVerifyCode")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_tips", strAccount)
                                            .append("sdk_project_language", lang)
                                            .append("sdk_event_type", "abnormal"));
                            SDKLog.e(message);
                            if (callBack != null) {
                                // Unknown server codes (-1 from the conversion) are reported as 1.
                                int resultCode = ErrorCodeHandler.convertRequestEmailCodeResultCode(code);
                                if (resultCode != -1) {
                                    callBack.call(resultCode, null, message);
                                } else {
                                    callBack.call(1, null, message);
                                }
                            }
                        } else {
                            GASDKMnanger.getGASDK().track("sdk_c_send_ses_code_succ",
                                    SDKParamsBuilder.newInstance().append("sdk_send_ses_code_purpose", codeType)
                                            .append("sdk_interface_type", "requestEmailVerifyCode")
                                            .append("sdk_login_channel_type", "email.global.app")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_tips", strAccount)
                                            .append("sdk_project_language", lang)
                                            .append("sdk_event_type", "normal"));
                            if (callBack != null) {
                                callBack.call(0, result, null);
                            }
                        }
                    }
                });

    }

    /**
     * Logs in with an email and a verification code. The server answer is already a login result,
     * so success goes straight to parseLoginResultBySnsInfo; failures take their code from
     * result.err_code through ErrorCodeHandler, or 1.
     */
    public void loginByEmailVerifyCode(String strAccount, String verifyCode, final SDKCallBack.Login listener, Activity activity, final HashMap<String, String> extra) {

        final String gaLoginTrackId = (extra != null && extra.containsKey("sdk_login_track_id")
                && extra.get("sdk_login_track_id") != null) ? extra.get("sdk_login_track_id") : "";
        if (extra != null) {
            // Writing the channel type into the caller's map makes parseLoginResultBySnsInfo
            // record sdk_c_login_succ or sdk_c_login_fail instead of the token-login events.
            extra.put("sdk_login_channel_type", "email.global.app");
        }
        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(listener);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "email.global.app")
                        .append("sdk_interface_type", "loginByEmailVerifyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_tips", strAccount)
                        .append("sdk_event_type", "normal"));
        // An invalid email or empty code fails with 1001 and no request.
        if (AlriTraUtil.isValidEmail(strAccount) && !TextUtils.isEmpty(verifyCode)) {
            LoginNetMsgCenter.getInstance().loginByEmailCode(activity, strAccount, verifyCode,extra)
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            int code;
                            if (e instanceof java.net.SocketTimeoutException || e instanceof ConnectTimeoutException)
                            {
                                code = 1003;
                            }
                            else if (SDKWrapper.getInstance().isNetWorkError(e))
                            {
                                code = 1004;
                            }
                            else
                            {
                                code = 1002;
                            }
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "email.global.app")
                                            .append("sdk_interface_type", "loginByEmailVerifyCode")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_event_tips", strAccount)
                                            .append("sdk_channel_error_code", "defualt_params")
                                            .append("sdk_channel_error_msg", e.getMessage())
                                            .append("sdk_error_msg", e.toString())
                                            .append("sdk_error_code", String.valueOf(code)));
                            SDKLog.e("error:" + e + ", msg:" + e.getMessage());
                            if (listener != null) {
                                listener.callback(code, e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            SDKLog.d("JSON====>" + jsonObject.toString());
                            TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                            // Stays 1 unless err_code is present, is numeric and has a mapping.
                            int code = 1;
                            if(tokenResult.getCode() != 0) {
                                JSONObject resultJson = jsonObject.optJSONObject("result");
                                if (resultJson != null && resultJson.has("err_code")) {
                                    String errorCode = resultJson.optString("err_code");
                                    // A non-numeric err_code throws NumberFormatException, which
                                    // is printed and leaves the code at 1.
                                    try {
                                        int errorCodeInteger = Integer.parseInt(errorCode);
                                        int converCode = ErrorCodeHandler.convertEmailCodeLoginResultCode(errorCodeInteger);
                                        if (converCode != -1) {
                                            code = converCode;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                String message = (tokenResult.getInfo() == null) ? "empty info" : tokenResult.getInfo();
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "email.global.app")
                                                .append("sdk_interface_type", "loginByEmailVerifyCode")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_event_tips", strAccount)
                                                .append("sdk_channel_error_code", String.valueOf(tokenResult.getCode()))
                                                .append("sdk_channel_error_msg", message)
                                                .append("sdk_error_code", String.valueOf(code))
                                                .append("sdk_error_msg", message));

                                if (listener != null) {
                                    listener.callback(code, message);
                                }
                            }
                            else {
                                EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                                // Called without onlyCallbackParameterCb, so success goes through
                                // the global listener, to which this listener was added.
                                parseLoginResultBySnsInfo(jsonObject.toString(), listener, extra);
                            }
                        }
                    });
        } else {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "email.global.app")
                            .append("sdk_interface_type", "loginByEmailVerifyCode")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_type", "abnormal")
                            .append("sdk_event_tips", strAccount)
                            .append("sdk_channel_error_code", "defualt_params")
                            .append("sdk_channel_error_msg", "please check input param")
                            .append("sdk_error_msg", "please check input param")
                            .append("sdk_error_code", String.valueOf(1001)));
            if (listener != null) {
                listener.callback(1001, "please check input param");
            }
        }
    }

    /**
     * Email and password login; the same structure as loginByEmailVerifyCode but it also requires
     * isValidPwd and maps err_code with the password-login table.
     */
    public void loginByEmailPwd(String strAccount, String pwd, final SDKCallBack.Login listener, Activity activity, final HashMap<String, String> extra) {

        final String gaLoginTrackId = (extra != null && extra.containsKey("sdk_login_track_id")
                && extra.get("sdk_login_track_id") != null) ? extra.get("sdk_login_track_id") : "";
        if (extra != null) {
            extra.put("sdk_login_channel_type", "emailpwd.global.app");
        }

        SDKCallBacks.getIns().setSnsCallbackHook(null);
        SDKCallBacks.getIns().addLoginListener(listener);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_start",
                SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "emailpwd.global.app")
                        .append("sdk_interface_type", "loginByEmailPwd")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_type", "normal")
                        .append("sdk_event_tips", strAccount));

        // Either an invalid email or a password failing isValidPwd ends the call with 1001 before
        // any request.
        if (AlriTraUtil.isValidEmail(strAccount) && AlriTraUtil.isValidPwd(pwd)) {
            LoginNetMsgCenter.getInstance().loginByEmailPwd(activity, strAccount, pwd,extra)
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            int code;
                            if (e instanceof java.net.SocketTimeoutException || e instanceof ConnectTimeoutException)
                            {
                                code = 1003;
                            }
                            else if (SDKWrapper.getInstance().isNetWorkError(e))
                            {
                                code = 1004;
                            }
                            else
                            {
                                code = 1002;
                            }

                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "emailpwd.global.app")
                                            .append("sdk_interface_type", "loginByEmailPwd")
                                            .append("sdk_login_track_id", gaLoginTrackId)
                                            .append("sdk_event_type", "abnormal")
                                            .append("sdk_event_tips", strAccount)
                                            .append("sdk_channel_error_code", "defualt_params")
                                            .append("sdk_channel_error_msg", e.getMessage())
                                            .append("sdk_error_msg", e.toString())
                                            .append("sdk_error_code", String.valueOf(code)));
                            SDKLog.e("error:" + e + ", msg:" + e.getMessage());
                            if (listener != null) {
                                listener.callback(code, e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            SDKLog.d("JSON====>" + jsonObject.toString());
                            TokenResult tokenResult = new TokenResult().parse(jsonObject.toString());
                            int code = 1;
                            if(tokenResult.getCode() != 0) {
                                JSONObject resultJson = jsonObject.optJSONObject("result");
                                if (resultJson != null && resultJson.has("err_code")) {
                                    String errorCode = resultJson.optString("err_code");
                                    try {
                                        // A parse failure or an unmapped code leaves the reported
                                        // code at 1.
                                        int converCode = ErrorCodeHandler.convertEmailPwdLoginResultCode(Integer.parseInt(errorCode));
                                        if (converCode != -1) {
                                            code = converCode;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                String message = (tokenResult.getInfo() == null) ? "empty info" : tokenResult.getInfo();
                                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                                        SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "emailpwd.global.app")
                                                .append("sdk_interface_type", "loginByEmailPwd")
                                                .append("sdk_login_track_id", gaLoginTrackId)
                                                .append("sdk_event_type", "abnormal")
                                                .append("sdk_event_tips", strAccount)
                                                .append("sdk_channel_error_code", String.valueOf(tokenResult.getCode()))
                                                .append("sdk_channel_error_msg", message)
                                                .append("sdk_error_code", String.valueOf(code))
                                                .append("sdk_error_msg", message));

                                if (listener != null) {
                                    listener.callback(code, message);
                                }
                            }
                            else {
                                EventBus.publish("REGISTER_SUCCESS_DATA", jsonObject);
                                parseLoginResultBySnsInfo(jsonObject.toString(), listener, extra);
                            }
                        }
                    });
        } else {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                    SDKParamsBuilder.newInstance().append("sdk_login_channel_type", "emailpwd.global.app")
                            .append("sdk_interface_type", "loginByEmailPwd")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_type", "abnormal")
                            .append("sdk_event_tips", strAccount)
                            .append("sdk_channel_error_code", "defualt_params")
                            .append("sdk_channel_error_msg", "please check input param")
                            .append("sdk_error_msg", "please check input param")
                            .append("sdk_error_code", String.valueOf(1001)));
            if (listener != null) {
                listener.callback(1001, "please check input param");
            }
        }

    }

    /**
     * Binds an email to user uid with a verification code and password. All four inputs must be
     * present and the email valid, otherwise 1001. Request errors use the 1003/1004/1002 split;
     * server failures are mapped with the email-bind table, and 1 is used when no mapping exists.
     */
    public void bindByEmailVerifyCode(String uid, String verifyCode, String strAccount, String userPwd, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {

        final String gaLoginTrackId;
        if (extra != null && extra.containsKey("sdk_login_track_id") && extra.get("sdk_login_track_id") != null) {
            gaLoginTrackId = extra.get("sdk_login_track_id");
        } else {
            gaLoginTrackId = "";
        }

        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_start",
                SDKParamsBuilder.newInstance().append("sdk_bind_type", "email.global.app")
                        .append("sdk_interface_type", "bindByEmailVerifyCode")
                        .append("sdk_login_track_id", gaLoginTrackId)
                        .append("sdk_event_tips", strAccount)
                        .append("sdk_user_id_path", uid)
                        .append("sdk_event_type", "normal"));


        if (AlriTraUtil.isValidEmail(strAccount) && !TextUtils.isEmpty(userPwd) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(verifyCode)) {
            Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    int code;
                    if (e instanceof java.net.SocketTimeoutException || e instanceof ConnectTimeoutException)
                    {
                        code = 1003;
                    }
                    else if (SDKWrapper.getInstance().isNetWorkError(e))
                    {
                        code = 1004;
                    }
                    else
                    {
                        code = 1002;
                    }
                    GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                            SDKParamsBuilder.newInstance().append("sdk_error_msg", e.getMessage())
                                    .append("sdk_error_code", String.valueOf(code))
                                    .append("sdk_channel_error_code", "defualt_params")
                                    .append("sdk_channel_error_msg", e.getMessage())
                                    .append("sdk_interface_type", "bindByEmailVerifyCode")
                                    .append("sdk_bind_type", "email.global.app")
                                    .append("sdk_login_track_id", gaLoginTrackId)
                                    .append("sdk_event_tips", strAccount)
                                    .append("sdk_user_id_path", uid)
                                    .append("sdk_event_type", "abnormal"));
                    SDKLog.e(e.getLocalizedMessage(), e);
                    if (callBack != null) {
                        callBack.call(code, null, e.getMessage());
                    }

                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    SDKLog.d("JSON====>" + jsonObject.toString());
                    JSONObject result = jsonObject.optJSONObject("result");
                    JSONObject error = jsonObject.optJSONObject("error");
                    int code = 1;
                    String message = "";
                    // Same result-then-error precedence as the other code requests.
                    if (result != null) {
                        code = result.optInt("code",code);
                        message = result.optString("info","");
                    }
                    if (error != null) {
                        code = error.optInt("code",code);
                        message = error.optString("info",message);
                    }
                    if (code != 0) {
                        GASDKMnanger.getGASDK().track("sdk_c_bind_fail",
                                SDKParamsBuilder.newInstance().append("sdk_error_msg", message)
                                        .append("sdk_error_code", String.valueOf(1))
                                        .append("sdk_channel_error_msg", message)
                                        .append("sdk_channel_error_code", String.valueOf(code))
                                        .append("sdk_bind_type", "email.global.app")
                                        .append("sdk_interface_type", "bindByEmailVerifyCode")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_tips", strAccount)
                                        .append("sdk_user_id_path", uid)
                                        .append("sdk_event_type", "abnormal"));
                        SDKLog.e(message);
                        if (callBack != null) {
                            // -1 means the server code has no mapping and is reported as 1.
                            int retCode = ErrorCodeHandler.convertEmailBindResultCode(code);
                            if (retCode == -1) {
                                callBack.call(1, null, message);
                            } else {
                                callBack.call(retCode, null, message);
                            }
                        }
                    } else {
                        GASDKMnanger.getGASDK().track("sdk_c_bind_succ",
                                SDKParamsBuilder.newInstance().append("sdk_interface_type", "bindByEmailVerifyCode")
                                        .append("sdk_bind_type", "email.global.app")
                                        .append("sdk_login_track_id", gaLoginTrackId)
                                        .append("sdk_event_tips", strAccount)
                                        .append("sdk_user_id_path", uid)
                                        .append("sdk_event_type", "normal"));

                        if (callBack != null) {
                            callBack.call(0, result, null);
                        }
                    }
                }
            };
            LoginNetMsgCenter.getInstance().bindByEmailCode(activity, uid, verifyCode, strAccount, userPwd, extra)
                    .subscribe(subscriber);
        } else {
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_bind_fail",
                    SDKParamsBuilder.newInstance().append("sdk_error_msg", "please check input param")
                            .append("sdk_error_code", String.valueOf(1001))
                            .append("sdk_channel_error_code", "defualt_params")
                            .append("sdk_channel_error_msg", "please check input param")
                            .append("sdk_interface_type", "bindByEmailVerifyCode")
                            .append("sdk_bind_type", "email.global.app")
                            .append("sdk_login_track_id", gaLoginTrackId)
                            .append("sdk_event_tips", strAccount)
                            .append("sdk_user_id_path", uid)
                            .append("sdk_event_type", "abnormal"));
            if (callBack != null) {
                callBack.call(1001, null, "please check input param");
            }
        }

    }


    /**
     * Checks whether an email is bound for the given id; a request error maps to 1003, 1004 or
     * 1002, and a response counts as success only when result.code is 0 (a missing code reads as
     * -1).
     */
    public void checkUserIsBindEmail(Activity activity, String strEmail, String id, final SDKCallBack<JSONObject> callBack) {

        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                int code;
                if (e instanceof java.net.SocketTimeoutException || e instanceof ConnectTimeoutException) {
                    code = 1003;
                } else if (SDKWrapper.getInstance().isNetWorkError(e)) {
                    code = 1004;
                } else {
                    code = 1002;
                }

                SDKLog.e((e.getMessage()));
                if (callBack != null) {
                    callBack.call(code, null, e.getMessage());
                }
            }

            @Override
            public void onNext(JSONObject json) {
                SDKLog.d(json.toString());
                JSONObject result = json.optJSONObject("result");
                if (result != null
                        && result.optInt("code", -1) == 0) {
                    if (callBack != null) {
                        callBack.call(0, result, null);
                    }
                } else {
                    String info = result == null ? "error" : result.optString("info");
                    if (callBack != null) {
                        callBack.call(1, null, info);
                    }
                }
            }
        };
        // Sends an empty extras map.
        LoginNetMsgCenter.getInstance().checkUserIsBindEmail(activity, strEmail, id, new HashMap<String, String>())
                .subscribe(subscriber);
    }


    /**
     * Resets a password with an email verification code. The email, the code and the new password
     * (isValidPwd) are checked first, otherwise 1001. A response without result gives 1; a
     * non-zero code is mapped with the change-password table, or 1.
     */
    public void changePwdByEmailCode(String strEmail, String verifyCode, String userPwd, final SDKCallBack<JSONObject>
            callBack, Activity activity, HashMap<String, String> extra) {

        if (AlriTraUtil.isValidEmail(strEmail) && !TextUtils.isEmpty(verifyCode) && AlriTraUtil.isValidPwd(userPwd)) {
            Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    int code;
                    if (e instanceof java.net.SocketTimeoutException || e instanceof ConnectTimeoutException) {
                        code = 1003;
                    } else if (SDKWrapper.getInstance().isNetWorkError(e)) {
                        code = 1004;
                    } else {
                        code = 1002;
                    }

                    SDKLog.e((e.getMessage()));
                    if (callBack != null) {
                        callBack.call(code, null, e.getMessage());
                    }
                }

                @Override
                public void onNext(JSONObject json) {
                    SDKLog.d(json.toString());
                    // Without a callback the response is only logged.
                    if (callBack == null) {
                        return;
                    }
                    JSONObject result = json.optJSONObject("result");
                    if (result == null) {
                        callBack.call(1, null, "server error:miss result");
                    } else {
                        // A missing code reads as -1 and is passed to the conversion like any
                        // other failure code.
                        int code = result.optInt("code", -1);
                        if (code == 0) {
                            callBack.call(0, result, null);
                        } else {
                            int retCode = ErrorCodeHandler.convertEmailChangePwdResultCode(code);
                            String message = result.optString("info");
                            if (retCode == -1) {
                                callBack.call(1, null, message);
                            } else {
                                callBack.call(retCode, null, message);
                            }
                        }
                    }
                }
            };
            LoginNetMsgCenter.getInstance().changePwdByEmailCode(activity, strEmail, verifyCode, userPwd, new HashMap<String, String>())
                    .subscribe(subscriber);
        } else {
            if (callBack != null) {
                callBack.call(1001, null, "please check input param");
            }
        }
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public void getWXAuthInfo(WeChatAuthInfoReq req) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public void requestWXAuthorize(WXAuthorizeReq req) {
        throw new UnsupportedOperationException();
    }

    /**
     * Resets a password with a phone SMS code. Any empty input gives 1001; unlike the email
     * version, every server failure is reported as 1 with the server info, without code
     * conversion.
     */
    public void changePwdByPhoneCode(String strAccount, String verifyCode, String userPwd, SDKCallBack<JSONObject> callBack, Activity activity, HashMap<String, String> extra) {
        if (!TextUtils.isEmpty(strAccount) && !TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(userPwd)) {
            ViewEventData.LoginClick loginClick = new ViewEventData.LoginClick();
            loginClick.account = strAccount;
            loginClick.smsCode = verifyCode;
            loginClick.password = userPwd;
            Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    int code;
                    if (e instanceof java.net.SocketTimeoutException || e instanceof ConnectTimeoutException) {
                        code = 1003;
                    } else if (SDKWrapper.getInstance().isNetWorkError(e)) {
                        code = 1004;
                    } else {
                        code = 1002;
                    }

                    SDKLog.e((e.getMessage()));
                    if (callBack != null) {
                        callBack.call(code, null, e.getMessage());
                    }
                }

                @Override
                public void onNext(JSONObject json) {
                    SDKLog.d(json.toString());
                    if (callBack == null) {
                        return;
                    }
                    JSONObject result = json.optJSONObject("result");
                    if (result == null) {
                        callBack.call(1, null, "server error:miss result");
                    } else {
                        int code = result.optInt("code", -1);
                        if (code == 0) {
                            callBack.call(0, result, null);
                        } else {
                            String message = result.optString("info");
                            callBack.call(1, null, message);
                        }
                    }
                }
            };
            // The account, code and new password travel in a LoginClick with an empty extras map.
            LoginNetMsgCenter.getInstance().setPwdByVerifyCode(activity, loginClick,new HashMap<String, String>())
                    .subscribe(subscriber);
        } else {
            if (callBack != null) {
                callBack.call(1001, null, "please check input param");
            }
        }

    }

    // 内部结果码转换为回调给调用方的结果码
    public int getLoginCallbackCode(int code) {
        // Mapping table: 1→0 (success), 2→1, 3→2, 4→3, 5→-1, 6→-2, 7→4; any other code passes
        // through unchanged. Example: loginFailed(6) with onlyCallbackParameterCb reaches the
        // listener as -2, and 30005 stays 30005.
        switch (code) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return -1;
            case 6:
                return -2;
            case 7:
                return 4;
            default:
                return code;
        }
    }

    /**
     * Empty on this class; logout and non-light loginFailed call it to bring back the login
     * choices, so an overriding class supplies the UI.
     */
    public void showLoginWays() {
    }
}
