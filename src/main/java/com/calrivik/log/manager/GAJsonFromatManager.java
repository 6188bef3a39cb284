package com.calrivik.log.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three parts of one event. The getters hand out the very objects given to the builder, so
 * changes made through them are in the next genarateSendJson.
 */
public class GAJsonFromatManager {
    private JSONObject gaBaseFieldModle;
    private JSONObject gaLibModel;
    private JSONObject gaPropertiesModel;

    public JSONObject getGaBaseFieldModle() {
        return gaBaseFieldModle;
    }

    public JSONObject getGaPropertiesModel() {
        return gaPropertiesModel;
    }

    /**
     * The event as uploaded: the base fields at the top level, with "lib" and "properties" nested.
     */
    public JSONObject genarateSendJson() {
        try {
            JSONObject send = new JSONObject(gaBaseFieldModle.toString());
            send.put("lib", new JSONObject(gaLibModel.toString()));
            send.put("properties", new JSONObject(gaPropertiesModel.toString()));
            return send;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static class Builder {
        private final GAJsonFromatManager manager = new GAJsonFromatManager();

        public Builder withBaseFieldJson(JSONObject base) {
            manager.gaBaseFieldModle = base;
            return this;
        }

        public Builder withLibJson(JSONObject lib) {
            manager.gaLibModel = lib;
            return this;
        }

        public Builder withPropertiesJson(JSONObject properties) {
            manager.gaPropertiesModel = properties;
            return this;
        }

        public GAJsonFromatManager build() {
            return manager;
        }
    }
}
