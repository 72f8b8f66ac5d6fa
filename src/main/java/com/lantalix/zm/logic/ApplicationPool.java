package com.lantalix.zm.logic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so that one call can finish them all (double back, forced
 * update).
 */
public class ApplicationPool {

	private static ApplicationPool instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ApplicationPool getInstance() {
		if (instance == null) {
			instance = new ApplicationPool();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void clearActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
