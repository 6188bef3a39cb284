// Stand-in for the ad backend that the ad SDK (com.garlelio.sdk) asks for its strategy and its
// event-forwarding config; the real backend is not served here. Both answers are computed from the
// request: its app id, config mode and user.
//   POST <server>/v2/ad-strategy: the app's strategy for that mode (MAX key and one rewarded and
//     one interstitial unit, named after the app and mode) with a sid for the user; its version is
//     a digest of its content, and a request that already holds that version gets not_modified.
//     The daily display cap is the backend's setting -Dstandin.ads.dailyDisplayCap (unset: none).
//   POST <server>/v1/event-forwarding-config: revenue forwarding to every target for the app.
// A request without app_id answers 500. Point the SDK at it with NetworkClient.setBaseUrl(url
// without its trailing "/").
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AdBackendEndpoints {
    public static void install(StandInServer server) {
        server.on("v2/ad-strategy", request -> strategy(JsonParser.parseString(request.body).getAsJsonObject()));
        server.on("v1/event-forwarding-config", request -> forwarding(JsonParser.parseString(request.body).getAsJsonObject()));
    }

    private static String strategy(JsonObject request) {
        String appId = required(request, "app_id");
        String mode = text(request, "config_mode");
        JsonObject strategy = new JsonObject();
        JsonObject app = new JsonObject();
        app.addProperty("app_id", appId);
        app.addProperty("project_id", text(request, "project_id"));
        app.addProperty("platform", "android");
        app.addProperty("max_sdk_key", "max-" + appId);
        strategy.add("app", app);
        int cap = Integer.getInteger("standin.ads.dailyDisplayCap", 0);
        if (cap > 0) {
            JsonObject display = new JsonObject();
            display.addProperty("max_requests_per_window", cap);
            JsonObject global = new JsonObject();
            global.add("display", display);
            strategy.add("global", global);
        }
        strategy.add("ad_rewarded_mediation", mediation(appId, mode, "rewarded"));
        strategy.add("ad_interstitial_mediation", mediation(appId, mode, "interstitial"));
        String version = Integer.toHexString(strategy.toString().hashCode());

        JsonObject answer = new JsonObject();
        answer.addProperty("server_time_ms", System.currentTimeMillis());
        if (version.equals(text(request, "cached_strategy_version"))) {
            answer.addProperty("not_modified", true);
            return answer.toString();
        }
        answer.addProperty("strategy_source", "server");
        answer.addProperty("sid", "s-" + appId + "-" + text(request, "user_id"));
        answer.addProperty("strategy_version", version);
        answer.addProperty("ad_config_version", version);
        strategy.entrySet().forEach(entry -> answer.add(entry.getKey(), entry.getValue()));
        return answer.toString();
    }

    private static JsonArray mediation(String appId, String mode, String adType) {
        JsonObject unit = new JsonObject();
        unit.addProperty("ad_unit_id", appId + "-" + mode + "-" + adType);
        JsonArray units = new JsonArray();
        units.add(unit);
        JsonObject mediation = new JsonObject();
        mediation.addProperty("mid", adType + "-" + mode);
        mediation.addProperty("probe_role", "base");
        mediation.add("ad_units", units);
        JsonArray list = new JsonArray();
        list.add(mediation);
        return list;
    }

    private static String forwarding(JsonObject request) {
        String appId = required(request, "app_id");
        JsonArray targets = new JsonArray();
        for (String name : new String[]{"appsflyer", "facebook", "firebase"}) {
            JsonObject target = new JsonObject();
            target.addProperty("target", name);
            target.addProperty("revenue_enabled", true);
            targets.add(target);
        }
        JsonObject config = new JsonObject();
        config.addProperty("enabled", true);
        config.addProperty("config_version", "f-" + appId);
        config.addProperty("ttl_sec", 3600);
        config.add("targets", targets);
        JsonObject answer = new JsonObject();
        answer.addProperty("server_time_ms", System.currentTimeMillis());
        answer.add("event_forwarding", config);
        return answer.toString();
    }

    private static String required(JsonObject request, String name) {
        String value = text(request, name);
        if (value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "";
    }
}
