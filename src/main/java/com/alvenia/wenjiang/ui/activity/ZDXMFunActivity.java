/*
 * Shows one pull-to-refresh list of ContentListBean rows, fetched from the content list endpoint
 * with a fixed category "13" and subcategory "1301". loadData asks for the first page and
 * loadMoreData for the next, and both send only when no task under requestID is pending. Each
 * request carries a flag that notifyMessage uses to replace (1) or append to (2) mBeans.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.bramezo.ui.widget.pull.PullToRefreshBase.Mode;
import com.bramezo.ui.widget.pull.PullToRefreshBase.OnRefreshListener2;
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.adpter.WJZXFunAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ZDXMFunActivity extends BaseActivity  implements OnRefreshListener2<ListView>,OnCancelListener, DataCallback,OnScrollListener{
	public WJZXFunAdapter mAdapter;
	public PullToRefreshListView mPullRefreshListView;
	/**
	 * This same list is handed to the adapter; the code changes it in place and notifies the
	 * adapter after each reply.
	 */
	private List<ContentListBean> mBeans = new ArrayList<ContentListBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_zdxm_fun);
		initViews();
		initParams();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("重大项目");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		mAdapter = new WJZXFunAdapter(this, mBeans);
		mPullRefreshListView.setAdapter(mAdapter);
		// The first fetch shows the progress dialog and has nothing to clear.
		loadData(true,false);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.getRefreshableView().setOnScrollListener(this);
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
	
	/**
	 * Both the first load and pull-down come here. If a request is still pending, the call does
	 * nothing, so there is no clear and no new request, and the pending reply's notifyMessage or
	 * notifyError ends the pull view.
	 */
	private void loadData(boolean show,boolean isClean){
		if(!DataLoader.getInstance().isHasTask(requestID)){
			if(isClean){
				mBeans.clear();
				mAdapter.notifyDataSetChanged();
			}
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			mJson.put("startIndex","0");
			mJson.put("category","13");
			mJson.put("subcategory","1301");
			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONTENT_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			if(show){
				showProgressDialog(this);
			}
		}
	}
	
	private void loadMoreData(){
		if(!DataLoader.getInstance().isHasTask(requestID)){
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// The next page starts after the rows already held: with 10 loaded it asks for 10 more
			// from "10".
			mJson.put("startIndex",""+mBeans.size());
			mJson.put("category","13");
			mJson.put("subcategory","1301");
			ResponseData request = new ResponseData();
			request.flag = 2;
			request.path = NetURL.CONTENT_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false,false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}
	
	@Override
	public void preExecute(ResponseData request) {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void notifyMessage(ResponseData request, ResponseData response)
			throws Exception {
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();
		// Flag 1 replaces the rows and sets the adapter's title name; flag 2 only appends.
		if(request.flag == 1){
			List<ContentListBean> mList = JSON.parseArray(response.data.toString(),ContentListBean.class);
			mBeans.clear();
			mBeans.addAll(mList);
			// Paging stops at the server's total: with totalCount 15, 10 rows keep BOTH, and
			// reaching 15 switches to PULL_FROM_START so pull-up is turned off.
			if (mBeans.size() >= response.totalCount){
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else{
				mPullRefreshListView.setMode(Mode.BOTH);
			}
			mAdapter.setTitleName("项目详情");
		}else if(request.flag == 2){
			List<ContentListBean> mList = JSON.parseArray(response.data.toString(),ContentListBean.class);
			mBeans.addAll(mList);
			if (mBeans.size() >= response.totalCount){
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else{
				mPullRefreshListView.setMode(Mode.BOTH);
			}
		}
		// One notify covers both flags; a reply with any other flag just redraws the unchanged
		// list.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void notifyError(ResponseData request, ResponseData response,
			Exception e) {
		mPullRefreshListView.onRefreshComplete();
		removeProgressDialog();
		// Uses the network error string for a ConnectException, otherwise the response data text
		// when there is one, and otherwise the null-error string.
		CustomToast.show(e instanceof ConnectException ? getString(R.string.dialog_tip_net_error):(response!=null && response.data!=null?response.data.toString():getString(R.string.dialog_tip_null_error)), Toast.LENGTH_LONG);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Drops the request under requestID, the latest one sent, and removes the dialog.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mAdapter.listenStateChange(view, scrollState);
	}
}
