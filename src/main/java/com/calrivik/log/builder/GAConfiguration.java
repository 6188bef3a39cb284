/*
 * Holds the settings of one analytics instance, filled only through the nested Builder because the
 * constructor is private. Each with-call writes straight into the single instance the Builder
 * owns, and build returns that same object, so with-calls on the Builder after build still change
 * it. Nothing checks the fields, so any field not set stays null.
 */
package com.calrivik.log.builder;

import android.content.Context;

import com.calrivik.log.ebarton.BaseUrl;

import org.json.JSONObject;

/**
 * Settings of one analytics instance. The properties JSON holds extra fields for every event;
 * no builder call sets any, so it is empty.
 */
public class GAConfiguration {
    private Context context;
    private BaseUrl baseUrl;
    private String projectId;
    private String gameId;
    private String clientId;
    /**
     * Created empty here and final; the getter hands out this very object, so a caller adding to
     * it changes the configuration itself.
     */
    private final JSONObject propertiesJson = new JSONObject();

    private GAConfiguration() {
    }

    public Context getContext() {
        return context;
    }

    public BaseUrl getBaseUrl() {
        return baseUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getClientId() {
        return clientId;
    }

    public JSONObject getPropertiesJson() {
        return propertiesJson;
    }

    @Override
    public String toString() {
        // Lists every field except the context.
        return "GAConfiguration{baseUrl=" + baseUrl + ", projectId=" + projectId + ", gameId="
                + gameId + ", clientId=" + clientId + ", properties=" + propertiesJson + "}";
    }

    public static class Builder {
        /**
         * Made together with the Builder, so each Builder yields exactly one configuration.
         */
        private final GAConfiguration config = new GAConfiguration();

        public Builder withContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder withBaseUrl(BaseUrl baseUrl) {
            config.baseUrl = baseUrl;
            return this;
        }

        public Builder withProjectId(String projectId) {
            config.projectId = projectId;
            return this;
        }

        public Builder withGameId(String gameId) {
            config.gameId = gameId;
            return this;
        }

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public GAConfiguration build() {
            return config;
        }
    }
}
