/*
 * Event names used as keys into EventBus's subject map, where publish and subscribe find the
 * subject for a name by exact string match. EventBus.loadSubject registers a ReplaySubject for
 * APPLICATION_CREATE, ACTIVITY_CREATE and ACTIVITY_DESTROY. Any other name gets a PublishSubject,
 * created the first time it is published or subscribed. Each value is spelled the same as its
 * constant, so no two names here share a subject.
 */
package com.alritra.gamesdk.event;

public class EventConsts {

    //LifeCycle
    public static final String APPLICATION_CREATE = "APPLICATION_CREATE";
    /**
     * Like APPLICATION_CREATE above, this name and ACTIVITY_DESTROY get a ReplaySubject in
     * EventBus.loadSubject. A handler that subscribes after the event was published still receives
     * every earlier value, in order.
     */
    public static final String ACTIVITY_CREATE = "ACTIVITY_CREATE";
    /**
     * From here on, names without a registered subject get a PublishSubject. A publish with no
     * subscriber logs a warning and the value is lost, so handlers must be subscribed before the
     * event fires.
     */
    public static final String ACTIVITY_RESULT = "ACTIVITY_RESULT";
    public static final String ACTIVITY_START = "ACTIVITY_START";
    public static final String ACTIVITY_RESUME = "ACTIVITY_RESUME";
    public static final String ACTIVITY_PAUSE = "ACTIVITY_PAUSE";
    public static final String ACTIVITY_STOP = "ACTIVITY_STOP";
    public static final String ACTIVITY_DESTROY = "ACTIVITY_DESTROY";
    public static final String ACTIVITY_RESTART = "ACTIVITY_RESTART";
    public static final String ACTIVITY_RESTOREINSTANCE = "ACTIVITY_RESTOREINSTANCE";
    public static final String ACTIVITY_SAVEINSTANCE = "ACTIVITY_SAVEINSTANCE";
    public static final String LAUNCHER_ACTIVITY_CREATE = "LAUNCHER_ACTIVITY_CREATE";
    public static final String LAUNCHER_RESUME = "LAUNCHER_RESUME";
    public static final String PERMISSIONS_PAUSE = "PERMISSIONS_PAUSE";
    public static final String ACTIVITY_BACK_PRESSED = "ACTIVITY_BACK_PRESSED";
    public static final String ACTIVITY_NEW_INTENT = "ACTIVITY_NEW_INTENT";
    public static final String LAUNCHER_ACTIVITY_NEW_INTENT = "LAUNCHER_ACTIVITY_NEW_INTENT";
    public static final String REGISTER_SUCCESS_DATA = "REGISTER_SUCCESS_DATA";
    public static final String BIND_SUCCESS_DATA = "BIND_SUCCESS_DATA";

    //third login
    public static final String THIRD_LOGIN = "THIRD_LOGIN";
    public static final String THIRD_LOGOUT = "THIRD_LOGOUT";
    public static final String LOGIN_SUCCESS_DATA = "LOGIN_SUCCESS_DATA";

    //push
    public static final String PUSH_START = "PUSH_START";

    //launcher
    public static final String REPORT_LAUNCH = "REPORT_LAUNCH";

    //order
    public static final String THIRD_SDK_ORDER = "THIRD_SDK_ORDER";
    /**
     * A different string from THIRD_SDK_ORDER, so it maps to its own subject, and subscribers of
     * one never see values published to the other.
     */
    public static final String THIRD_SDK_ORDER_NEW = "THIRD_SDK_ORDER_NEW";
    public static final String PAY_BEGIN = "PAY_BEGIN";
    public static final String ORDER_SUCC = "ORDER_SUCC";

    public static final String THIRD_SDK_EXIT = "THIRD_SDK_EXIT";
    public static final String THIRD_SWITCH_ACCOUNT = "THIRD_SWITCH_ACCOUNT";
    public static final String THIRD_SDK_EXIT_FINALLY = "THIRD_SDK_EXIT_FINALLY";


    //facebook Share
    public static final String FB_SHARE_ENTITY = "FB_SHARE_ENTITY";
    public static final String VK_SHARE_ENTITY = "VK_SHARE_ENTITY";
    public static final String WEIXIN_SHARE_URL = "WEIXIN_SHARE_URL";
    public static final String WEIXIN_SHARE_PICTURE = "WEIXIN_SHARE_PICTURE";
    public static final String WEIXIN_LAUNCH_MINI = "WEIXIN_LAUNCH_MINI";
    public static final String WEIXIN_SHARE_VIDEO = "WEIXIN_SHARE_VIDEO";
    public static final String WEIXIN_SHARE_MINI = "WEIXIN_SHARE_MINI";


    /**
     * The spelling is part of the key; a hand-typed string that differs by one letter silently
     * creates a separate subject that nobody publishes to.
     */
    public static final String SMS_RECEIVERD_EVENT = "SMS_RECEIVERD_EVENT";


    //网络请求相关
    public static final String NET_SEND_PARAM = "NET_SEND_PARAM";
    public static final String NET_SET_USERINFO = "NET_SET_USERINFO";
    public static final String NET_SET_USERINFO_WEIXIN = "NET_SET_USERINFO_WEIXIN";
    public static final String NET_GET_USERINFO = "NET_GET_USERINFO";
    public static final String NET_GET_USERINFO_BACK = "NET_GET_USERINFO_BACK";
    public static final String NET_POST_LIFE_PIC = "NET_POST_LIFE_PIC";
    public static final String NET_POST_PREHEAD = "NET_POST_PREHEAD";
    public static final String NET_POST_NATIVE_HEAD = "NET_POST_NATIVE_HEAD";
    public static final String TY_SAVE_CARDPAY_INFO = "TY_SAVE_CARDPAY_INFO";
    public static final String NET_ONEKEY_BIND_FAILED = "NET_ONEKEY_BIND_FAILED";
    public static final String VIEW_SHOW_SERVICE = "VIEW_SHOW_SERVICE";
    public static final String VIEW_SHOW_SERVICE_BACK = "VIEW_SHOW_SERVICE_BACK";
    public static final String VIEW_FLOAT_WIN_SHOW = "VIEW_FLOAT_WIN_SHOW";
    public static final String VIEW_FLOAT_WIN_HIDE = "VIEW_FLOAT_WIN_HIDE";
    public static final String NET_POST_PIC_BACK = "NET_POST_PIC_BACK";
    public static final String NET_SET_USERINFO_BACK = "NET_SET_USERINFO_BACK";
    /**
     * Events are matched only by string, so the payload type is whatever the publisher passes;
     * both sides must agree on it.
     */
    public static final String TU_PROT_GET_Z = "TU_PROT_GET_Z";


    public static final String THIRD_EXTEND_INTERFACE = "THIRD_EXTEND_INTERFACE";


    //客户端支付接口回调
    public static final String CLIENT_PAY_SUCC = "CLIENT_PAY_SUCC";

    //SMS
    public static final String DIALOG_SMS_PAY = "DIALOG_SMS_PAY";
    /**
     * Separate from DIALOG_SMS_PAY above; each name has its own subject and its own subscribers.
     */
    public static final String THIRD_SMS_PAY = "THIRD_SMS_PAY";

    public static final String KS_SHARE_TXT = "KS_SHARE_TXT";
    public static final String KS_SHARE_VIDEO = "KS_SHARE_VIDEO";

    /**
     * 请求权限获取地理位置
     */
    public static final String EVENT_GET_LOCATION = "EVENT_GET_LOCATION";
}
