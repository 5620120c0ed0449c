/*
 * Handles broadcasts sent to the app and branches on the intent action. On a connectivity change
 * or device unlock, it reads the stored push-enable flag, which defaults to true. It then either
 * restarts a stopped push service that has no connection, or initializes push. Custom push
 * messages are handed as raw JSON text to PushCommandManager for parsing.
 */
package com.alvenia.wenjiang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.NetworkUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.alvenia.wenjiang.action.PushCommandManager;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;

/**
 * APP的广播接受类
 */
public class MainReceiver extends BroadcastReceiver {
	private static final String TAG = MainReceiver.class.getName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG, " action = " + action);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| Intent.ACTION_PACKAGE_INSTALL.equals(action)) {
			String packageName = intent.getData().getSchemeSpecificPart();
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			String packageName = intent.getData().getSchemeSpecificPart();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
				|| Intent.ACTION_USER_PRESENT.equals(action)) {

			// TaskPushSwitch writes this flag only after the server accepts a new setting. If the
			// flag was never written, the default true keeps push handling on.
			boolean mEnable = SharedPreferenceUtil.getInstance().getBoolean(Const.PUSH_ENABLE, true);
			if (mEnable) {
				LogUtil.d(TAG, "JPUSH连接状态：" + JPushInterface.getConnectionState(context));
				// A stopped push service with no live connection is restarted by calling stopPush
				// and then resumePush.
				if (JPushInterface.isPushStopped(context)) {
					if (JPushInterface.getConnectionState(context)) {
					} else {
						JPushInterface.stopPush(context);
						JPushInterface.resumePush(context);
					}
				} else {
					// A push service that is not stopped is initialized again with debug logging
					// on, using the application context.
					JPushInterface.setDebugMode(true);
					JPushInterface.init(context.getApplicationContext());
				}
			}
			NetworkUtil.isNetworkAvailable();
		} else if ("com.bramezo.sdk.action.DATA_ERROR_STATUS".equals(action)) {
			String url = intent.getStringExtra("URL");
			int code = intent.getIntExtra("STATUS", -1);
			if (code == 1705 || code == 1706) {
				if (SessionContext.isLogin()) {
				}
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {// 自定义推送消息
			// The message extra is passed straight to the parser. The application context is used
			// because the manager is obtained through a shared getInstance.
			PushCommandManager.getInstance(context.getApplicationContext()).analyzeJson(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		} 
	}
}
