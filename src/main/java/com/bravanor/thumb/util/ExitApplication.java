/*
 * Keeps one shared list of open screens so they can all be finished at once; exitActivity also
 * asks AppManager to finish the activities it tracks.
 */
package com.bravanor.thumb.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

import com.bravanor.thumb.base.AppManager;

/** The screens registered here are closed together (the home screen is held by AppManager). */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitApplication getInstanse() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every registered screen; the home screen stays. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared only after the loop, which drops the finished screens so a later
		// exit does not finish them again and the list can be filled anew.
		activities.clear();
	}

	/** Logout: finishes every registered screen and the home screen. */
	public void exitActivity() {
		exit();
		AppManager.getInstance().finishAllActivity();
	}
}
