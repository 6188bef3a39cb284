/*
 * Keeps the process-wide SDK callbacks in one lazily created instance: the pay, user-action,
 * Weixin and SNS hook callbacks set by the game, plus a set of login listeners. Login results
 * enter through the single wrapper listener from getLoginListener. That wrapper sends codes 1, 3
 * and 4 to every registered listener after LoginManager maps the code, and sends codes 0, 2, 5 and
 * 6 to LoginManager.loginFailed. On creation the instance subscribes to two EventBus topics, so a
 * service view can store a callback and later have it answered with success.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.android.SnsCallbackHook;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.GameUtilCallBack;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDKCallBacks {
    private SDKCallBack.Login wrapperListener;
    private Set<SDKCallBack.Login> loginListeners;
    private SnsCallbackHook snsCallbackHook;
    private SDKCallBack.Weixin weixin;
    private SDKCallBack.Pay payCallback;
    private SDKCallBack.UserAction userAction;
    public SDKCallBack.UserInfo serviceOpenCallback;

    public SnsCallbackHook getSnsCallbackHook() {
        return snsCallbackHook;
    }

    public void setSnsCallbackHook(SnsCallbackHook snsCallbackHook) {
        this.snsCallbackHook = snsCallbackHook;
    }

    public SDKCallBack.Login getLoginListener() {
        // Built once and then reused, so every call returns the same object; addLoginListener
        // relies on that identity to keep the wrapper out of the listener set.
        if (wrapperListener == null) {
            wrapperListener = new SDKCallBack.Login() {

                @Override
                public void callback(int resultCode, String msg) {
                    // Codes not listed here, such as -1 or -2, fall through the switch and are
                    // dropped.
                    switch (resultCode) {
                        case LOGIN_CODE_SUCCESS:
                        case LOGIN_CODE_SINGLE:
                        case 5:
                        case 6:
                            LoginManager.getInstance().loginFailed(resultCode);
                            break;
                        case LOGIN_CODE_FAILED:
                        case LOGIN_CODE_LOGOUT:
                        case LOGIN_CODE_LOGOUT_FAILED:
                            loginCallback(resultCode, msg);
                            break;
                    }
                }
            };
        }
        return wrapperListener;
    }

    public void loginCallback(int resultCode, String msg) {
        if (loginListeners != null && loginListeners.size() > 0) {
            SDKLog.i("===loginListeners:====" + loginListeners.size() + loginListeners.toString());
            // Iterates over a copy so that a listener which adds another listener while being
            // called cannot break the loop with a ConcurrentModificationException. The HashSet
            // gives no fixed call order.
            List<SDKCallBack.Login> loginCallbackSet = new ArrayList<>(loginListeners.size());
            loginCallbackSet.addAll(loginListeners);
            for (SDKCallBack.Login listener : loginCallbackSet) {
                // Each listener receives the code as mapped by LoginManager, not the raw code.
                listener.callback(LoginManager.getInstance().getLoginCallbackCode(resultCode), msg);
            }
        } else {
            SDKLog.i("loginListeners.size() == 0");
        }
    }

    private static SDKCallBacks _ins;

    public static SDKCallBacks getIns() {
        // Created and initialised on the first call only, so init subscribes its EventBus handlers
        // once.
        if (_ins == null) {
            _ins = new SDKCallBacks();
            _ins.init();
        }
        return _ins;
    }

    private void init() {
        // The event object is cast to GameUtilModel.SERVICE without a check. Each new event
        // replaces the stored callback.
        EventBus.subscribe("VIEW_SHOW_SERVICE", new EventHandler() {
            @Override
            public void call(Object obj) {
                // store active service callback
                serviceOpenCallback = ((GameUtilModel.SERVICE) obj).callback;
            }
        });
        EventBus.subscribe("VIEW_SHOW_SERVICE_BACK", new EventHandler() {
            @Override
            public void call(Object obj) {
                // active callback
                if (serviceOpenCallback != null) {
                    // The stored callback is not cleared, so every later back event answers it
                    // again with success and an empty message.
                    serviceOpenCallback.callback(SDKCallBack.CODE_SUCCESS, "");
                }
            }
        });
        // The returned instance is discarded; the call only obtains it.
        GameUtilCallBack.getIns();
    }

    public void setPayCallback(SDKCallBack.Pay callback) {
        // Null is rejected, so once a pay callback is set it cannot be cleared through this
        // setter.
        if (callback == null) {
            throw new NullPointerException("pay call back null");
        }
        this.payCallback = callback;
    }

    public SDKCallBack.Pay getPayCallBack() {
        return this.payCallback;
    }

    public SDKCallBack.UserAction getUserAction() {
        return this.userAction;
    }

    public void setUserAction(SDKCallBack.UserAction action) {
        userAction = action;
    }

    public void setWeixin(SDKCallBack.Weixin weixin) {
        this.weixin = weixin;
    }

    public void onWeixinCallback(int code) {
        if (weixin != null) {
            weixin.callback(code);
        }
    }


    /**
     * 添加登录回调
     */
    public void addLoginListener(SDKCallBack.Login loginCallback) {
        if (loginListeners == null) {
            loginListeners = new HashSet<>();
        }
        // Null, an already present listener and the internal wrapper are ignored. The wrapper must
        // stay out of the set: loginCallback would otherwise call it, and for codes 1, 3 or 4 the
        // wrapper calls loginCallback again.
        if (loginCallback != null && !loginListeners.contains(loginCallback) && !loginCallback.equals(getLoginListener()))
            loginListeners.add(loginCallback);
    }
}
