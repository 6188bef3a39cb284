package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * Stores the offset between local device time and server time.
 */
public abstract class ServerTimeOffset {

    /**
     * Positive when the device clock runs ahead of the server; 0 until a Date header has been
     * parsed.
     */
    private static long offsetMillis = 0;

    /**
     * Updates the time offset from the response's 'Date' header.
     * @param response The OkHttp response containing the 'Date' header
     */
    public static void syncServerTime(Response response) {
        // 1. Extract the 'Date' header from HTTP response
        String serverDateStr = response.header("Date", "");
        if (TextUtils.isEmpty(serverDateStr)) return;

        // 2. Convert GMT String -> Java Date Object
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // HTTP Date headers are always in GMT and use English day and month names, hence the US
        // locale and fixed zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            Date serverDate = format.parse(serverDateStr);
            if (serverDate != null) {
                // 3. Calculate the difference
                // Formula: Offset = LocalTime - ServerTime
                offsetMillis = System.currentTimeMillis() - serverDate.getTime();
            }
        } catch (Exception e) {
            // If parsing fails, we keep the old offset or 0
            e.printStackTrace();
        }
    }

    /**
     * Returns the current time corrected to match the server.
     * @return Milliseconds since epoch (UTC)
     */
    public static long getCorrectedTimeMillis() {
        // With that 5000 ms offset, a local 10:01:05 becomes 10:01:00 server time.
        return System.currentTimeMillis() - offsetMillis;
    }
}
