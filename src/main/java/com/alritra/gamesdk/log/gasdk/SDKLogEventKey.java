/*
 * Holds the string constants that the SDK's logging code uses as parameter keys and event names.
 * No code here runs. The top-level fields name the keys that go inside an event's parameters. The
 * nested interfaces group event names by flow: init, ad and device tracing, tips, login and
 * binding, payment, Alipay real-name checks and interface-type aliases. Many steps come as a
 * _START, _SUCC and _FAIL triple that shares one stem, so the sibling with the matching suffix
 * reports how the step ended. Every field is implicitly public static final, and each is a
 * compile-time constant, so its literal is copied into the calling code and a changed value only
 * takes effect where that code is recompiled.
 */
package com.alritra.gamesdk.log.gasdk;

/**
 * @desc : CoreGa 参数key 常量
 */
public interface SDKLogEventKey {

    // 当前Android SDK使用语言
    String LANGUAGE = "sdk_project_language";
    // 当前SDK的内部渠道名
    String SDK_INTERNAL_CHANNEL_NAME = "sdk_internal_channel_name";
    // 当前SDK的类型，后台匹配ChannelType
    String SDK_LOGIN_CHANNEL_TYPE = "sdk_login_channel_type";
    // 当前子SDK渠道类型
    String SDK_LOGIN_SUBCHANNEL_TYPE = "sdk_login_subchannel_type";
    // 每一个登陆的唯一ID
    String SDK_LOGIN_TRACK_ID = "sdk_login_track_id";
    // 登陆之前的唯一标识，用于绑定或者切换
    String SDK_LOGIN_FOR_BIND = "sdk_login_for_bind";
    // 绑定类型
    String SDK_BIND_TYPE = "sdk_bind_type";
    // 渠道初始化类型
    String SDK_CHANNEL_INIT_TYPE = "sdk_channel_init_type";
    // 初始化耗时
    String SDK_INIT_DURATION_TIME = "sdk_init_duration_time";
    // 游戏当前所在接口，对应InterfaceType
    String SDK_INTERFACE_TYPE = "sdk_interface_type";
    // 每次支付的唯一ID, 后续支付相关事件均带上
    String SDK_ORDER_TRACK_ID = "sdk_order_track_id";
    // 支付状态
    String SDK_PAY_STATUS = "sdk_pay_status";
    // 校验类型
    String SDK_CHECK_TYPE = "sdk_check_type";
    // 支付方式
    String SDK_PAY_TYPE = "sdk_pay_type";
    // 参数信息
    String SDK_INTERFACE_PARAMS_INFO = "sdk_interface_params_info";
    /*-------------------------------------------------------------------------*/
    // 从ga后台拿到的用户id，登录成功
    String SDK_USER_ID = "sdk_user_id";

    // 渠道反馈的错误码，初始化，登录，绑定，支付成功，支付失败，提交错误码
    String SDK_CHANNEL_ERROR_CODE = "sdk_channel_error_code";
    // 渠道反馈的错误信息，初始化，登录，绑定，支付成功，支付失败，提交错误msg
    String SDK_CHANNEL_ERROR_MSG = "sdk_channel_error_msg";
    // GA通用错误码
    String SDK_ERROR_CODE = "sdk_error_code";
    // GA通用错误信息
    String SDK_ERROR_MSG = "sdk_error_msg";

    // 用户id路径
    String SDK_USER_ID_PATH = "sdk_user_id_path";
    // session 的标记ID，用于计算session时间
    String SDK_SESSION_ID = "sdk_session_id";
    // 计费点
    String SDK_BILLING_POINT = "sdk_billing_point";
    /*-------------------------------------------------------------------------*/
    // cp 绑定游戏用户的角色id
    String SDK_GAME_ROLE_ID = "sdk_game_role_id";
    // 业务游戏订单号
    String SDK_GAME_ORDER_ID = "sdk_game_order_id";
    // 游戏商品id
    String SDK_GAME_PRODUCT_ID = "sdk_game_product_id";
    // GA订单号
    String SDK_ORDER_ID = "sdk_order_id";
    // 商品id
    String SDK_PRODUCT_ID = "sdk_product_id";
    // 商品数量
    String SDK_PRODUCT_COUNT = "sdk_product_count";
    // 商品价格
    String SDK_PRODUCT_PRICE = "sdk_product_price";
    // 成功支付的币种
    String SDK_SUCC_CUURENCY = "sdk_succ_currency";
    // 成功支付的价格
    String SDK_SUCC_PRICE = "sdk_succ_price";
    // 成功支付的金额
    String SDK_SUCC_PRICE_AMOUNT = "sdk_succ_price_amount";
    // 商店区域
    String SDK_STORE_REGION = "sdk_store_region";
    // sp1 数据
    String SDK_SP1_DATA = "sdk_sp1_data";
    // sp2 数据
    String SDK_SP2_DATA = "sdk_sp2_data";
    // 渠道订单号
    String SDK_CHANNEL_ORDER_ID = "sdk_channel_order_id";
    // 渠道支付的app id
    String SDK_CHANNEL_APP_ID = "sdk_channel_app_id";
    // 渠道token,自动续订时，用来查询最新订单
    String SDK_CHANNEL_OFFERID_TOKEN = "sdk_channel_offerid_token";
    //渠道下单的参数信息
    String SDK_CHANNEL_ORDER_INFO = "sdk_channel_order_info";
    //渠道参数详情信息
    String SDK_CHANNEL_PRODUCT_INFO = "sdk_channel_product_info";
    // 渠道反馈的购买token
    String SDK_CHANNEL_PURCHASE_TOKEN = "sdk_channel_purchase_token";
    // 渠道反馈的签名信息
    String SDK_CHANNEL_PURCHASE_SIGNATURE = "sdk_channel_purchase_signature";
    // 渠道反馈的订阅时间
    String SDK_CHANNEL_PURCHASE_TIME = "sdk_channel_purchase_time";
    // 渠道反馈的更新时间
    String SDK_CHANNEL_UPDATE_TIME = "sdk_channel_update_time";

