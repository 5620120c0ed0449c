/*
 * Shows a paged list of message records with pull-to-refresh. onCreate builds the views, then
 * creates the adapter over the shared mBeans list and starts the first load, then wires the
 * listeners. Both loaders post to the same message-list path with count 10 and a startIndex. Each
 * request is tagged flag 1 for a reload from index 0 or flag 2 for the next page. DataLoader calls
 * back into notifyMessage, which replaces or appends mBeans by that flag and sets the pull mode
 * from the server's totalCount.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.MessageListBean;
import com.alvenia.wenjiang.ui.adpter.MessageRecordListAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * @data 消息记录列表
 */
public class MessageRecordListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		DialogInterface.OnCancelListener, DataCallback {

	// 1、成员属性

	private List<MessageListBean> mBeans = new ArrayList<>();
	/**
	 * Built in initParams around mBeans itself, so list changes appear once notifyDataSetChanged
	 * is called.
	 */
	public MessageRecordListAdapter mBaseAdapter;
	public PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_message_record_list);
		initViews();
		// initParams must follow initViews, because it sets the adapter on mPullRefreshListView,
		// which initViews looks up.
		initParams();
		initListeners();
	}

	/**
	 * 初始化UI控件
	 */
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("消息记录");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
	}

	/**
	 * 初始化参数
	 */
	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		mBaseAdapter = new MessageRecordListAdapter(this, mBeans);
		mPullRefreshListView.setAdapter(mBaseAdapter);
		loadData(true, false);
	}

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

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
		default:
			break;
		}
	}

	private void loadData(boolean showProgress, boolean clearData) {
		// Skips the call while the request held in the inherited requestID is still pending, so a
		// pull during a load does nothing.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			if (clearData) {
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}

			JSONObject mJson = new JSONObject();
			// The first page always starts at index 0 with ten items; token and userId go into the
			// body only when a session is logged in.
			mJson.put("count", 10);
			mJson.put("startIndex", "0");
			if (SessionContext.isLogin()) {
				mJson.put("token", SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
			}


			ResponseData request = new ResponseData();
			// Flag 1 tells notifyMessage to replace the list instead of appending to it.
			request.flag = 1;
			request.path = NetURL.MESSAGE_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);

			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}

	private void loadMoreData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// The next page starts after what is already held: with 10 beans loaded, startIndex is
			// "10" and the server is asked for items from 10 on.
			mJson.put("startIndex", "" + mBeans.size());
			if (SessionContext.isLogin()) {
				mJson.put("token", SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
			}

			ResponseData data = new ResponseData();
			data.flag = 2;
			data.path = NetURL.MESSAGE_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;

			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads the first page without the progress dialog; the refresh header is
		// closed later in notifyMessage or notifyError.
		loadData(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}

	@Override
	public void preExecute(ResponseData request) {

	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		// The pull animation and dialog are ended first, so they close even when parsing below
		// throws.
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();

		if (request.flag == 1) {
			List<MessageListBean> mList = JSON.parseArray(response.data.toString(), MessageListBean.class);
			mBeans.clear();
			mBeans.addAll(mList);

			// Once the held count reaches totalCount, pull-up is turned off. With totalCount 25,
			// pages of 10 give 10 and 20 (BOTH), then 25 (PULL_FROM_START).
			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			mBaseAdapter.notifyDataSetChanged();
		} else if (request.flag == 2) {
			List<MessageListBean> mList = JSON.parseArray(response.data.toString(), MessageListBean.class);
			// Appends the page after the ones already held, which is where loadMoreData pointed
			// startIndex.
			mBeans.addAll(mList);

			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			mBaseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();
		// A ConnectException shows the network-error string; otherwise the response body text is
		// shown if there is one, else the generic null-error string.
		CustomToast.show((e instanceof ConnectException) ? getString(R.string.dialog_tip_net_error) : ((response != null && response.data != null) ? response.data.toString() : getString(R.string.dialog_tip_null_error)), Toast.LENGTH_LONG);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs when a dialog given this listener is cancelled; it drops the pending request in
		// DataLoader and closes the progress dialog.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

}
