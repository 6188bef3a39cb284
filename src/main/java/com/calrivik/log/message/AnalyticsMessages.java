package com.calrivik.log.message;

import android.content.Context;

import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.utils.GASDKLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The message sender. Each event is stored first; then the stored events are POSTed, oldest
 * first, as a JSON array to the collector's URL, and deleted once it answers 2xx. What could not be
 * sent stays stored and goes with the next send (the next event, or the next init).
 */
public class AnalyticsMessages {
    private static final int BATCH_SIZE = 50;
    private static AnalyticsMessages instance;
    private final DbAdapter dbAdapter;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile String baseUrl;

    private AnalyticsMessages(Context context) {
        dbAdapter = DbAdapter.getInstance(context, context.getApplicationContext().getPackageName());
    }

    public static synchronized AnalyticsMessages getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsMessages(context);
        }
        return instance;
    }

    /**
     * Points the sender at the collector and sends what is still stored.
     */
    public void init(String baseUrl) {
        this.baseUrl = baseUrl;
        sender.execute(this::sendStored);
    }

    public void enqueueEventMessage(JSONObject event) {
        String data = event.toString();
        sender.execute(() -> {
            dbAdapter.addEvent(data);
            sendStored();
        });
    }

    public void deleteAll() {
        sender.execute(dbAdapter::deleteAll);
    }

    private void sendStored() {
        String[] batch;
        while ((batch = dbAdapter.getEvents(BATCH_SIZE)) != null && post(batch[1])) {
            dbAdapter.deleteEvents(batch[0]);
        }
    }

    private boolean post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            GASDKLog.d("upload to " + baseUrl + ": " + code);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            GASDKLog.d("upload to " + baseUrl + " failed, events kept: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
