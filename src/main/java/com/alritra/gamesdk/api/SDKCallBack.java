/*
 * Declares the callback contracts the SDK uses to report results to the game, with the integer
 * result codes each one can carry. The generic call passes a typed result and a message. Most
 * nested interfaces narrow this to a code alone (Base) or a code plus a string (Base1), and group
 * the codes for login, pay, user actions, third-party sync, Weixin, SNS, device identifiers,
 * fingerprint, live detection and email-code login. Nested members of an interface are implicitly
 * public and static, so callers reference them as SDKCallBack.Login, SDKCallBack.Pay and so on.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.login.UserRegisterManager;

import java.io.Serializable;

public interface SDKCallBack<T> {
    /**
     * Login and EmailCodeLogin reuse these numbers: 0 for success, -1 for cancel, 1 for failure,
     * and 1001 to 1004 in EmailCodeLogin. A value can therefore be compared against either set.
     */
    int CODE_SUCCESS = 0;
    int CODE_FAIL_ILLEGAL_PARAM = 1001;
    int CODE_FAIL_HTTP_NOT_COMPLETE = 1002;
    int CODE_FAIL_HTTP_TIMEOUT = 1003;
    int CODE_FAIL_NETWORK_ERROR = 1004;
    int CODE_COMMON_SERVER_ERROR = 1005;
    int CODE_CANCEL = -1;
    int CODE_FAILED = 1;
    int CODE_USER_NOT_LOGIN = 900101;
    int CODE_CHANNEL_NOT_EXIT = 900102;
    int CODE_WX_APP_NOT_INSTALL = 900103;//微信未安装


    void call(int resultcode, T t, String msg);

    interface Base {
        void callback(int resultcode);
    }

    interface Base1 {
        void callback(int resultcode, String msg);
    }

    /**
     * Login reports through the two-argument Base1 callback; the SDKCallBacks wrapper forwards
     * only codes 1, 3 and 4 to registered listeners.
     */
    interface Login extends Base1 {
        int LOGIN_CODE_SUCCESS = 0;
        int LOGIN_CODE_CANCEL = -1;
        int LOGIN_CODE_FAILED = 1;
        int LOGIN_CODE_SINGLE = 2;
        int LOGIN_CODE_LOGOUT = 3;
        int LOGIN_CODE_LOGOUT_FAILED = 4;

        /**
         * 联网失败
         */
        int LOGIN_CODE_CONNECT_FAILED = -2;
    }

    interface WXAuthorizeListener {
        void onWXAuthorizeCallback(int resultCode, String succMsg, String failMsg);
    }


    interface WXAuthInfoListener {
        void onWxAuthInfoCallback(int resultCode, String succMsg, String failMsg);
    }

    interface FingerPointInfo {
        int CHANNEL_NOT_EXIST = 7000000;


        int FUNCTION_NOT_OVERRIDE = 7000001;
        int BLACK_LIST = 7000002;
        int PARAM_EXCEPTION = 7000003;
        int CHANNEL_ERROR = 7000004;
        int CHANNEL_INIT_ERROR = 7000005;

        void onFingerPointInfo(int resultCode, String msg, String result);
    }

    interface LiveDetectInfo {
        int DETECT_SUCC = 0;
        /**
         * Shares the value 7000004 with FingerPointInfo.CHANNEL_ERROR, so the number alone does
         * not tell which interface produced it.
         */
        int CHANNEL_NOT_EXIST = 7000004;
        /**
         * 人脸检测取消
         */
        int DETECT_CANCEL = 7001001;
        /**
         * 人脸检测失败
         */
        int DETECT_FAIL = 7001002;
        /**
         * 人脸检测超时
         */
        int DETECT_OVERTIME = 7001003;

        void onLiveDetectInfo(int resultCode, String msg, String result);
    }

    interface GetLastLoginTypeByFingerId {

        int QUERY_SUCC = 0;

        int QUERY_FAIL = 1;
        /**
         * Same value as CODE_FAIL_NETWORK_ERROR, 1004.
         */
        int NETWORK_ERROR = 1004;

        void onResult(int resultCode, String msg, String result);
    }



    /**
     * Holds only result codes and declares no callback method.
     */
    interface deviceAccountInfo {

        /**
         * 设备账号存在
         */
        int DEVICE_ACCOUNT_EXIST = 0;

        /**
         * 设备账号不存在
         */
        int DEVICE_ACCOUNT_NOT_EXIST = 6002000;

    }

    interface DeviceInfo {
        /**
         * 返回原始设备ID
         */
        void onOriginalDeviceID(String oriDevId);

        /**
         * 返回GoogleAdId
         */
        void onGoogleId(String googleId);

        /**
         * 返回OAID
         */
        void onOaid(String oaid);

        /**
         * 返回指纹ID
         */
        void onFingerPointId(String fingerPointId);
    }

    /**
     * Every method is empty, so a caller can subclass this and override only the device
     * identifiers it needs.
     */
    class SimpleDeviceInfoCallback implements DeviceInfo {

        @Override
        public void onOriginalDeviceID(String oriDevId) {

        }

        @Override
        public void onGoogleId(String googleId) {

        }

        @Override
        public void onOaid(String oaid) {

        }

        @Override
        public void onFingerPointId(String fingerPointId) {

        }
    }


    /**
     * Unlike the other callbacks, Pay is also Serializable, so an implementation with serializable
     * fields can pass through Java serialization.
     */
    interface Pay extends Base1, Serializable {
        int PAY_CODE_SUCCESS = 0;
        int PAY_CODE_FAILED = 1;
        int PAY_CODE_TIMEOUT = -2;
        int PAY_CODE_CANCEL = -1;
        int PAY_CODE_INIT = 2;
        int PAY_CODE_NEED_LOGIN = 3;
        int PAY_CODE_ERRER = 4;

        /**
         * 重复请求，重复购买状态码
         */
        int PAY_CODE_DUPLICATE_REQUEST = 5;

    }

    interface UserAction extends Base {
        int USER_ACTION_CODE_EXIT = 0;
        int USER_ACTION_CODE_SERVICE = 1;
        int USER_ACTION_CODE_THIRD_IN = 2;
        int USER_ACTION_CODE_THIRD_OUT = 3;
        int USER_ACTION_CODE_BIND_MOBILE = 4;
        int USER_ACTION_CODE_CLOSE_MUSIC = 5;
    }

    interface UserInfo extends Base1 {
        int USERINFO_CODE_SUCCESS = 0;
        int USERINFO_CODE_FAILED = 1;
    }


    interface Extend extends Base1 {
        int EXTEND_CODE_SUCCESS = 0;
        int EXTEND_CODE_FAILED = 1;
    }

    interface GetThirdCommon {
        int GET_CODE_SUCCESS = 0;
        int GET_CODE_FAILED = 1;
        int GET_CODE_CANCEL = -1;

        void callback(int resultCode, String json);
    }

    interface SyncThird {
        int SYNC_CODE_SUCCESS = 0;
        int SYNC_CODE_FAILED = 1;
        int SYNC_CODE_CANCEL = -1;

        void callback(int resultCode, String json);
    }

    interface Exit extends Base {
        int EXIT_CODE_ALRITRA = 1;
        int EXIT_CODE_CANCEL = -1;
        int EXIT_CODE_DONE = 0;
    }


    interface Weixin extends Base {
        int WEIXIN_CODE_OK = 0;
        int WEIXIN_CODE_AUTH_DENIED = -4;
        int WEIXIN_CODE_UNSUPPORT = -5;
        int WEIXIN_CODE_SENT_FAILED = -3;
        int WEIXIN_CODE_USER_CANCEL = -2;
        int WEIXIN_CODE_COMM = -1;
    }

    interface Sns {
        int SNS_CODE_SUCCESS = 0;
        int SNS_CODE_FAILED = 1;
        int SNS_CODE_CANCEL = -1;

        int RESULT_CODE_STOP = 17;
        int RESULT_CODE_CONTINUE = 18;

        /**
         * The only callback here that returns a value; RESULT_CODE_STOP and RESULT_CODE_CONTINUE
         * are the int constants declared beside it.
         */
        int callback(int resultCode, String json);
    }

    interface Cpp {
        void result(boolean result);
    }

    interface Successful {
        void result(boolean result);
    }

    interface EmailCodeLogin {
        /**
         * 通用错误码
         */
        int COMMON_SUCC = 0;
        int COMMON_FAIL = 1;
        int COMMON_FAIL_ILLEGAL_PARAM = 1001;
        int COMMON_FAIL_HTTP_NOT_COMPLETE = 1002;
        int COMMON_FAIL_HTTP_TIMEOUT = 1003;
        int COMMON_FAIL_NETWORK_ERROR = 1004;

        int LOGIN_FAIL_CODE_INVALID = 1101;

        int BIND_FAIL_EMAIL_BEEN_BOUND = 1201;
        int BIND_FAIL_CODE_INVALID = 1202;
    }


    /**
     * Adds no members to UserRegisterManager.userRegisterListener; it lets callers refer to that
     * listener through SDKCallBack.
     */
    interface UserRegisterListener extends UserRegisterManager.userRegisterListener {
    }


}
