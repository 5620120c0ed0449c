/*
 * Shows a five-tab news screen: a banner gallery with dot indicators sits above a paginated list
 * inside a pull-to-refresh scroll view, and both are filled from the content-list endpoint for the
 * selected subcategory. Each tab click sets subcategory, moves the cursor, and sends a banner
 * request (flag 12) and a first-page request (flag 1); pulling up asks for the next page (flag 2).
 * Every reply comes back through notifyMessage, which tells them apart by flag and writes into
 * mContentList or mBeans, the lists the two adapters were built with. Each load overwrites
 * requestID, so it tracks only the most recent request, which loadMoreData, onClick and onCancel
 * rely on.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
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
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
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

public class WJZXFunActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>,
		DialogInterface.OnCancelListener, DataCallback {

	public PullToRefreshScrollView mPullToRefreshScrollView;
	public ListView mListView;
	public WJZXFunAdapter mBaseAdapter;

	public Gallery mTopGallery;
	public MainTopGalleryAdapter mTopAdapter;
	private LinearLayout mIndicatorLayout;
	private TextView gallery_title;

	public LinearLayout title_overlay;
	private ImageView tab_cursor;

	/**
	 * Tab view ids in display order; a position in this array is the tab index used by setTabBg
	 * and clickTabCursor, and onClick maps each id to its subcategory.
	 */
	private int[] steps = { R.id.wjzx_tab1, R.id.wjzx_tab2, R.id.wjzx_tab3,
			R.id.wjzx_tab4, R.id.wjzx_tab5 };

	/**
	 * Left margin of the cursor image inside one tab slot; because the bitmap is as wide as a
	 * slot, this works out to 0.
	 */
	private int offset = 0;
	private int bmpW;
	/**
	 * Tab the cursor currently sits on; clickTabCursor animates from here and then updates it.
	 */
	private int currIndex = 0;

	/**
	 * Banner items handed to the gallery adapter; they are cleared and refilled in place and never
	 * reassigned.
	 */
	private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();
	private List<ContentListBean> mBeans = new ArrayList<ContentListBean>();
	/**
	 * Fixed category sent with every request; only subcategory changes per tab, starting at the
	 * first tab's 1202.
	 */
	private int category = 12;
	private int subcategory = 1202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initParams, which sets adapters on the views it looks up and
		// loads into them; listeners are attached last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_wjzx_fun);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tab_cursor = (ImageView) findViewById(R.id.tab_cursor);
		mTopGallery = (Gallery) findViewById(R.id.top_gallery);
		title_overlay = (LinearLayout) findViewById(R.id.title_overlay);
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery
				.getLayoutParams();
		// Gallery height is 60% of screen width, e.g. 648 px on a 1080 px screen.
		mLayoutParams.height = (int) (MDMUtils.mScreenWidth * 0.6);
		mTopGallery.setLayoutParams(mLayoutParams);
		mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);
		gallery_title = (TextView) findViewById(R.id.gallery_title);

		this.tv_center_title.setText("今日温江资讯");
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		mListView = (ListView) findViewById(R.id.list_view);
	}

	@Override
	protected void initParams() {
		super.initParams();
		initTabCursor();
		setTabBg(0);
		mTopAdapter = new MainTopGalleryAdapter(this, mContentList);
		mTopGallery.setAdapter(mTopAdapter);
		// Both the banner and the first-page requests go out here; the second overwrites
		// requestID, so only the list request is tracked afterwards.
		loadBannerList(false);
		mBaseAdapter = new WJZXFunAdapter(this, mBeans);
		mListView.setAdapter(mBaseAdapter);
		loadData(true, false);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		this.tv_left_title_layout.setOnClickListener(this);

		// Every tab and the back layout route to onClick.
		for (int id : this.steps) {
			findViewById(id).setOnClickListener(this);
		}

		mTopGallery.setOnItemSelectedListener(this);
		mTopGallery.setOnItemClickListener(this);
		mPullToRefreshScrollView.setOnRefreshListener(this);
	}

	/**
	 * 初始化滚动条以及相关参数
	 */
	private void initTabCursor() {
		// Draws a solid bar one fifth of the screen wide and 2 dp tall, so bmpW equals the slot
		// width and offset comes out 0; a 1080 px screen gives a 216 px bar.
		Bitmap bm = this.getTabCursorImg((MDMUtils.mScreenWidth / 5),
				MDMUtils.dip2px(2), 0xffe89b00);
		tab_cursor.setImageBitmap(bm);
		bmpW = bm.getWidth();
		offset = ((MDMUtils.mScreenWidth / 5) - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		tab_cursor.setImageMatrix(matrix);
	}

	private Bitmap getTabCursorImg(int w, int h, int color) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			Rect rect = new Rect(0, 0, w, h);
			canvas.drawRect(rect, paint);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	private void clickTabCursor(int index) {
		// Clears the banner caption until the new tab's banners arrive.
		gallery_title.setText(null);
		setTabBg(index);
		// Distance between tab slots: with offset 0 on a 1080 px screen this is 216, so moving
		// from tab 0 to tab 3 animates x from 0 to 648.
		int one = offset * 2 + bmpW;
		int two = one * 2;
		Animation animation = null;
		animation = new TranslateAnimation(one * currIndex, one * index, 0, 0);

		currIndex = index;
		// Fill-after keeps the cursor at the end position, since a view animation does not move
		// the view itself.
		animation.setFillAfter(true);
		animation.setDuration(100);
		tab_cursor.startAnimation(animation);
	}

	/**
	 * 设置Tab的文字颜色
	 * 
	 * @param index
	 */
	private void setTabBg(int index) {

		// Only the tab at index gets the highlight color and all others are reset, so an index
		// outside 0-4 leaves no tab highlighted.
		for (int i = 0; i < steps.length; i++) {
			TextView tv = (TextView) findViewById(steps[i]);
			if (i == index) {
				tv.setTextColor(0xffe88700);
			} else {
				tv.setTextColor(0xff666666);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The banner list is emptied on every click, including the back button, and a list page
		// still loading for the old tab is dropped so it cannot land in the new one.
		mContentList.clear();
		DataLoader.getInstance().clearRequest(requestID);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.wjzx_tab1:
			resetScrollView();
			subcategory = 1202;
			clickTabCursor(0);
			// Both loads read subcategory, so it has to be set first; passing true clears the old
			// tab's banners and list right away.
			loadBannerList(true);
			loadData(true, true);
			break;
		case R.id.wjzx_tab2:
			subcategory = 1201;
			resetScrollView();
			clickTabCursor(1);
			loadBannerList(true);
			loadData(true, true);
			break;
		case R.id.wjzx_tab3:
			subcategory = 1203;
			resetScrollView();
			clickTabCursor(2);
			loadBannerList(true);
			loadData(true, true);
			break;
		case R.id.wjzx_tab4:
			subcategory = 1204;
			resetScrollView();
			clickTabCursor(3);
			loadBannerList(true);
			loadData(true, true);
			break;
		case R.id.wjzx_tab5:
			subcategory = 1205;
			resetScrollView();
			clickTabCursor(4);
			loadBannerList(true);
			loadData(true, true);
			break;

		default:
			break;
		}
	}

	public void resetScrollView() {
		// Scrolls back to the top and gives the list new layout params with full width and
		// wrap-content height before new content arrives.
		mPullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(mLayoutParams);
	}

	/**
	 * 轮换图指示点
	 */
	public void initTopIndicator() {
		// Rebuilds one dot per banner from scratch and hides the row when there are no banners;
		// the first dot is then selected and its title shown.
		mIndicatorLayout.removeAllViews();
		if (mContentList.size() == 0) {
			mIndicatorLayout.setVisibility(View.GONE);
		} else {
			mIndicatorLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mContentList.size(); i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			img.setImageResource(R.drawable.ic_item_normal);
			mIndicatorLayout.addView(img);
		}
		updateTopGalleryItem(0);
	}

	private void loadBannerList(boolean clearData) {
		if (clearData) {
			// On a tab switch the overlay is hidden and the gallery emptied at once; notifyMessage
			// shows the overlay again only if banners come back.
			title_overlay.setVisibility(View.INVISIBLE);
			mContentList.clear();
			mTopAdapter.notifyDataSetChanged();
		}
		JSONObject mJson = new JSONObject();
		mJson.put("category", category);
		mJson.put("subcategory", subcategory);
		mJson.put("isBanner", 1);
		ResponseData request = new ResponseData();
		// Flag 12 marks the banner reply for notifyMessage.
		request.flag = 12;
		request.path = NetURL.CONTENT_LIST;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, request);
	}

	public synchronized void updateTopGalleryItem(int index) {
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			// Only the dot at index is drawn selected.
			if (i == index) {
				((ImageView) mIndicatorLayout.getChildAt(i))
						.setImageResource(R.drawable.ic_item_selected);
			} else {
				((ImageView) mIndicatorLayout.getChildAt(i))
						.setImageResource(R.drawable.ic_item_normal);
			}
		}
		// The title is set only when index lies within the banner list, so an empty list leaves
		// the caption as it was.
		if (index < mContentList.size()) {
			gallery_title.setText(mContentList.get(index).title);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		updateTopGalleryItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions beyond the banner list; the detail screen gets the content id as a
		// string under ID.
		if (position < mContentList.size()) {
			Intent intent = new Intent(this, ZXXQDetailActivity.class);
			intent.putExtra("ID", "" + mContentList.get(position).contentId);
			intent.putExtra("NAME", "资讯详情");
			this.startActivity(intent);
		}
	}

	private void loadData(boolean showProgress, boolean clearData) {
		if (clearData) {
			mBeans.clear();
			mBaseAdapter.notifyDataSetChanged();
		}
		JSONObject mJson = new JSONObject();
		// First page: 10 items from index 0, with startIndex sent as a string, as in loadMoreData.
		// Flag 1 tells notifyMessage to replace the list.
		mJson.put("count", 10);
		mJson.put("startIndex", "0");
		mJson.put("category", category);
		mJson.put("subcategory", subcategory);
		ResponseData request = new ResponseData();
		request.flag = 1;
		request.path = NetURL.CONTENT_LIST;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, request);
		if (showProgress)
			showProgressDialog(this);
	}

	private void loadMoreData() {
		// Skips the request while the last tracked request is still running, so repeated pulls
		// don't fetch the same page twice.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// The next page starts at the number of items already held, e.g. 20 loaded gives
			// startIndex "20" and asks for items 20-29.
			mJson.put("startIndex", "" + mBeans.size());
			mJson.put("category", category);
			mJson.put("subcategory", subcategory);
			ResponseData data = new ResponseData();
			data.flag = 2;
			data.path = NetURL.CONTENT_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-down refresh reloads page one without clearing first or showing a dialog; the
		// flag 1 reply replaces the list.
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
	public void notifyMessage(ResponseData request, ResponseData response)
			throws Exception {
		// 上拉下拉停止
		mPullToRefreshScrollView.onRefreshComplete();
		if (request.flag == 12) {
			mContentList.clear();
			List<ContentListBean> mTempBeans = JSON.parseArray(
					response.data.toString(), ContentListBean.class);
			mContentList.addAll(mTempBeans);
			initTopIndicator();
			// With banners, the overlay and its parent are shown; with none, the parent is hidden
			// to collapse the banner area.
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
			this.removeProgressDialog();
			List<ContentListBean> mList = JSON.parseArray(
					response.data.toString(), ContentListBean.class);
			mBeans.clear();
			mBeans.addAll(mList);
			// Pull-up is offered only while fewer items are held than the server total: with
			// totalCount 25, pages of 10 give 10 and 20 (BOTH), then 25 (pull-down only).
			if (mBeans.size() >= response.totalCount) {
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
			mBaseAdapter.setTitleName("资讯详情");
			Utility.setListViewHeightBasedOnChildren(mListView);
		} else if (request.flag == 2) {
			this.removeProgressDialog();
			List<ContentListBean> mList = JSON.parseArray(
					response.data.toString(), ContentListBean.class);
			// Appends the next page instead of replacing the list, unlike flag 1.
			mBeans.addAll(mList);
			if (mBeans.size() >= response.totalCount) {
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(mListView);
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response,
			Exception e) {
		mPullToRefreshScrollView.onRefreshComplete();
		this.removeProgressDialog();
		String mMsg;
		// Connection failures get the network error text; other errors show the server's data text
		// if there is any, else the generic empty-response text.
		if (e instanceof ConnectException) {
			mMsg = this.getString(R.string.dialog_tip_net_error);
		} else {
			if (response != null && response.data != null) {
				mMsg = response.data.toString();
			} else {
				mMsg = this.getString(R.string.dialog_tip_null_error);
			}
		}
		CustomToast.show(mMsg, Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog drops the tracked request, which is the first-page load
		// that showed the dialog.
		DataLoader.getInstance().clearRequest(requestID);
		this.removeProgressDialog();
	}
}
