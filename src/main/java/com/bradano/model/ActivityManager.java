package com.bradano.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open screens, in the order they were created.
 */
public class ActivityManager {

	private static ActivityManager instance;
	/**
	 * The list holds strong references: every addActivity must be matched by removeActivity, or
	 * finished screens stay in memory here.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every registered screen above the first one still open.
	 */
	public void removeotherActivity() {
		boolean first = true;
		// A copy is iterated so the list can change while screens are finished.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Finishing screens are skipped and never count as the one kept. For [A finishing, B,
			// C], B stays and C is finished.
			if (activity.isFinishing()) {
				continue;
			}
			if (first) {
				first = false;
			} else {
				activity.finish();
			}
		}
	}
}
