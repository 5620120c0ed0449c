/*
 * Shows four tabs: the first three share a pull-to-refresh list of ZBBean rows, and the fourth
 * shows a grid of CategoryBean items, with a cursor image sliding under the selected tab. A tab
 * click sets isGridView, category and subcategory, swaps which view is visible, and calls loadData
 * for the first page. Pull-down repeats that fetch, and pull-up calls loadMoreData for the next
 * page. Each request carries a flag that notifyMessage uses to decide whether to replace or append
 * to mBeans or mGVBeans. The latest request id is kept in requestID so a pending page can be
 * dropped or checked before paging.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshBase.Mode;
import com.bramezo.ui.widget.pull.PullToRefreshBase.OnRefreshListener2;
import com.bramezo.ui.widget.pull.PullToRefreshGridView;
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.CategoryBean;
import com.alvenia.wenjiang.net.bean.ZBBean;
import com.alvenia.wenjiang.ui.adpter.GridViewClassAdapter;
import com.alvenia.wenjiang.ui.adpter.ZBFunAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ZBFunActivity extends BaseActivity  implements OnRefreshListener2<ListView>,OnCancelListener, DataCallback,OnScrollListener{
	
	public ZBFunAdapter mBaseAdapter;
	public GridViewClassAdapter mGridAdapter;
	public PullToRefreshListView mPullRefreshListView;
	public PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Tab ids in display order; an index into this array is the position passed to setTabBg and
	 * clickTabCursor, and its length sets the cursor width.
	 */
	private int[] steps = new int[] { R.id.tv_tab1, R.id.tv_tab2,R.id.tv_tab3,R.id.tv_tab4 };
	private ImageView tab_cursor;
	// 动画图片偏移量
	private int offset = 0;
	private int bmpW;// 动画图片宽度
	// 当前页卡编号
	private int currIndex = 0;
	/**
	 * The code only ever clears and refills this same list, then notifies the adapter it was
	 * handed to, rather than assigning a new list.
	 */
	private List<ZBBean> mBeans = new ArrayList<ZBBean>();
	private List<CategoryBean> mGVBeans = new ArrayList<CategoryBean>();
	/**
	 * Sent as "category" in every request; the starting value matches the first tab, so the load
	 * from initParams fetches that tab.
	 */
	private int category = 14;
	/**
	 * Sent as "subcategory" only in list requests, so the grid tab leaves it unchanged.
	 */
	private int subcategory = 1401;
	private boolean isGridView  = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_zb_fun);
		// initParams needs tab_cursor and both pull views found by initViews, and the adapters it
		// creates must exist before initListeners wires scroll callbacks that call them.
		initViews();
		initParams();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		tab_cursor = (ImageView) findViewById(R.id.tab_cursor);
		tv_center_title.setText("直播");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.grid_view);
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		initTabCursor(steps.length);
		setTabBg(0);
		mBaseAdapter = new ZBFunAdapter(this, mBeans);
		mPullRefreshListView.setAdapter(mBaseAdapter);
		mGridAdapter = new GridViewClassAdapter(this, mGVBeans);
		mPullRefreshGridView.setAdapter(mGridAdapter);
		// Only the list shows at start; tab clicks toggle the two views between VISIBLE and
		// INVISIBLE.
		mPullRefreshGridView.setVisibility(View.INVISIBLE);
		loadData(true,false);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		for (int step : steps) {
			findViewById(step).setOnClickListener(this);
		}
		mPullRefreshListView.setOnRefreshListener(this);
		// Both inner views report scroll state here; onScrollStateChanged forwards it to the
		// adapter chosen by isGridView.
		mPullRefreshListView.getRefreshableView().setOnScrollListener(this);
		mPullRefreshGridView.getRefreshableView().setOnScrollListener(this);
		// The activity implements the refresh interface only for ListView, so the grid gets its
		// own listener with the same two paths.
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadData(false,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadMoreData();
			}
		});
	}
	
	private void initTabCursor(int num) {
		ViewGroup.LayoutParams layoutParams = tab_cursor.getLayoutParams();
		bmpW = MDMUtils.mScreenWidth / num;
		layoutParams.width = bmpW;
		tab_cursor.setLayoutParams(layoutParams);
		// bmpW is exactly the screen width divided by num, so this always works out to 0; for
		// example, 1080 px across 4 tabs gives bmpW 270 and offset 0.
		offset = (MDMUtils.mScreenWidth / num - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 设置动画初始位置
		tab_cursor.setImageMatrix(matrix);
	}

	private void clickTabCursor(int position) {
		setTabBg(position);
		// One tab step is the cursor width plus twice the offset; with bmpW 270, moving from tab 0
		// to tab 2 animates from x 0 to x 540.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		Animation animation = new TranslateAnimation(currIndex * one, one
				* position, 0, 0);
		// Updated only after the animation is built, because the start x must come from the
		// previous tab.
		currIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(100);
		tab_cursor.startAnimation(animation);
	}
	
	private void setTabBg(int position) {
		TextView mTextView;
		// Every tab is recolored, so after each call only the tab at position has the highlight
		// color.
		for (int i = 0; i < steps.length; i++) {
			mTextView = (TextView) findViewById(steps[i]);
			if (i == position) {
				mTextView.setTextColor(0xFFe88700);
			} else {
				mTextView.setTextColor(0xFF666666);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// A page still loading for the old tab is dropped, so it cannot land in the new one.
		DataLoader.getInstance().clearRequest(requestID);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tv_tab1:
			// Each list tab shows the list, hides the grid, clears isGridView, sets its
			// subcategory, moves the cursor and reloads with a cleared list and a progress dialog;
			// only the second tab sets adapter type 1.
			if(mPullRefreshListView.getVisibility() == View.INVISIBLE){
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			if(mPullRefreshGridView.getVisibility() == View.VISIBLE){
				mPullRefreshGridView.setVisibility(View.INVISIBLE);
			}
			isGridView = false;
			category = 14;
			subcategory = 1401;
			clickTabCursor(0);
			mBaseAdapter.setType(0);
			loadData(true,true);
			break;
		case R.id.tv_tab2:
			if(mPullRefreshListView.getVisibility() == View.INVISIBLE){
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			if(mPullRefreshGridView.getVisibility() == View.VISIBLE){
				mPullRefreshGridView.setVisibility(View.INVISIBLE);
			}
			isGridView = false;
			category = 14;
			subcategory = 1402;
			clickTabCursor(1);
			mBaseAdapter.setType(1);
			loadData(true,true);
			break;
		case R.id.tv_tab3:
			if(mPullRefreshListView.getVisibility() == View.INVISIBLE){
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			if(mPullRefreshGridView.getVisibility() == View.VISIBLE){
				mPullRefreshGridView.setVisibility(View.INVISIBLE);
			}
			isGridView = false;
			category = 14;
			subcategory = 1403;
			clickTabCursor(2);
			mBaseAdapter.setType(0);
			loadData(true,true);
			break;
		case R.id.tv_tab4:
			if(mPullRefreshGridView.getVisibility() == View.INVISIBLE){
				mPullRefreshGridView.setVisibility(View.VISIBLE);
			}
			if(mPullRefreshListView.getVisibility() == View.VISIBLE){
				mPullRefreshListView.setVisibility(View.INVISIBLE);
			}
			isGridView = true;
			// Only category is set here; the subcategory left by the previous tab is not sent in
			// grid requests.
			category = 1404;
			clickTabCursor(3);
			mBaseAdapter.setType(0);
			loadData(true,true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for 10 items from startIndex 0, first emptying the active list when needClean is set so
	 * old rows vanish before the reply. Flag 100 (grid) or 1 (list) makes notifyMessage replace
	 * rather than append. It sends whether or not a task is pending and stores the new id in
	 * requestID.
	 */
	private void loadData(boolean isShow, boolean needClean) {
		if (isGridView) {
			if (needClean) {
				mGVBeans.clear();
				mGridAdapter.notifyDataSetChanged();
			}
		} else {
			if (needClean) {
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}
		}

		JSONObject mJson = new JSONObject();
		mJson.put("count", 10);
		mJson.put("startIndex", "0");
		mJson.put("category", category);
		ResponseData request = new ResponseData();
		if (isGridView) {
			request.path = NetURL.CATEGORY_LIST;
			request.flag = 100;
		} else {
			mJson.put("subcategory", subcategory);
			request.path = NetURL.CONTENT_LIST;
			request.flag = 1;
		}

		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, request);
		if (isShow) {
			showProgressDialog(this);
		}
	}
	
	/**
	 * Sends only when no task under requestID is pending, so repeated pull-ups don't stack.
	 * startIndex is the active list's size: with 10 rows loaded it asks from "10". Flag 200 (grid)
	 * or 2 (list) makes notifyMessage append.
	 */
	private void loadMoreData(){
		if(!DataLoader.getInstance().isHasTask(requestID)){
			JSONObject mJson = new JSONObject();
			mJson.put("count",10);
			mJson.put("startIndex",""+(isGridView?mGVBeans.size():mBeans.size()));
			mJson.put("category",category);
	        ResponseData data = new ResponseData();
	        if(isGridView){
	        	data.path = NetURL.CATEGORY_LIST;
				data.flag = 200;
	        }else{
	        	mJson.put("subcategory",subcategory);
				data.path = NetURL.CONTENT_LIST;
				data.flag = 2;
	        }
	        data.type = InfoType.POST_REQUEST.toString();
	        data.data = mJson;
	        requestID = DataLoader.getInstance().loadData(this, data);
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
		// Both pull views are ended and the dialog removed before parsing, whichever view sent the
		// request.
		mPullRefreshListView.onRefreshComplete();
		mPullRefreshGridView.onRefreshComplete();
		removeProgressDialog();
		if(request.flag == 1){
			List<ZBBean> mList = JSON.parseArray(response.data.toString(),ZBBean.class);
			mBeans.clear();
			mBeans.addAll(mList);
			// With totalCount 23, sizes 10 and 20 keep Mode.BOTH so pull-up stays on; at 23 the
			// mode becomes PULL_FROM_START and only pull-down refresh remains.
			if (mBeans.size() >= response.totalCount){
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else{
				mPullRefreshListView.setMode(Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
		} else if(request.flag == 2){
			List<ZBBean> mList = JSON.parseArray(response.data.toString(),ZBBean.class);
			mBeans.addAll(mList);
			if (mBeans.size() >= response.totalCount){
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else{
				mPullRefreshListView.setMode(Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
		}else if (request.flag == 100) {
			mGVBeans.clear();
			List<CategoryBean> items = JSON.parseArray(response.data.toString(), CategoryBean.class);
			mGVBeans.addAll(items);
			if (mGVBeans.size() >= response.totalCount){
				mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
			}else{
				mPullRefreshGridView.setMode(Mode.BOTH);
			}
			mGridAdapter.setName("专题列表");
			mGridAdapter.notifyDataSetChanged();
		} else if(request.flag == 200) {
			List<CategoryBean> items = JSON.parseArray(response.data.toString(), CategoryBean.class);
			mGVBeans.addAll(items);
			if (mGVBeans.size() >= response.totalCount){
				mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
			}else{
				mPullRefreshGridView.setMode(Mode.BOTH);
			}
			mGridAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void notifyError(ResponseData request, ResponseData response,
			Exception e) {
		mPullRefreshListView.onRefreshComplete();
		mPullRefreshGridView.onRefreshComplete();
		removeProgressDialog();
		// Uses the network error string for a ConnectException, otherwise the response data text
		// when there is one, and otherwise the null-error string.
		CustomToast.show(e instanceof ConnectException ? getString(R.string.dialog_tip_net_error):(response!=null && response.data!=null?response.data.toString():getString(R.string.dialog_tip_null_error)), Toast.LENGTH_LONG);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Drops the request under requestID, which is the latest one sent.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the adapter of the view now shown receives the scroll state.
		if (isGridView) {
			mGridAdapter.listenStateChange(view, scrollState);
		} else {
			mBaseAdapter.listenStateChange(view, scrollState);
		}
		
	}
	
	
}
