/*
 * Shows the user's order records as a pull-to-refresh list, paged ten at a time. initParams wraps
 * mBeans in an OrderListAdapter and loads the first page; a pull-down repeats that load, and a
 * pull-up asks for the page after the items already held. Each request posts count, startIndex and
 * type 1 to the order-list path, with the session token as a header when logged in. Each one also
 * carries flag 1 for a reload or flag 2 for the next page. notifyMessage uses the flag to replace
 * or append mBeans, then sets the pull mode from totalCount so that pull-up is offered only while
 * more orders remain.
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
import com.alvenia.wenjiang.net.bean.OrderListBean;
import com.alvenia.wenjiang.ui.adpter.OrderListAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @data 订单记录列表
 */
public class OrderListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		DialogInterface.OnCancelListener, DataCallback {

	// 1、成员属性

	private List<OrderListBean> mBeans = new ArrayList<>();
	/**
	 * Shares mBeans with the activity; notifyMessage changes the list and then notifies this
	 * adapter.
	 */
	public OrderListAdapter mBaseAdapter;
	/**
	 * Found in initViews; its mode switches between PULL_FROM_START and BOTH as pages arrive.
	 */
	public PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_order_list);
		initViews();
		// The order matters: the adapter and the first load in initParams need the
		// mPullRefreshListView that initViews finds.
		initParams();
		initListeners();
	}

	/**
	 * 初始化UI控件
	 */
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("订单记录");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
	}

	/**
	 * 初始化参数
	 */
	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		mBaseAdapter = new OrderListAdapter(this, mBeans);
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
		// Guarded by the inherited requestID, so a second pull while a request is pending is
		// ignored.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			if (clearData) {
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}
			Map<String, Object> headers = new HashMap<String, Object>();
			if (SessionContext.isLogin()) {
				headers.put("token", SessionContext.mToken.token);
			}

			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			mJson.put("startIndex", "0");
			// Type 1 is sent with every request from this screen, for the first page and for later
			// pages alike.
			mJson.put("type", 1);

			ResponseData request = new ResponseData();
			// Flag 1 marks a full reload, so notifyMessage clears mBeans before adding the reply.
			request.flag = 1;
			request.path = NetURL.ORDER_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			request.header = headers;

			requestID = DataLoader.getInstance().loadData(this, request);

			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}

	private void loadMoreData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			Map<String, Object> headers = new HashMap<String, Object>();
			if (SessionContext.isLogin()) {
				headers.put("token", SessionContext.mToken.token);
			}

			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// startIndex is the count already held: after two pages of 10, mBeans.size() is 20, so
			// the request asks from "20".
			mJson.put("startIndex", "" + mBeans.size());
			mJson.put("type", 1);

			ResponseData data = new ResponseData();
			data.flag = 2;
			data.path = NetURL.ORDER_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;
			data.header = headers;
			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads from index 0 without the progress dialog; the shown list is replaced
		// only when the reply arrives.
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
		// The refresh header and dialog are closed before parsing, so both end even if the body
		// fails to parse.
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();

		if (request.flag == 1) {
			List<OrderListBean> mList = JSON.parseArray(response.data.toString(), OrderListBean.class);
			mBeans.clear();
			mBeans.addAll(mList);

			// With totalCount 12, the first page gives 10, which is under 12, so BOTH keeps
			// pull-up. A next page of 2 makes 12, so only pull-down remains.
			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			mBaseAdapter.notifyDataSetChanged();
		} else if (request.flag == 2) {
			List<OrderListBean> mList = JSON.parseArray(response.data.toString(), OrderListBean.class);
			// A next-page reply is appended to the list already shown, matching the startIndex
			// that loadMoreData sent.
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
		// The toast shows the network-error string for a ConnectException; otherwise it shows the
		// response body when present, else the null-error string.
		CustomToast.show((e instanceof ConnectException) ? getString(R.string.dialog_tip_net_error) : ((response != null && response.data != null) ? response.data.toString() : getString(R.string.dialog_tip_null_error)), Toast.LENGTH_LONG);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog drops the pending request from DataLoader and closes the
		// dialog.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

}
