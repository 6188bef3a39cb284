package com.alritra.gamesdk.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Util {

	public interface RequestListener {
		void onComplete(String extraUrl, String msg);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);
	}

	/** null when the text is not JSON of that class. */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			SDKLog.e("fromJson " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}

	/**
	 * A channel login first tries to sign in silently, except when it only fetches the account
	 * to bind (getSnsInfo), which always shows the channel's sign-in.
	 */
	public static boolean shouldSilentLogin(LoginEventData.Login login) {
		return login.extras == null || !"true".equals(login.extras.get("sdk_login_for_bind"));
	}

	public static boolean isTablet(Activity act) {
		return act != null && (act.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The activity is alive and is the one in front (when the SDK follows activities). */
	public static boolean isActivityTop(Activity act) {
		if (act == null || act.isFinishing()) {
			return false;
		}
		Activity front = ActivityTaskStackUtil.getForegroundActivity();
		return front == null || front == act;
	}

	/**
	 * Sends the params to the SDK server (+ extraUrl) on a background thread, as a query (GET) or
	 * a form (POST), and hands the reply text or the failure to the listener. state is the
	 * caller's own tag; the listener does not get it back.
	 */
	public static void sendMsg(final String extraUrl, final Bundle params, final boolean post,
							   final RequestListener listener, Object state) {
		TySdkThreadPool.executeTask(new Runnable() {
			@Override
			public void run() {
				Uri.Builder query = new Uri.Builder();
				if (params != null) {
					for (String key : params.keySet()) {
						query.appendQueryParameter(key, String.valueOf(params.get(key)));
					}
				}
				String form = query.build().getEncodedQuery();
				form = form == null ? "" : form;
				String url = SDKWrapper.getInstance().getServer() + (extraUrl == null ? "" : extraUrl);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(post || form.isEmpty() ? url
							: url + (url.contains("?") ? "&" : "?") + form).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (post) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream out = conn.getOutputStream()) {
							out.write(form.getBytes(StandardCharsets.UTF_8));
						}
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream()) {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							body.write(buf, 0, n);
						}
					} finally {
						conn.disconnect();
					}
					listener.onComplete(extraUrl, body.toString("UTF-8"));
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		});
	}
}
