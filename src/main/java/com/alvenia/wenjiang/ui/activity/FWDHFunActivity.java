/*
 * Shows a paged list of service phone entries from NetURL.CONTENT_LIST, using category 20 and the
 * subcategory from the intent's ID extra. loadData asks for the first ten entries (flag 1);
 * loadMoreData asks for the next ten, starting at the current list size (flag 2). notifyMessage
 * replaces the list for flag 1 and appends to it for flag 2. After each reply, the total count
 * decides whether pull-up stays enabled. Both loaders share requestID, so only one request runs at
 * a time.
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
import com.alvenia.wenjiang.ui.adpter.FWDHAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务电话列表界面
 */
public class FWDHFunActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,DialogInterface.OnCancelListener,DataCallback{
	
	public PullToRefreshListView mPullRefreshListView;
	private View tv_collect_title_layout;
	public FWDHAdapter mBaseAdapter;
	
	/**
	 * 列表数据
	 */
	private List<ContentListBean> mBeans=new ArrayList<ContentListBean>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_wzw_fwdh_fun);
		initViews();
		initParams();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("服务电话");
		tv_collect_title_layout=findViewById(R.id.tv_collect_title_layout);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		mBaseAdapter = new FWDHAdapter(FWDHFunActivity.this, mBeans);
		mPullRefreshListView.setAdapter(mBaseAdapter);
		tv_collect_title_layout.setVisibility(View.GONE);
		tv_right_title_layout.setVisibility(View.GONE);
		loadData(true, false);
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
		case R.id.tv_left_title_layout://返回键
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 数据请求
	 */
	private void loadData(boolean showProgress, boolean clearData) {
		// The call is ignored while a request is pending. The refresh header still closes, because
		// the handlers for the pending reply call onRefreshComplete.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			// With clearData true, the list empties before the request is sent. With false, the
			// old rows stay visible until the flag-1 reply replaces them.
			if(clearData){
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			mJson.put("startIndex", "0");
			mJson.put("category", "20");
			mJson.put("subcategory", getIntent().getStringExtra("ID"));
			mJson.put("isBanner", "0");
			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONTENT_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			if(showProgress){
				showProgressDialog(this);
			}
		}
	}
	
	/**
	 * 数据加载更多
	 */
	private void loadMoreData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// The offset is the number of rows already loaded; with 10 rows shown, the request
			// starts at index 10.
			mJson.put("startIndex", mBeans.size());
			mJson.put("category", "20");
			mJson.put("subcategory", getIntent().getStringExtra("ID"));
			mJson.put("isBanner", "0");
			ResponseData data = new ResponseData();
			data.flag = 2;
			data.path = NetURL.CONTENT_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}
	
	/**
	 * Pull-down reloads the first page without a progress dialog.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}
	@Override
	public void preExecute(ResponseData request) {}
	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		// Both outcomes close the pull header and any progress dialog before the list is touched.
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();
		if (request.flag == 1) {
			// data holds a JSON array of ContentListBean. A flag-1 reply replaces the whole list,
			// so a refresh sets paging back to the first page.
			List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
			mBeans.clear();
			mBeans.addAll(mList);
			// Once everything is loaded, only pull-down remains. For example, with totalCount 23,
			// pages of 10 give 10 and then 20 (BOTH), and then 23, which switches to
			// PULL_FROM_START.
			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}else if(request.flag == 2){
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
		// A ConnectException shows the network-error string. A missing response, or missing
		// response data, shows the empty-result string. Otherwise the server's data text is shown.
		CustomToast.show(e instanceof ConnectException ?getString(R.string.dialog_tip_net_error) : (response == null || response.data == null ? getString(R.string.dialog_tip_null_error): response.data.toString()), Toast.LENGTH_LONG);
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
}
