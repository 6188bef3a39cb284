/*
 * Connects the Facebook Android SDK to the game SDK's login, share and friend-list flows.
 * onActivityCreate must run first, because it creates the CallbackManager and registers the single
 * login callback, and onActivityResult then forwards Facebook's activity results to that manager.
 * A login either reuses a still-valid current access token or opens a read-permission login. A
 * successful token goes to SDKSnsLogin, while a cancel or error is reported to the game
 * LoginManager. A friend-list request reuses the same login callback: while
 * mPendingFriendListCallback is set, a login result is routed to the friend-list server call
 * instead of a game login.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.HKProxySDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.data.FacebookShareData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.ActivityTaskStackUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

public class HwFacebook {
    private static final String ACTION_GET_FB_FRIEND_LIST = "ACTION_GET_FB_FRIEND_LIST";
    private CallbackManager callbackManager;
    private Activity mCurrentActivity;
    private String loginType;
    private String loginTrackId;
    /**
     * Static, so it is shared by every instance. loginStartEvent replaces it at each login start,
     * and the granted permissions are written into it later. Its JSON text is sent as
     * sdk_event_tips on every later login event of that flow.
     */
    private static JSONObject loginJsonObject;

    //login
    private LoginEventData.Login mLoginData;
    /**
     * Set only while a friend-list re-authorization is in progress. The login callbacks check it
     * to decide whether a result belongs to the friend list or to a game login, and they clear it
     * before invoking it so that it fires at most once.
     */
    private SDKCallBack.Extend mPendingFriendListCallback;

    /**
     * Allows one re-authorization when the friend-list server answers 102036. It is reset to true
     * at each new friend-list request and set to false when the retry starts, so a second 102036
     * answer falls through to the 1005 failure.
     */
    private boolean mFriendListCanRetry = true;

    public void onActivityCreate(Activity activity) {
        // 记录当前的上下文
        mCurrentActivity = activity;

        // Must exist before any login or share, since showShareDialog registers on it and
        // onActivityResult forwards results to it; while it is null, onActivityResult drops the
        // result.
        callbackManager = CallbackManager.Factory.create();

        // The Facebook LoginManager is a singleton, so this one callback handles both normal game
        // logins and friend-list re-authorizations started through loginFBWithReadPermissions.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // On the game-login path the token goes to TYLogin. On the friend-list
                        // path only its token string is forwarded, after a success event that
                        // reuses the current track id.
                        AccessToken accessToken = loginResult.getAccessToken();
                        // 检查是否是为「邀请好友」功能发起的重新授权
                        if (mPendingFriendListCallback != null) {
                            Set<String> permissions = accessToken.getPermissions();
                            try {
                                loginJsonObject.put("permissions", permissions.toString());
                            } catch (Exception e) {
                                SDKLog.e("====> " + e.getMessage());
                            }
                            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ",
                                    getParamsBuilder()
                                            .append("sdk_login_channel_type", getChannelType(loginType))
                                            .append("sdk_login_track_id", loginTrackId)
                                            .append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
                                            .append("sdk_event_type", "normal"));
                            // Cleared before the server call so that the next login result counts
                            // as a normal login again; doGetFBFriendList sets it once more only on
                            // its single retry path.
                            SDKCallBack.Extend callback = mPendingFriendListCallback;
                            mPendingFriendListCallback = null;
                            doGetFBFriendList(callback, accessToken.getToken());
                        } else {
                            TYLogin(accessToken);
                        }
                    }

                    @Override
                    public void onCancel() {
                        SDKLog.i("facebook login cancel");
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail",
                                getParamsBuilder()
                                        .append("sdk_login_channel_type", getChannelType(loginType))
                                        .append("sdk_login_track_id", loginTrackId)
                                        .append("sdk_channel_error_msg", "facebook login cancel")
                                        .append("sdk_channel_error_code", "defualt_params")
                                        .append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
                                        .append("sdk_event_type", "abnormal"));
                        // A cancel reports -1 to a waiting friend-list caller; otherwise the game
                        // login fails with code 5 and the Facebook session is left in place.
                        if (mPendingFriendListCallback != null) {
                            SDKCallBack.Extend callback = mPendingFriendListCallback;
                            mPendingFriendListCallback = null;
                            callback.callback(-1, "facebook auth cancel");
                        } else {
                            LoginManager.getInstance().loginFailed(5, "facebook login cancel", mLoginData);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        SDKLog.i("facebook login failed");
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_fail", getParamsBuilder()
                                .append("sdk_login_channel_type", getChannelType(loginType))
                                .append("sdk_login_track_id", loginTrackId)
                                .append("sdk_channel_error_msg", error.getMessage())
                                .append("sdk_channel_error_code", "defualt_params")
                                .append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
                                .append("sdk_event_type", "abnormal"));
                        // An error reports 1 to a waiting friend-list caller. On the game-login
                        // path it logs out of Facebook first and then fails the login with code 2
                        // and Facebook's message.
                        if (mPendingFriendListCallback != null) {
                            SDKCallBack.Extend callback = mPendingFriendListCallback;
                            mPendingFriendListCallback = null;
                            callback.callback(1, "facebook auth failed");
                        } else {
                            logoutAccount();
                            LoginManager.getInstance().loginFailed(2, error.getMessage(),
                                    mLoginData);
                        }
                    }
                });
    }

    /**
     * 以插件的形式实现 Facebook 登录功能
     * @param data 登录数据
     */
    public void login(LoginEventData.Login data) {
        String mSnsType = "hwFacebook";
        // Falls back to "hwFacebook" when data is null or its sdkName is empty. For example, with
        // sdkName "" the login type becomes "hwFacebook".
        loginType = data != null && !TextUtils.isEmpty(data.sdkName) ? data.sdkName : mSnsType;
        // Becomes "" when data, its extras or the sdk_login_track_id entry is missing or empty;
        // otherwise it holds that entry's value.
        loginTrackId = data != null && data.extras != null ? !TextUtils.isEmpty(data.extras.get("sdk_login_track_id")) ? data.extras.get("sdk_login_track_id") : "" : "";
        List<String> permissions = getLoginPermissionList();

        // 做一部分启动时数据的准备
        mLoginData = data;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that is current and not expired skips the Facebook UI entirely. The requested
        // permission list is only recorded in the start event and is not compared with the token's
        // granted permissions.
        if (accessToken != null && !accessToken.isExpired()) {
            // 如果有 token，直接登录
            loginStartEvent(permissions.toString(), "accessToken");
            TYLogin(accessToken);
            return;
        }

        // 如果没有 token，则用 permissions 的权限申请一次
        loginFBWithReadPermissions(permissions);
    }

    private void loginFBWithReadPermissions(List<String> permissions) {
        // 调用 facebook sdk 完成登录
        loginStartEvent(permissions.toString(), "logInWithReadPermissions");
        // Prefers the activity now in the foreground and falls back to the one stored in
        // onActivityCreate, so the login UI opens on top of whatever screen is visible.
        Activity activity = ActivityTaskStackUtil.getForegroundActivity();
        if (activity == null) {
            activity = mCurrentActivity;
        }
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * 拿到有效的 facebook accessToken 后，调用本方法继续登录
     * @param accessToken facebook 返回的 accessToken
     */
    private void TYLogin(AccessToken accessToken) {
        SDKLog.i("facebook login success");
        String permissionStr = "";
        try {
            Set<String> permissions = accessToken.getPermissions();
            if (permissions != null) {
                // Strips the brackets from the set's text and then removes spaces. For example,
                // "[email, public_profile]" becomes "email,public_profile", and an empty set gives
                // "". Any exception leaves permissionStr at its last assigned value.
                permissionStr = permissions.toString()
                        .substring(1, permissions.toString().length() - 1);
                permissionStr = permissionStr.replace(" ", "");
                loginJsonObject.put("permissions", permissions.toString());
            }
        } catch (Exception e) {
            SDKLog.e("====> " + e.getMessage());
        }
        SDKLog.e("====> " + permissionStr);
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_succ", getParamsBuilder()
                .append("sdk_login_channel_type", getChannelType(loginType))
                .append("sdk_login_track_id", loginTrackId)
                .append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
                .append("sdk_event_type", "normal"));
        // The game-side account name is the Facebook user id with an "fb:" prefix; for example,
        // user id 12345 gives "fb:12345".
        String snsUserName = "fb:" + accessToken.getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("ignore", "1");
        bundle.putString("fb_extra_perm", permissionStr);
        bundle.putString("snsToken", accessToken.getToken());
        SDKSnsLogin.getIns().snsLogin(snsUserName, null, bundle, new SDKCallBack.Sns() {
            @Override
            public int callback(int code, String content) {
                // Logging out on a non-zero code clears the current Facebook token, so the next
                // login call opens the Facebook UI instead of reusing the same token.
                if (code != 0) {
                    // 天游侧登录失败，退 facebook 登录
                    logoutAccount();
                }
                return 18;
            }
        }, mLoginData);
    }

    private void loginStartEvent(String scope, String type) {
        // A new object is built for each login start. Its type records whether the flow reused a
        // token ("accessToken") or opened the Facebook login ("logInWithReadPermissions").
        loginJsonObject = new JSONObject();
        try {
            loginJsonObject.put("permissions", scope);
            loginJsonObject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_by_channel_start", getParamsBuilder()
                .append("sdk_login_channel_type", getChannelType(loginType))
                .append("sdk_login_track_id", loginTrackId)
                .append("sdk_event_tips", loginJsonObject != null ? loginJsonObject.toString() : "")
                .append("sdk_event_type", "normal"));
    }

    /**
     * 将回调结果交给 facebook sdk 处理
     * @param requestCode 回调时的 request
     * @param resultCode 回调的结果码
     * @param data 回调上来的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Facebook login, share and message request codes are forwarded; results for any
        // other request code of the host activity are ignored here.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() ||
                requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() ||
                requestCode == CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode()) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private String getChannelType(String channelType) {
        // Null or empty input gives "facebook". The share paths always pass null, so their events
        // always carry "facebook".
        return TextUtils.isEmpty(channelType) ? "facebook" : channelType;
    }

    public void logoutAccount() {
        SDKLog.i("Ask Facebook Logout Function");
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /**
     * 获取登录时申请的权限
     */
    private List<String> getLoginPermissionList() {
        List<String> stringList = new ArrayList<>();
        // A comma-separated config value such as "email,user_friends" yields [email,
        // user_friends]. Entries are kept exactly as split, without trimming or removing
        // duplicates.
        String extend = SDKWrapper.getInstance().getStringData("fb_login_ext_permission");
        if (!TextUtils.isEmpty(extend)) {
            List<String> fb_login_ext_permission = Arrays.asList(extend.split(","));
            stringList.addAll(fb_login_ext_permission);
        }
        // public_profile is added only when neither public_profile nor gaming_profile was
        // configured. For example, "gaming_profile" alone stays a list of one.
        if (!stringList.contains("public_profile") && !stringList.contains("gaming_profile")) {
            stringList.add("public_profile");
        }
        return stringList;
    }

    /**
     * 请求 Facebook 登录权限设置 user_friend 以达到读取好友列表的目的
     */
    private void requestFriendListPermission() {
        List<String> stringList = getLoginPermissionList();
        // Starts from the normal login list, so the re-authorization keeps the configured
        // permissions. For example, an empty config gives [public_profile, user_friends].
        if (!stringList.contains("user_friends")) {
            stringList.add("user_friends");
        }
        loginFBWithReadPermissions(stringList);
    }

    private ParamsBuilder getParamsBuilder() {
        // Common fields for login-channel events only; the friend-list events start from a bare
        // SDKParamsBuilder instead.
        return SDKParamsBuilder.newInstance()
                .append("sdk_is_proxy_mode", String.valueOf(HKProxySDKManager.ins().isProxyMode()))
                .append("sdk_channel_version", "18.2.3")
                .append("sdk_channel_update_time", "2026-08-03");
    }

    /***********************************分享************************************/
    /**
     * 唤起facebook分享功能
     * @param facebookShareData 分享的数据
     */
    public void callShareEntity(FacebookShareData facebookShareData) {
        SDKLog.d("content:" + facebookShareData);
        try {
            // The conversion may throw. An IllegalArgumentException is reported as 1001 and any
            // other exception as 1000, and in both cases no dialog is shown.
            ShareContent<?, ?> shareContent = FbShareParseUtil.getChannelContentByTy(facebookShareData); // 获取fb的shareContent
            ShareReportUtil.reportNormalEvent("sdk_c_share_channel_start", facebookShareData, getChannelType(null));
            showShareDialog(facebookShareData, shareContent); // 拉起分享
            // Reported as soon as show returns, before the user acts. The actual outcome arrives
            // later through the callback registered in showShareDialog.
            ShareReportUtil.reportNormalEvent("sdk_c_share_channel_end", facebookShareData, getChannelType(null));
        } catch (Exception e) {
            if (e instanceof IllegalArgumentException) {
                ShareReportUtil.reportErrorEvent("sdk_c_share_check", facebookShareData, getChannelType(null), "1001", e.getMessage());
                if (facebookShareData.getResultCallback() != null) {
                    facebookShareData.getResultCallback().onShareFail(facebookShareData, "1001", e.getMessage());
                }
            } else {
                ShareReportUtil.reportErrorEvent("sdk_c_share_check", facebookShareData, getChannelType(null), "1000", e.getMessage());
                if (facebookShareData.getResultCallback() != null) {
                    facebookShareData.getResultCallback().onShareFail(facebookShareData, "1000", e.getMessage());
                }
            }
        }
    }

    /**
     * 将点击分享信息委托给facebook的ShareDialog，当fb端面板关闭后将结果返回给对应的回调
     *
     * @param shareData 分享数据
     * @param content    fb的分享内容
     * @param <T>        分享的实体
     */
    private <T extends FacebookShareData> void showShareDialog(final T shareData, ShareContent<?, ?> content) {
        // Built on the activity carried by the share data rather than mCurrentActivity; its result
        // returns through onActivityResult under the Share request code.
        ShareDialog shareDialog = new ShareDialog(shareData.getActivity());

        // Maps the dialog outcome to the share result callback: success, cancel as 1002, or error
        // as 1003 with "unknown" when no exception message is available. Each case is also
        // reported.
        FacebookCallback<Sharer.Result> facebookCallBack = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ShareReportUtil.reportNormalEvent("sdk_c_share_channel_delegate_succ", shareData, getChannelType(null));
                if (shareData.getResultCallback() != null) {
                    shareData.getResultCallback().onShareSuccess(shareData);
                }
            }

            @Override
            public void onCancel() {
                ShareReportUtil.reportNormalEvent("sdk_c_share_channel_delegate_cancel", shareData, getChannelType(null));
                if (shareData.getResultCallback() != null) {
                    shareData.getResultCallback().onShareFail(shareData, "1002", "cancel");
                }
            }

            @Override
            public void onError(FacebookException e) {
                ShareReportUtil.reportErrorEvent("sdk_c_share_channel_delegate_fail", shareData, getChannelType(null), "1003", e != null ? e.getMessage() : "unknown");
                if (shareData.getResultCallback() != null) {
                    shareData.getResultCallback().onShareFail(shareData, "1003", e != null ? e.getMessage() : "unknown");
                }
            }
        };

        // 注册回调监听
        shareDialog.registerCallback(callbackManager, facebookCallBack);

        // 拉起分享面板
        shareDialog.show(content);
    }
    /***********************************分享************************************/

    /***********************************邀请好友*********************************/
    public void command(LoginEventData.Login data) {
        // Only the friend-list action is handled; any other thirdExtendInfo value is ignored. data
        // must not be null.
        if (ACTION_GET_FB_FRIEND_LIST.equals(data.thirdExtendInfo)) {
            getFBFriendListFromServer(data);
        }
    }

    private void getFBFriendListFromServer(final LoginEventData.Login data) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The token must be current, unexpired and already include user_friends; otherwise the
        // caller's callback is parked and the permission is requested.
        boolean canOperate = accessToken != null && !accessToken.isExpired() && !accessToken.getPermissions().isEmpty() && accessToken.getPermissions().contains("user_friends");
        if (canOperate) {
            // token 有效，且包含了 user_friends 权限，运行后续操作
            mFriendListCanRetry = true;
            doGetFBFriendList(data.extend, accessToken.getToken());
        } else {
            // token 无效或包含的权限不够了，请求 user_friends 权限
            mFriendListCanRetry = true;
            // This callback is invoked later by the login callback from onActivityCreate, once the
            // re-authorization succeeds, is cancelled or fails.
            mPendingFriendListCallback = data.extend;
            requestFriendListPermission();
        }
    }

    /**
     * 获取 Facebook 好友列表的接口
     */
    private void doGetFBFriendList(final SDKCallBack.Extend callback, String fbToken) {
        Bundle bundle = new Bundle();
        // The request carries the game SDK's own uid, token and ids together with the Facebook
        // token, so the server can query Facebook on the user's behalf.
        bundle.putString("userId", SDKWrapper.getInstance().getUid());
        bundle.putString("token", SDKWrapper.getInstance().getToken());
        bundle.putString("appId", SDKWrapper.getInstance().getAppId());
        bundle.putString("clientId", SDKWrapper.getInstance().getClientId());
        bundle.putString("gameId", SDKWrapper.getInstance().getGameId());
        bundle.putString("fbAccessToken", fbToken);
        // This start event is sent on every attempt, including the retry after re-authorization.
        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_friend_list_start", SDKParamsBuilder.newInstance());
        String urlStr = SDKWrapper.getInstance().getServer() + "open/v6/user/getFbFriendsByClient";
        ApiHelper.getInstance().post(urlStr, bundle).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.i("facebook getFBFriendListFromServer onError =====> " + e.getMessage());
                GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_friend_list_fail", SDKParamsBuilder.newInstance()
                        .append("sdk_error_code", "defualt_params")
                        .append("sdk_error_msg", e.getMessage()));
                // Transport or parsing failures reach the caller as 1004 with the throwable's
                // message.
                callback.callback(1004, e.getMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                SDKLog.i("facebook getFBFriendListFromServer onNext =====> " + jsonObject.toString());
                JSONObject result = jsonObject.optJSONObject("result");
                if (result != null) {
                    // optInt returns 0 when "code" is absent, so a result holding only an "info"
                    // array is still treated as a success.
                    int code = result.optInt("code");
                    // 服务端返回 token 过期，再请求一次权限
                    if (code == 102036 && mFriendListCanRetry) {
                        SDKLog.i("facebook getFBFriendListFromServer token expired, re-auth");
                        // The flag is cleared before re-authorizing, so if the retried call again
                        // returns 102036 it is reported as a 1005 failure instead of looping.
                        mFriendListCanRetry = false;
                        mPendingFriendListCallback = callback;
                        requestFriendListPermission();
                        return;
                    }
                    JSONArray info = result.optJSONArray("info");
                    // Success needs code 0 together with an "info" array; the caller receives that
                    // array's JSON text, and the event records its length.
                    if (code == 0 && info != null) {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_friend_list_succ", SDKParamsBuilder.newInstance()
                                .append("sdk_friend_count", String.valueOf(info.length())));
                        callback.callback(0, info.toString());
                    } else {
                        GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_friend_list_fail", SDKParamsBuilder.newInstance()
                                .append("sdk_error_code", String.valueOf(code))
                                .append("sdk_error_msg", jsonObject.toString()));
                        // Any other code, or a missing info array, reports 1005 with the result
                        // object's text.
                        callback.callback(1005, result.toString());
                    }
                } else {
                    GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_get_friend_list_fail", SDKParamsBuilder.newInstance()
                            .append("sdk_error_code", "defualt_params")
                            .append("sdk_error_msg", jsonObject.toString()));
                    // A response without a "result" object reports 1005 with the whole response
                    // text.
                    callback.callback(1005, jsonObject.toString());
                }
            }
        });
    }
    /***********************************邀请好友*********************************/
}
