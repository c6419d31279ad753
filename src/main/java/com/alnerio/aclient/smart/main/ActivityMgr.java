/*
 * Keeps two lists behind a lazily created singleton whose methods all lock on the same instance:
 * activities that are alive and activities that are visible. Callers must pair push with pop and
 * add with del. Duplicates are allowed, and each remove drops only one occurrence.
 */
package com.alnerio.aclient.smart.main;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: push/pop from create to destroy, add/del while visible (start to
 * stop).
 */
public class ActivityMgr {

	private static ActivityMgr mgr;
	private final List<Activity> activities = new ArrayList<Activity>();
	private final List<Activity> visibleActivities = new ArrayList<Activity>();

	public static synchronized ActivityMgr getInstance() {
		if (mgr == null)
			mgr = new ActivityMgr();
		return mgr;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void addActivity(Activity activity) {
		visibleActivities.add(activity);
	}

	public synchronized void delActivity(Activity activity) {
		visibleActivities.remove(activity);
	}

	public synchronized int getVisiableActivityNum() {
		return visibleActivities.size();
	}

	public synchronized void finishActivities() {
		// Loops over a copy so that a pop which changes the list during the loop cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing())
				activity.finish();
		}
	}

	public synchronized void finishActivityExceptOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Compares exact classes, so subclasses of cls are finished too, while every instance
			// of cls itself is kept.
			if (!activity.getClass().equals(cls) && !activity.isFinishing())
				activity.finish();
		}
	}
}
