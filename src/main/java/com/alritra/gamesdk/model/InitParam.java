/*
 * Collects the SDK start settings through a Builder and validates them with check before use. The
 * constructor is private, so instances come only from Builder, whose build returns the same object
 * it has been filling rather than a copy, and later with-calls on that builder still change it.
 * Servers are kept in the order added, and getFirstUseServer answers the first one or null.
 */
package com.alritra.gamesdk.model;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What SDKAPI.init(InitParam) needs: the game activity, its app and client ids and the SDK
 * servers, the first of which is used.
 */
public class InitParam {
    private Activity act;
    private int appId;
    private String clientId;
    private final List<String> serverList = new ArrayList<>();

    private InitParam() {
    }

    /**
     * Throws at the first rule that fails, in the order activity, appId (1 or more), clientId,
     * server; e.g. appId 0 fails before an empty clientId is looked at.
     */
    public void check() throws Exception {
        if (act == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (appId <= 0) {
            throw new IllegalArgumentException("illegal appId: " + appId);
        }
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientId is empty");
        }
        if (TextUtils.isEmpty(getFirstUseServer())) {
            throw new IllegalArgumentException("server url is empty");
        }
    }

    public Activity getAct() {
        return act;
    }

    public int getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getFirstUseServer() {
        return serverList.isEmpty() ? null : serverList.get(0);
    }

    /**
     * The list itself, not a copy, so changes made through it reach this param.
     */
    public List<String> getServerList() {
        return serverList;
    }

    public static class Builder {
        private final InitParam param = new InitParam();

        public Builder withActivity(Activity act) {
            param.act = act;
            return this;
        }

        public Builder withAppId(int appId) {
            param.appId = appId;
            return this;
        }

        public Builder withClientId(String clientId) {
            param.clientId = clientId;
            return this;
        }

        /**
         * Adds a server; the first one added is used, the others are only resolved ahead.
         */
        public Builder withServerUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                param.serverList.add(url);
            }
            return this;
        }

        public InitParam build() {
            return param;
        }
    }
}
