/*
 * Shows a topic screen: a banner gallery with dot indicators and a caption overlay at the top, and
 * a paged content list below inside a pull-to-refresh view. onCreate reads the intent extras,
 * binds the views, attaches adapters over the two shared lists and sends two requests: the banner
 * list (flag 12) and the first page (flag 1). Pulling up sends a next-page request (flag 2). Every
 * response comes back through notifyMessage, which branches on request.flag. Page requests store
 * their ID in requestID, so only one page load runs at a time; the banner request is not tracked
 * that way.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshBase.Mode;
import com.bramezo.ui.widget.pull.PullToRefreshBase.OnRefreshListener2;
import com.bramezo.ui.widget.pull.PullToRefreshScrollView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.WJZXFunAdapter;
import com.alvenia.wenjiang.ui.widget.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 */
public class SubjectActivity extends BaseActivity implements OnItemSelectedListener, OnItemClickListener,
		OnRefreshListener2<ScrollView>, OnCancelListener, DataCallback, OnScrollListener {
	/**
	 * Filled from intent extras in dealIntent; category and subcategory go into every content-list
	 * request, and titleName gets a default in initParams when empty.
	 */
	private String category, subcategory, titleName;
	public PullToRefreshScrollView mPullToRefreshScrollView;
	// 顶部图片数据
	public Gallery mTopGallery;
	private LinearLayout mIndicatorLayout;
	public MainTopGalleryAdapter mTopAdapter;
	/**
	 * Banner items behind mTopAdapter; also the range for the indicator dots and for onItemClick,
	 * replaced as a whole on each flag-12 response.
	 */
	private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();
	private TextView gallery_title;
	public WJZXFunAdapter mBaseAdapter;
	public ListView mListView;
	/**
	 * List items behind mBaseAdapter; its size is used as startIndex for the next page.
	 */
	private List<ContentListBean> mBeans = new ArrayList<ContentListBean>();
	public LinearLayout title_overlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_subject);
		// Must run before initParams, because the requests built there read category and
		// subcategory.
		dealIntent();
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			titleName = getIntent().getStringExtra("NAME");
			subcategory = getIntent().getStringExtra("SUBCATEGORY");
			category = getIntent().getStringExtra("CATEGORY");
		} catch (Exception e) {
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mTopGallery = (Gallery) findViewById(R.id.top_gallery);
		title_overlay = (LinearLayout) findViewById(R.id.title_overlay);
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery.getLayoutParams();
		// Gallery height is 60% of screen width, e.g. a 1080px wide screen gives 648px.
		mLayoutParams.height = (int) (MDMUtils.mScreenWidth * 0.6);
		mTopGallery.setLayoutParams(mLayoutParams);
		mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		mListView = (ListView) findViewById(R.id.list_view);
		gallery_title = (TextView) findViewById(R.id.gallery_title);
	}

	@Override
	protected void initParams() {
		super.initParams();
		if (StringUtil.isNotEmpty(titleName))
			tv_center_title.setText(titleName);
		else {
			// Stored as well as shown, so titleName is never empty afterwards.
			titleName = "专题列表";
			tv_center_title.setText(titleName);
		}

		mTopAdapter = new MainTopGalleryAdapter(this, mContentList);
		mTopGallery.setAdapter(mTopAdapter);

		mBaseAdapter = new WJZXFunAdapter(this, mBeans);
		mListView.setAdapter(mBaseAdapter);

		// Banner and first page are requested back to back; the banner call is not gated by
		// requestID, so both can be in flight together.
		loadBannerList();
		// Shows the progress dialog and keeps the current rows until the response replaces them.
		loadData(true, false);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		mTopGallery.setOnItemSelectedListener(this);
		mTopGallery.setOnItemClickListener(this);
		mPullToRefreshScrollView.setOnRefreshListener(this);
	}

	private void loadBannerList() {

		JSONObject mJson = new JSONObject();
		mJson.put("category", category);
		mJson.put("subcategory", subcategory);
		// isBanner 1 marks this as the banner query, as opposed to the paged list queries.
		mJson.put("isBanner", 1);

		ResponseData request = new ResponseData();
		// Flag 12 routes the response to the banner branch of notifyMessage.
		request.flag = 12;
		request.path = NetURL.CONTENT_LIST;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		// The returned ID is not kept, so this request neither blocks page loads nor is cleared by
		// onCancel.
		DataLoader.getInstance().loadData(SubjectActivity.this, request);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The gallery caption is cleared on every click handled here, before the id is checked.
		gallery_title.setText("");
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		default:
			break;
		}
	}

	// 初始化Image
	public void initTopIndicator() {

		// One dot per banner item; an empty list hides the whole indicator row.
		if (mContentList.size() != 0) {
			mIndicatorLayout.setVisibility(View.VISIBLE);
			// Old dots are removed first so a repeated banner response does not add a second set.
			mIndicatorLayout.removeAllViews();

			for (int i = 0; i < mContentList.size(); i++) {
				ImageView img = new ImageView(this);
				img.setScaleType(ScaleType.CENTER_INSIDE);
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				img.setImageResource(R.drawable.ic_item_normal);
				mIndicatorLayout.addView(img);
			}
			// Highlights the first dot to match the gallery's starting position.
			updateTopGalleryItem(0);
		} else {
			mIndicatorLayout.setVisibility(View.GONE);
		}

	}

	public synchronized void updateTopGalleryItem(int index) {
		// Only the dot at index gets the selected drawable; an index outside the range leaves
		// every dot normal.
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			if (i == index) {
				((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(R.drawable.ic_item_selected);
			} else {
				((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(R.drawable.ic_item_normal);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		updateTopGalleryItem(position);

		// The gallery position indexes the same list, so the caption follows the selected banner.
		ContentListBean temp = (ContentListBean) mTopAdapter.getItem(position);
		gallery_title.setText(temp.title);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only positions inside the banner list open the detail screen.
		if (position < mContentList.size()) {
			Intent intent = new Intent(this, ZXXQDetailActivity.class);
			intent.putExtra("ID", String.valueOf(mContentList.get(position).contentId));
			intent.putExtra("NAME", "专题详情");
			startActivity(intent);
		}
	}

	/**
	 * 加载第一页列表数据
	 */
	private void loadData(boolean showProgress, boolean clearData) {
		// Skips the call while the last tracked page request is still running, so pages never
		// overlap.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			// Every caller here passes false, so rows stay visible until the response replaces
			// them.
			if (clearData) {
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// The first page always starts at 0 and asks for 10 items.
			mJson.put("startIndex", "0");
			mJson.put("category", category);
			mJson.put("subcategory", subcategory);

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONTENT_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(SubjectActivity.this, request);
			if (showProgress)
				showProgressDialog(this);
		}
	}

	private void loadMoreData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// startIndex is the loaded count: with 20 rows loaded, this asks for items 20 to 29.
			mJson.put("startIndex", "" + mBeans.size());
			mJson.put("category", category);
			mJson.put("subcategory", subcategory);

			ResponseData request = new ResponseData();
			request.flag = 2;
			request.path = NetURL.CONTENT_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			// Storing the ID lets the next isHasTask check see this request.
			requestID = DataLoader.getInstance().loadData(SubjectActivity.this, request);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down reloads the first page without a dialog.
		loadData(false, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadMoreData();
	}

	@Override
	public void preExecute(ResponseData request) {

	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		// Branches on the flag set when the request was built: 12 banner, 1 first page, 2 next
		// page.
		if (request.flag == 12) {
			mContentList.clear();
			List<ContentListBean> mTempBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
			mContentList.addAll(mTempBeans);
			initTopIndicator();

			// With no banners the overlay's parent view is hidden, collapsing the banner area; it
			// is shown again when items arrive.
			if (mContentList.size() > 0) {
				title_overlay.setVisibility(View.VISIBLE);
				if (title_overlay.getParent() instanceof View) {
					View mView = (View) title_overlay.getParent();
					mView.setVisibility(View.VISIBLE);
				}
			} else {
				if (title_overlay.getParent() instanceof View) {
					View mView = (View) title_overlay.getParent();
					mView.setVisibility(View.GONE);
				}
			}
			mTopAdapter.notifyDataSetChanged();
		} else if (request.flag == 1) {
			// Ends the refresh animation and dismisses the dialog before parsing.
			mPullToRefreshScrollView.onRefreshComplete();
			removeProgressDialog();

			List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
			// The first page replaces the list rather than adding to it.
			mBeans.clear();
			mBeans.addAll(mList);
			// Once the loaded count reaches totalCount only pull-down is allowed. With totalCount
			// 25: 10 loaded gives BOTH, 20 gives BOTH, 25 gives PULL_FROM_START.
			if (mBeans.size() >= response.totalCount) {
				mPullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
			} else {
				mPullToRefreshScrollView.setMode(Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
			mBaseAdapter.setTitleName("专题详情");
			// The list height is recalculated after each data change.
			Utility.setListViewHeightBasedOnChildren(mListView);
		} else if (request.flag == 2) {
			mPullToRefreshScrollView.onRefreshComplete();
			removeProgressDialog();

			List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
			// Next-page items are appended after the existing rows.
			mBeans.addAll(mList);
			if (mBeans.size() >= response.totalCount) {
				mPullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
			} else {
				mPullToRefreshScrollView.setMode(Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(mListView);
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		// Runs for failures of any request, banner included, ending the refresh and dismissing the
		// dialog.
		mPullToRefreshScrollView.onRefreshComplete();
		removeProgressDialog();

		// Connection failures show the network message; otherwise the server's data text if
		// present, else the generic message.
		CustomToast.show(
				e instanceof ConnectException ? getString(R.string.dialog_tip_net_error)
						: response != null && response.data != null ? response.data.toString() : getString(R.string.dialog_tip_null_error),
				Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Drops only the tracked page request; an untracked banner request keeps running.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state changes are passed on to the list adapter.
		mBaseAdapter.listenStateChange(view, scrollState);
	}

}
