/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it logs
 * the thread name and the full stack trace, then passes the throwable on to the handler that was
 * the default before init, so the usual crash handling still runs. init must run before a crash
 * for anything to be logged.
 */
package com.alvenia.wenjiang.app;

import android.content.Context;

import com.bramezo.sdk.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常捕捉：记录崩溃日志，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getName();

	private static CrashHandler mInstance;

	/** 原来的默认处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	/**
	 * 设置为默认的异常处理器
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// A second init keeps the first saved handler, so the chain never points back to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The stack trace is rendered into a string so it goes into a single log call together
		// with the thread name.
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		LogUtil.e(TAG, "崩溃线程：" + thread.getName() + "\n" + sw.toString());
		// If no default handler existed before init, the crash is only logged here and not passed
		// on.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
