/*
 * Exposes a lazily created singleton that answers login-screen questions. It fetches the server's
 * login configuration asynchronously and reports it through a Base1 callback. Its other methods
 * read saved state synchronously from LoginManager, LocalDataManager, ThirdSDKManager and
 * UserSourceHelper. isCanGuestLogin combines the stored last login type, the saved guest record,
 * the Android version, the phone-state permission and the IMEI from Http to decide whether quick
 * guest login is offered. The class has no fields of its own, so its methods may be called in any
 * order.
 */
package com.alritra.gamesdk.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.compat.ActivityCompat;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.data.ApiResult;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.UserSourceHelper;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.util.Http;
import com.alritra.gamesdk.util.SDKLog;

import org.json.JSONObject;

import rx.Subscriber;

public class LightModeHelper {

    /**
     * Holder class: the JVM initialises it only on the first call to getInstance, and that is when
     * the single instance is built. Class initialisation runs once, so concurrent first callers
     * still share one object.
     */
    private static final class LightModeHelperCreator {
        private static final LightModeHelper modeHelper = new LightModeHelper();
    }

    public static LightModeHelper getInstance() {
        return LightModeHelperCreator.modeHelper;
    }

    /**
     * Requests the login type configuration for this app from the server; the result arrives later
     * on the Subscriber, not as a return value. The server address, app id, client id and package
     * name all come from SDKWrapper, so SDKWrapper has to hold those values before this call.
     */
    public void getLoginConfig(final SDKCallBack.Base1 callback) {
        String url = SDKWrapper.getInstance().getServer() + "open/v4/sdk/util/login/getLoginType";
        Bundle params = new Bundle();
        params.putString("appId", SDKWrapper.getInstance().getAppId());
        params.putString("packageName", SDKWrapper.getInstance().getContext().getPackageName());
        params.putString("clientId", SDKWrapper.getInstance().getClientId());

        ApiHelper.getInstance().get(url, params, true, 0).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // A null response or a null callback makes this a no-op, so on that path the
                // caller hears nothing at all.
                if (jsonObject != null && callback != null) {
                    ApiResult apiResult = new ApiResult().parse(jsonObject);
                    // The parsed code and JSON string are passed through unchanged; whether the
                    // code means success is left to the caller.
                    callback.callback(apiResult.getCode(), apiResult.getJson());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network failure is logged and handed to SDKWrapper for its own handling. It is
                // then reported to the caller as code 1, the same value as
                // SDKCallBack.CODE_FAILED, with the exception's localized message, which can be
                // null.
                SDKLog.i((e.toString()));
                SDKWrapper.getInstance().handledNetworkError(e);
                if (callback != null) {
                    callback.callback(1, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 获取本地保存的登录方式
     */
    public String getLastLoginType() {

        SDKLog.i("sdk last login type" + LoginManager.getInstance().getLastLoginType());
        return LoginManager.getInstance().getLastLoginType();
    }

    public String getTypeName(String type) {
        return ThirdSDKManager.getIns().getSDKLabel(type);
    }

    /**
     * 登录返回的登录数据
     */
    public String getLoginData() {
        return LocalDataManager.getIns().getLocalLoginData();
    }

    /**
     * 本地保存的游客信息
     */
    public String getLocalGuestInfo() {

        return LocalDataManager.getIns().getLocalGuest();
    }


    /**
     * 判断是否满足快速免注册登录条件
     */
    public boolean isCanGuestLogin(Context context) {
        // No stored type: guest login is allowed only when a guest record is saved and is not the
        // empty JSON object "{}". Type "tyGuest" on Android 10 and later: allowed when an IMEI is
        // known. Below Android 10: allowed when READ_PHONE_STATE is granted or an IMEI is known.
        // Otherwise both fall back to the same guest record test. For example, "tyGuest" on
        // Android 9 with the permission granted returns true without reading the guest record.
        String type = getInstance().getLastLoginType();
        if (TextUtils.isEmpty(type)) {
            String guestInfo = getInstance().getLocalGuestInfo();
            SDKLog.i("==guestInfo:==" + guestInfo);
            return !TextUtils.isEmpty(guestInfo) && !guestInfo.equals("{}");
        } else {
            if (type.equals("tyGuest")) { //本地快速登录
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//andriod 10
                    String guestInfo = getInstance().getLocalGuestInfo();
                    SDKLog.i("==guestInfo:==" + guestInfo);
                    if (!TextUtils.isEmpty(Http.getImei())) {
                        return true;
                    } else {
                        return (!TextUtils.isEmpty(guestInfo) && !guestInfo.equals("{}"));
                    }
                } else {
                    // 0 is PackageManager.PERMISSION_GRANTED.
                    if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")
                            == 0) {
                        SDKLog.i("==checkSelfPermission:==");
                        return true;
                    } else { //优先判断IMEI
                        if (!TextUtils.isEmpty(Http.getImei())) {
                            return true;
                        } else {
                            String guestInfo = getInstance().getLocalGuestInfo();
                            SDKLog.i("==guestInfo:==" + guestInfo);
                            return (!TextUtils.isEmpty(guestInfo) && !guestInfo.equals("{}"));
                        }
                    }
                }
            }
        }
        // Reached only when a non-empty type other than "tyGuest" is stored, so every such type
        // gives false.
        return false;
    }

    /**
     * 获取tyid的归属渠道
     *
     * @param uid tyuid
     */
    public String getTyUidSource(String uid) {
        return UserSourceHelper.get(uid);
    }

    /**
     * 获取tyid是否默认可见
     */
    public boolean getTyUidDefaultVisibility(String uid) {
        // A uid with no saved user info is never visible by default. With saved info, a non-empty
        // phone number is enough; otherwise UserSourceHelper decides.
        LocalLoginDataWrapper userInfo = LocalDataManager.getIns().getUserInfoWrapperById(uid);
        return userInfo != null && (!TextUtils.isEmpty(userInfo.getPhone()) || UserSourceHelper.visible(uid));
    }
}