    // 游戏游服标识
    String SDK_GAME_ZONE_ID = "sdk_game_zone_id";
    // 订单状态
    String SDK_ORDER_STATUS = "sdk_order_status";
    // 重定向地址
    String SDK_REDIRECT_URL = "sdk_redirect_url";
    // 渠道支付的版本号
    String SDK_CHANNEL_VERSION = "sdk_channel_version";

    // 多平台，补充参数
    String SDK_EXTRA_INFO = "sdk_extra_info";
    // 事件提示信息
    String SDK_EVENT_TIPS = "sdk_event_tips";
    /**
     * The two constants that follow are the values declared for this key, so an event can be
     * marked normal or abnormal without typing a free string.
     */
    String SDK_EVENT_TYPE = "sdk_event_type";
    String SDK_EVENT_TYPE_NORMAL = "normal";
    String SDK_EVENT_TYPE_ABNORMAL = "abnormal";

    /*-------------------------------------------------------------------------*/
    /** ----------------------------------校验------------------------------------ */
    String SDK_VERIFY = "sdk_c_verify";
    /**
     * This key has the plain sdk_ prefix, while SDK_VERIFY above has the sdk_c_ prefix, so code
     * that groups keys by prefix puts these two in different groups.
     */
    String SDK_CODE_LINE = "sdk_code_line";

    /**
     * These constant names end in CODE, but their values end in params. Logged data holds only the
     * values, so searches must use exception_params and the literal on the next line exactly as
     * spelled.
     */
    String SDK_EXCEPTION_CODE = "exception_params";
    String SDK_DEFAULT_CODE = "defualt_params";

    /** ----------------------------------短信------------------------------------ */
    String SDK_CODE_TYPE = "sdk_send_sms_code_purpose";
    // 邮箱是独占一个参数
    String SDK_EMAIL_CODE_TYPE = "sdk_send_ses_code_purpose";

    /** --------------------------------- 激活事件的 type---------------------------------- */
    String SDK_C_FRAMEWORK = "sdk_c_framework"; // 框架参数

    /**
     * Like SDK_C_FRAMEWORK above, this parameter key has the sdk_c_ prefix that the event names in
     * the nested interfaces also use, so the prefix alone does not tell a key from an event name.
     */
    String SDK_C_SCENE = "sdk_c_scene"; // 场景type

    // 每个要入库的参数都需要是字符串
    interface InitEventKey {
        /**
         * The values do not follow the constant names word for word: SUCCESS maps to succ and
         * FAILED to fail, the suffixes used across this file. Look up the literal rather than
         * lowercasing the name.
         */
        String SDK_C_CHANNEL_INIT_START = "sdk_c_channel_init_start";
        String SDK_C_CHANNEL_INIT_SUCCESS = "sdk_c_channel_init_succ";
        String SDK_C_CHANNEL_INIT_FAILED = "sdk_c_channel_init_fail";

        /**
         * DNS resolution has its own triple, separate from the channel init triple above, so a
         * failed lookup shows up as a different event from a failed channel initialization.
         */
        String REQ_DNS_START = "sdk_c_req_dns_resolve_start";
        String REQ_DNS_SUCC = "sdk_c_req_dns_resolve_succ";
        String REQ_DNS_FAIL = "sdk_c_req_dns_resolve_fail";

