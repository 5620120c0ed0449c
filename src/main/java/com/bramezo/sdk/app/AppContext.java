package com.bramezo.sdk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局上下文
 */
public class AppContext {

	/** 应用上下文，由init设置 */
	public static Context mMainContext;
	/** 主线程Handler */
	public static Handler mMainHandler;
	/** 最近创建的Activity */
	public static Context mCurrentContext;
	/** 处于start状态（用户可见）的Activity数，大于0即应用在前台 */
	public static int mStartedCount;

	/**
	 * 初始化，在Application.onCreate中调用
	 */
	public static void init(Context context) {
		mMainContext = context;
		mMainHandler = new Handler(Looper.getMainLooper());
		mStartedCount = 0;
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

				public void onActivityResumed(Activity activity) {
				}

				public void onActivityPaused(Activity activity) {
				}

				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				public void onActivityStarted(Activity activity) {
					mStartedCount++;
				}

				public void onActivityStopped(Activity activity) {
					mStartedCount--;
				}

				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				public void onActivityDestroyed(Activity activity) {
				}
			});
		}
	}
}
