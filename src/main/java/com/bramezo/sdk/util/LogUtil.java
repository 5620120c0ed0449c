package com.bramezo.sdk.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	/** 输出的最低日志级别，取值同android.util.Log（VERBOSE=2，DEBUG=3，INFO=4，WARN=5，ERROR=6） */
	public static int DEBUG_LEVEL = Log.VERBOSE;

	/** 是否输出调试日志 */
	public static boolean isDebug() {
		return DEBUG_LEVEL <= Log.DEBUG;
	}

	public static void d(String tag, String msg) {
		if (DEBUG_LEVEL <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG_LEVEL <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG_LEVEL <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}
}
