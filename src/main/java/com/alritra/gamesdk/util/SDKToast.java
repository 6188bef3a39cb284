package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * A short toast with the SDK's message, shown on the main thread from any thread.
 */
public class SDKToast {
	public static void Toast(final String msg) {
		final Context ctx = SDKWrapper.getInstance().getContext();
		if (ctx == null || TextUtils.isEmpty(msg)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}
}
