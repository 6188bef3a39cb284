/*
 * Holds proxy connection settings and the proxy user's session in one lazily created, process-wide
 * instance. Setters store values as given, except that a host stored through setProxyServerHost
 * ends with a slash. The session getters read fields out of the stored user JSON.
 */
package com.alritra.gamesdk.api;

import org.json.JSONObject;

public class HKProxySDKManager {
    public static final int MODE_PROXY = 1;
    public static final int MODE_DIRECT = 0;
    public static final int MODE_DEFAULT = -1;
    /**
     * volatile makes the double-checked locking in ins() publish a fully built instance; the
     * second null test inside the lock stops two threads from both creating one.
     */
    private static volatile HKProxySDKManager sIns;
    private String mProxyServerHost; // 地址
    private String mAppId;
    private String mGameId;
    private String mClientId;
    private JSONObject mProxyUserInfo;
    /**
     * Starts at MODE_DEFAULT (-1); isProxyMode() is true only after setMode(MODE_PROXY).
     */
    private int mMode = MODE_DEFAULT;

    private HKProxySDKManager() {

    }

    public static HKProxySDKManager ins() {
        if (sIns == null) {
            synchronized (HKProxySDKManager.class) {
                if (sIns == null) {
                    sIns = new HKProxySDKManager();
                }
            }
        }
        return sIns;
    }

    public String getProxyServerHost() {
        return mProxyServerHost;
    }

    public void setProxyServerHost(String proxyServerHost) {
        // proxyServerHost must be non-null; "proxy.host/" is kept as is, while "proxy.host"
        // becomes "proxy.host/".
        if (proxyServerHost.endsWith("/")) {
            mProxyServerHost = proxyServerHost;
        } else {
            mProxyServerHost = proxyServerHost + "/";
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public JSONObject getProxyUserInfo() {
        return mProxyUserInfo;
    }

    public void setProxyUserInfo(JSONObject userInfo) {
        mProxyUserInfo = userInfo;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public boolean isProxyMode() {
        return mMode == MODE_PROXY;
    }

    public String getUserId() {
        // With no user info this returns ""; when the user info lacks the key, optString also
        // yields "", so callers cannot tell the two cases apart.
        if (mProxyUserInfo != null) {
            return mProxyUserInfo.optString("userId");
        }
        return "";
    }

    public String getJwtToken() {
        if (mProxyUserInfo != null) {
            return mProxyUserInfo.optString("jwttoken");
        }
        return "";
    }

    public String getAuthCode() {
        if (mProxyUserInfo != null) {
            return mProxyUserInfo.optString("authorCode");
        }
        return "";
    }
}
