package com.garlelio.sdk.device;

/**
 * 设备信息数据结构
 */
public class DeviceInfo {

    /**
     * 平台类型
     * 固定值: "android"
     */
    public String platform = "android";

    /**
     * Android 系统版本
     * 示例: "14"
     */
    public String osVersion;

    /**
     * App 版本号
     * 示例: "1.2.3"
     */
    public String appVersion;

    /**
     * Application package name
     * Example: "com.example.app"
     */
    public String packageName;

    /**
     * SDK 版本
     * 示例: "1.0.0"
     */
    public String sdkVersion;

    /**
     * SDK country code
     * Example: "CN"; empty when the Locale country is unavailable.
     */
    public String sdkCountry;

    /**
     * App 安装时间戳
     * 单位: ms
     */
    public long installTs;

    /**
     * RAM 大小
     * 单位: MB
     */
    public long ram;

    /**
     * WebView 版本（可选）
     * 示例: "120.0.6099.144"
     */
    public String webviewVersion;

    /**
     * Google Play Service 版本（可选）
     * 示例: "21.0.0"
     */
    public String playServiceVersion;

    /**
     * 信息收集时间戳
     * 用于判断是否过期
     */
    public long collectedAt;

    @Override
    public String toString() {
        // packageName, webviewVersion, playServiceVersion and collectedAt are left out of this
        // text.
        return "DeviceInfo{" +
                "platform='" + platform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", sdkCountry='" + sdkCountry + '\'' +
                ", installTs=" + installTs +
                ", ram=" + ram +
                '}';
    }
}
