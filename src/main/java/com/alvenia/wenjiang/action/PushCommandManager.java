/*
 * Turns a pushed JSON message into either an in-app alert or a status bar notification. The
 * singleton keeps the context from its first getInstance call. analyzeJson reads messageId, title
 * and summary, then shows AlertActivity when MDMUtils reports the app in front, and otherwise
 * passes them to ExecutePush.showNotification.
 */
package com.alvenia.wenjiang.action;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.util.MDMUtils;
import com.alvenia.wenjiang.ui.activity.AlertActivity;

/**
 * 类描述：推送指令解析对象
 * 
 */
public class PushCommandManager {

	private static final String TAG = PushCommandManager.class.getSimpleName();

	private static PushCommandManager mInstance;
	private final Context mContext;

	private PushCommandManager(Context context) {
		mContext = context;
	}

	/**
	 * Creation is double-checked, and the context passed on any later call is ignored.
	 */
	public static PushCommandManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (PushCommandManager.class) {
				if (mInstance == null) {
					mInstance = new PushCommandManager(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 解析指令
	 * 
	 * @param json
	 */
	public void analyzeJson(String json) {
		// Malformed JSON, or any failure while starting the alert, is printed and dropped, so
		// nothing is shown.
		try {
			JSONObject mJson = JSON.parseObject(json);

			String messageId = mJson.getString("messageId");
			mJson.getString("userId");
			String title = mJson.getString("title");
			String summary = mJson.getString("summary");

			/** 弹窗形式 **/
			if (MDMUtils.isAppInFront()) {
				Intent intent = new Intent();
				intent.setClass(mContext, AlertActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("title", title);
				intent.putExtra("summary", summary);
				intent.putExtra("id", messageId);
				mContext.startActivity(intent);
			} else {
				ExecutePush.showNotification(title, summary, messageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
