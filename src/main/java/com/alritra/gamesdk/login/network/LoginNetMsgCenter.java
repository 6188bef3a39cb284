/*
 * Wraps login, verification-code, binding and account-check calls of the Retrofit UserService in
 * RxJava Observables that callers subscribe to. A lazily created singleton holds the service and
 * the SDKWrapper that supplies app id, client id, token, uid and context. Both are set by init(),
 * so init() or refreshApi() has to run before any method that uses them. Each method gathers
 * device identifiers from AlriTraUtil, CMacAddr2 or PhoneInfo, often merges shared fields into the
 * extra-parameter map through Http.addCommonParames, then composes TyTransformer's JSON
 * transformer. Many methods then also compose ydVerifyTransformer on that same map, and the
 * password logins map the reply to a TokenResult.
 */
package com.alritra.gamesdk.login.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alritra.gamesdk.android.TyTransformer;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.ViewEventData;
import com.alritra.gamesdk.login.model.TokenResult;
import com.alritra.gamesdk.model.PhoneInfo;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.Http;
import com.alritra.gamesdk.util.MD5Util;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state: concurrent calls share only userService and sdkWrapper, which init()
 * replaces.
 */
public class LoginNetMsgCenter {
    /**
     * Retrofit proxy created in init(); it stays null until then, so any method that uses it
     * throws a NullPointerException if called earlier.
     */
    private UserService userService;
    /**
     * Cached SDKWrapper singleton that supplies app id, client id, phone info and context; it is
     * set only by init().
     */
    private SDKWrapper sdkWrapper;
    /**
     * Created on the first getInstance() call and never cleared.
     */
    private static LoginNetMsgCenter instance;

    /**
     * Re-reads SDKWrapper.getInstance() and builds a new UserService from its current Retrofit,
     * replacing any earlier one.
     */
    public void init() {
        sdkWrapper = SDKWrapper.getInstance();
        userService = SDKWrapper.getInstance().getRetrofit().create(UserService.class);
    }

    /**
     * Same as init(): requests made afterwards go through whatever Retrofit SDKWrapper returns at
     * the moment of this call.
     */
    public void refreshApi() {
        init();
    }

    /**
     * Creates the instance lazily with no locking, and the new instance is not initialised: its
     * fields stay null until init() is called on it.
     */
    public static LoginNetMsgCenter getInstance() {
        if (instance == null) {
            instance = new LoginNetMsgCenter();
        }
        return instance;
    }

