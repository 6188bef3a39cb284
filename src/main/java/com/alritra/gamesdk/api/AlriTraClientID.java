/*
 * Parses a client ID of the form sys_version_login.pay.special.main.sub into fields, and offers
 * two static helpers that fill caller-supplied maps keyed by the constants below. The constructor
 * runs parse once, and the getters then read the parsed fields. If the ID does not have the
 * expected shape, parse logs an error and leaves some or all of those fields null. initSDKMap maps
 * keys to SDK names, and initSdkLabel maps a smaller set of keys to display labels.
 */
package com.alritra.gamesdk.api;

import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

public class AlriTraClientID {

    /**
     * These constants are the keys used by initSDKMap and initSdkLabel. Some values differ from
     * the constant names, such as hwHuaWei holding "hwHuawei", vk holding "hwvk" and
     * hwJPOrderLimit holding "JPOrderLimit", so any lookup must use the value.
     */
    public static final String hwGuest = "hwGuest";
    public static final String tyGuest = "tyGuest";
    public static final String tyAccount = "tyAccount";
    public static final String hwHuaWei = "hwHuawei";
    public static final String tyProt = "tyProtect";
    public static final String hwFacebook = "hwFacebook";
    public static final String hwGoogle = "hwGoogle";
    public static final String hwLine = "hwLine";
    public static final String hwTwitter = "hwTwitter";
    public static final String ysdk = "ysdk";
    public static final String hwVnAuth = "hwVnAuth";
    public static final String hwVnUsernamePwd = "hwVnUsernamePwd";
    public static final String hwGoogleGame = "hwGoogleGame";
    public static final String appsflyer = "appsflyer";
    public static final String firebaseAttribution = "firebaseAttribution";
    public static final String hwGooglePlay = "hwGooglePlay";
    public static final String hwRustorePay = "hwRustorePay";
    public static final String hwEnjoyPay = "hwEnjoyPay";
    public static final String tyGuestPro = "tyGuestPro";
    public static final String tyOneKey = "tyOneKey";
    public static final String hwGoogleAge = "hwGoogleAge";
    public static final String hwTiktok = "hwTiktok";
    public static final String vk = "hwvk";


    public static final String oaid = "oaid";
    public static final String yidunzhiwen = "yidunzhiwen";
    public static final String yidunzhiwenV2 = "yidunzhiwenV2";
    public static final String yidunCaptcha = "yidunCaptcha";
    public static final String yidunLiveDetect = "yidunLiveDetect";
    public static final String garrimex = "garrimex";
    public static final String hwVnQuickGame = "hwVnQuickGame";
    public static final String hwVnFuntapAuth = "hwVnFuntapAuth";
    public static final String hwJPOrderLimit = "JPOrderLimit";
    public static final String hwLogin = "hwLogin";

    /**
     * Adds one entry per key to the caller's map and overwrites any value already there. Several
     * keys share an SDK name: tyGuest and hwGuest both give "HWGuestSDK", and yidunzhiwen and
     * yidunzhiwenV2 both give "YiDunZhiWenSDK". Keys such as ysdk, oaid, tyGuestPro, tyOneKey and
     * yidunCaptcha get no entry, so looking them up returns null.
     */
    public static void initSDKMap(HashMap<String, String> sdkMap) {
        sdkMap.put(AlriTraClientID.tyGuest, "HWGuestSDK");
        sdkMap.put(AlriTraClientID.tyAccount, "TyAccountSDK");
        sdkMap.put(AlriTraClientID.hwGoogle, "HwGoogleSDK");
        sdkMap.put(AlriTraClientID.hwFacebook, "HwFacebookSDK");
        sdkMap.put(AlriTraClientID.hwHuaWei, "HWHuaWeiSDK");
        sdkMap.put(AlriTraClientID.hwGuest, "HWGuestSDK");
        sdkMap.put(AlriTraClientID.hwGooglePlay, "HwGooglePlaySDK");
        sdkMap.put(AlriTraClientID.tyProt, "TyProtSDK");
        sdkMap.put(AlriTraClientID.hwTiktok, "HwTiktokSDK");
        sdkMap.put(AlriTraClientID.vk, "HwVkSDK");
        // This literal key has no constant of its own and maps to the same SDK name as vk
        // ("hwvk").
        sdkMap.put("hwvkid", "HwVkSDK");
        sdkMap.put(AlriTraClientID.yidunzhiwen, "YiDunZhiWenSDK");
        sdkMap.put(AlriTraClientID.hwVnQuickGame, "HwVNQuickGameSDK");
        sdkMap.put(AlriTraClientID.hwVnUsernamePwd, "HwVNUsernamePwdSDK");
        sdkMap.put(AlriTraClientID.hwGoogleGame, "HwGoogleGameSDK");
        sdkMap.put(AlriTraClientID.appsflyer, "AppsFlyerSDK");
        sdkMap.put(AlriTraClientID.firebaseAttribution, "FirebaseAttributionSDK");
        sdkMap.put(AlriTraClientID.yidunzhiwenV2, "YiDunZhiWenSDK");
        sdkMap.put(AlriTraClientID.hwTwitter, "HwTwitterSDK");
        sdkMap.put(AlriTraClientID.garrimex, "GarriMexSDK");
        sdkMap.put(AlriTraClientID.hwLine, "HWLineSDK");
        sdkMap.put(AlriTraClientID.hwVnAuth, "HwVnAuthSDK");
        sdkMap.put(hwJPOrderLimit, "HwJPOrderLimitSDK");
        sdkMap.put(AlriTraClientID.hwLogin, "HwLoginSDK");
        sdkMap.put(AlriTraClientID.hwGoogleAge, "HwGoogleAgeSDK");
        sdkMap.put(AlriTraClientID.hwRustorePay, "HwRustorePaySDK");
        sdkMap.put(AlriTraClientID.hwEnjoyPay, "HwEnjoyPaySDK");
        sdkMap.put(AlriTraClientID.hwVnFuntapAuth, "HwVnFuntapAuthSDK");
    }