        /**
         * Overall init declares only a start and an end, with no success or failure variant. This
         * pair marks boundaries in time, and any outcome detail has to sit in parameters such as
         * SDK_ERROR_CODE or SDK_INIT_DURATION_TIME.
         */
        String SDK_INIT_START = "sdk_c_init_start";
        String SDK_INIT_END = "sdk_c_init_end";
    }

    /**
     * Member interfaces are implicitly public and static, so these constants are reached as
     * SDKLogEventKey.adTraceKey.NAME. The group mixes parameter keys, such as the IMEI and oaid
     * fields, with event names, such as the oaid retrieval steps. Three values, the first_open
     * ones, have no sdk_ prefix, and the failure one ends in failed rather than fail.
     */
    interface adTraceKey {
        // 渠道id
        String SDK_C_NAMESPACE = "sdk_c_namespace";
        // 广告id
        String SDK_C_AID = "sdk_c_aid";
        // IMEI
        String SDK_C_IMEI = "sdk_c_imei";
        // oaid
        String SDK_C_API_OAID = "sdk_c_api_oaid";
        // IMEI1
        String SDK_C_IMEI1 = "sdk_c_imei1";
        // IMEI2
        String SDK_C_IMEI2 = "sdk_c_imei2";
        // GA Oaid
        String SDK_C_GA_OAID = "sdk_c_ga_oaid";
        // firstOpen 首次返回的 oaid
        String SDK_C_GA_FIRST_OAID = "sdk_c_ga_first_oaid";

        // true 代表有效
        String SDK_C_OAID_AVAILABLE = "sdk_c_oaid_available";
        // oaid 被获取
        String SDK_C_OAID_GET_START = "sdk_c_oaid_get_start";
        // 通过 api 获取
        String SDK_C_OAID_GET_BY_API_START = "sdk_c_oaid_get_by_api_start";
        // 通过 api 获取成功
        String SDK_C_OAID_GET_BY_API_SUCC = "sdk_c_oaid_get_by_api_succ";
        // 通过 api 获取失败
        String SDK_C_OAID_GET_BY_API_FAIL = "sdk_c_oaid_get_by_api_fail";

        // 通过 ga 获取成功
        String SDK_C_OAID_GET_BY_GA_SUCC = "sdk_c_oaid_get_by_ga_succ";
        // 只能从 ga 获取
        String SDK_C_OAID_GET_ONLY_GA_FAIL = "sdk_c_oaid_get_only_ga_fail";

        // oaid 上报
        String SDK_C_OAID_REPORT = "sdk_c_oaid_report";
        // 设置 oaid 的次数
        String SDK_C_OAID_SET_COUNT = "sdk_c_oaid_set_count";

        // 渠道 event 场景ID
        String SDK_CHANNEL_SEGMENT = "sdk_channel_segment";

        // 激活成功
        String SDK_FIRST_OPEN_SUCCESS = "first_open_success";
        // 激活启动
        String SDK_FIRST_OPEN_START = "first_open_start";
        // 激活失败
        String SDK_FIRST_OPEN_FAILED = "first_open_failed";

        // ga 激活请求成功事件上报
        String SDK_C_DEVICE_REGISTER = "sdk_c_device_register";
    }

    /**
     * None of these values has the sdk_ prefix, and the last two constant names are spelled
     * differently from their literals. When filtering logged data, search for the literal strings,
     * not the constant names.
     */
    interface TipsKey {
        // 首次弹出登录界面提示
        String SDK_EVENT_TIPS_LOGIN_FOR_Login = "login_for_login";
        // 切换账号时提示
        String SDK_EVENT_TIPS_LOGIN_FOR_SWITCH = "login_for_switch";
        // 绑定账号时提示
        String SDK_EVENT_TIPS_LOGIN_FOR_SNSINFO = "login_for_snsinfo";
        // 实名制时提示
        String SDK_EVENT_TIPS_LOGIN_FOR_SURVEY = "login_for_survey";
        // 支付时提示
        String SDK_EVENT_TIPS_LOGIN_FOR_PAY = "login_for_pay";
        // 支付callback 丢失，但是需要toast
        String SDK_EVENT_TIPS_LOST_BUT_TOAST = "lost_but_toast";
        // 只丢失 callback 回调
        String SDK_EVENT_TIPS_LOST_CALLBACK = "lost_callback";
        // 静默
        String SILENTCE_LOGIN = "silence_login";
        // 正式
        String FORMAL_LOGIN = "formal_login";
    }


