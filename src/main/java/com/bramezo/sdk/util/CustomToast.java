package com.bramezo.sdk.util;

import android.widget.Toast;

import com.bramezo.sdk.app.AppContext;

/**
 * 提示，需在主线程调用
 */
public class CustomToast {

	/**
	 * @param duration Toast.LENGTH_SHORT(0)或Toast.LENGTH_LONG(1)
	 */
	public static void show(String msg, int duration) {
		Toast.makeText(AppContext.mMainContext, msg, duration).show();
	}
}
