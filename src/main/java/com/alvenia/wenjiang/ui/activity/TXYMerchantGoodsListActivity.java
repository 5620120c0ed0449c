/*
 * Shows one merchant's products and, on a second tab, matching content items, each as a banner
 * gallery above a pull-to-refresh list. onCreate builds the views, reads the ID and NAME extras,
 * wires the listeners and sends a banner request and a first-page request. A tab click flips
 * isContentView, swaps the adapters and reloads both. All requests go through DataLoader with this
 * activity as callback, and notifyMessage fills whichever pair of lists isContentView selects. The
 * shared requestID keeps only the most recent request, which loadMoreData and onCancel consult.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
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
import com.alvenia.wenjiang.net.bean.ProductListBean;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.ProductTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.TXYAdapter;
import com.alvenia.wenjiang.ui.adpter.WJZXFunAdapter;
import com.alvenia.wenjiang.ui.widget.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * TXYMerchantGoodsListActivity 通讯员多个相同产品的详情列表
 */
public class TXYMerchantGoodsListActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>, DialogInterface.OnCancelListener, DataCallback,
		AbsListView.OnScrollListener {

	//自定义控件
	public PullToRefreshScrollView  mPullToRefreshScrollView;
	
	//外层LinearLayout对象
	public LinearLayout title_overlay;
	/**
	 * 定义选项卡
	 */
	private int[] steps = new int[] { R.id.tv_tab1, R.id.tv_tab2};
	/**
	 * Width in pixels of the tab cursor, set by initTabCursor to one tab's share of the screen
	 * width.
	 */
	private int bmpW;
	private ImageView tab_cursor;
	/**
	 * Left inset of the cursor inside its tab; with the cursor as wide as a tab this works out to
	 * 0.
	 */
	private int offset = 0;
	/**
	 * Index of the tab the cursor sits under; clickTabCursor animates from it and then overwrites
	 * it.
	 */
	private int currIndex = 0;
	
	//自定义图片控件
	public Gallery mTopGallery;
	//指示器
	private LinearLayout mIndicatorLayout;
	
	//适配器
	public TXYAdapter mBaseAdapter;
	public ProductTopGalleryAdapter mTopAdapter;
	
	//自定义控件
	public ListView mListView;
	
	//功能名称
	private TextView gallery_title;

	/**
	 * Banner items for the product tab. The gallery adapter and the indicator dots both read this
	 * list, so it is cleared and refilled in place rather than replaced.
	 */
	private List<ProductListBean> mProductList = new ArrayList<ProductListBean>();//轮询产品列表
	/**
	 * Product rows shown in the list; its size doubles as the startIndex for the next page.
	 */
	private List<ProductListBean>  mBeans = new ArrayList<ProductListBean>();//数据实体
	
	//功能id
    private String category = "32";
    /**
     * These start at the product-tab values so the first requests from initParams match tab 1;
     * onClick rewrites them for each tab.
     */
    private String subcategory = "3201";
	
	//商家id
	private String merchantId;
	
	//标题名称
	private String titleName;
	
	/**
	 * false selects the product lists, adapters and PRODUCT_LIST path; true selects the content
	 * ones. Every load, response and click handler branches on it.
	 */
	private boolean isContentView;
	
	public WJZXFunAdapter mContentBaseAdapter;//通讯员限时购适配器
	public MainTopGalleryAdapter mContentTopAdapter;
	/**
	 * Content-tab counterparts of the two product lists; their adapters are built in initParams
	 * but attached only when tab 2 is clicked.
	 */
	private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();//轮询产品列表
	private List<ContentListBean>  mContentBeans = new ArrayList<ContentListBean>();//数据实体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views from it, and initParams needs
		// both those views and the intent values.
		setContentView(R.layout.ui_txy_merchant_goods);
		initViews();
		initParams();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		tab_cursor = (ImageView) findViewById(R.id.tab_cursor);
		mTopGallery = (Gallery)findViewById(R.id.top_gallery);
		title_overlay = (LinearLayout) findViewById(R.id.title_overlay);
		
		// The cast requires the gallery's parent to be a FrameLayout. The height is 0.6 times the
		// screen width, so a 1080 px wide screen gives a 648 px tall banner.
		FrameLayout.LayoutParams mLayoutParams =  (FrameLayout.LayoutParams)mTopGallery.getLayoutParams();
		mLayoutParams.height = (int) (0.6 * MDMUtils.mScreenWidth);
		mTopGallery.setLayoutParams(mLayoutParams);
		
		mIndicatorLayout = (LinearLayout)findViewById(R.id.point_indicator);
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		mListView = (ListView)findViewById(R.id.list_view);
		gallery_title = (TextView) findViewById(R.id.gallery_title);
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		// dealIntent runs first because the title text and both requests below use titleName and
		// merchantId.
		dealIntent();
		initTabCursor(steps.length);
		setTabBg(0);
		
		tv_center_title.setText(titleName);
		mTopAdapter = new ProductTopGalleryAdapter(this, mProductList);
		mTopGallery.setAdapter(mTopAdapter);
		mBaseAdapter = new TXYAdapter(this, mBeans);
		mListView.setAdapter(mBaseAdapter);
		
		mContentTopAdapter = new MainTopGalleryAdapter(this, mContentList);
		mContentBaseAdapter = new WJZXFunAdapter(this, mContentBeans);
		
		// The banner and list requests go out back to back, so requestID ends up holding the list
		// request's id.
		loadBannerList(false);
		loadData(true,false);
	}
	
	@Override
	protected void dealIntent() {
		super.dealIntent();
		merchantId = getIntent().getStringExtra("ID");
		titleName = getIntent().getStringExtra("NAME");
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		// Both tab labels report to this activity's onClick.
		for (int step : steps) {
			findViewById(step).setOnClickListener(this);
		}
		tv_left_title_layout.setOnClickListener(this);
		mTopGallery.setOnItemSelectedListener(this);
		mTopGallery.setOnItemClickListener(this);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);
	}
	
	private void initTabCursor(int block) {
		ViewGroup.LayoutParams lp = tab_cursor.getLayoutParams();
		// Each tab gets an equal slice: on a 1080 px screen with 2 tabs the cursor is 540 px wide.
		// Since bmpW equals that slice, offset is (540 - 540) / 2 = 0.
		bmpW = MDMUtils.mScreenWidth / block;
		lp.width = bmpW;
		tab_cursor.setLayoutParams(lp);
		offset = (MDMUtils.mScreenWidth / block - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		tab_cursor.setImageMatrix(matrix);
	}
	
	private void clickTabCursor(int index) {
		setTabBg(index);
		// one is the distance between the left edges of neighbouring tabs; moving from tab 0 to
		// tab 1 on a 1080 px screen slides the cursor from 0 to 540 px.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		Animation animation = new TranslateAnimation(
				one * currIndex, one * index, 0, 0);
		// Updated before the animation starts so the next click animates from this tab's position.
		currIndex = index;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(100);
		tab_cursor.startAnimation(animation);
	}
	
	private void setTabBg(int index) {
		// The selected tab's text turns orange and every other tab grey; initParams calls this
		// with 0 so tab 1 starts highlighted.
		for (int i = 0; i < steps.length; i++) {
			TextView tv = (TextView) findViewById(steps[i]);
			if (i == index) {
				tv.setTextColor(0xFFE88700);
			} else {
				tv.setTextColor(0xFF666666);
			}
		}
	}
	
	/**
	 * 加载轮播列表
	 */
	private void loadBannerList(boolean clearData) {
		// With clearData the overlay is hidden and the active banner list is emptied and redrawn
		// at once, so the previous tab's banners do not stay visible while the request is pending.
		if (clearData) {
			title_overlay.setVisibility(View.INVISIBLE);
			if(isContentView){
				mContentList.clear();
				mContentTopAdapter.notifyDataSetChanged();
			}else{
				mProductList.clear();
				mTopAdapter.notifyDataSetChanged();
			}
		}
		JSONObject mJson = new JSONObject();
		mJson.put("category", category);
		mJson.put("subcategory", subcategory);
		// isBanner 1 asks for banner entries, and flag 12 marks the reply as banner data for
		// notifyMessage.
		mJson.put("isBanner", 1);
		ResponseData mRequest = new ResponseData();
		mRequest.flag = 12;
		// The merchantId taken from the ID extra is sent as the title filter for content and as
		// merchantName for products.
		if(isContentView){
			//资讯详情
			mRequest.path = NetURL.CONTENT_LIST;
			mJson.put("title", merchantId);
		}else{
			//通讯员详情
			mRequest.path = NetURL.PRODUCT_LIST;
			mJson.put("merchantName", merchantId);
		}
		mRequest.type = InfoType.POST_REQUEST.toString();
		mRequest.data = mJson;
		// Overwrites requestID, so only the newest request can be checked or cancelled later.
		requestID = DataLoader.getInstance().loadData(this, mRequest);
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
		case R.id.tv_tab1:
			// On a tab switch the scroll and cursor are reset first. Then the fields the loaders
			// read are set, and then the adapters are swapped, so the clears inside loadBannerList
			// and loadData notify the adapters now on screen.
			resetScrollView();
			clickTabCursor(0);
			category = "32";
			subcategory = "3201";
			isContentView = false;
			mTopGallery.setAdapter(mTopAdapter);
			mListView.setAdapter(mBaseAdapter);
			loadBannerList(true);
			loadData(true,true);//清空数据
			break;
		case R.id.tv_tab2:
			resetScrollView();
			clickTabCursor(1);
			category = "32";
			subcategory = "3202";
			isContentView = true;
			mTopGallery.setAdapter(mContentTopAdapter);
			mListView.setAdapter(mContentBaseAdapter);
			loadBannerList(true);
			loadData(true,true);//清空数据
			break;
		}
	}
	
	public void resetScrollView(){
		// Returns to the top and gives the list new wrap-content layout params, dropping the size
		// it was given for the previous tab's rows.
		mPullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(mLayoutParams);
	}
	
	/**
	 * 初始化top 指示灯
	 */
	public void initTopIndicator(){
		// When the active banner list is empty, the dot row is hidden and otherwise left
		// untouched. When it is not empty, the row is rebuilt with one normal dot per banner, and
		// updateTopGalleryItem then marks dot 0.
		if(isContentView){
			if (mContentList.size() == 0) {
				mIndicatorLayout.setVisibility(View.GONE);
				return;
			} else {
				mIndicatorLayout.setVisibility(View.VISIBLE);
			}
		}else{
			if (mProductList.size() == 0) {
				mIndicatorLayout.setVisibility(View.GONE);
				return;
			} else {
				mIndicatorLayout.setVisibility(View.VISIBLE);
			}
		}
		
		mIndicatorLayout.removeAllViews();
		int count = 0;
		if(isContentView){
			count = mContentList.size();
		}else{
			count = mProductList.size();
		}
		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			img.setImageResource(R.drawable.ic_item_normal);
			mIndicatorLayout.addView(img);
		}
		updateTopGalleryItem(0);
	}
	
	/**
	 * 更新gallery 轮播
	 * @param index
	 */
	public synchronized void updateTopGalleryItem(int index) {
		// Marks only the dot at index as selected. The size checks below keep a position beyond
		// the active list from reaching get; such an index leaves the caption unchanged.
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			if (i == index) {
				((ImageView) mIndicatorLayout.getChildAt(i))
						.setImageResource(R.drawable.ic_item_selected);
			} else {
				((ImageView) mIndicatorLayout.getChildAt(i))
						.setImageResource(R.drawable.ic_item_normal);
			}
		}
		if(isContentView){
			if (index < mContentList.size()) {
				gallery_title.setText(mContentList.get(index).title);
			}
		}else{
			if (index < mProductList.size()) {
				gallery_title.setText(mProductList.get(index).productName);
			}
		}
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Runs as the gallery settles on an item, keeping the dots and the caption in step with
		// it.
		updateTopGalleryItem(position);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the detail screen for the tapped banner. Content items go to ZXXQDetailActivity
		// with a fixed page title; products go to TXYDetailActivity with only the product id.
		if(isContentView){
			if (position < mContentList.size()) {
				Intent intent = new Intent(this, ZXXQDetailActivity.class);
				intent.putExtra("ID", String.valueOf(mContentList.get(position).contentId));
				intent.putExtra("NAME", "优惠活动详情");
				startActivity(intent);
			}
		}else{
			if (position < mProductList.size()) {
				Intent intent = new Intent(this, TXYDetailActivity.class);
				intent.putExtra("ID", String.valueOf(mProductList.get(position).productId));
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(boolean isShowDialog,boolean isClear){
		// isClear empties the active list at once. Without it, as on pull-down refresh, the old
		// rows stay until the reply replaces them.
		if(isClear){
			if(isContentView){
				mContentBeans.clear();
				mContentBaseAdapter.notifyDataSetChanged();
			}else{
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}
		}
		
		ResponseData mRequest = new ResponseData();
		mRequest.flag = 1;
		JSONObject mJson = new JSONObject();
		// Always asks for the first 10 items; flag 1 makes notifyMessage replace the list rather
		// than append to it.
		mJson.put("count", 10);
		mJson.put("startIndex", "0");
		mJson.put("category", category);
		mJson.put("subcategory", subcategory);
		if(isContentView){
			mRequest.path = NetURL.CONTENT_LIST;
			mJson.put("title", merchantId);
		}else{
			mRequest.path = NetURL.PRODUCT_LIST;
			mJson.put("merchantName", merchantId);
		}
		mRequest.type = InfoType.POST_REQUEST.toString();
		mRequest.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, mRequest);
		// The dialog is shown after the request is sent; notifyMessage and notifyError remove it.
		if(isShowDialog){
			showProgressDialog(this);
		}
	}
	
	/**
	 * 加载更多
	 */
	private void loadMoreData(){
		// Sends nothing while DataLoader still reports a task under requestID, so a second pull-up
		// during a pending request adds no duplicate page.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			ResponseData mRequest = new ResponseData();
			mRequest.flag = 2;
			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			mJson.put("category", category);
			mJson.put("subcategory", subcategory);
			if(isContentView){
				mRequest.path = NetURL.CONTENT_LIST;
				mJson.put("title", merchantId);
				// The offset is the number of rows already held: with 10 loaded the request starts
				// at "10". Flag 2 makes the reply append.
				mJson.put("startIndex", ""+ mContentBeans.size());
			}else{
				mRequest.path = NetURL.PRODUCT_LIST;
				mJson.put("startIndex", "" + mBeans.size());
				mJson.put("merchantName", merchantId);
			}
			
			mRequest.type = InfoType.POST_REQUEST.toString();
			mRequest.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, mRequest);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down reloads page one with no dialog and no clearing.
		loadData(false, false);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadMoreData();
	}
	
	@Override
	public void preExecute(ResponseData sRequest) {
		
	}
	
	@Override
	public void notifyMessage(ResponseData sRequest, ResponseData sResponse) throws Exception {
		// Responses are routed by the flag set on their request: 12 is the banner, 1 a first page
		// that replaces the list, and 2 a next page that is appended. A late answer for the other
		// tab is dropped, so each branch's isContentView matches the request.
		if(NetURL.CONTENT_LIST.equals(sRequest.path) != isContentView){
			return;
		}
		if (sRequest.flag == 10) {
		} else if (sRequest.flag == 12) {
			if(isContentView){
				mContentList.clear();
				// The reply's data is parsed as a JSON array of beans, and the banner list is
				// refilled in place before initTopIndicator reads its size.
				List<ContentListBean> mTempBeans = JSON.parseArray(sResponse.data.toString(), ContentListBean.class);
				mContentList.addAll(mTempBeans);
				initTopIndicator();
				// When there are banners, the overlay and its parent are shown. When there are
				// none, the parent is set to GONE so the whole banner area collapses. The parent
				// is touched only if it is a View.
				if(mContentList.size() > 0){
					title_overlay.setVisibility(View.VISIBLE);
					if (title_overlay.getParent() instanceof View) {
						View mView =  (View)title_overlay.getParent();
						mView.setVisibility(View.VISIBLE);
					}
				}else{
					if (title_overlay.getParent() instanceof View) {
						View mView =  (View)title_overlay.getParent();
						mView.setVisibility(View.GONE);
					}
				}
				mContentTopAdapter.notifyDataSetChanged();
			}else{
				mProductList.clear();
				List<ProductListBean> mTempBeans = JSON.parseArray(sResponse.data.toString(), ProductListBean.class);
				mProductList.addAll(mTempBeans);
				initTopIndicator();
				if(mProductList.size() > 0){
					title_overlay.setVisibility(View.VISIBLE);
					if (title_overlay.getParent() instanceof View) {
						View mView =  (View)title_overlay.getParent();
						mView.setVisibility(View.VISIBLE);
					}
				}else{
					if (title_overlay.getParent() instanceof View) {
						View mView =  (View)title_overlay.getParent();
						mView.setVisibility(View.GONE);
					}
				}
				mTopAdapter.notifyDataSetChanged();
			}
		}else if(sRequest.flag == 1){
			// Both list-reply paths close the dialog and stop the refresh animation before
			// touching data.
			removeProgressDialog();
			mPullToRefreshScrollView.onRefreshComplete();
			
			if(isContentView){
				List<ContentListBean> mList = JSON.parseArray(sResponse.data.toString(),ContentListBean.class);
				mContentBeans.clear();
				mContentBeans.addAll(mList);
				// Pull-up stays enabled only while fewer rows than totalCount are held. With
				// totalCount 23, pages of 10 give 10 and then 20 rows (BOTH), and the third page
				// brings 23, which switches to PULL_FROM_START.
				if(mContentBeans.size() >=sResponse.totalCount){
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mContentBaseAdapter.notifyDataSetChanged();
				mContentBaseAdapter.setTitleName("优惠活动详情");
				Utility.setListViewHeightBasedOnChildren(mListView);
			}else{
				List<ProductListBean> mList = JSON.parseArray(sResponse.data.toString(),ProductListBean.class);
				mBeans.clear();
				mBeans.addAll(mList);
				if(mBeans.size() >=sResponse.totalCount){
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mBaseAdapter.notifyDataSetChanged();
				Utility.setListViewHeightBasedOnChildren(mListView);
			}
		}else if(sRequest.flag ==2){
			removeProgressDialog();
			mPullToRefreshScrollView.onRefreshComplete();
			if(isContentView){
				final List<ContentListBean> mList = JSON.parseArray(sResponse.data.toString(),
						ContentListBean.class);
				// Appends the next page instead of replacing the list; the same totalCount check
				// then decides whether pull-up stays on.
				mContentBeans.addAll(mList);
				if(mContentBeans.size() >=sResponse.totalCount){
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mContentBaseAdapter.notifyDataSetChanged();
				mContentBaseAdapter.setTitleName("优惠活动详情");
				Utility.setListViewHeightBasedOnChildren(mListView);
			}else{
				final List<ProductListBean> mList = JSON.parseArray(sResponse.data.toString(),
						ProductListBean.class);
				mBeans.addAll(mList);
				if(mBeans.size() >=sResponse.totalCount){
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mBaseAdapter.notifyDataSetChanged();
				Utility.setListViewHeightBasedOnChildren(mListView);
			}
		}
	}
	
	@Override
	public void notifyError(ResponseData sRequest, ResponseData sResponse, Exception e) {
		// Stops the refresh and the dialog as a success would, then picks the toast text. A
		// ConnectException gets the network text; otherwise the response's data is shown as text,
		// or a generic null-error string when there is none.
		mPullToRefreshScrollView.onRefreshComplete();
		removeProgressDialog();
		String errorMessage;
		if (e instanceof ConnectException) {
			errorMessage = getString(R.string.dialog_tip_net_error);
		} else if (sResponse != null && sResponse.data != null) {
			errorMessage = sResponse.data.toString();
		} else {
			errorMessage = getString(R.string.dialog_tip_null_error);
		}
		CustomToast.show(errorMessage, Toast.LENGTH_LONG);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog drops only the request held in requestID, which is the latest one
		// sent.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state is passed to the product list's adapter, mBaseAdapter.
		mBaseAdapter.listenStateChange(view, scrollState);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
