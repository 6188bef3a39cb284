/*
 * Wraps an action outcome in a JSON envelope of action, success, code, message and data, then
 * posts delivery to the login's extend callback on the main looper.
 */
package com.alritra.gamecenter.android.third;

import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.event.data.LoginEventData;

import org.json.JSONObject;

final class HwGoogleGameActionCallback {

    private HwGoogleGameActionCallback() {
    }

    /**
     * The envelope is built on the calling thread and only delivery is posted; a null login or
     * extend drops the result, and a failed put leaves the envelope partly filled.
     */
    static void callback(final LoginEventData.Login login,
                         final String action,
                         final int code,
                         final String message,
                         final JSONObject data) {
        final JSONObject result = new JSONObject();
        try {
            result.put("action", action);
            result.put("success", code == 0);
            result.put("code", code);
            result.put("message", message == null ? "" : message);
            result.put("data", data == null ? new JSONObject() : data);
        } catch (Exception ignored) {
        }

        // A fresh Handler on the main looper lets this be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (login == null || login.extend == null) {
                    return;
                }
                login.extend.callback(code, result.toString());
            }
        });
    }
}
