package com.dravirex.xflibrary.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 页面管理: remembers the open activities so the app can close them all at once.
 */
public class MyActivityManager {
	private static final MyActivityManager INSTANCE = new MyActivityManager();
	private final List<Activity> activities = new ArrayList<>();

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Activities already finishing are forgotten here, so the list holds only live ones.
	 */
	public synchronized void pushOneActivity(Activity activity) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
			if (it.next().isFinishing()) it.remove();
		}
		activities.add(activity);
	}

	public synchronized void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) activity.finish();
		}
		activities.clear();
	}
}
