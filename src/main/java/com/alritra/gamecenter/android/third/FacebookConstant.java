package com.alritra.gamecenter.android.third;

/**
 * FacebookSDK 相关常量定义
 *
 */
public interface FacebookConstant {
    /**
     * Facebook 渠道标识 - 小写纯英文
     */
    String CHANNEL_TYPE = "facebook";

    /**
     * Facebook SDK 版本号
     */
    String FACEBOOK_CHANNEL_VERSION = "18.2.3";

    /**
     * 版本更新日期
     */
    String FACEBOOK_UPDATE_TIME = "2026-08-03";

}
