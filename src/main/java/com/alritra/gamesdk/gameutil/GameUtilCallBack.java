/*
 * Holds the callbacks that GameUtil requests carry and answers them when the matching reply topic
 * arrives on EventBus. getIns creates the single instance and registers all handlers once, so
 * replies are matched only from that first call onward. Each request topic overwrites one stored
 * callback, so a new request replaces an older one still waiting.
 */
package com.alritra.gamesdk.gameutil;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.util.SDKLog;

public class GameUtilCallBack {
    private SDKCallBack.UserInfo setUserInfoCallback;
    /**
     * Static and shared by both avatar upload topics, so a pre-download URL upload and a
     * native-file upload overwrite each other's callback.
     */
    private static SDKCallBack.UserInfo upLoadPicCallBack;
    private SDKCallBack.UserInfo getUserInfoCallback = null;
    private SDKCallBack.Weixin weixinShareCallback = null;

    private static GameUtilCallBack instance;

    /**
     * 获取GameUtilCallBack实例
     *
     * @return GameUtilCallBack
     */
    public static GameUtilCallBack getIns() {
        if (instance == null) {
            instance = new GameUtilCallBack();
            instance.init();
        }
        return instance;
    }

    private void init() {
        EventBus.subscribe("NET_SET_USERINFO", new EventHandler() {
            @Override
            public void call(Object value) {
                setUserInfoCallback = ((GameUtilModel.USERINFO) value).callback;
            }
        });

        EventBus.subscribe("NET_SET_USERINFO_BACK", new EventHandler<String>() {

            @Override
            public void call(String msg) {
                if (setUserInfoCallback != null) {
                    // Any reply containing the lowercase substring error is reported as -1;
                    // everything else, including an empty reply, is reported as 0.
                    if (msg.contains("error")) {
                        setUserInfoCallback.callback(-1, msg);
                    } else {
                        setUserInfoCallback.callback(0, msg);
                    }
                }

            }
        });

        EventBus.subscribe("NET_POST_PREHEAD", new EventHandler<GameUtilModel.PIC>() {

            @Override
            public void call(GameUtilModel.PIC value) {
                upLoadPicCallBack = value.uploadCallBack;
            }
        });

        EventBus.subscribe("NET_POST_NATIVE_HEAD", new EventHandler<GameUtilModel.PIC>() {

            @Override
            public void call(GameUtilModel.PIC value) {
                upLoadPicCallBack = value.uploadCallBack;
            }
        });

        EventBus.subscribe("NET_POST_PIC_BACK", new EventHandler<String>() {

            @Override
            public void call(String value) {
                SDKLog.d("post pic msg back====>" + value);
                // The case-sensitive substrings error or exception give code 1, otherwise 0; the
                // stored callback stays in place for later replies.
                if (value.contains("error") || value.contains("exception")) {
                    upLoadPicCallBack.callback(1, value);
                } else {
                    upLoadPicCallBack.callback(0, value);
                }
            }
        });

        EventBus.subscribe("NET_GET_USERINFO", new EventHandler() {
            @Override
            public void call(Object value) {
                getUserInfoCallback = (SDKCallBack.UserInfo) value;
            }
        });

        EventBus.subscribe("NET_GET_USERINFO_BACK", new EventHandler<String>() {

            @Override
            public void call(String msg) {
                if (getUserInfoCallback != null) {
                    // Every reply is passed on as code 0, regardless of its content.
                    getUserInfoCallback.callback(0, msg);
                }
            }
        });


    }
}
