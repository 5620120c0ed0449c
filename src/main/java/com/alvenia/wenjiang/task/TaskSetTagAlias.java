/*
 * Registers the device's push alias and tags. A logged-in user gets their user id as alias with an
 * empty tag set. Without a login, there is no alias and the single tag ANON. The push SDK's
 * registration ID is preferred and saved to preferences, and the saved one is used when the SDK
 * has none. If neither exists, the task does nothing. A non-zero code in the SDK callback runs
 * execute again.
 */
package com.alvenia.wenjiang.task;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.sdk.util.task.TaskBasic;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;

import java.util.HashSet;
import java.util.Set;

/**
 * 设置推送标签TAG及用户
 */
public class TaskSetTagAlias extends TaskBasic<Void>{
	/**
	 * Counts callback results across retries on this instance. Retrying stops once it reaches 3,
	 * so at most three attempts are made while results keep failing.
	 */
	private int count = 0;
	public TaskSetTagAlias() {
	}
	
	@Override
	public Void execute() {
		try {
			String pushID = JPushInterface.getRegistrationID(AppContext.mMainContext);
			if (StringUtil.isEmpty(pushID)) {
				pushID = SharedPreferenceUtil.getInstance().getString(Const.JPUSH_REG_ID);
			}
			if (StringUtil.isNotEmpty(pushID)) {
				LogUtil.i("pushID:", pushID);
				// Saved on every run so a later run can fall back to it if the SDK returns no ID.
				SharedPreferenceUtil.getInstance().setString(Const.JPUSH_REG_ID, pushID);
				if(SessionContext.isLogin()) {
					Set<String> tags = new HashSet<String>();
					JPushInterface.setAliasAndTags(AppContext.mMainContext, SessionContext.mToken.userId, tags, new TagAliasCallback() {
						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {
							LogUtil.d(TAG, "responseCode:" + responseCode);
							count++;
							switch (responseCode) {
							case 0:
								break;
							default:
								// For example, the first failure sets count to 1 and retries, the
								// second sets it to 2 and retries, and the third sets it to 3 and
								// stops.
								if (count < 3)//最多尝试3次
								{
									execute();
								}
								break;
							}
						}
					});
				} else {
					Set<String> tags = new HashSet<String>();
					tags.add("ANON");
					JPushInterface.setAliasAndTags(AppContext.mMainContext, null,
							tags, new TagAliasCallback() {
								
								@Override
								public void gotResult(int responseCode, String alias,
										Set<String> tags) {
									LogUtil.d(TAG, "responseCode:" + responseCode);
									count++;
									switch (responseCode) {
									case 0:
										break;
									default:
										// Follows the same retry rule as the logged-in branch and
										// shares the same counter.
										if (count < 3)//最多尝试3次
										{
											execute(); 
										}
										break;
									}
								}
							});
				}
				
			}
		} catch (Exception ex) {
		}
		return null;
	}
}
