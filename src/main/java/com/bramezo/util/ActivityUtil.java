/*
 * Tracks open activities in a static list so they can be finished together, and cancels this app's
 * notifications. Activities add and remove themselves. exit cancels all notifications, finishes
 * every listed activity, empties the list and calls ImageLoader's clearRequests and removeMem.
 */
package com.bramezo.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.net.image.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ActivityUtil {
	private static List<Activity> mList = new LinkedList<Activity>();

	public static final void addActivity(Activity activity) {
		mList.add(activity);
	}

	public static final void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * Matches by class name, so every tracked activity of another class is finished while all
	 * instances of activityClass stay open.
	 */
	public static final void finishOtherActivity(Class<?> activityClass) {
		for (Activity activity : mList) {
			if (activity != null && !activityClass.getName().equals(activity.getClass().getName())) {
				activity.finish();
			}
		}
	}

	public static final void exit() {
		clearNotification();
		for (Activity activity : mList) {
			if (activity != null) {
				activity.finish();
			}
		}
		mList.clear();
		ImageLoader.getInstance().clearRequests();
		ImageLoader.getInstance().removeMem();
	}

	public static final void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) AppContext.mMainContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	public static final void clearNotification(int id) {
		NotificationManager notificationManager = (NotificationManager) AppContext.mMainContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

}