    /**
     * The comment above each START line also covers the SUCC and FAIL lines after it. The
     * by_channel, by_sdkserver and by_token variants split one step into the parts handled by the
     * channel SDK, by the server and by a saved token. Each part has its own triple, separate from
     * the outer one.
     */
    interface LoginEventKey {
        // 登录开始
        String SDK_LOGIN_START = "sdk_c_login_start";
        /**
         * Paired with SDK_LOGIN_START by stem. The value is the start literal with start replaced
         * by succ, so sdk_c_login_start becomes sdk_c_login_succ. Every triple in this interface
         * follows this pattern.
         */
        String SDK_LOGIN_SUCC = "sdk_c_login_succ";
        String SDK_LOGIN_FAIL = "sdk_c_login_fail";

        // 渠道SDK的登录开始时间戳，登录接口调用
        String SDK_LOGIN_BY_CHANNEL_START = "sdk_c_login_by_channel_start";
        /**
         * This covers only the channel SDK part of a login. Its stem includes by_channel, so it
         * never matches a search for the outer stem followed directly by a suffix, such as
         * sdk_c_login_succ.
         */
        String SDK_LOGIN_BY_CHANNEL_SUCC = "sdk_c_login_by_channel_succ";
        String SDK_LOGIN_BY_CHANNEL_FAIL = "sdk_c_login_by_channel_fail";
        // GA的登录开始时间戳，调用GA的login接口
        String SDK_LOGIN_BY_SDKSERVER_START = "sdk_c_login_by_sdkserver_start";
        /**
         * The server-side part of a login, kept apart from the channel part above, so either half
         * can be seen failing on its own.
         */
        String SDK_LOGIN_BY_SDKSERVER_SUCC = "sdk_c_login_by_sdkserver_succ";
        String SDK_LOGIN_BY_SDKSERVER_FAIL = "sdk_c_login_by_sdkserver_fail";
        // token 自动登录开始
        String SDK_LOGIN_BY_TOKEN_START = "sdk_c_login_by_token_start";
        String SDK_LOGIN_BY_TOKEN_SUCC = "sdk_c_login_by_token_succ";
        String SDK_LOGIN_BY_TOKEN_FAIL = "sdk_c_login_by_token_fail";
        // 自动登录ga
        String SDK_LOGIN_BY_TOKEN_BY_SDKSERVER_START = "sdk_c_login_by_token_by_sdkserver_start";
        /**
         * The name has two qualifiers, by_token and then by_sdkserver, in the same order as in the
         * value. That keeps this triple distinct from both the plain by_token triple and the plain
         * by_sdkserver triple above.
         */
        String SDK_LOGIN_BY_TOKEN_BY_SDKSERVER_SUCC = "sdk_c_login_by_token_by_sdkserver_succ";
        String SDK_LOGIN_BY_TOKEN_BY_SDKSERVER_FAIL = "sdk_c_login_by_token_by_sdkserver_fail";

        // 绑定游客账户
        String SDK_BIND_START = "sdk_c_bind_start";
        /**
         * Bind mirrors login: an outer triple here, and a by_sdkserver triple below for the
         * server-side part.
         */
        String SDK_BIND_SUCC = "sdk_c_bind_succ";
        String SDK_BIND_FAIL = "sdk_c_bind_fail";

        // 通过sdkserver绑定
        String SDK_BIND_BY_SDKSERVER_START = "sdk_c_bind_by_sdkserver_start";
        String SDK_BIND_BY_SDKSERVER_SUCC = "sdk_c_bind_by_sdkserver_succ";
        String SDK_BIND_BY_SDKSERVER_FAIL = "sdk_c_bind_by_sdkserver_fail";

        // 发送手机号短信
        String SDK_SEND_SMS_CODE_START = "sdk_c_send_sms_code_start";
        /**
         * SMS code events use sms in their values. The purpose of a code goes under the outer key
         * SDK_CODE_TYPE, whose literal is sdk_send_sms_code_purpose.
         */
        String SDK_SEND_SMS_CODE_SUCC = "sdk_c_send_sms_code_succ";
        String SDK_SEND_SMS_CODE_FAIL = "sdk_c_send_sms_code_fail";

        // 通过sdkserver发送手机号短信
        String SDK_SEND_SMS_CODE_BY_SDKSERVER_START = "sdk_c_send_sms_code_by_sdkserver_start";
        String SDK_SEND_SMS_CODE_BY_SDKSERVER_SUCC = "sdk_c_send_sms_code_by_sdkserver_succ";
        String SDK_SEND_SMS_CODE_BY_SDKSERVER_FAIL = "sdk_c_send_sms_code_by_sdkserver_fail";

        // 校验手机号短信验证码
        String SDK_CHECK_SMS_CODE_START = "sdk_c_check_sms_code_start";
        /**
         * Checking a code is a separate triple from sending it, so one verification exchange logs
         * a send triple and a check triple, each under its own stem.
         */
        String SDK_CHECK_SMS_CODE_SUCC = "sdk_c_check_sms_code_succ";
        String SDK_CHECK_SMS_CODE_FAIL = "sdk_c_check_sms_code_fail";

