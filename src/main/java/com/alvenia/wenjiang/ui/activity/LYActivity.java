/*
 * Shows a paged message board and lets the user post to it. A first POST fills mBeans with a page,
 * pulling down fetches further pages, and sending adds a local row marked as sending before
 * posting it. All replies return through notifyMessage or notifyError, which tell the requests
 * apart by request.flag: 1 for the first page, 2 for a further page, 3 for a sent message. count
 * tracks how many server items are loaded. It serves both as the next startIndex and as the test
 * for whether more pages remain.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.DateUtil;
import com.bramezo.sdk.util.GUIDGenerator;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.LyMessageBean;
import com.alvenia.wenjiang.ui.adpter.LyAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 留言功能
 */
public class LYActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, DialogInterface.OnCancelListener, DataCallback{

	public PullToRefreshListView mPullRefreshListView;
	private BaseAdapter mAdapter;
	/**
	 * Rows in display order: each page is inserted in reverse at the front, and locally sent
	 * messages are appended at the end.
	 */
	private List<LyMessageBean> mBeans = new ArrayList<LyMessageBean>();
	private EditText et_sndMsg;
	private TextView btn_sendMsg;
	/**
	 * Counts server items, not rows: an item with a reply adds two rows but only one to count.
	 */
	private int count;	//已经加载的条数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_ly_fun);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("留言");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		et_sndMsg =  (EditText) findViewById(R.id.et_sndMsg);
		btn_sendMsg = (TextView) findViewById(R.id.btn_sendMsg);
	}

	@Override
	protected void initParams() {
		super.initParams();

		mAdapter = new LyAdapter(this, mBeans);
		mPullRefreshListView.setAdapter(mAdapter);
		loadData(true, false);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		btn_sendMsg.setOnClickListener(this);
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
		case R.id.btn_sendMsg:	//点击发送消息
			String msg = et_sndMsg.getText().toString().trim();
			if(StringUtil.isEmpty(msg)){
				CustomToast.show("请输入内容，再点击发送", Toast.LENGTH_LONG);
			}else {
				sendText(msg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * clearData empties the list and resets count before the request. The request always asks for
	 * 10 items from index 0, and flag 1 makes notifyMessage replace the list.
	 */
	private void loadData(boolean showProgress, boolean clearData) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			if(clearData){
				mBeans.clear();
				count = 0;
				mAdapter.notifyDataSetChanged();
			}

			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			mJson.put("startIndex", "0");
			if(SessionContext.isLogin()){
				mJson.put("token", SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
			}

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.MESSAGE_BOARD_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			if(showProgress){
				showProgressDialog(LYActivity.this);
			}
		}
	}

	private void loadMoreData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// Asks for the next 10 items after those already loaded; e.g. with count 10 the
			// startIndex is "10".
			mJson.put("startIndex", ""+count);
			if(SessionContext.isLogin()){
				mJson.put("token", SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
			}

			ResponseData data = new ResponseData();
			data.flag = 2;
			data.path = NetURL.MESSAGE_BOARD_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}

	/** 发送消息接口调用*/
	private void sendMessageData(String msg, String id) {
		// Every message is sent at once, each its own request: requestID stays with the list
		// requests, so a send neither waits for nor blocks them.
		JSONObject mJson = new JSONObject();
		if(SessionContext.isLogin()){
			mJson.put("userId", SessionContext.mToken.userId);
		}
		mJson.put("content", msg);
		mJson.put("isFeedback", 0);
		mJson.put("id", id);

		ResponseData request = new ResponseData();
		request.flag = 3;
		request.path = NetURL.MESSAGE_BOARD_ADD;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		DataLoader.getInstance().loadData(this, request);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling loads the next page rather than reloading the first one.
		loadMoreData();
	}

	@Override
	public void preExecute(ResponseData request) {
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response)
			throws Exception {
		removeProgressDialog();
		mPullRefreshListView.onRefreshComplete();
		if(request.flag == 1){
			removeProgressDialog();
			List<LyMessageBean> mList = JSON.parseArray(response.data.toString(), LyMessageBean.class);
			mBeans.clear();
			// count is reset to this page's size, since the list was just cleared.
			count = mList.size();
			// Each item is inserted at index 0, reversing the page order. An item with a replier
			// becomes two rows: a clone with replier cleared, then the original. Example: page [A,
			// B with reply] yields [B clone, B, A].
			for (int i = 0; i < mList.size(); i++) {
				LyMessageBean temp = mList.get(i);

				if(temp.replier!=null){
					LyMessageBean temp2 = temp.clone();
					temp2.replier = null;
					mBeans.add(0, temp);
					mBeans.add(0, temp2);
				}else{
					mBeans.add(0, temp);
				}
			}

			// Pulling stays enabled only while fewer items than totalCount are loaded; e.g. with
			// totalCount 25, count goes 10, 20, then 25, which disables it.
			if(count >= response.totalCount){
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			mAdapter.notifyDataSetChanged();
		}else if(request.flag == 2){
			removeProgressDialog();
			List<LyMessageBean> mList = JSON.parseArray(response.data.toString(), LyMessageBean.class);
			// Adds to count instead of resetting it, and prepends without clearing, so each
			// further page builds up above the rows already shown.
			count = count + mList.size();
			for (int i = 0; i < mList.size(); i++) {
				LyMessageBean temp = mList.get(i);

				if(temp.replier!=null){
					LyMessageBean temp2 = temp.clone();
					temp2.replier = null;
					mBeans.add(0, temp);
					mBeans.add(0, temp2);
				}else{
					mBeans.add(0, temp);
				}
			}

			if(count >= response.totalCount){
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			mAdapter.notifyDataSetChanged();
		}else if(request.flag == 3){
			// The id in the request is the GUID given to the local row in sendText, so it names
			// the row to mark; if several rows share it, the last one wins.
			String id = ((JSONObject)request.data).getString("id");

			LyMessageBean mBean = null;
			for (LyMessageBean temp : mBeans) {
				if(temp.id!=null && temp.id.equals(id)){
					mBean = temp;
				}
			}
			if(mBean!=null){
				mBean.status = 0;	//发送成功
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		mPullRefreshListView.onRefreshComplete();
		// List failures show a toast; a failed send shows no toast and only marks its row as
		// failed.
		if(request.flag == 1 || request.flag == 2){
			String s = e instanceof ConnectException ? this.getString(R.string.dialog_tip_net_error) :
				(
						response != null && response.data != null ? response.data.toString() :  this.getString(R.string.dialog_tip_null_error)
				);
			CustomToast.show(s, Toast.LENGTH_LONG);
		}else if(request.flag == 3){
			String id = ((JSONObject)request.data).getString("id");

			LyMessageBean mBean = null;
			for (LyMessageBean temp : mBeans) {
				if(temp.id!=null && temp.id.equals(id)){
					mBean = temp;
				}
			}
			if(mBean!=null){
				mBean.status = 1;	//发送失败
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

	/**
	 * Shows the message at once as a sending row at the end of the list and clears the input
	 * before the network call. The reply later sets its status by matching the row's id.
	 */
	private void sendText(String msg) {

		LyMessageBean mMsg = new LyMessageBean();
		mMsg.id = GUIDGenerator.generate();
		mMsg.status = 2;	//发送中
		mMsg.content = msg;
		mMsg.createTime = DateUtil.date2Str(new Date());
		mBeans.add(mMsg);
		mAdapter.notifyDataSetChanged();
		et_sndMsg.setText(null);

		//调用发送消息的接口
		sendMessageData(msg, mMsg.id);
	}
}
