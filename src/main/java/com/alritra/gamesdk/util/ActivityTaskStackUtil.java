package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities so that the SDK can show its dialogs on the one in front.
 */
public class ActivityTaskStackUtil {
	private static WeakReference<Activity> foreground = new WeakReference<>(null);
	private static boolean registered;

	public static synchronized void init(Application app) {
		if (registered || app == null) {
			return;
		}
		registered = true;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				foreground = new WeakReference<>(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				foreground = new WeakReference<>(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (foreground.get() == activity) {
					foreground = new WeakReference<>(null);
				}
			}
		});
	}

	/** The last activity created or resumed that is still alive; null before any. */
	public static Activity getForegroundActivity() {
		Activity act = foreground.get();
		return act == null || act.isFinishing() ? null : act;
	}
}
