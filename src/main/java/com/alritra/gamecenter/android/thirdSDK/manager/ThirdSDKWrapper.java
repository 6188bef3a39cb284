/*
 * Connects SDKWrapper's event bus to registries of third-party SDK plugins. init subscribes one
 * handler per event name, and each handler passes the event to a call method. Some call methods
 * look up a single SDK by name or pay type (login, switch, logout, pay, extend, exit). Others loop
 * over every registered SDK of one capability (lifecycle, state saving, permissions, destroy,
 * final exit). The exit path wraps the game's exit callback, asks destroy SDKs to exit, and then
 * forceExit reads the "forceExit" string data to decide how the process ends. init must run before
 * events are published, or nothing reaches the SDKs.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrivik.log.ebarton.EventType;
import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKExLifeMore;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKFinalExit;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKLogout;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamecenter.android.thirdSDK.SDKPermission;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;
import com.alritra.gamesdk.util.SDKLog;

import java.util.List;

/**
 * 第三方SDK管理类，供Activity调用分发生命周期
 */
public class ThirdSDKWrapper {
    /**
     * 单例 ThirdSDKWrapper
     */
    private static ThirdSDKWrapper instance;
    /**
     * 是否已经初始化
     */
    private boolean isInit = false;

    /**
     * 构造方法
     */
    private ThirdSDKWrapper() {
    }

    /**
     * 获取单例
     *
     * @return ThirdSDKWrapper
     */
    public static ThirdSDKWrapper get() {
        // Lazily creates the single instance shared by all event handlers.
        if (instance == null) {
            instance = new ThirdSDKWrapper();
        }
        return instance;
    }


    /**
     * 初始化本类
     */
    public void init() {
        // The isInit flag keeps a second init call from registering every handler again.
        if (isInit) {
            return;
        }
        isInit = true;
        //Activity Destroy生命周期
        EventBus.subscribe("ACTIVITY_DESTROY", new EventHandler<Activity>() {

            @Override
            public void call(Activity activity) {
                callOnActivityDestory(activity);
            }
        });
        //切换账号
        EventBus.subscribe("THIRD_SWITCH_ACCOUNT", new EventHandler<LoginEventData.Login>() {

            @Override
            public void call(LoginEventData.Login data) {
                callSwitchLogin(data);
            }
        });
        //登录
        EventBus.subscribe("THIRD_LOGIN", new EventHandler<LoginEventData.Login>() {

            @Override
            public void call(LoginEventData.Login data) {
                callLogin(data);
            }
        });
        //登出
        EventBus.subscribe("THIRD_LOGOUT", new EventHandler<String>() {

            @Override
            public void call(String thirdSdkName) {
                callLogout(thirdSdkName);
            }
        });
        //Activity OnPause生命周期
        EventBus.subscribe("ACTIVITY_PAUSE", new EventHandler<Activity>() {

            @Override
            public void call(Activity activity) {
                callOnPause(activity);
            }
        });
        //Activity OnRestart生命周期
        EventBus.subscribe("ACTIVITY_RESTART", new EventHandler<Activity>() {

            @Override
            public void call(Activity activity) {
                // onRestart, onStop and onStart of SDKLifeMore take no arguments, so the published
                // Activity is dropped.
                callOnRestart();
            }
        });
        //Activity OnStop生命周期
        EventBus.subscribe("ACTIVITY_STOP", new EventHandler<Activity>() {

            @Override
            public void call(Activity activity) {
                callOnStop();
            }
        });
        //Activity OnStart生命周期
        EventBus.subscribe("ACTIVITY_START", new EventHandler<Activity>() {

            @Override
            public void call(Activity activity) {
                callOnStart();
            }
        });
        //Activity NewIntent生命周期
        EventBus.subscribe("ACTIVITY_NEW_INTENT", new EventHandler<Intent>() {

            @Override
            public void call(Intent intent) {
                callOnNewIntent(intent);
            }
        });
        //Activity OnResume生命周期
        EventBus.subscribe("ACTIVITY_RESUME", new EventHandler<Activity>() {

            @Override
            public void call(Activity activity) {
                callOnResume(activity);
            }
        });
        //Activity ActivtiyResult生命周期
        EventBus.subscribe("ACTIVITY_RESULT", new EventHandler<GameEventData.ActivityResult>() {

            @Override
            public void call(GameEventData.ActivityResult data) {
                callOnActivityResult(data);
            }
        });
        //SaveInstance生命周期
        EventBus.subscribe("ACTIVITY_SAVEINSTANCE", new EventHandler<Bundle>() {

            @Override
            public void call(Bundle savedInstanceState) {
                callOnSaveInstance(savedInstanceState);
            }
        });
        //RestoreInstance生命周期
        EventBus.subscribe("ACTIVITY_RESTOREINSTANCE", new EventHandler<Bundle>() {

            @Override
            public void call(Bundle savedInstanceState) {
                callOnRestoreInstance(savedInstanceState);
            }
        });
        //onRequestPermissionsResult生命周期
        EventBus.subscribe("PERMISSIONS_PAUSE", new EventHandler<GameEventData.ActivityPermissonResult>() {

            // The "PERMISSIONS_PAUSE" event carries the result of onRequestPermissionsResult, not
            // a pause.
            @Override
            public void call(GameEventData.ActivityPermissonResult data) {
                callOnActivityPermissonResult(data);
            }
        });
        //扩展接口调用
        EventBus.subscribe("THIRD_EXTEND_INTERFACE", new EventHandler<LoginEventData.Login>() {

            @Override
            public void call(LoginEventData.Login data) {
                callCommand(data);
            }
        });
        //下单
        EventBus.subscribe("THIRD_SDK_ORDER", new EventHandler<PayEventData.PayData>() {

            @Override
            public void call(PayEventData.PayData data) {
                callOrder(data);
            }
        });
        // 新版支付下单流程
        EventBus.subscribe("THIRD_SDK_ORDER_NEW", new EventHandler<PayEventData.PayData>() {
            // Unlike THIRD_SDK_ORDER, this flow reports a missing pay SDK to analytics and to the
            // game's pay callback.
            @Override
            public void call(PayEventData.PayData payData) {
                callOrderNew(payData);
            }
        });
        //退出游戏
        EventBus.subscribe("THIRD_SDK_EXIT", new EventHandler<LoginEventData.Login>() {

            @Override
            public void call(LoginEventData.Login data) {
                callExit(data);
            }
        });
        //真正退出游戏
        EventBus.subscribe("THIRD_SDK_EXIT_FINALLY", new EventHandler<LoginEventData.Login>() {

            @Override
            public void call(LoginEventData.Login data) {
                callFinalExit(data);
            }
        });
    }

