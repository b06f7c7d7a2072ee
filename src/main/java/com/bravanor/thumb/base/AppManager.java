/*
 * Keeps a process-wide list of activities registered through addActivity, so finishAllActivity can
 * finish them in one call and then forget them.
 */
package com.bravanor.thumb.base;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * Holds the home screen. ExitApplication.exit() leaves it alive; a logout
 * (ExitApplication.exitActivity()) closes it too.
 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Entries stay in the list until finishAllActivity runs; there is no way to remove a
		// single one.
		activities.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared after the loop, not inside it, because removing entries while
		// iterating would throw.
		activities.clear();
	}
}
