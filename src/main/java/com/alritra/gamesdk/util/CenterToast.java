package com.alritra.gamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alritra.gamesdk.api.SDKWrapper;

/**
 * A long toast in the middle of the screen (layout ty_sdk_center_toast), for messages the player
 * must read, such as the anti-addiction notice after login.
 */
public class CenterToast {
	public static void showToast(final String msg) {
		final Context ctx = SDKWrapper.getInstance().getContext();
		if (ctx == null || TextUtils.isEmpty(msg)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(ctx);
				View view = View.inflate(ctx, ResourceUtil.getLayoutId(ctx, "ty_sdk_center_toast"), null);
				((TextView) view.findViewById(ResourceUtil.getId(ctx, "ty_sdk_center_toast_text"))).setText(msg);
				toast.setView(view);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
