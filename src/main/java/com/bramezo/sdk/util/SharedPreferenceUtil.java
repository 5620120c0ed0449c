package com.bramezo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramezo.sdk.app.AppContext;

/**
 * 配置存储
 */
public class SharedPreferenceUtil {

	private static final SharedPreferenceUtil mInstance = new SharedPreferenceUtil();

	private SharedPreferenceUtil() {
	}

	public static SharedPreferenceUtil getInstance() {
		return mInstance;
	}

	private SharedPreferences getPreferences() {
		return AppContext.mMainContext.getSharedPreferences("bramezo_config", Context.MODE_PRIVATE);
	}

	/** 没有时返回"" */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String def) {
		return getPreferences().getString(key, def);
	}

	/** value为null时删除该项 */
	public void setString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return getPreferences().getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/** 清除所有配置 */
	public void clearData() {
		getPreferences().edit().clear().commit();
	}
}