    /**
     * 调用所有SDK的onNewIntent方法
     *
     * @param intent onNewIntent的intent参数
     */
    private void callOnNewIntent(Intent intent) {
        List<SDKLifeMore> listeners = LifeMoreSDKs.get().getAll();
        if (listeners != null && listeners.size() > 0) {
            for (SDKLifeMore sdk : listeners) {
                sdk.onNewIntent(intent);
            }
        }
    }

    /**
     * 调用所有SDK的onStart方法
     */
    private void callOnStart() {
        List<SDKLifeMore> listeners = LifeMoreSDKs.get().getAll();
        if (listeners != null && listeners.size() > 0) {
            for (SDKLifeMore sdk : listeners) {
                sdk.onStart();
            }
        }
    }

    /**
     * 调用所有SDK的onStop方法
     */
    private void callOnStop() {
        List<SDKLifeMore> listeners = LifeMoreSDKs.get().getAll();
        if (listeners != null && listeners.size() > 0) {
            for (SDKLifeMore sdk : listeners) {
                sdk.onStop();
            }
        }
    }

    /**
     * 调用所有SDK的onRestart方法
     */
    private void callOnRestart() {
        List<SDKLifeMore> listeners = LifeMoreSDKs.get().getAll();
        if (listeners != null && listeners.size() > 0) {
            for (SDKLifeMore sdk : listeners) {
                sdk.onRestart();
            }
        }
    }

    /**
     * SDK下单
     *
     * @param data 下单订单具体信息
     */
    protected void callOrder(PayEventData.PayData data) {
        // The SDK is looked up by data.payType.paytype, so data and its payType must be non-null.
        SDKPayImpl sdk = PaySDKs.get().getSDK(data.payType.paytype);
        SDKLog.i("call order for pay type : " + data.payType.paytype + "   sdk : "
                + (sdk == null ? "" : sdk.getClass().getSimpleName()));
        // In this older flow, an unknown pay type is only logged, and the game receives no pay
        // result.
        if (sdk != null) {
            sdk.order(data);
        }
    }

