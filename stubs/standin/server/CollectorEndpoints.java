// Stand-in for the analytics collector that the analytics SDK (com.calrivik.log) uploads to; the
// real collector is not served here. POST <server>/ga takes a JSON array of events (as
// AnalyticsMessages sends them), keeps each one and answers 200 {"code":0,"received":n}; a body
// that is no JSON array answers 500, so the SDK keeps its events. GET <server>/ga returns every
// event received so far as a JSON array. Point the SDK at it with the system property
// ga.url.international = server.url() + "ga".
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectorEndpoints {
    /** The events received, each as its JSON text, in order of arrival. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static void install(StandInServer server) {
        server.on("ga", request -> {
            if (!"POST".equals(request.method)) {
                return "[" + String.join(",", EVENTS) + "]";
            }
            JsonArray batch = JsonParser.parseString(request.body).getAsJsonArray();
            for (JsonElement event : batch) {
                EVENTS.add(event.getAsJsonObject().toString());
            }
            return "{\"code\":0,\"received\":" + batch.size() + "}";
        });
    }
}
