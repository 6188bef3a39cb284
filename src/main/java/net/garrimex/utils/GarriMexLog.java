package net.garrimex.utils;

import android.util.Log;

/**
 * The help desk's log.
 */
public class GarriMexLog {
    private static final String TAG = "GarriMex";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /** One request and its answer: title, request body, request headers and response body. */
    public static void json(String title, String request, String headers, String response) {
        Log.d(TAG, title + "\nrequest: " + request + "\nheaders: " + headers + "\nresponse: " + response);
    }
}
