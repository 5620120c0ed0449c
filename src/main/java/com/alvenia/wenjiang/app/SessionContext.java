/*
 * Keeps the logged-in user and token in static fields, and reads the cached token and the app
 * configuration list from shared preferences.
 */
package com.alvenia.wenjiang.app;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.net.bean.Token;
import com.alvenia.wenjiang.net.bean.User;

/**
 * 账户信息上下文
 */
public class SessionContext {
	/**全局上下文用户*/
	public static User mUser;
	/**全局上下文Token*/
	public static Token mToken;
	/**
	 * 账户是否有效
	 */
	public static boolean isLogin() {
		// Counts as logged in only when both objects and both their userId fields are non-null.
		return mToken != null && mToken.userId != null 
				&& mUser != null && mUser.userId != null;
	}
	/**
	 * 获取缓存的Token
	 */
	public static Token getCacheToken() {
		try {
			String json = SharedPreferenceUtil.getInstance().getString(Const.USER_TOKEN, "");
			// An empty stored string or a parse error gives null.
			if (StringUtil.isNotEmpty(json)) {
				return JSON.parseObject(json, Token.class);
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	/** 
	 * 获取参数配置
	 */
	public static JSONObject getAppConfig(String key) {
		try {
			String json = SharedPreferenceUtil.getInstance().getString(Const.CONFIG_LIST, "[]");
			JSONArray mArray = JSON.parseArray(json);
			for (int i = 0; i < mArray.size(); i++) {
				JSONObject mJson = mArray.getJSONObject(i);
				// Returns the first entry whose "key" matches; a null key, no match or bad stored
				// JSON gives null.
				if (key != null && key.equals(mJson.getString("key"))) {
					return mJson;
				}
			}
		}
		catch (Exception e) {

		}
		return null;
	}
	
	/**
	 * 账号过期数据清洗
	 */
	public static void destroy() {
		mToken = null;
		mUser = null;
	}
}