        // 通过sdkserver校验手机号短信验证码
        String SDK_CHECK_SMS_CODE_BY_SDKSERVER_START = "sdk_c_check_sms_code_by_sdkserver_start";
        String SDK_CHECK_SMS_CODE_BY_SDKSERVER_SUCC = "sdk_c_check_sms_code_by_sdkserver_succ";
        String SDK_CHECK_SMS_CODE_BY_SDKSERVER_FAIL = "sdk_c_check_sms_code_by_sdkserver_fail";

        // 发送邮箱验证码
        String SDK_SEND_SES_CODE_START = "sdk_c_send_ses_code_start";
        /**
         * Email code events use ses in their values, matching the outer key SDK_EMAIL_CODE_TYPE
         * (sdk_send_ses_code_purpose). Unlike SMS, no by_sdkserver triple is declared for email
         * send or check.
         */
        String SDK_SEND_SES_CODE_SUCC = "sdk_c_send_ses_code_succ";
        String SDK_SEND_SES_CODE_FAIL = "sdk_c_send_ses_code_fail";

        // 校验邮箱验证码
        String SDK_CHECK_SES_CODE_START = "sdk_c_check_ses_code_start";
        String SDK_CHECK_SES_CODE_SUCC = "sdk_c_check_ses_code_succ";
        String SDK_CHECK_SES_CODE_FAIL = "sdk_c_check_ses_code_fail";

        // 获取 realName 信息
        String SDK_CHECK_SNSINFO_START = "sdk_c_check_snsinfo_start";
        /**
         * The value uses snsinfo; the realName wording appears only in the comment, so searches
         * must use check_snsinfo.
         */
        String SDK_CHECK_SNSINFO_SUCC = "sdk_c_check_snsinfo_succ";
        String SDK_CHECK_SNSINFO_FAIL = "sdk_c_check_snsinfo_fail";

        // 通过sdkserver获取 realName 信息
        String SDK_CHECK_SNSINFO_BY_SDKSERVER_START = "sdk_c_check_snsinfo_by_sdkserver_start";
        String SDK_CHECK_SNSINFO_BY_SDKSERVER_SUCC = "sdk_c_check_snsinfo_by_sdkserver_succ";
        String SDK_CHECK_SNSINFO_BY_SDKSERVER_FAIL = "sdk_c_check_snsinfo_by_sdkserver_fail";

        // sdk_c_unbind_start
        String SDK_UNBIND_START = "sdk_c_unbind_start";
        /**
         * Unbind has one triple and no by_sdkserver variant, unlike bind above.
         */
        String SDK_UNBIND_SUCC = "sdk_c_unbind_succ";
        String SDK_UNBIND_FAIL = "sdk_c_unbind_fail";

        // sdk_c_logout 主动登出
        String SDK_LOGOUT = "sdk_c_logout";
        // sdk_c_channel_logout 渠道登出
        String SDK_CHANNEL_LOGOUT = "sdk_c_channel_logout";

        // sdk_c_get_channel_info 获取全渠道配置数据
        String SDK_GET_CHANNEL_INFO_START = "sdk_c_get_channel_info_start";
        /**
         * Fetching channel config and fetching the auto-login channel below are separate stems, so
         * each request gets its own start and end.
         */
        String SDK_GET_CHANNEL_INFO_SUCC = "sdk_c_get_channel_info_succ";
        String SDK_GET_CHANNEL_INFO_FAIL = "sdk_c_get_channel_info_fail";

        // sdk_c_get_auto_channel auto登录渠道
        String SDK_GET_AUTO_CHANNEL_START = "sdk_c_get_auto_channel_start";
        String SDK_GET_AUTO_CHANNEL_SUCC = "sdk_c_get_auto_channel_succ";
        String SDK_GET_AUTO_CHANNEL_FAIL = "sdk_c_get_auto_channel_fail";
    }

    /**
     * Not every step here is a full triple. The billing-point-by-channel step declares only start
     * and fail, and its success value sits further down under a Google Play name. The save,
     * fold-click and payment-page entries are single events or start/finish pairs.
     */
    interface PayEventKey {
        // 支付开始
        String SDK_PAY_START = "sdk_c_pay_start";
        String SDK_PAY_SUCC = "sdk_c_pay_succ";
        String SDK_PAY_FAIL = "sdk_c_pay_fail";

        // 获取支付类型
        String SDK_GET_BILLING_POINT_START = "sdk_c_get_billing_point_start";
        String SDK_GET_BILLING_POINT_SUCC = "sdk_c_get_billing_point_succ";
        String SDK_GET_BILLING_POINT_FAIL = "sdk_c_get_billing_point_fail";