    /**
     * SDK下单，找不到对应SDK时上报并回调失败
     */
    protected void callOrderNew(PayEventData.PayData data) {
        SDKPayImpl sdk = PaySDKs.get().getSDK(data.payType.paytype);
        SDKLog.i("call order for pay type : " + data.payType.paytype + "   sdk : "
                + (sdk == null ? "" : sdk.getClass().getSimpleName()));
        if (sdk != null) {
            sdk.order(data);
        } else {
            String eventType = "abnormal";
            // The failure is tracked with error code -1, the product, the game order and the
            // sdk_order_track_id from payReq.extra, so payReq and its extra map must be non-null.
            GASDKMnanger.getGASDK().track(EventType.PAY, "sdk_c_pay_fail", SDKParamsBuilder.newInstance().
                    append("sdk_pay_type", data.payType.paytype).
                    append("sdk_error_code", String.valueOf(-1)).
                    append("sdk_error_msg", "pay type [" + data.payType.paytype + "] not exist").
                    append("sdk_product_id", data.payReq.prodId).
                    append("sdk_product_count", data.payReq.prodCount).
                    append("sdk_game_order_id", data.payReq.appInfo).
                    append("sdk_interface_type", "new_pay").
                    append("sdk_order_track_id", data.payReq.extra.get("sdk_order_track_id")).
                    append("sdk_event_type", eventType));


            // The game's pay callback receives the same -1 code and message, so it is not left
            // waiting for a result.
            SDKCallBacks.getIns().getPayCallBack().callback(-1, "pay type [" + data.payType.paytype + "] not exist");


        }
    }

    /**
     * 获取字符串数据
     *
     * @param key 键
     * @return 字符串数据
     */
    protected String getString(String key) {
        // Reads string configuration from SDKWrapper; forceExit uses this method to read its exit
        // mode.
        return SDKWrapper.getInstance().getStringData(key);
    }

    /**
     * Activity中Destroy 分发给各个SDK
     *
     * @param activity 实际的Activity
     */
    protected void callOnActivityDestory(Activity activity) {
        List<SDKDestroy> diestroys = DestroySDKs.get().getAll();
        if (diestroys != null) {
            for (SDKDestroy diestroy : diestroys) {
                // Null entries in the destroy registry are skipped, so a gap in the list does not
                // stop the loop.
                if (diestroy != null)
                    diestroy.onActivityDestroy(activity);
            }
        }
    }

    /**
     * Activity中onActivityResult的方法 分发给各个SDK
     *
     * @param data onActivityResult参数
     */
    protected void callOnActivityResult(GameEventData.ActivityResult data) {
        List<SDKLife> lifes = LifeSDKs.get().getAll();
        if (lifes != null) {
            for (SDKLife l : lifes) {
                if (l != null)
                    l.onActivityResult(data);
            }
        }
    }

    /**
     * Activity中onRequestPermissionsResult的方法 分发给各个SDK
     *
     * @param data onRequestPermissionsResult参数
     */
    protected void callOnActivityPermissonResult(GameEventData.ActivityPermissonResult data) {
        List<SDKPermission> permissions = PermissionSDKs.get().getAll();
        if (permissions != null) {
            for (SDKPermission permission : permissions) {
                if (permission != null)
                    permission.onRequestPermissionsResult(data);
            }
        }
    }

    /**
     * SDK登录
     *
     * @param data 登录信息
     */
    protected void callLogin(LoginEventData.Login data) {
        // The login SDK is looked up by data.sdkName, and if none is registered the event is
        // tracked as sdk_c_login_fail with no callback to the game.
        SDKLogin sdk = LoginSDKs.get().getSDK(data.sdkName);
        if (sdk != null) {
            sdk.login(data);
        } else {
            SDKLog.i("third sdk for login:[" + data.sdkName + "] is null");
            String eventType = "abnormal";
            GASDKMnanger.getGASDK().track(EventType.LOGIN, "sdk_c_login_fail",
                    SDKParamsBuilder.newInstance().
                            append("sdk_login_channel_type", data.sdkName).
                            append("sdk_error_code", "defualt_params").
                            append("sdk_error_msg", "third sdk for login:[" + data.sdkName + "] is null").
                            append("sdk_event_tips", "lost_callback").
                            append("sdk_event_type", eventType));
        }
    }

    /**
     * SDK登出
     *
     * @param thirdSdkName SDK名称
     */
    protected void callLogout(String thirdSdkName) {
        // Logout only logs when no SDK matches the name, and it reports nothing further.
        SDKLogout sdk = LogoutSDKs.get().getSDK(thirdSdkName);
        if (sdk != null) {
            sdk.logout();
        } else {
            SDKLog.i("third sdk for logout:[" + thirdSdkName + "] is null");
        }
    }

