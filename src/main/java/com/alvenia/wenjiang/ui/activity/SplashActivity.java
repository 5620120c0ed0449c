/*
 * Launch screen that shows a cached splash image, refreshes the splash image url, optionally logs
 * in with stored credentials, then moves to the guide or main tab screen. Requests chain through
 * notifyMessage by flag: 1 content list, 2 content detail, 3 login, 4 user detail, and then
 * loadNextActivity. On errors the chain skips ahead to the auto-login check or straight to
 * leaving. isLoadingNextActivity lets only one path navigate, whether that is the chain, the 6000
 * ms fallback or the back key. start and LOADING_TIME keep the screen up for at least one second.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.sdk.util.task.TaskUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.util.ActivityUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentDetailBean;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.net.bean.Token;
import com.alvenia.wenjiang.net.bean.User;
import com.alvenia.wenjiang.service.MainService;
import com.alvenia.wenjiang.task.TaskGetConfig;
import com.alvenia.wenjiang.task.TaskSetTagAlias;

import java.util.List;

/**
 * 欢迎界面
 * 
 */
public class SplashActivity extends BaseActivity implements DataCallback {

	private ImageView splash_bg;
	/**
	 * Minimum time in milliseconds that the splash stays visible, measured from start.
	 */
	private final long LOADING_TIME = 1000;
	/**
	 * The elapsedRealtime value taken in initParams, which loadNextActivity compares against
	 * LOADING_TIME.
	 */
	private long start = 0;
	/**
	 * Set by whichever path leaves the screen first. Every navigation path checks it, so the next
	 * screen opens once.
	 */
	private boolean isLoadingNextActivity = false;
	/**
	 * Holds the login token until the user detail reply arrives, so that both are published
	 * together.
	 */
	private Token mToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initViews();
		initParams();
	}

	@Override
	protected void initViews() {
		super.initViews();
		splash_bg = (ImageView) findViewById(R.id.splash_bg);
	}

	@Override
	protected void initParams() {
		super.initParams();
		start = SystemClock.elapsedRealtime();
		// Screen size is set up before the image load, because the load uses MDMUtils.mScreenWidth
		// as its target width.
		MDMUtils.initScreenSize(this);
		String splashUrl = SharedPreferenceUtil.getInstance().getString(Const.SPLASH_URL);
		// Only a url saved by an earlier launch is shown now. A url fetched in this launch is only
		// cached, for the next one.
		if (StringUtil.isNotEmpty(splashUrl)) {
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {

				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					if (bm != null) {
						splash_bg.setImageBitmap(bm);
					}
				}
			}, splashUrl, null, MDMUtils.mScreenWidth, -1, -1);

		}
		loadContentList();
		// 延时几秒显示欢迎界面
		AppContext.mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After 6000 ms this fallback leaves the screen even if the chain has not
				// finished, and it clears the request tracked by requestID first.
				if (!isLoadingNextActivity) {
					isLoadingNextActivity = true;
					TaskUtil.submitTask(new TaskSetTagAlias());
					DataLoader.getInstance().clearRequest(requestID);
					// isFirstRun picks the guide for a first launch and the main tab screen
					// otherwise.
					boolean isFirstLoad = MDMUtils.isFirstRun();
					if (isFirstLoad) {
						Intent mIntent = new Intent(SplashActivity.this, GuideActivity.class);
						startActivity(mIntent);
						finish();
					} else {
						Intent mIntent = new Intent(SplashActivity.this, MainTabActivity.class);
						startActivity(mIntent);
						finish();
					}
					// The splash bitmap is dropped from the image memory cache once the screen is
					// left.
					ImageLoader.getInstance().removeMem(SharedPreferenceUtil.getInstance().getString(Const.SPLASH_URL));
				}
			}
		}, 6000);

		// The config fetch and the service start do not wait for the splash request chain.
		TaskUtil.submitTask(new TaskGetConfig());

		// 拉起主界面service
		Intent serviceIntent = new Intent(SplashActivity.this, MainService.class);
		startService(serviceIntent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the app. The flag is set first so that the pending fallback or a later reply
		// does not open another screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			isLoadingNextActivity = true;
			DataLoader.getInstance().clearRequest(requestID);
			ActivityUtil.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadContentList() {
		JSONObject mJson = new JSONObject();
		mJson.put("category", 10);
		mJson.put("subcategory", 1001);
		ResponseData data = new ResponseData();
		// Flag 1 means the reply supplies the content id for the detail request.
		data.flag = 1;
		data.path = NetURL.CONTENT_LIST;
		data.type = InfoType.POST_REQUEST.toString();
		data.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, data);
	}

	private void loadContentDetail(int contentId) {
		JSONObject mJson = new JSONObject();
		mJson.put("contentId", contentId);
		ResponseData data = new ResponseData();
		data.flag = 2;
		data.path = NetURL.CONTENT_DETAIL;
		data.type = InfoType.POST_REQUEST.toString();
		data.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, data);
	}

	private void checkAutoLogin() {
		// AUTO_LOGIN defaults to false, so without a stored true value the login steps are
		// skipped.
		boolean autoLogin = SharedPreferenceUtil.getInstance().getBoolean(Const.AUTO_LOGIN, false);
		if (autoLogin) {
			loadData();
		} else {
			loadNextActivity();
		}
	}

	private void loadData() {
		JSONObject mJson = new JSONObject();
		// Username, password and device id are read from shared preferences; none of them is set
		// in this screen.
		mJson.put("username", SharedPreferenceUtil.getInstance().getString(Const.USER_NAME));
		mJson.put("password", SharedPreferenceUtil.getInstance().getString(Const.USER_PASS));
		mJson.put("deviceId", SharedPreferenceUtil.getInstance().getString(Const.DEVICE_ID));
		ResponseData data = new ResponseData();
		data.flag = 3;
		data.path = NetURL.AUTH_LOGIN;
		data.type = InfoType.POST_REQUEST.toString();
		data.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, data);
	}

	private void loadUserDetail(String token, String userId) {
		JSONObject mJson = new JSONObject();
		mJson.put("token", token);
		mJson.put("userId", userId);
		ResponseData request = new ResponseData();
		request.flag = 4;
		request.path = NetURL.USER_DETAIL;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, request);
	}

	// 跳转到下个界面
	private void loadNextActivity() {
		// 如果显示时间不够显示时间，则用handle控制
		long end = SystemClock.elapsedRealtime();
		// Example: if the chain ends 300 ms after start, navigation is posted with a delay of 1000
		// − 300 = 700 ms. At 1000 ms or later it happens at once.
		if (end - start < LOADING_TIME) {
			AppContext.mMainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The delayed path checks the flag again, since the fallback or the back key
					// may have acted during the wait.
					if (!isLoadingNextActivity) {
						isLoadingNextActivity = true;
						TaskUtil.submitTask(new TaskSetTagAlias());
						boolean isFirstLoad = MDMUtils.isFirstRun();
						if (isFirstLoad) {
							Intent mIntent = new Intent(SplashActivity.this, GuideActivity.class);
							startActivity(mIntent);
							finish();
						} else {
							Intent mIntent = new Intent(SplashActivity.this, MainTabActivity.class);
							startActivity(mIntent);
							finish();
						}
						ImageLoader.getInstance().removeMem(SharedPreferenceUtil.getInstance().getString(Const.SPLASH_URL));
					}
				}
			}, LOADING_TIME - (end - start));
		} else if (!isLoadingNextActivity) {
			isLoadingNextActivity = true;
			TaskUtil.submitTask(new TaskSetTagAlias());
			boolean isFirstLoad = MDMUtils.isFirstRun();
			if (isFirstLoad) {
				Intent mIntent = new Intent(SplashActivity.this, GuideActivity.class);
				startActivity(mIntent);
				finish();
			} else {
				Intent mIntent = new Intent(SplashActivity.this, MainTabActivity.class);
				startActivity(mIntent);
				finish();
			}
			ImageLoader.getInstance().removeMem(SharedPreferenceUtil.getInstance().getString(Const.SPLASH_URL));
		}
	}

	@Override
	public void preExecute(ResponseData request) {

	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		if (request.flag == 1) {// 获取启动页id成功
			List<ContentListBean> mContentListBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
			// Only the first list item's contentId is used for the detail request.
			int contentId = mContentListBeans.get(0).contentId;
			loadContentDetail(contentId);
		} else if (request.flag == 2) {
			ContentDetailBean mContentDetailBean = JSON.parseObject(response.data.toString(), ContentDetailBean.class);
			// The value of the first detail entry is taken as the splash image url.
			String url = mContentDetailBean.detail.get(0).value;
			String splashUrl = SharedPreferenceUtil.getInstance().getString(Const.SPLASH_URL);
			if (StringUtil.isNotEmpty(url)) {
				// A changed url is stored and its image preloaded for the next launch. The empty
				// callback means nothing is shown now.
				if (!url.equals(splashUrl)) {// 存储url，图片缓存
					SharedPreferenceUtil.getInstance().setString(Const.SPLASH_URL, url);
					ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {

						@Override
						public void imageCallback(Bitmap bm, String url, String imageTag) {

						}
					}, url, null, MDMUtils.mScreenWidth, -1, -1);
				}
			}
			// The chain continues to the auto-login check whether or not the url changed.
			checkAutoLogin();
		} else if (request.flag == 3) {// 登陆
			mToken = JSON.parseObject(response.data.toString(), Token.class);
			// The token is kept in mToken and not yet published, pending the user detail reply.
			loadUserDetail(mToken.token, mToken.userId);
		} else if (request.flag == 4) {
			User user = JSON.parseObject(response.data.toString(), User.class);
			// Token and user are published to SessionContext together, and the token is also saved
			// as JSON under USER_TOKEN.
			SessionContext.mToken = mToken;
			SessionContext.mUser = user;
			SharedPreferenceUtil.getInstance().setString(Const.USER_TOKEN, JSON.toJSONString(SessionContext.mToken));
			loadNextActivity();
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		// A failed splash lookup still goes on to the login check. A failed login or user detail
		// still leaves the screen, with no session published.
		if (request.flag == 1 || request.flag == 2) {
			checkAutoLogin();
		} else if (request.flag == 3 || request.flag == 4) {
			loadNextActivity();
		}
	}

}
