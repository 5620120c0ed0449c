/*
 * Shows a pushed message as a system notification that opens MessageRecordDetailActivity with the
 * message id when tapped. It also starts the alarm sound through AlarmManager. Both methods are
 * static and read the shared AppContext.mMainContext.
 */
package com.alvenia.wenjiang.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bramezo.sdk.app.AppContext;
import com.bramezo.util.AlarmManager;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.ui.activity.MessageRecordDetailActivity;

import java.util.Random;

/**
 * 类描述：推送执行者
 */
public class ExecutePush {
	// 提醒间隔
	private static final long day = 1000 * 60 * 60 * 24;
	private static final Random random = new Random(System.currentTimeMillis());
	// 当前通知
	private static Notification mNotification;

	/**
	 * 显示通知
	 */
	public static void showNotification(String title, String msg, String id) {
		try {
			NotificationManager nm = (NotificationManager) AppContext.mMainContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent();
			intent.setClass(AppContext.mMainContext, MessageRecordDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", id);
			// The request code and notification id both come from id.hashCode(), so a repeated id
			// replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the old
			// intent's extras. A null id throws and is caught below.
			PendingIntent pintent = PendingIntent.getActivity(AppContext.mMainContext, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 设置图片,通知标题,提示方式等属性
			mNotification = new Notification();
			mNotification.icon = R.drawable.icon;
			mNotification.tickerText = msg;
			mNotification.defaults |= Notification.DEFAULT_SOUND; // 声音提示
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击清除
			mNotification.setLatestEventInfo(AppContext.mMainContext,title, msg, pintent);
			nm.notify(id.hashCode(), mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the looping alarm after raising the music stream to its maximum; stop() or a 30
	 * second timer lowers the volume back to its saved level.
	 */
	public static void sound() {
		AlarmManager.getInstance(AppContext.mMainContext).startAlarm();
	}
}
