/*
 * Connects a third-party game SDK to this SDK's own login flow. Each public method first records
 * an "sdk_c_verify" tracking event through GASDK, naming this class and the method.
 * getThirdSDKByName then returns a ThirdSDK adapter that forwards login, account switching and
 * extension calls to SDKAPI and AlriTra, turning login result codes into TYLoginListener calls.
 */
package com.alritra.gamesdk.api;

import android.content.Intent;

import com.alritra.gamecenter.android.thirdSDK.ThirdSDK;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

/**
 * 第三方SDK对接方法
 */
public class ThirdSDKConfig {

    public interface ForeachSDKSObserver {
        void onEachSDK(ThirdSDK thirdSDK);
    }

    public static void foreachThirdSDK(ForeachSDKSObserver observer) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "ThirdSDKConfig")
                        .append("sdk_interface_type", "foreachThirdSDK")
                        .append("sdk_code_line", String.valueOf(31)));
    }

    /**
     * 第三方SDK初始化接口
     */
    public static void init(TYLoginListener listener) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "ThirdSDKConfig")
                        .append("sdk_interface_type", "init")
                        .append("sdk_code_line", String.valueOf(40)));

    }

    /**
     * 根据渠道名称（json typename）获取当前的实现类
     */
    public static ThirdSDK getThirdSDKByName(final String sdkName) {
        GASDKMnanger.getGASDK().track("sdk_c_verify",
                SDKParamsBuilder.newInstance()
                        .append("sdk_event_tips", "ThirdSDKConfig")
                        .append("sdk_interface_type", "getThirdSDKByName")
                        .append("sdk_code_line", String.valueOf(48)));
        // A fresh anonymous instance is returned on every call. It captures only sdkName, which
        // switchLogin passes on.
        return new ThirdSDK() {
            @Override
            public void login(final TYLoginListener listener) {
                // 打开登录界面，并完成登录
                SDKAPI.getIns().login(new SDKCallBack.Login() {
                    @Override
                    public void callback(int resultCode, String msg) {
                        // Code -1 goes to onBack, 0 to onSuccess, 1 to onFailure, and 2 and 3 to
                        // onExtend with no payload. Codes 0 and 2 also open the floating window
                        // first. Any other code, such as 4, never reaches the listener.
                        switch (resultCode) {
                            case SDKCallBack.CODE_CANCEL:
                                listener.onBack();
                                break;
                            case SDKCallBack.Login.LOGIN_CODE_SUCCESS:
                                AlriTra.OpenFloatCrossWnd();
                                listener.onSuccess(resultCode, msg);
                                break;
                            case SDKCallBack.Login.LOGIN_CODE_FAILED:
                                listener.onFailure(resultCode, msg);
                                break;
                            case SDKCallBack.Login.LOGIN_CODE_SINGLE:
                                AlriTra.OpenFloatCrossWnd();
                                listener.onExtend(resultCode, null);//提示第三方SDK，该账号已经在其它场景中登录
                                break;
                            case SDKCallBack.Login.LOGIN_CODE_LOGOUT:
                                listener.onExtend(resultCode, null);//提示第三方SDK，已登出
                                break;
                        }
                    }
                });
            }

            @Override
            public void switchLogin(final TYLoginListener listener) {
                AlriTra.switchAccount(sdkName, listener);
            }

            // isLogin, isSwitchAccount and isActivityResult all return a fixed true without
            // checking any state.
            @Override
            public boolean isLogin() {
                // 检测当前是否已经处于登录状态
                return true;
            }

            @Override
            public boolean isSwitchAccount() {
                // 是否支持在游戏内部切换用户
                return true;
            }

            @Override
            public boolean isActivityResult() {
                return true;
            }

            @Override
            public void thirdActivityResult(int requestCode, int resultCode, Intent data) {
                //设置第三方SDK activity回调的转接方法
            }

            @Override
            public void extendInterface(String extendType, AlriTra.thirdExtendCallback callback) {
                // Extension calls go straight to AlriTra with the same type and callback, so the
                // reply comes from there.
                AlriTra.thirdExtend(extendType, callback);
            }

        };
    }
}