        // get_billing_point_by_channel
        String SDK_GET_BILLING_POINT_BY_CHANNEL_START = "sdk_c_get_billing_point_by_channel_start";
        /**
         * The matching succ literal, sdk_c_get_billing_point_by_channel_succ, is held by
         * SDK_GOOGLE_PAY_QUERY_SKUDETAILS_SUCC below. The three outcomes of this stem are
         * therefore spread across two constant name prefixes.
         */
        String SDK_GET_BILLING_POINT_BY_CHANNEL_FAIL = "sdk_c_get_billing_point_by_channel_fail";

        // 下单开始
        String SDK_ORDER_START = "sdk_c_order_start";
        String SDK_ORDER_SUCC = "sdk_c_order_succ";
        String SDK_ORDER_FAIL = "sdk_c_order_fail";

        // 渠道支付开始
        String SDK_REQUEST_CHANNEL_PAY_START = "sdk_c_request_channel_pay_start";
        String SDK_REQUEST_CHANNEL_PAY_SUCC = "sdk_c_request_channel_pay_succ";
        String SDK_REQUEST_CHANNEL_PAY_FAIL = "sdk_c_request_channel_pay_fail";

        // 请求消耗货币
        String SDK_REQUEST_DIAMOND_CONSUME_START = "sdk_c_request_diamond_consume_start";
        /**
         * The currency-consume flow has three separate triples: request_diamond_consume,
         * diamond_consume and check_diamond_consume. A substring search on diamond_consume matches
         * all three, so match the full literal to count just one.
         */
        String SDK_REQUEST_DIAMOND_CONSUME_SUCC = "sdk_c_request_diamond_consume_succ";
        String SDK_REQUEST_DIAMOND_CONSUME_FAIL = "sdk_c_request_diamond_consume_fail";

        // sdk验证消耗货币开始
        String SDK_DIAMOND_CONSUME_START = "sdk_c_diamond_consume_start";
        String SDK_DIAMOND_CONSUME_SUCC = "sdk_c_diamond_consume_succ";
        String SDK_DIAMOND_CONSUME_FAIL = "sdk_c_diamond_consume_fail";

        // 查询消耗货币结果
        String SDK_CHECK_DIAMOND_CONSUME_START = "sdk_c_check_diamond_consume_start";
        String SDK_CHECK_DIAMOND_CONSUME_SUCC = "sdk_c_check_diamond_consume_succ";
        String SDK_CHECK_DIAMOND_CONSUME_FAIL = "sdk_c_check_diamond_consume_fail";

        // 查询订单状态接口调用
        String SDK_CHECK_PAY_STATUS_START = "sdk_c_check_pay_status_start";
        /**
         * Checking pay status and checking pay type below are separate stems, though both start
         * with sdk_c_check_pay_.
         */
        String SDK_CHECK_PAY_STATUS_SUCC = "sdk_c_check_pay_status_succ";
        String SDK_CHECK_PAY_STATUS_FAIL = "sdk_c_check_pay_status_fail";

        // 查询支付类型
        String SDK_CHECK_PAY_TYPE_START = "sdk_c_check_pay_type_start";
        String SDK_CHECK_PAY_TYPE_SUCC = "sdk_c_check_pay_type_succ";
        String SDK_CHECK_PAY_TYPE_FAIL = "sdk_c_check_pay_type_fail";

        // 充值
        String SDK_CHARGE_START = "sdk_c_charge_start";
        /**
         * Charge, charge callback and charge by sdkserver are three independent triples whose
         * stems begin with the same word. The same full-literal matching applies as for the
         * consume triples.
         */
        String SDK_CHARGE_SUCC = "sdk_c_charge_succ";
        String SDK_CHARGE_FAIL = "sdk_c_charge_fail";

        // 充值回调
        String SDK_CHARGE_CALLBACK_START = "sdk_c_charge_callback_start";
        String SDK_CHARGE_CALLBACK_SUCC = "sdk_c_charge_callback_succ";
        String SDK_CHARGE_CALLBACK_FAIL = "sdk_c_charge_callback_fail";

        // 通过sdkserver充值
        String SDK_CHARGE_BY_SDKSERVER_START = "sdk_c_charge_by_sdkserver_start";
        String SDK_CHARGE_BY_SDKSERVER_SUCC = "sdk_c_charge_by_sdkserver_succ";
        String SDK_CHARGE_BY_SDKSERVER_FAIL = "sdk_c_charge_by_sdkserver_fail";

        // 通知支付状态
        String SDK_NOTICE_PAY_STATUS_START = "sdk_c_notice_pay_status_start";
        /**
         * Status notice has its own triple, separate from the status check above.
         */
        String SDK_NOTICE_PAY_STATUS_SUCC = "sdk_c_notice_pay_status_succ";
        String SDK_NOTICE_PAY_STATUS_FAIL = "sdk_c_notice_pay_status_fail";

