/*
 * Shows a paged list of content items for one subcategory, whose id comes from the launching
 * intent, loading ten items per request from the content-list endpoint. onCreate calls initViews,
 * initParams and initListeners in that order, and initParams binds the adapter over mBeans and
 * issues the first request. Pull-down resends the first-page request (flag 1) and pull-up asks for
 * the next page starting at the current item count (flag 2). notifyMessage tells the two apart by
 * flag, replaces or appends to mBeans, and switches the pull mode so pull-up is offered only while
 * fewer items are held than the server's totalCount.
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
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.adpter.WJZXFunAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class WzwTab2DetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, DialogInterface.OnCancelListener, DataCallback{
	public PullToRefreshListView mPullRefreshListView;
	public WJZXFunAdapter mBaseAdapter;
	/**
	 * Passed to the adapter in initParams and only changed in place through clear and addAll,
	 * never reassigned.
	 */
	private List<ContentListBean> mBeans = new ArrayList<ContentListBean>();
	private String titleName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_wzw_tab2_detail);
		initViews();
		// Must follow initViews, because initParams uses mPullRefreshListView.
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
	}

	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		mBaseAdapter = new WJZXFunAdapter(this, mBeans);
		mPullRefreshListView.setAdapter(mBaseAdapter);
		tv_center_title.setText(titleName);
		// If the NAME extra was absent, titleName is null and the concatenation yields the text
		// "null" followed by the suffix.
		mBaseAdapter.setTitleName(titleName + "详情");
		loadData(true, false);
	}
	@Override
	protected void dealIntent(){
		super.dealIntent();
		try {
			// Any failure here is swallowed and leaves titleName null.
			titleName = getIntent().getStringExtra("NAME");
		} catch (Exception e) {
		}
	}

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
		// Skips the call while the loader still holds a task for the previous requestID, so
		// repeated pulls do not stack requests.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			if (clearData) {
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// The first page always starts at offset 0, with the same count of 10 that
			// loadMoreData uses.
			mJson.put("startIndex", "0");
			mJson.put("category", "20");
			mJson.put("subcategory", getIntent().getStringExtra("ID"));
			ResponseData request = new ResponseData();
			// Flag 1 tells notifyMessage to replace the whole list instead of appending.
			request.flag = 1;
			request.path = NetURL.CONTENT_LIST;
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
			// The offset is the number of items already held; for example, with 20 loaded the
			// request asks for items 20 to 29.
			mJson.put("startIndex", mBeans.size());
			mJson.put("category", "20");
			mJson.put("subcategory", getIntent().getStringExtra("ID"));
			ResponseData data = new ResponseData();
			// Flag 2 tells notifyMessage to append this page to mBeans.
			data.flag = 2;
			data.path = NetURL.CONTENT_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
		// Done before parsing, so the refresh indicator and dialog are dismissed even if parsing
		// below throws.
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();
		if (request.flag == 1) {
			List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
			mBeans.clear();
			mBeans.addAll(mList);
			// With totalCount 25, the held items go 10, 20, 25; the first two leave mode BOTH, and
			// at 25 pull-up is turned off.
			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else if (request.flag == 2) {
			List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
			mBeans.addAll(mList);
			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		mBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();
		// A connection failure shows the network-error string; otherwise the server's data text is
		// shown if present, else the generic error string.
		CustomToast.show((e instanceof ConnectException) ? this.getString(R.string.dialog_tip_net_error) : ((response != null && response.data != null) ? response.data.toString() : this.getString(R.string.dialog_tip_null_error)), Toast.LENGTH_LONG);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
}
