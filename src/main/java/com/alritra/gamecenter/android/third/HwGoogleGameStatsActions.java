/*
 * Handles two Play Games Services game-stats actions that arrive with a login request: recording
 * one or more player game events, and asking the client to upload buffered events. dispatch
 * matches the action string and returns false for anything else; report turns the JSON "params"
 * into PlayerGameEvent objects, while requestUpload goes straight to execution. Both paths log a
 * start metric and then reach execute, which does the client call on the main thread through the
 * owning HwGoogleGame. Every outcome ends in callback, which logs a success or failure metric and
 * answers the login's extend callback with a JSON envelope. The data object built by createData
 * travels from the start metric to the final response and picks up "submitted" or exception
 * details on the way.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class HwGoogleGameStatsActions {

    /**
     * These action strings are matched by dispatch, by execute to choose the client call, and by
     * reportResult to choose the metric type.
     */
    static final String ACTION_REPORT = "pgs.gameStats.report";
    static final String ACTION_REQUEST_UPLOAD = "pgs.gameStats.requestUpload";

    /**
     * Labels written to "gameStatsType" in the response data and passed to the metric reporter.
     */
    private static final String TYPE_REPORT = "report";
    private static final String TYPE_REQUEST_UPLOAD = "request_upload";

    /**
     * Owner that supplies main-thread execution and the current activity.
     */
    private final HwGoogleGame context;

    HwGoogleGameStatsActions(HwGoogleGame context) {
        this.context = context;
    }

    /**
     * Returns true as soon as an action is claimed, even though the work finishes later; the
     * result only arrives through callback. requestJSON is read only by the report action.
     */
    boolean dispatch(final LoginEventData.Login login, final JSONObject requestJSON, final String action) {
        if (ACTION_REPORT.equals(action)) {
            report(login, requestJSON, action);
            return true;
        }
        if (ACTION_REQUEST_UPLOAD.equals(action)) {
            requestUpload(login, action);
            return true;
        }
        return false;
    }

    private void report(LoginEventData.Login login, JSONObject requestJSON, String action) {
        // params may be absent. The name and count are computed before the null check so that the
        // start metric and the error data still get "" and 0.
        JSONObject params = requestJSON.optJSONObject("params");
        String eventName = eventName(params);
        int eventCount = eventCount(params);
        HwGoogleGameGAUtil.reportGameStatsStart(TYPE_REPORT, eventName, eventCount, "");
        if (params == null) {
            callback(login, action, 1001,
                    "params is required",
                    createData(TYPE_REPORT, eventName, eventCount, ""));
            return;
        }
        // Exactly one form is accepted: a single event (top-level eventName or properties) or an
        // "events" array. Both or neither gives code 1001; for example
        // {"eventName":"a","events":[...]} is rejected.
        boolean hasSingleEvent = params.has("eventName") || params.has("properties");
        boolean hasEventsArray = params.has("events");
        if (hasSingleEvent == hasEventsArray) {
            callback(login, action, 1001,
                    "provide either eventName/properties or events",
                    createData(TYPE_REPORT, eventName, eventCount, ""));
            return;
        }

        // Any validation failure throws IllegalArgumentException, whose message becomes the 1001
        // reply. The list is then dropped, so no event from a failed request is recorded.
        List<PlayerGameEvent> events = new ArrayList<>();
        try {
            if (hasEventsArray) {
                JSONArray eventsArray = params.optJSONArray("events");
                if (eventsArray == null || eventsArray.length() == 0) {
                    throw new IllegalArgumentException("events must be a non-empty array");
                }
                for (int i = 0; i < eventsArray.length(); i++) {
                    JSONObject eventJSON = eventsArray.optJSONObject(i);
                    if (eventJSON == null) {
                        throw new IllegalArgumentException("events[" + i + "] must be an object");
                    }
                    events.add(buildEvent(eventJSON, "events[" + i + "]"));
                }
            } else {
                events.add(buildEvent(params, "params"));
            }
        } catch (IllegalArgumentException e) {
            callback(login, action, 1001,
                    e.getMessage(),
                    createData(TYPE_REPORT, eventName, eventCount, ""));
            return;
        }
        // The count reported here is the number of events actually built. hasEventsArray selects
        // recordEvents, so a one-element array still takes the batch call.
        execute(login, action, events, hasEventsArray,
                createData(TYPE_REPORT, eventName, events.size(), ""));
    }

    /**
     * Takes no params. The empty list exists only because execute needs one; the upload branch
     * never reads it.
     */
    private void requestUpload(LoginEventData.Login login, String action) {
        HwGoogleGameGAUtil.reportGameStatsStart(TYPE_REQUEST_UPLOAD, "", 0, "");
        List<PlayerGameEvent> events = new ArrayList<>();
        execute(login, action, events, false, createData(TYPE_REQUEST_UPLOAD, "", 0, ""));
    }

    /**
     * path prefixes error messages, for example "events[2].eventName must be a non-empty string".
     * The name must be a String that is non-empty after trimming, but the untrimmed value goes to
     * the builder, so " x " is used as " x ".
     */
    private PlayerGameEvent buildEvent(JSONObject eventJSON, String path) {
        Object eventNameValue = eventJSON.opt("eventName");
        if (!(eventNameValue instanceof String) || TextUtils.isEmpty(((String) eventNameValue).trim())) {
            throw new IllegalArgumentException(path + ".eventName must be a non-empty string");
        }
        PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder((String) eventNameValue);
        JSONObject properties = eventJSON.optJSONObject("properties");
        // A "properties" key holding anything but an object (a string, an array, JSON null) is
        // rejected. A missing key is fine and yields an event with no properties.
        if (eventJSON.has("properties") && properties == null) {
            throw new IllegalArgumentException(path + ".properties must be an object");
        }
        addProperties(builder, properties, path + ".properties");
        return builder.build();
    }

    private void addProperties(PlayerGameEvent.Builder builder, JSONObject properties, String path) {
        if (properties == null) {
            return;
        }
        // The first bad key or value aborts the whole event, and with it the whole request.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException(path + " contains invalid property " + key);
            }
            Object value = properties.opt(key);
            addProperty(builder, key, value, path + "." + key);
        }
    }

    /**
     * Order matters: boxed integral types go to the long overload and any other Number to the
     * double overload. So 3 is added as long 3 and 2.5 as double 2.5. Nested objects, arrays and
     * JSON null fall through to the error.
     */
    private void addProperty(PlayerGameEvent.Builder builder, String key, Object value, String path) {
        if (value instanceof String) {
            builder.addProperty(key, (String) value);
            return;
        }
        if (value instanceof Boolean) {
            builder.addProperty(key, (boolean) value);
            return;
        }
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            builder.addProperty(key, ((Number) value).longValue());
            return;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // NaN and infinite doubles are refused before reaching the builder.
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                throw new IllegalArgumentException(path + " must be a finite number");
            }
            builder.addProperty(key, number);
            return;
        }
        throw new IllegalArgumentException(path + " must be a string, boolean, integer, or finite number");
    }

    private void execute(final LoginEventData.Login login, final String action,
                         final List<PlayerGameEvent> events,
                         final boolean batch, final JSONObject data) {
        // The client call and its reply run on the main thread. data is changed here before it is
        // returned to the caller.
        context.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Without an activity the client is never touched and the reply has code 1.
                if (context.isActivityUnavailable()) {
                    callback(login, action, 1,
                            "activity is unavailable", data);
                    return;
                }
                try {
                    GameStatsClient client = PlayGames.getGameStatsClient(context.getActivity());
                    // The action is checked first, so batch only matters for reports. The
                    // non-batch path reads element 0 because report builds exactly one event when
                    // there is no events array.
                    if (ACTION_REQUEST_UPLOAD.equals(action)) {
                        client.requestEventsUpload();
                    } else if (batch) {
                        client.recordEvents(events);
                    } else {
                        client.recordEvent(events.get(0));
                    }
                    // The Task returned by the client is not awaited, so success here only means
                    // the call was issued without throwing.
                    data.put("submitted", true);
                    callback(login, action, 0,
                            ACTION_REQUEST_UPLOAD.equals(action)
                                    ? "Game Stats upload requested"
                                    : "Game Stats event buffered locally",
                            data);
                } catch (Exception e) {
                    // Adds the exception's simple class name, and for ApiException its status
                    // code, before the failure reply.
                    addExceptionData(data, e);
                    callback(login, action, 1,
                            exceptionMessage(e), data);
                }
            }
        });
    }

    /**
     * The metric is recorded right away on the calling thread, while the reply is posted to the
     * main thread. With no login or no extend, only the metric is kept. Codes: 0 success, 1001 bad
     * input, 1 runtime or activity failure.
     */
    private void callback(final LoginEventData.Login login, final String action, final int code,
                          final String message, final JSONObject data) {
        reportResult(action, code, message, data);
        context.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (login == null || login.extend == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                // put failures are ignored so a partial envelope is still delivered.
                try {
                    response.put("action", action);
                    response.put("success", code == 0);
                    response.put("code", code);
                    response.put("message", message == null ? "" : message);
                    response.put("data", data == null ? new JSONObject() : data);
                } catch (Exception ignored) {
                }
                login.extend.callback(code, response.toString());
            }
        });
    }

    /**
     * Reads the name, count and progress back out of data. Because createData leaves out empty and
     * zero values, the "" and 0 defaults restore them. Unknown actions record no metric.
     */
    private void reportResult(String action, int code, String message, JSONObject data) {
        String type;
        if (ACTION_REPORT.equals(action)) {
            type = TYPE_REPORT;
        } else if (ACTION_REQUEST_UPLOAD.equals(action)) {
            type = TYPE_REQUEST_UPLOAD;
        } else {
            return;
        }
        String eventName = data == null ? "" : data.optString("eventName", "");
        int eventCount = data == null ? 0 : data.optInt("eventCount", 0);
        String codeDesc = data == null ? "" : data.optString("currentProgress", "");
        if (code == 0) {
            HwGoogleGameGAUtil.reportGameStatsSucc(type, eventName, eventCount, codeDesc);
        } else {
            HwGoogleGameGAUtil.reportGameStatsFail(type, eventName, eventCount, codeDesc,
                    code, message);
        }
    }

    /**
     * Leaves out eventName when empty, eventCount when not positive, and currentProgress when
     * empty, so request-upload data holds only gameStatsType.
     */
    private JSONObject createData(String type, String eventName, int eventCount,
                                  String currentProgress) {
        JSONObject data = new JSONObject();
        try {
            data.put("gameStatsType", type);
            if (!TextUtils.isEmpty(eventName)) {
                data.put("eventName", eventName);
            }
            if (eventCount > 0) {
                data.put("eventCount", eventCount);
            }
            if (!TextUtils.isEmpty(currentProgress)) {
                data.put("currentProgress", currentProgress);
            }
        } catch (Exception e) {
            SDKLog.e("build Game Stats data failed: " + e.getMessage());
        }
        return data;
    }

    private void addExceptionData(JSONObject data, Exception e) {
        if (e == null) {
            return;
        }
        try {
            data.put("exceptionClass", e.getClass().getSimpleName());
            if (e instanceof ApiException) {
                data.put("statusCode", ((ApiException) e).getStatusCode());
            }
        } catch (Exception ex) {
            SDKLog.e("build Game Stats error data failed: " + ex.getMessage());
        }
    }

    /**
     * Builds a summary name for metrics: a top-level string eventName wins; otherwise the name
     * shared by the events array. For example [{a},{a}] gives "a", [{a},{b},{}] gives "mixed"
     * because the scan stops at index 1, and [{a},{}] gives "".
     */
    private String eventName(JSONObject params) {
        if (params == null) {
            return "";
        }
        Object eventName = params.opt("eventName");
        if (eventName instanceof String) {
            return (String) eventName;
        }
        JSONArray events = params.optJSONArray("events");
        if (events == null || events.length() == 0) {
            return "";
        }
        String commonEventName = null;
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null || !(event.opt("eventName") instanceof String)) {
                return "";
            }
            String current = event.optString("eventName", "");
            if (commonEventName == null) {
                commonEventName = current;
            } else if (!commonEventName.equals(current)) {
                return "mixed";
            }
        }
        return commonEventName == null ? "" : commonEventName;
    }

    /**
     * Counts every array entry, valid or not. Without an array it counts 1 if a top-level
     * eventName key exists, so properties-only params count 0. A non-array "events" value also
     * falls through to that check.
     */
    private int eventCount(JSONObject params) {
        if (params == null) {
            return 0;
        }
        JSONArray events = params.optJSONArray("events");
        if (events == null) {
            return params.has("eventName") ? 1 : 0;
        }
        return events.length();
    }

    /**
     * Falls back to the exception's simple class name when the message is empty.
     */
    private String exceptionMessage(Exception e) {
        if (e == null) {
            return "Google PGS operation failed";
        }
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)) {
            return e.getClass().getSimpleName();
        }
        return message;
    }
}