    /**
     * Only some keys get a label. A lookup for any other key, such as tyProt or garrimex, returns
     * null from the map.
     */
    public static void initSdkLabel(HashMap<String, String> labelMap) {
        labelMap.put(AlriTraClientID.tyGuest, "快速开始");
        // This label is worked out once when the map is filled, so a later change to alritra_appId
        // does not change it.
        labelMap.put(AlriTraClientID.tyAccount, getTyAccountLabel());
        labelMap.put(AlriTraClientID.hwHuaWei, "海外华为");
        labelMap.put(AlriTraClientID.hwGuest, "Guest");
        labelMap.put(AlriTraClientID.hwFacebook, "Facebook");
        labelMap.put(AlriTraClientID.hwGoogle, "Google");
        labelMap.put(AlriTraClientID.hwTiktok, "Tiktok Login");
        labelMap.put(AlriTraClientID.vk, "VK登录");
        labelMap.put(AlriTraClientID.hwGoogleGame, "GoogleGame登录");
        labelMap.put(AlriTraClientID.appsflyer, "AF归因");
        labelMap.put(AlriTraClientID.firebaseAttribution, "firebase归因");
        labelMap.put(AlriTraClientID.hwTwitter, "Twitter");
        labelMap.put(AlriTraClientID.hwLine, "LINE登录");
    }

    /**
     * Returns "手机登录" only when alritra_appId parses to a number above 9999, for example 10000; an
     * app ID of 9999 or less, or an empty one, gives "账号登录". A value that is not a whole number
     * makes Integer.parseInt throw NumberFormatException.
     */
    private static String getTyAccountLabel() {
        String alritra_appId = ThirdSDKManager.getString("alritra_appId");
        if (TextUtils.isEmpty(alritra_appId)) {
            return "账号登录";
        }
        // parseInt also throws for digit strings outside the int range, such as a twelve-digit ID.
        if (Integer.parseInt(alritra_appId) > 9999) {
            return "手机登录";
        } else {
            return "账号登录";
        }
    }

    /**
     * This is the raw ID passed to the constructor. The fields below are derived from it only
     * once, during construction.
     */
    String clientId;
    /**
     * 以逗号隔开
     */
    String[] loginType;

    /**
     * 以逗号隔开
     */
    String[] payType;

    String special;

    String sys;

    String version;

    String mainChannel;

    String subChannel;

    /**
     * Parsing happens here and only here. A null clientId therefore throws NullPointerException
     * from split inside parse.
     */
    public AlriTraClientID(String clientId) {
        this.clientId = clientId;
        parse();
    }

    /**
     * For example, "a_1_g,f.p.s.m.n" splits into "a", "1" and "g,f.p.s.m.n", and the last part
     * splits into five pieces. The result is sys "a", version "1", loginType [g, f], payType [p],
     * special "s", mainChannel "m" and subChannel "n".
     */
    void parse() {
        String[] clientArray = clientId.split("_");
        // Any other count, such as an extra underscore inside a channel, logs the error and leaves
        // every parsed field null.
        if (clientArray.length != 3) {
            SDKLog.e("ClientID Format Err!!!");
            return;
        }
        sys = clientArray[0];
        version = clientArray[1];
        String[] clientLast = clientArray[2].split("\\.");
        // String.split drops trailing empty pieces, so "a_1_g.p.s.m." yields only four pieces and
        // fails here. At that point sys and version are already set, while the later fields stay
        // null.
        if (clientLast.length != 5) {
            SDKLog.e("ClientID Format Err!!!");
            return;
        }
        // A segment with no comma gives a one-element array.
        loginType = clientLast[0].split(",");
        payType = clientLast[1].split(",");
        special = clientLast[2];
        mainChannel = clientLast[3];
        subChannel = clientLast[4];


    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId the clientId to set
     */
    public void setClientId(String clientId) {
        // This only stores the new ID and does not call parse again. The parsed fields still
        // describe the ID given to the constructor.
        this.clientId = clientId;
    }

    /**
     * @return the loginType
     */
    public String[] getLoginType() {
        // Returns the stored array itself, so changes the caller makes to its elements are seen by
        // this object.
        return loginType;
    }

    /**
     * @param loginType the loginType to set
     */
    public void setLoginType(String[] loginType) {
        this.loginType = loginType;
    }

    /**
     * @return the payType
     */
    public String[] getPayType() {
        return payType;
    }

    /**
     * @param payType the payType to set
     */
    public void setPayType(String[] payType) {
        this.payType = payType;
    }

    /**
     * @return the special
     */
    public String getSpecial() {
        return special;
    }

    /**
     * @param special the special to set
     */
    public void setSpecial(String special) {
        this.special = special;
    }

    /**
     * @return the mainChannel
     */
    public String getMainChannel() {
        return mainChannel;
    }

    /**
     * @param mainChannel the mainChannel to set
     */
    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    /**
     * @return the subChannel
     */
    public String getSubChannel() {
        return subChannel;
    }

    /**
     * @param subChannel the subChannel to set
     */
    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    /**
     * @return the sys
     */
    public String getSys() {
        return sys;
    }

    /**
     * @param sys the sys to set
     */
    public void setSys(String sys) {
        this.sys = sys;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
