/*
 * Shows a URL's picture in an ImageView. A cache hit is set at once; otherwise the picture is
 * fetched on the SDK thread pool, cached and posted to the main thread. The URL stored as the
 * view's tag lets a late result be dropped when the view has since been given another URL.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from a URL off the main thread into an ImageView, kept in a small memory cache.
 * A view reused for another URL meanwhile does not get the old picture.
 */
public class AsyncImageLoader {
	private static final AsyncImageLoader sIns = new AsyncImageLoader();
	/**
	 * sizeOf is not overridden, so this counts entries, not bytes: at most 20 bitmaps, and the
	 * least recently used is dropped first.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<>(20);
	private final Handler main = new Handler(Looper.getMainLooper());

	private AsyncImageLoader() {
	}

	public static AsyncImageLoader getInstance() {
		return sIns;
	}

	public void load(final ImageView view, final String url) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		TySdkThreadPool.executeTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				// A failed fetch caches nothing, so the next load for the URL tries the network
				// again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			SDKLog.e("load image " + url + ": " + e);
			return null;
		}
	}
}