        // 重定向
        String SDK_C_REDIRECT_URL_START = "sdk_c_redirect_url_start";
        /**
         * Redirect URL events and the redirect-info fetch below keep the SDK_C_ prefix in their
         * constant names, unlike most names in this interface. The values follow the usual sdk_c_
         * and suffix pattern either way.
         */
        String SDK_C_REDIRECT_URL_SUCC = "sdk_c_redirect_url_succ";
        String SDK_C_REDIRECT_URL_FAIL = "sdk_c_redirect_url_fail";
        // GA获取重定向信息
        String SDK_C_GET_REDIRECT_INFO_START = "sdk_c_get_redirect_info_start";
        String SDK_C_GET_REDIRECT_INFO_SUCC = "sdk_c_get_redirect_info_succ";
        String SDK_C_GET_REDIRECT_INFO_FAIL = "sdk_c_get_redirect_info_fail";

        // get_store_region 获取商店区域
        String SDK_C_GET_STORE_REGION_START = "sdk_c_get_store_region_start";
        String SDK_C_GET_STORE_REGION_SUCC = "sdk_c_get_store_region_succ";
        String SDK_C_GET_STORE_REGION_FAIL = "sdk_c_get_store_region_fail";

        // google支付埋点
        String SDK_GOOGLE_PAY_CONNECT_START = "sdk_c_google_pay_connect_start";
        /**
         * The Google Play connection step has a full triple. The two SKU detail constants that
         * follow do not share its stem.
         */
        String SDK_GOOGLE_PAY_CONNECT_SUCC = "sdk_c_google_pay_connect_succ";
        String SDK_GOOGLE_PAY_CONNECT_FAIL = "sdk_c_google_pay_connect_fail";
        /**
         * The value starts with sdk_google rather than sdk_c_ and uses begin instead of start.
         * Filters built on the sdk_c_ prefix or on the start, succ and fail suffixes will not
         * match it.
         */
        String SDK_GOOGLE_PAY_QUERY_SKUDETAILS_BEGIN_FAIL= "sdk_google_pay_query_skudetails_begin_fail";
        /**
         * The value is the success literal of the billing-point-by-channel step above, not a
         * google_pay literal. Logging this constant records
         * sdk_c_get_billing_point_by_channel_succ.
         */
        String SDK_GOOGLE_PAY_QUERY_SKUDETAILS_SUCC = "sdk_c_get_billing_point_by_channel_succ";

        // sdk_c_consume_bill
        String SDK_CONSUME_BILL_START = "sdk_c_consume_bill_start";
        /**
         * A full triple for consuming a bill. Its stem is consume_bill, which does not overlap the
         * diamond_consume stems.
         */
        String SDK_CONSUME_BILL_SUCC = "sdk_c_consume_bill_succ";
        String SDK_CONSUME_BILL_FAIL = "sdk_c_consume_bill_fail";

        // SDK_C_SAVE_SP1
        String SDK_SAVE_SP1 = "sdk_c_save_sp1";
        // SDK_C_SAVE_SP2
        String SDK_SAVE_SP2 = "sdk_c_save_sp2";
        // sdk_c_cashier_fold_click
        String SDK_CASHIER_FOLD_CLICK = "sdk_c_cashier_fold_click";

        /**
         * A start/finish pair without the sdk_c_ prefix. No succ or fail variant is declared for
         * the page, so these names do not record an outcome.
         */
        String SDK_PAYMENT_PAGE_START = "sdk_payment_page_start";
        String SDK_PAYMENT_PAGE_FINISH = "sdk_payment_page_finish";
        //获取所有商品详细信息查询
        String SDK_GOOGLE_PAY_QUERY_ALL_SKUDETAILS_START = "sdk_c_google_pay_query_all_skudetails_start";
        /**
         * Querying all SKU details is its own triple, with the usual prefix and suffixes, separate
         * from the single SKU detail constants above.
         */
        String SDK_GOOGLE_PAY_QUERY_ALL_SKUDETAILS_SUCC = "sdk_c_google_pay_query_all_skudetails_succ";
        String SDK_GOOGLE_PAY_QUERY_ALL_SKUDETAILS_FAIL = "sdk_c_google_pay_query_all_skudetails_fail";

        /**
         * Checking the purchased list and reporting it below are two triples, so a check can be
         * logged as succeeding while the later report fails.
         */
        String SDK_CHECK_PURCHASED_LIST_START = "sdk_c_check_purchased_list_start";
        String SDK_CHECK_PURCHASED_LIST_SUCC = "sdk_c_check_purchased_list_succ";
        String SDK_CHECK_PURCHASED_LIST_FAIL = "sdk_c_check_purchased_list_fail";