    /**
     * Sends the device fingerprint (device id, phone type, device name, encrypted MAC, IMEI, IMSI,
     * Android id, ICCID) with sysLoginType and the "alritra_packageName" string resource, and
     * returns the JSON reply.
     */
    public Observable<JSONObject> configLoginWay(final Context context, String sysLoginType) {
        return userService.configLoginWay(sdkWrapper.getAppId(),
                AlriTraUtil.getDeviceId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(),
                AlriTraUtil.getDeviceName(),
                AlriTraUtil.getEncryptMac(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getICCID(),
                sysLoginType,
                ResourceUtil.getString(context, "alritra_packageName")
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * Passes only the code, with no app id or device data attached.
     */
    public Observable<JSONObject> get360UserInfo(final Context context, String code) {
        return userService.get360UserInfo(code).compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * Sends only the user id; the JSON transformer is the only processing of the reply.
     */
    public Observable<JSONObject> checkUserIsBindMobile(final Context context, String userId) {
        return userService.checkUserIsBindMobile(userId).compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * The map starts empty and the same reference goes to bindByTyId and to ydVerifyTransformer,
     * so both work on one map instance.
     */
    public Observable<JSONObject> requestBindTyIDCode(final Context context, String userId, String verifyCode, String sign) {
        HashMap<String, String> params = new HashMap<>();
        return userService.bindByTyId(sdkWrapper.getAppId(), sdkWrapper.getClientId(), userId, verifyCode, sign, params)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
    }

    /**
     * The token is the only caller-supplied field; app id and client id come from sdkWrapper.
     */
    public Observable<JSONObject> listUserByToken(final Context context, String token) {
        return userService.listSamePhoneUser(sdkWrapper.getAppId(), sdkWrapper.getClientId(), token)
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * Reads account and smsCode from loginClick; the new parames map is shared with
     * ydVerifyTransformer in the same way as in requestBindTyIDCode.
     */
    public Observable<JSONObject> checkSmsVerifyCode(final Context context, final ViewEventData.LoginClick loginClick) {
        HashMap<String, String> parames = new HashMap<>();
        return userService.checkSmsVerifyCode(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                loginClick.smsCode,
                parames
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(parames));
    }

    /**
     * Passes a null map, which the three-argument overload replaces with an empty one.
     */
    public Observable<JSONObject> requestVerifyCode(final Context context, final ViewEventData.LoginClick loginClick) {
        return requestVerifyCode(context, loginClick, null);
    }

    /**
     * Picks the endpoint from loginClick.type: "11" takes the Vietnam branch and any other value
     * takes the regular one, with an empty or missing type defaulting to "2". Example: with type
     * null and a stored local id "42", optType becomes "2" and the regular endpoint receives
     * lastUID "42".
     */
    public Observable<JSONObject> requestVerifyCode(final Context context, final ViewEventData.LoginClick loginClick, HashMap<String, String> params) {
        // "0" is what gets sent when there is no stored local account id.
        String lastUID = "0";
        // Both null checks guard this read; an empty id also leaves lastUID at "0".
        if (loginClick != null && loginClick.localLoginData != null
                && !TextUtils.isEmpty(loginClick.localLoginData.getId())) {
            lastUID = loginClick.localLoginData.getId();
        }
        // A map passed in by the caller is changed in place (the Vietnam branch adds "token");
        // null is replaced here so that put cannot fail.
        if (params == null) {
            params = new HashMap<>();
        }

        String optType = (loginClick != null && !TextUtils.isEmpty(loginClick.type))
                ? loginClick.type : "2";
        //越南用
        if (optType.equals("11")) {
            // This branch puts the current session token into params and sends SDKWrapper's uid
            // where the regular path sends lastUID.
            params.put("token", SDKWrapper.getInstance().getToken());
            return userService.getSmsLoginVerifyCodeVietnam(sdkWrapper.getAppId(),
                    sdkWrapper.getClientId(),
                    loginClick.account,
                    loginClick.typeVerifyCode,
                    optType,
                    SDKWrapper.getInstance().getUid(),
                    params
            ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                    .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
        }


        // Regular path: lastUID computed above identifies the last local account.
        return userService.getSmsLoginVerifyCode(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                loginClick.typeVerifyCode,
                optType,
                lastUID,
                params
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
    }

    /**
     * 使用rpc接口获取验证码
     */
    public Observable<JSONObject> v5RequestVerifyCode(final Context context, final ViewEventData.LoginClick loginClick, HashMap<String, String> params) {
        // Uses the same defaults as requestVerifyCode ("0" without a stored id, an empty map for
        // null, type "2" when unset), but has no "11" branch, so every type goes to the v5
        // endpoint.
        String lastUID = "0";
        if (loginClick != null && loginClick.localLoginData != null
                && !TextUtils.isEmpty(loginClick.localLoginData.getId())) {
            lastUID = loginClick.localLoginData.getId();
        }
        if (params == null) {
            params = new HashMap<>();
        }

        String optType = (loginClick != null && !TextUtils.isEmpty(loginClick.type))
                ? loginClick.type : "2";

        return userService.v5GetSmsLoginVerifyCode(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                loginClick.typeVerifyCode,
                optType,
                lastUID,
                params
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
    }

    /**
     * Treats the login as not manual: the four-argument overload gets manual = false.
     */
    public Observable<JSONObject> loginByToken(final Context context, String mobileToken, HashMap<String, String> params) {
        return loginByToken(context, mobileToken, params, false);
    }

    /**
     * getJsonTransformer receives !manual as its first argument, so the default overload passes
     * true and a manual call passes false.
     */
    public Observable<JSONObject> loginByToken(final Context context, String mobileToken, HashMap<String, String> params, boolean manual) {
        // Phone type and device name come from the wrapper's PhoneInfo here, not from AlriTraUtil
        // as in the guest logins.
        PhoneInfo info = sdkWrapper.getPhoneInfo();
        // Reassigned so the request and ydVerifyTransformer below both use the map that
        // addCommonParames returns.
        params = Http.addCommonParames(params);

        // Besides the device identifiers, sends the package name, channel name and build number
        // resources, the package version code, the CMacAddr2 uuid and both IMEI slots; the request
        // is subscribed on the io scheduler.
        return userService.loginByToken(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                mobileToken,
                info.getPhoneType(),
                info.getDeviceName(),
                AlriTraUtil.getEncryptMac(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getICCID(),
                ResourceUtil.getString(context, "alritra_packageName"),
                ResourceUtil.getString(context, "alritra_channelName"),
                ResourceUtil.getString(context, "alritra_build_number"),
                AlriTraUtil.getPackageVersionCode(),
                CMacAddr2.getins().getUuid(),
                AlriTraUtil.getIMEI1(),
                AlriTraUtil.getIMEI2(),
                params)
                .subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(!manual, context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
    }


    /**
     * Supplies a new empty map, so addCommonParames in the overload always gets a non-null map.
     */
    public Observable<JSONObject> loginGuest(final Context context, String name, String password) {
        return loginGuest(context, name, password, new HashMap<String, String>());
    }

    /**
     * Sends name and password exactly as given, whereas loginByUserPwd DES-encodes the password;
     * the map returned by addCommonParames is shared with ydVerifyTransformer.
     */
    public Observable<JSONObject> loginGuest(final Context context, String name, String password, HashMap<String, String> params) {
        params = Http.addCommonParames(params);

        return userService.guestLogin(sdkWrapper.getAppId(),
                AlriTraUtil.getDeviceId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(),
                AlriTraUtil.getDeviceName(),
                AlriTraUtil.getEncryptMac(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getICCID(),
                AlriTraUtil.getIMEI1(),
                AlriTraUtil.getIMEI2(),
                name,
                password,
                params
        ).subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
    }

    /**
     * 华为游客登录：不上传IMEI，使用传入的硬件id和mac
     */
    public Observable<JSONObject> loginHwGuest(final Context context, String name, String password, String hardwareId, String mac, HashMap<String, String> params, boolean manual) {
        // The put runs after addCommonParames, so hardwareId replaces any "uuid" entry that the
        // common parameters contained.
        params = Http.addCommonParames(params);
        params.put("uuid", hardwareId);

        // Calls the same guestLogin endpoint as loginGuest, but passes the caller's mac as the MAC
        // argument and an empty string as the IMEI argument. No ydVerifyTransformer is composed,
        // and getJsonTransformer gets !manual as in loginByToken.
        return userService.guestLogin(sdkWrapper.getAppId(),
                AlriTraUtil.getDeviceId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(),
                AlriTraUtil.getDeviceName(),
                mac,
                "",
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getICCID(),
                AlriTraUtil.getIMEI1(),
                AlriTraUtil.getIMEI2(),
                name,
                password,
                params
        ).subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(!manual, context));
    }

    /**
     * loginClick must be non-null, because localLoginData is read without a check. The password is
     * DES-encoded by AlriTraUtil and the reply becomes a TokenResult. Unlike loginNormal, no
     * ydVerifyTransformer is applied, and parames goes through as given, null included.
     */
    public Observable<TokenResult> loginByUserPwd(final Context context, ViewEventData.LoginClick loginClick, HashMap<String, String> parames) {
        // An empty string, not "0" as in the verify-code requests, marks that there is no local
        // account id.
        String lastUid = "";
        if (loginClick.localLoginData != null
                && !TextUtils.isEmpty(loginClick.localLoginData.getId())) {
            lastUid = loginClick.localLoginData.getId();
        }
        return userService.loginByUserPwd(
                sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                AlriTraUtil.desEncodeString(loginClick.password),
                lastUid,
                parames
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context)).compose(new Observable.Transformer<JSONObject, TokenResult>() {
            // Turns the stream's element type from JSONObject into TokenResult after the JSON
            // transformer has run.
            @Override
            public Observable<TokenResult> call(Observable<JSONObject> observable) {
                return observable.map(new Func1<JSONObject, TokenResult>() {
                    @Override
                    public TokenResult call(JSONObject jsonObject) {
                        // Builds a new TokenResult for each emission and emits the object that
                        // parse returns.
                        return new TokenResult().parse(jsonObject);
                    }
                });
            }
        });
    }

    /**
     * Passes null; the overload replaces it with an empty map.
     */
    public Observable<TokenResult> loginNormal(final Context context, ViewEventData.LoginClick loginClick) {
        return loginNormal(context, loginClick, null);
    }

    /**
     * Sends the password to checkPassword as entered, without desEncodeString, applies
     * ydVerifyTransformer with the same map, and maps the reply to TokenResult. loginClick must be
     * non-null.
     */
    public Observable<TokenResult> loginNormal(final Context context, ViewEventData.LoginClick loginClick, HashMap<String, String> parames) {
        String lastUid = "";
        if (loginClick.localLoginData != null
                && !TextUtils.isEmpty(loginClick.localLoginData.getId())) {
            lastUid = loginClick.localLoginData.getId();
        }
        // Null is replaced because the same map reference is handed to ydVerifyTransformer below.
        if (parames == null) {
            parames = new HashMap<>();
        }
        return userService.checkPassword(
                sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                loginClick.password,
                lastUid,
                parames
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(parames))
                .compose(new Observable.Transformer<JSONObject, TokenResult>() {
                    @Override
                    public Observable<TokenResult> call(Observable<JSONObject> observable) {
                        return observable.map(new Func1<JSONObject, TokenResult>() {
                            @Override
                            public TokenResult call(JSONObject jsonObject) {
                                return new TokenResult().parse(jsonObject);
                            }
                        });
                    }
                });
    }

    /**
     * 走rpc指令
     */
    public Observable<TokenResult> v5LoginNormal(final Context context, ViewEventData.LoginClick loginClick, HashMap<String, String> parames) {
        // Follows loginNormal step for step, including the empty-string lastUid and the null-map
        // replacement, but calls v5CheckPassword.
        String lastUid = "";
        if (loginClick.localLoginData != null
                && !TextUtils.isEmpty(loginClick.localLoginData.getId())) {
            lastUid = loginClick.localLoginData.getId();
        }
        if (parames == null) {
            parames = new HashMap<>();
        }
        return userService.v5CheckPassword(
                sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                loginClick.password,
                lastUid,
                parames
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(parames))
                .compose(new Observable.Transformer<JSONObject, TokenResult>() {
                    @Override
                    public Observable<TokenResult> call(Observable<JSONObject> observable) {
                        return observable.map(new Func1<JSONObject, TokenResult>() {
                            @Override
                            public TokenResult call(JSONObject jsonObject) {
                                return new TokenResult().parse(jsonObject);
                            }
                        });
                    }
                });
    }


    /**
     * Sends account, new password and SMS code to changePassword without encoding the password;
     * ydVerifyTransformer sees the map returned by addCommonParames.
     */
    public Observable<JSONObject> setPwdByVerifyCode(final Context context, ViewEventData.LoginClick loginClick, HashMap<String, String> params) {
        params = Http.addCommonParames(params);
        return userService.changePassword(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                loginClick.password,
                loginClick.smsCode,
                params
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
    }

    /**
     * 走rpc指令
     */
    public Observable<JSONObject> v5SetPwdByVerifyCode(final Context context, ViewEventData.LoginClick loginClick, HashMap<String, String> params) {
        // Same steps as setPwdByVerifyCode, but through the v5ChangePassword endpoint.
        params = Http.addCommonParames(params);
        return userService.v5ChangePassword(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                loginClick.account,
                loginClick.password,
                loginClick.smsCode,
                params
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context))
                .compose(TyTransformer.<JSONObject>ydVerifyTransformer(params));
    }

    /**
     * Does not use the userService field: it builds its own UserService from getRetrofit called
     * with a string argument, and reads everything through SDKWrapper.getInstance(), so it does
     * not depend on init(). The sign field is the MD5Util digest of the String.format result. It
     * is sent with the method name "api.reportUser", uid, client id, app id, the event data and
     * the flag "1".
     */
    public Observable<JSONObject> reportUser(final Context context, String eventData) {
        UserService service = SDKWrapper.getInstance().getRetrofit("").create(UserService.class);
        String signStr = MD5Util.MD5(String.format("",
                SDKWrapper.getInstance().getUid(),
                eventData,
                SDKWrapper.getInstance().getClientId(),
                SDKWrapper.getInstance().getAppId(),
                "1"));

        return service.reportUser("api.reportUser",
                SDKWrapper.getInstance().getUid(),
                SDKWrapper.getInstance().getClientId(),
                SDKWrapper.getInstance().getAppId(),
                eventData,
                "1",
                signStr
        ).compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }


    /**
     * Takes no Context: the JSON transformer gets the wrapper's own context. Sends IMEI, Android
     * id, encrypted MAC and the CMacAddr2 uuid with the account id and code type, subscribed on
     * io.
     */
    public Observable<JSONObject> getV6VerfyCode(String accountId,
                                                 String verifyCodeType,
                                                 HashMap<String, String> params
    ) {
        return userService.getVerifyCode(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getEncryptMac(),
                CMacAddr2.getins().getUuid(),
                accountId,
                verifyCodeType,
                Http.addCommonParames(params)
        ).subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(sdkWrapper.getContext()));
    }

    /**
     * The arguments to exchangeMobile follow a different order from this method's parameters:
     * snsId comes before snsType. The MAC is CMacAddr2.GetMac() rather than
     * AlriTraUtil.getEncryptMac(), so keep both in line with UserService.exchangeMobile when
     * changing either.
     */
    public Observable<JSONObject> exchangeMobile(String smsCode,
                                                 String mobileAccount,
                                                 String snsType,
                                                 String snsId,
                                                 String secretKey) {
        return userService.exchangeMobile(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getAndroidId(),
                CMacAddr2.getins().GetMac(),
                CMacAddr2.getins().getUuid(),
                snsId,
                snsType,
                mobileAccount,
                smsCode,
                secretKey

        ).subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(sdkWrapper.getContext()));
    }

    /**
     * 检查账号是否存在
     */
    public Observable<JSONObject> accountExistCheck(final Context context, HashMap<String, String> params) {
        // Sends the same device-fingerprint block as configLoginWay, plus params merged with the
        // common parameters, subscribed on io.
        return userService.v6accountExistCheck(sdkWrapper.getAppId(),
                AlriTraUtil.getDeviceId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(),
                AlriTraUtil.getDeviceName(),
                AlriTraUtil.getEncryptMac(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getICCID(),
                Http.addCommonParames(params)
        ).subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }


    /**
     * Sends the third-party id, type, access token and nickname with the device fingerprint. With
     * no Context parameter, the JSON transformer gets the wrapper's context.
     */
    public Observable<JSONObject> bindBySnsId(String thirdId, String thirdType, String thirdAccessToken,
                                              String thirdNickName, HashMap<String, String> params) {
        return userService.v6BindBySnsId(sdkWrapper.getAppId(),
                AlriTraUtil.getDeviceId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(),
                AlriTraUtil.getDeviceName(),
                AlriTraUtil.getEncryptMac(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getICCID(),
                thirdId,
                thirdType,
                thirdAccessToken,
                thirdNickName,
                Http.addCommonParames(params)
        ).subscribeOn(Schedulers.io()).compose(TyTransformer.<JSONObject>getJsonTransformer(SDKWrapper.getInstance().getContext()));
    }

    /**
     * openId is passed before openType, the reverse of this method's parameter order.
     */
    public Observable<JSONObject> unbindBySnsId(String openType, String openId, HashMap<String, String> params) {
        return userService.v4UnbindBySnsId(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                openId,
                openType,
                Http.addCommonParames(params)
        ).subscribeOn(Schedulers.io()).compose(TyTransformer.<JSONObject>getJsonTransformer(SDKWrapper.getInstance().getContext()));
    }

    /**
     * 根据设备号检查帐号
     */
    public Observable<JSONObject> deviceAccountExistCheck(final Context context) {
        // Sends only the device fingerprint, with no account fields or extra parameters.
        return userService.v6deviceAccountExistCheck(sdkWrapper.getAppId(),
                AlriTraUtil.getDeviceId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getPhoneType(),
                AlriTraUtil.getDeviceName(),
                AlriTraUtil.getEncryptMac(),
                AlriTraUtil.getIMEI(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getICCID()
        ).subscribeOn(Schedulers.io())
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * Uses the no-argument getJsonTransformer overload, so no Context reaches the transformer. The
     * identifiers sent here are IMSI, Android id, encrypted MAC and uuid, with no IMEI.
     */
    public Observable<JSONObject> accountInfoCheck(String strAccountId, String strType) {
        return userService.v6AccountInfoCheck(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                AlriTraUtil.getIMSI(),
                AlriTraUtil.getAndroidId(),
                AlriTraUtil.getEncryptMac(),
                CMacAddr2.getins().getUuid(),
                strAccountId,
                strType
        ).subscribeOn(Schedulers.io()).compose(TyTransformer.<JSONObject>getJsonTransformer());
    }

    /**
     * Sends the email and the integer verifyType with the CMacAddr2 uuid; unlike the device-check
     * calls, no subscribeOn is applied here.
     */
    public Observable<JSONObject> sendEmailVerifyCode(final Context context, String applicantEmail, int verifyType, HashMap<String, String> params) {
        return userService.v6SendEmailVerifyCode(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                CMacAddr2.getins().getUuid(),
                applicantEmail,
                verifyType,
                Http.addCommonParames(params))
                .compose(TyTransformer.<JSONObject>getJsonTransformer(context));
    }

    /**
     * The account is sent with the prefix "email.global.app:", so an account "user1" becomes
     * "email.global.app:user1".
     */
    public Observable<JSONObject> loginByEmailCode(Activity activity, String userAccount, String codeNum, HashMap<String, String> params) {
        return userService.v6LoginByEmailCode(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                CMacAddr2.getins().getUuid(),
                "email.global.app:" + userAccount,
                codeNum,
                Http.addCommonParames(params))
                .compose(TyTransformer.<JSONObject>getJsonTransformer(activity));
    }

    /**
     * This call uses the prefix "emailpwd.global.app:" and DES-encodes the password; the two email
     * logins differ only in that prefix and in which secret they send.
     */
    public Observable<JSONObject> loginByEmailPwd(Activity activity, String userAccount, String userPassword, HashMap<String, String> params) {
        return userService.v6LoginByEmailPwd(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                CMacAddr2.getins().getUuid(),
                "emailpwd.global.app:" + userAccount,
                AlriTraUtil.desEncodeString(userPassword),
                Http.addCommonParames(params))
                .compose(TyTransformer.<JSONObject>getJsonTransformer(activity));
    }

    /**
     * Unlike the email logins, sends the account without a prefix, together with the code and the
     * uid and token of the account being bound.
     */
    public Observable<JSONObject> bindByEmailCode(Activity activity, String userAccount, String codeNum, String uid, String userToken, HashMap<String, String> params) {
        return userService.v6BindByEmailCode(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                CMacAddr2.getins().getUuid(),
                userAccount,
                codeNum,
                uid,
                userToken,
                Http.addCommonParames(params))
                .compose(TyTransformer.<JSONObject>getJsonTransformer(activity));
    }

    /**
     * Identifies the user by id and token, with the CMacAddr2 uuid as the device field.
     */
    public Observable<JSONObject> checkUserIsBindEmail(Activity activity, String userId, String userToken, HashMap<String, String> params) {
        return userService.checkUserIsBindEmail(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                CMacAddr2.getins().getUuid(),
                userId,
                userToken,
                Http.addCommonParames(params))
                .compose(TyTransformer.<JSONObject>getJsonTransformer(activity));
    }

    /**
     * DES-encodes the new password as loginByEmailPwd does, and sends the account unprefixed as
     * bindByEmailCode does.
     */
    public Observable<JSONObject> changePwdByEmailCode(Activity activity, String userAccount, String codeNum, String newPassword, HashMap<String, String> params) {
        return userService.emailChangePwd(sdkWrapper.getAppId(),
                sdkWrapper.getClientId(),
                CMacAddr2.getins().getUuid(),
                userAccount,
                codeNum,
                AlriTraUtil.desEncodeString(newPassword),
                Http.addCommonParames(params))
                .compose(TyTransformer.<JSONObject>getJsonTransformer(activity));
    }
}
