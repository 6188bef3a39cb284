package com.alritra.gamesdk.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own screens that are open, closed together when a login ends. This build opens
 * none of its own, so only dialogs stay on the game's activity.
 */
public class ActivityStack {
	private static final ActivityStack sIns = new ActivityStack();
	private final List<Activity> activities = new ArrayList<>();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return sIns;
	}

	public synchronized void finishAll() {
		for (Activity act : activities) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
		activities.clear();
	}
}
