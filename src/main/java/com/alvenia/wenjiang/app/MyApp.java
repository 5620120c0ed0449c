/*
 * Sets up shared SDK state when the process starts and tears it down on termination. onCreate
 * initialises AppContext first, then the crash handler, push registration, the Baidu map SDK, the
 * log level and the data loader's cache URL list. onTerminate finishes the tracked activities,
 * cancels data, download and image requests, and quits the task pool.
 */
package com.alvenia.wenjiang.app;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.task.TaskUtil;
import com.bramezo.util.ActivityUtil;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;

import java.util.Collections;

/**
 *应用的主类
 */
public class MyApp extends Application {
	private static final String TAG = MyApp.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.init(this);
		
		// 设置全局异常捕捉
		CrashHandler.getInstance().init(this);
		
		// 注册JPush推送（推送是否开启）
		boolean mEnable = SharedPreferenceUtil.getInstance().getBoolean(Const.PUSH_ENABLE, true);
		// Push is registered when the stored flag is true or was never saved, because the default
		// is true.
		if (mEnable){
			JPushInterface.setDebugMode(true);
			JPushInterface.init(getApplicationContext());
		}	
		// 百度地图SDK初始化
		SDKInitializer.initialize(this);
		// DEBUG_LEVEL
		LogUtil.DEBUG_LEVEL = Log.INFO;
		// ADD_CACHE_ADDRESS
		Collections.addAll(DataLoader.getInstance().mCacheUrls,NetURL.CACHE_URL);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// 退出应用
		ActivityUtil.exit();
		// 中断网络请求
		DataLoader.getInstance().clearRequests();
		DownLoader.getInstance().clearRequests();
		ImageLoader.getInstance().clearRequests();
		// 终止线程池
		TaskUtil.quit();
	}
	
}
