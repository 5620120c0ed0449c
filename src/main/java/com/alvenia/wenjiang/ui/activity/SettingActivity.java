/*
 * Settings screen that checks for updates, clears local caches, opens the favourites, history and
 * feedback screens, and fetches the about content before opening it. Network calls go through
 * DataLoader with this activity as the DataCallback. Each request's flag tells notifyMessage which
 * branch to run: 1 for the update check, 2 for the about content. requestID tracks the latest
 * request, so the in-flight check and onCancel refer to it. Cache clearing runs in a
 * CustomAsyncTask behind a confirmation dialog, and only one such task runs at a time.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.db.manager.ContentManager;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.FileUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;
import java.util.List;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements OnCancelListener, DataCallback {

	private View set_update_check;
	private View set_clear_cache;
	private View member_collect;
	private View member_history;
	private View set_fk;
	private View member_about;
	/**
	 * Kept between taps so that confirming again while a clear is still running does not start a
	 * second task.
	 */
	private CustomAsyncTask mAsyncTask;
	private CustomDialogUtil mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_setting);

		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("设置");
		set_update_check = findViewById(R.id.set_update_check);
		set_clear_cache = findViewById(R.id.set_clear_cache);
		member_collect = findViewById(R.id.member_collect);
		member_history = findViewById(R.id.member_history);
		set_fk = findViewById(R.id.set_fk);
		member_about = findViewById(R.id.member_about);
	}

	@Override
	protected void initParams() {
		super.initParams();
		mTip = new CustomDialogUtil(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		set_update_check.setOnClickListener(this);
		set_clear_cache.setOnClickListener(this);
		member_collect.setOnClickListener(this);
		member_history.setOnClickListener(this);
		set_fk.setOnClickListener(this);
		member_about.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.set_update_check: // 检查更新
			loadData(true);
			break;
		case R.id.set_clear_cache: // 清除缓存
			mTip.setBtnText("确定", "取消");
			mTip.show("您确认要清空缓存吗？");
			mTip.setListeners(new CustomDialogUtil.onCallBackListener() {

				@Override
				public void rightBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
				}

				@Override
				public void leftBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
					// A new task is made when none exists or the last one is not RUNNING. An
					// AsyncTask instance can execute only once, so a finished task is replaced
					// rather than reused.
					if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
						mAsyncTask = new CustomAsyncTask();
						mAsyncTask.execute();
					}
				}
			});

			break;
		case R.id.member_collect: // 我的收藏
			Intent mIntent = new Intent(this, CollectActivity.class);
			// CollectActivity is shared by favourites and history; the type extra picks which list
			// it shows.
			mIntent.putExtra("type", Const.DB_COLLECT);
			startActivity(mIntent);
			break;
		case R.id.member_history: // 最近访问
			Intent mIntent1 = new Intent(this, CollectActivity.class);
			mIntent1.putExtra("type", Const.DB_HISTORY);
			startActivity(mIntent1);
			break;
		case R.id.set_fk: // 意见反馈
			Intent mIntent2 = new Intent(this, FeedbackActivity.class);
			startActivity(mIntent2);
			break;
		case R.id.member_about: // 关于温江
			loadContentList();
			break;
		default:
			break;
		}
	}

	private void loadData(boolean showProgress) {
		// The request is skipped while DataLoader still holds a task for requestID, so repeated
		// taps during a check send one request.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONFIG_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			// requestID now points at this request, which is what onCancel clears.
			requestID = DataLoader.getInstance().loadData(this, request);
			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}

	/**
	 * Unlike loadData, there is no in-flight check here, so each tap sends a new request and
	 * overwrites requestID.
	 */
	private void loadContentList() {
		JSONObject mJson = new JSONObject();
		mJson.put("category", 21);
		mJson.put("subcategory", 2101);
		ResponseData request = new ResponseData();
		// Flag 2 routes the reply to the about branch of notifyMessage.
		request.flag = 2;
		request.path = NetURL.CONTENT_LIST;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, request);
		showProgressDialog(this);
	}

	@Override
	public void preExecute(ResponseData request) {

	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		// The progress dialog is removed first, for both reply kinds.
		removeProgressDialog();
		if (request.flag == 1) {
			JSONArray mJsonArray = JSON.parseArray(response.data.toString());
			if (StringUtil.isNotEmpty(response.data.toString())) {
				// The raw config list is stored under Const.CONFIG_LIST only when it is non-empty,
				// and it replaces any stored copy.
				SharedPreferenceUtil.getInstance().setString(Const.CONFIG_LIST, response.data.toString());
			}
			String version = "";
			String url = "";
			// Every entry is scanned. If several carry the key VERSION_ANDROID, the last one wins;
			// its title is the version and its value is the download url.
			for (int i = 0; i < mJsonArray.size(); i++) {
				JSONObject mJson = mJsonArray.getJSONObject(i);
				if ("VERSION_ANDROID".equals(mJson.getString("key"))) {
					version = mJson.getString("title");
					url = mJson.getString("value");
				}
			}
			if (!StringUtil.isEmpty(version) && !StringUtil.isEmpty(url)) {
				// A negative compareVersion result is read as the installed version being older.
				// For example, installed 1.0 against server 1.2 would open UpgradeAlertActivity
				// with the url and return before the up-to-date toast.
				if (MDMUtils.compareVersion(MDMUtils.getVersion(this, getPackageName()), version) < 0) {
					Intent mIntent = new Intent(this, UpgradeAlertActivity.class);
					mIntent.putExtra("url", url);
					startActivity(mIntent);
					return;
				}
			}
			// This is reached when there is no version entry, the version or url is empty, or the
			// installed version is not older.
			CustomToast.show("当前版本已经是最新版本", Toast.LENGTH_LONG);
			return;
		} else if (request.flag == 2) {
			List<ContentListBean> mContentListBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
			// Only the first item of the list is used. Its contentId is sent as a String ID extra,
			// with the right menu turned off.
			int contentId = mContentListBeans.get(0).contentId;
			Intent intent = new Intent(this, ZXXQDetailActivity.class);
			intent.putExtra("NAME", "关于温江");
			intent.putExtra("ID", String.valueOf(contentId));
			intent.putExtra("showRightMenu", false);
			startActivity(intent);
		}

	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		String message = null;
		// A connection failure shows the network error text. Otherwise the server's response data
		// is shown when present, and a generic null-error text when it is not.
		if (e instanceof ConnectException) {
			message = getString(R.string.dialog_tip_net_error);
		} else if (response != null && response.data != null) {
			message = response.data.toString();
		} else {
			message = getString(R.string.dialog_tip_null_error);
		}
		CustomToast.show(message, Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog asks DataLoader to drop the request tracked by requestID.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

	private class CustomAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The steps run in order: the app's SD root folder contents, then all shared
				// preferences including the stored config list, then all database content. An
				// exception at any step skips the remaining steps and returns false.
				FileUtil.delFolder(MDMUtils.getAppSDRootDir(), false);
				SharedPreferenceUtil.getInstance().clearData();
				ContentManager.getInstance().delAll();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			removeProgressDialog();
			// result is the value returned by doInBackground, delivered back on the main thread.
			if (result) {
				CustomToast.show("缓存清除成功", Toast.LENGTH_LONG);
			} else {
				CustomToast.show("缓存清除失败", Toast.LENGTH_LONG);
			}
		}
	}

}