    /**
     * SDK OnResume生命周期
     *
     * @param activity 实际的Activity
     */
    protected void callOnResume(Activity activity) {
        List<SDKLife> lifes = LifeSDKs.get().getAll();
        if (lifes != null) {
            for (SDKLife l : lifes) {
                if (l != null)
                    l.onResume(activity);
            }
        }
    }

    /**
     * SDK OnPause生命周期
     *
     * @param activity 实际的Activity
     */
    protected void callOnPause(Activity activity) {
        List<SDKLife> lifes = LifeSDKs.get().getAll();
        if (lifes != null) {
            for (SDKLife l : lifes) {
                if (l != null)
                    l.onPause(activity);
            }
        }
    }

    /**
     * SDK OnSaveInstance生命周期
     *
     * @param savedInstanceState SaveInstance保存的Bundle
     */
    protected void callOnSaveInstance(Bundle savedInstanceState) {
        List<SDKExLifeMore> lifes = LifeExMoreSDKs.get().getAll();
        if (lifes != null) {
            for (SDKExLifeMore l : lifes) {
                if (l != null)
                    l.onSaveInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * SDK OnRestoreInstance生命周期
     *
     * @param savedInstanceState RestoreInstance保存的Bundle
     */
    protected void callOnRestoreInstance(Bundle savedInstanceState) {
        List<SDKExLifeMore> lifes = LifeExMoreSDKs.get().getAll();
        if (lifes != null) {
            for (SDKExLifeMore l : lifes) {
                if (l != null)
                    l.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * 其余调用第三方command的接口均走此方法
     *
     * @param data 所需参数
     */
    protected void callCommand(LoginEventData.Login data) {
        SDKLog.i("thirdExtend info ==>" + data.thirdExtendInfo);
        // A non-empty sdkName sends the command to that one SDK; a null or empty name sends it to
        // every registered extend SDK.
        if (data.sdkName != null && data.sdkName.length() > 0) {
            SDKExtend extend = ExtendSDKs.get().getSDK(data.sdkName);
            if (extend != null) {
                extend.command(data);
            } else {
                SDKLog.i("third sdk for extend:[" + data.sdkName + "] is null");
            }
        } else {
            List<SDKExtend> extends_ = ExtendSDKs.get().getAll();
            if (extends_ != null) {
                for (SDKExtend e : extends_) {
                    if (e != null)
                        e.command(data);
                }
            }
        }
    }

    /**
     * 真正退出游戏，在最后的真正退出游戏时机触发
     *
     * @param data 所需参数
     */
    protected void callFinalExit(LoginEventData.Login data) {
        SDKLog.w("ThirdSDKWrapper.callFinalExit");
        List<SDKFinalExit> finalExits = FinalExitSDKs.get().getAll();
        // Each final-exit SDK receives the same data, in the order of the registry list.
        if (finalExits != null && finalExits.size() > 0) {
            for (SDKFinalExit finalExit : finalExits) {
                finalExit.finalExit(data);
            }
        }
    }

    /**
     * 退出游戏
     *
     * @param data 所需参数
     */
    protected void callExit(final LoginEventData.Login data) {
        SDKLog.w("ThirdSDKWrapper.callExit sdk:" + data.sdkName);
        // This branch is for a named third-party SDK other than "alritra". It wraps data.exit so
        // that this SDK's own exit result controls the shutdown.
        if (!TextUtils.isEmpty(data.sdkName) && !"alritra".equals(data.sdkName)) {
            // This SDK is excluded from the later exit loop because it already ran its own exit
            // through third.exit(data).
            final SDKDestroy third = DestroySDKs.get().getSDK(data.sdkName);
            // The game's original callback is kept so that the wrapper can pass the final result
            // through forceExit.
            final SDKCallBack.Exit exit4Game = data.exit;
            data.exit = new SDKCallBack.Exit() {

                @Override
                public void callback(int errorCode) {
                    switch (errorCode) {
                        // On -1 the exit is cancelled, and neither the other SDKs nor the game's
                        // callback are called.
                        case -1:
                            //通知取消退出
                            break;
                        case 0:
                            List<SDKDestroy> destroys = DestroySDKs.get().getAll();
                            // forceExit runs only inside this check, so with an empty destroy
                            // registry a 0 result reaches no callback.
                            if (destroys != null && !destroys.isEmpty()) {
                                for (SDKDestroy destroy : destroys) {
                                    if (destroy != null && !destroy.equals(third))
                                        destroy.exit();
                                }
                                forceExit(exit4Game, errorCode);
                            }
                            break;

                        // Any other code skips the other SDKs' exit and goes straight to forceExit
                        // with that code.
                        default:
                            forceExit(exit4Game, errorCode);
                            break;
                    }
                }
            };
            if (third != null) {
                third.exit(data);
            } else {
                SDKLog.i("third sdk for exit:[" + data.sdkName + "] is null");

            }
        } else {
            // "alritra" reports 1 and an empty name reports 0, so the game can tell which path it
            // took.
            int errorCode = "alritra".equals(data.sdkName) ? 1 : 0;
            // This path runs for a null or empty name and for "alritra", and it exits every
            // registered destroy SDK directly without a wrapper.
            List<SDKDestroy> managers = DestroySDKs.get().getAll();
            if (data != null && data.exit != null) {
                // Both branches end in forceExit; the only difference is whether managers exit
                // first.
                if (managers != null && !managers.isEmpty()) {
                    for (SDKDestroy manager : managers) {
                        if (manager != null) {
                            manager.exit();
                        }
                    }
                    forceExit(data.exit, errorCode);
                } else {
                    forceExit(data.exit, errorCode);
                }
            }
        }
    }

    /**
     * Picks the exit mode from the "forceExit" string. "true" or "1" relaunches the app's launch
     * intent and kills the process. "2" calls the callback and then kills the process. "3" starts
     * GameActivity by class name and kills the process. "4" shows the home screen and calls
     * System.exit. Any other value, including null, only calls the callback. Modes 1, 3 and 4
     * never call the callback.
     */
    private void forceExit(SDKCallBack.Exit exit, int errorCode) {
        /**
         * 用户操作回调
         */
        if (SDKCallBacks.getIns().getUserAction() != null) {
            // The user-action callback receives code 5 before any exit mode runs, when such a
            // callback is set.
            SDKCallBacks.getIns().getUserAction().callback(5);
        }
        Intent intent = null;
        Class vClass = null;
        String forceExit = getString("forceExit");
        if (forceExit != null && (forceExit.equals("true") || forceExit.equals("1"))) {
            SDKLog.i("exitGame", "start GameActivity with CHINATELECOM");
            intent = SDKWrapper.getInstance().getContext().getPackageManager()
                    .getLaunchIntentForPackage(SDKWrapper.getInstance().getContext().getPackageName());
            // FLAG_ACTIVITY_CLEAR_TOP and the ExitGame extra tell the relaunched activity that it
            // was started by an exit.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ExitGame", true);
            SDKWrapper.getInstance().getContext().startActivity(intent);
            SDKWrapper.getInstance().getAct().finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            // System.exit follows killProcess so the VM is also asked to stop.
            System.exit(0);
        } else if (forceExit != null && forceExit.equals("2")) {
            if (exit != null) {
                exit.callback(errorCode);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (forceExit != null && forceExit.equals("3")) {
            SDKLog.i("exitGame", "start GameActivity with FLAG_ACTIVITY_CLEAR_TOP");
            try {
                // GameActivity is loaded by name, so only apps that contain that class can use
                // mode "3".
                vClass = Class.forName("com.alritra.main.GameActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            intent = new Intent(SDKWrapper.getInstance().getContext(), vClass);
            intent.putExtra("ExitGame", true);
            SDKWrapper.getInstance().getContext().startActivity(intent);
            SDKWrapper.getInstance().getAct().finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (forceExit != null && forceExit.equals("4")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SDKWrapper.getInstance().getContext().startActivity(intent);
            // Mode "4" does not finish the activity or call killProcess, and it relies on
            // System.exit alone once the home screen is started.
            System.exit(0);
        } else {
            // The callback is called here without a null check, so this default mode needs a
            // non-null exit.
            exit.callback(errorCode);
        }

    }

    /**
     * 切换账号
     *
     * @param data 所需参数
     */
    protected void callSwitchLogin(LoginEventData.Login data) {
        // Switching account uses the same login registry as callLogin, but a missing SDK is only
        // logged, not tracked.
        SDKLogin sdk = LoginSDKs.get().getSDK(data.sdkName);
        if (sdk != null) {
            sdk.switchLogin(data);
        } else {
            SDKLog.i("third sdk for switch login:[" + data.sdkName + "] is null");
        }
    }

}