        String SDK_REPORT_PURCHASED_LIST_START = "sdk_c_report_purchased_list_start";
        String SDK_REPORT_PURCHASED_LIST_SUCC = "sdk_c_report_purchased_list_succ";
        String SDK_REPORT_PURCHASED_LIST_FAIL = "sdk_c_report_purchased_list_fail";
    }

    //支付宝实名认证相关类型
    interface AliRealNameEventKey {
        /**
         * Three triples: parameter request, certify and authorize. Values use zfb as the constant
         * names do, and keep the sdk_c_ prefix and the succ and fail suffixes.
         */
        String SDK_C_ZFB_PARAMS_REQUEST_START = "sdk_c_zfb_params_request_start";
        String SDK_C_ZFB_PARAMS_REQUEST_SUCC = "sdk_c_zfb_params_request_succ";
        String SDK_C_ZFB_PARAMS_REQUEST_FAIL = "sdk_c_zfb_params_request_fail";

        String SDK_C_ZFB_CERTIFY_START = "sdk_c_zfb_certify_start";
        String SDK_C_ZFB_CERTIFY_SUCC = "sdk_c_zfb_certify_succ";
        String SDK_C_ZFB_CERTIFY_FAIL = "sdk_c_zfb_certify_fail";

        String SDK_C_ZFB_AUTHORIZE_START = "sdk_c_zfb_authorize_start";
        String SDK_C_ZFB_AUTHORIZE_SUCC = "sdk_c_zfb_authorize_succ";
        String SDK_C_ZFB_AUTHORIZE_FAIL = "sdk_c_zfb_authorize_fail";
    }

    /** sdk 接口类型,别名  */
    interface InterfaceType {
        //init
        /**参数规范1   1.0.标准的游客模式 init_params_1   2.0.直接传openid init_params_2  3.0.认证模式（包含token）init_params_3*/
        String INIT_PARAMS_1 = "init_params_1";
        /**
         * Init aliases are told apart only by their numeric suffix. The Javadoc above gives
         * meanings for suffixes 1 to 3.
         */
        String INIT_PARAMS_2 = "init_params_2";
        String INIT_PARAMS_3 = "init_params_3";
        String INIT_PARAMS_4= "init_params_4";
        //pay
        /**支付规范1  1.标准模式 含有合法的用户身份(OpenId，AccessToken) 没有强制校验比如通过sdkserver校验 pay_no_check_user_1
         2.标准模式 含有合法的用户身份(OpenId，AccessToken) 强制校验 做了onresume delay  pay_no_check_user_2
         3.含用户身份 没有校验 做了onresume delay pay_no_check_user_3
         4.支付校验身份 做了onresume 不delay pay_check_user_1
         5.支付校验身份 做了onresume+delay pay_check_user_2*/
        String PAY_NO_CHECK_USER_1="pay_no_check_user_1";
        String PAY_NO_CHECK_USER_2="pay_no_check_user_2";
        /**
         * The declaration order differs from the numbering in the Javadoc above: the two
         * check_user values come between no_check_user_2 and no_check_user_3. The suffix, not the
         * position, identifies the mode.
         */
        String PAY_CHECK_USER_1="pay_check_user_1";
        String PAY_CHECK_USER_2="pay_check_user_2";
        /**
         * Declared last, although it is the third no-check mode in the Javadoc numbering.
         */
        String PAY_NO_CHECK_USER_3="pay_no_check_user_3";
        //consume
        /**消耗品规范1 1.标准模式 含有合法的用户身份(OpenId，AccessToken) 没有强制校验 consume_no_check_user_1
         2.标准模式 含有合法的用户身份(OpenId，AccessToken) 强制校验 consume_no_check_user_2
         3.含用户身份 没有校验  consume_no_check_user_3*/
        String CONSUME_NO_CHECK_USER_1="consume_no_check_user_1";
        /**
         * The consume aliases mirror the pay aliases one for one, with consume_ in place of pay_
         * in each value, so pay_check_user_2 corresponds to consume_check_user_2.
         */
        String CONSUME_NO_CHECK_USER_2="consume_no_check_user_2";
        String CONSUME_NO_CHECK_USER_3="consume_no_check_user_3";
        /**4.支付校验身份 做了onresume 不delay consume_check_user_1
         5.支付校验身份 做了onresume+delay consume_check_user_2*/
        String CONSUME_CHECK_USER_1="consume_check_user_1";
        String CONSUME_CHECK_USER_2="consume_check_user_2";

        /**
         * Unlike the other values here, this one has no numeric suffix and no check_user
         * qualifier.
         */
        String NEW_PAY = "new_pay";

    }

}
