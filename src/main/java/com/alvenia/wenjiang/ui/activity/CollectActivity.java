/*
 * Lists entries stored on the device, either favourites or history as chosen by the intent's type
 * extra. DBUtil reads them in pages of 15 on a background AsyncTask. Each page is appended to
 * mBeans, which the adapter shows. Pull-up fetches the next page, and pull-down only closes the
 * refresh header. pageNum is shared state that every task run advances, and loadMoreData allows
 * only one task at a time.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.ui.adpter.CollectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏/历史记录界面
 */
public class CollectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, DialogInterface.OnCancelListener{
	
	public PullToRefreshListView mPullRefreshListView;
	public CollectAdapter mBaseAdapter;
	
	/**
	 * 列表数据
	 */
	private List<JSONObject> mBeans = new ArrayList<JSONObject>();
	/**
	 * Defaults to favourites when the intent carries no type.
	 */
	private int type = Const.DB_COLLECT;
	/**
	 * The next page to read. It starts at 1, and the background task advances it itself.
	 */
	private int pageNum = 1;
	private CustomAsyncTask mAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_collect);
		initViews();
		initParams();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("收藏");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
	}
	
	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {//处理外部intent
			type=getIntent().getIntExtra("type", Const.DB_COLLECT);
		} catch (Exception e) {}
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		mBaseAdapter = new CollectAdapter(CollectActivity.this, mBeans);
		mPullRefreshListView.setAdapter(mBaseAdapter);
		// initViews has already given the screen the favourites title; only a history type changes
		// it here.
		if (type==Const.DB_COLLECT) {
				tv_center_title.setText("收藏");
		}else if (type==Const.DB_HISTORY) {
				tv_center_title.setText("历史记录");
		}
		loadMoreData(type);
		showProgressDialog(null);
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
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.onRefreshComplete();// 只靠上拉翻页，下拉直接收起
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData(type);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}
	
	private class CustomAsyncTask extends AsyncTask<Integer, Void, List<JSONObject> >{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<JSONObject> doInBackground(Integer... params) {
			// pageNum++ passes the current page and then advances it, so the first run reads page
			// 1 and the next reads page 2. The running-status guard stops two tasks from advancing
			// it at once.
			return DBUtil.getContentListByTypeAndPage(type, pageNum++, 15);
		}
		
		@Override
		protected void onPostExecute(List<JSONObject> result) {
			super.onPostExecute(result);
			mPullRefreshListView.onRefreshComplete();
			removeProgressDialog();
			// Each result is appended, so earlier pages are never replaced.
			mBeans.addAll(result);
			mBaseAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取更多
	 */
	private void loadMoreData(int type) {
		// An AsyncTask instance can execute only once, so each load builds a new one. A call made
		// while one is RUNNING is dropped.
		if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAsyncTask = new CustomAsyncTask();
			mAsyncTask.execute(type);
		}
	}
}
