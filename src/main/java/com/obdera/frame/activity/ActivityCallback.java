/*
 * Keeps a single shared list of open activities, each held once, so every open screen of one class
 * can be closed together; all methods lock the same instance.
 */
package com.obdera.frame.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局回调: 记录当前打开的页面
 */
public class ActivityCallback {

	private static ActivityCallback instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityCallback() {
	}

	public static synchronized ActivityCallback getInstance() {
		if (instance == null)
			instance = new ActivityCallback();
		return instance;
	}

	public synchronized void register(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void unregister(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭该类的所有已打开页面 */
	public synchronized void finishActivity(Class<?> cls) {
		// Iterating a copy keeps the loop independent of changes to the list during it. The class
		// must match exactly, so subclasses stay open.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() == cls) {
				activity.finish();
			}
		}
	}
}
