/*
 * Shows a screen of sale products or of promotion entries, each with a banner gallery on top and a
 * paged list below, filtered and sorted from three tabs that share one drop-down popup.
 * isContentView picks which pair of adapters, backing lists, request path and filter key is in
 * use. Tab and popup actions update category, subcategory, merchantName or sortBy and then usually
 * reload through loadBannerList and loadData, which post JSON requests through DataLoader with
 * this activity as callback. Replies reach notifyMessage, which tells banners (flag 12), first
 * pages or merchant names (flag 1) and next pages (flag 2) apart and fills the matching list.
 * indexFlag records which tab opened the popup, and requestID holds only the most recently started
 * request.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.bramezo.ui.widget.pull.PullToRefreshScrollView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.net.bean.ProductListBean;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.ProductTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.TXYAdapter;
import com.alvenia.wenjiang.ui.adpter.WJZXFunAdapter;
import com.alvenia.wenjiang.ui.widget.PopupWindowList;
import com.alvenia.wenjiang.ui.widget.TextUtil;
import com.alvenia.wenjiang.ui.widget.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class TXYFunActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView>,DialogInterface.OnCancelListener,DataCallback,AbsListView.OnScrollListener{

	/**
	 * Tab ids in left-to-right order. An id's index here is the tab index passed to setTabBg and
	 * clickTabCursor, and steps.length (3) sets the cursor width.
	 */
	private int[] steps = new int[]{R.id.tv_tab1,R.id.tv_tab2,R.id.tv_tab3};
    /**
     * Tab the cursor was last moved to; clickTabCursor starts its next slide from this tab's
     * position.
     */
    private int currIndex = 0;
    private ImageView tab_cursor;
    /**
     * Left inset of the cursor inside a tab. initTabCursor computes it from the same quotient as
     * bmpW, so it comes out 0.
     */
    private int offset = 0;
    /**
     * Cursor width in pixels, one tab's share of the screen width, e.g. 360 on a 1080-pixel-wide
     * screen.
     */
    private int bmpW;
    /**
     * Banner items for the product view, filled by flag 12 replies and read by the gallery
     * adapter, the dot row and the title.
     */
    private List<ProductListBean> mProductList = new ArrayList<ProductListBean>();
    /**
     * Product rows of the paged list; its size is the startIndex of the next page request.
     */
    private List<ProductListBean> mBeans = new ArrayList<ProductListBean>();
    /**
     * Banner items for the promotion view, filled by flag 12 replies while isContentView is true.
     */
    private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();
    /**
     * Promotion rows of the paged list; its size is the startIndex of the next page request.
     */
    private List<ContentListBean> mContentBeans = new ArrayList<ContentListBean>();
    /**
     * Merchant names for the second tab's popup. Once loaded, entry 0 is the "所有商家" item that
     * means no merchant filter, and any full reload empties the list so the names are fetched
     * again.
     */
    private List<String> mGridBeans = new ArrayList<String>();
    private TextView gallery_title;
    private PopupWindowList mPopList;
    /**
     * Sent with every banner and list request; each assignment in the class sets it to "32".
     */
    private String category = "32";
    /**
     * "3201" goes with the product view and "3202" with the promotion view, matching positions 0
     * and 1 of subcategoryTab1.
     */
    private String subcategory = "3201";
    /**
     * Sort key sent as sortBy, always paired with sortOrder DESC; it holds one of the two
     * sortByTab3 values.
     */
    private String sortBy = "issue_time";
    private String[] subcategoryTab1 = new String[]{"3201","3202"};
    /**
     * Arrow state of the selected tab: when true, the next setArrow(tv) on the same tab draws the
     * up arrow.
     */
    private boolean isUpYellow = false;
    /**
     * Indexed by the third tab's popup position and by flag: 0 sorts by issue time, 1 by discount,
     * in the same order as the labels added in onClick.
     */
    private String[] sortByTab3 = new String[]{"issue_time","discount"};
    public ProductTopGalleryAdapter mTopAdapter;
    public MainTopGalleryAdapter mContentTopAdapter;
    public TXYAdapter mBaseAdapter;
    public WJZXFunAdapter mContentBaseAdapter;
    /**是否显示促销活动的活动内容 true 显示 false不显示*/
    private boolean isContentView;
    private LinearLayout mIndicatorLayout;
	public LinearLayout title_overlay;
	public Gallery mTopGallery;
	public PullToRefreshScrollView mPullToRefreshScrollView;
	public ListView mListView;
	/**
	 * Which tab opened the shared popup (0, 1 or 2); the popup's item listener reads positions
	 * according to it.
	 */
	private int indexFlag = 0;
	/**
	 * Tab whose arrow icon was set last; setArrow compares against it to choose between toggling
	 * and moving the highlight.
	 */
	private TextView lastTextView;
	/**
	 * Merchant filter; null or empty sends none. The product view sends it as merchantName, the
	 * promotion view as title.
	 */
	private String merchantName = null;
	/**
	 * Container of the banner gallery; tab clicks make it visible again if it is GONE.
	 */
	private View top_gallery_layout;
	private int flag = 0;// 最新发布 --- 0  最低折扣 --- 1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_txy_fun);
        // The order matters: initParams uses views found by initViews, and initListeners registers
        // on mPopList, which initParams creates.
        initViews();
        initParams();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tab_cursor = (ImageView) findViewById(R.id.tab_cursor);
        top_gallery_layout = findViewById(R.id.top_gallery_layout);
        mTopGallery = (Gallery) findViewById(R.id.top_gallery);
        title_overlay = (LinearLayout) findViewById(R.id.title_overlay);
        // The gallery's height is 60% of the screen width, e.g. 648 pixels on a 1080-pixel-wide
        // screen.
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery.getLayoutParams();
        mLayoutParams.height = (int)(MDMUtils.mScreenWidth*0.6);
        mTopGallery.setLayoutParams(mLayoutParams);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);
        tv_center_title.setText("淘相因");
        mPullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scroll_view);
        mListView = (ListView)findViewById(R.id.list_view);
        gallery_title = (TextView) findViewById(R.id.gallery_title);
        // Starting with the first tab as lastTextView makes the initial setTabBg(0) take the
        // same-tab branch of setArrow, which draws the down arrow and leaves isUpYellow true.
        lastTextView = (TextView) findViewById(R.id.tv_tab1);
    }

    @Override
    protected void initParams() {
        super.initParams();
        initTabCursor(steps.length);
        setTabBg(0);
        // Each adapter is built once over its field list, so later clear/addAll plus
        // notifyDataSetChanged update it in place. The product pair goes in first because
        // isContentView starts false.
        mTopAdapter = new ProductTopGalleryAdapter(this,mProductList);
        mTopGallery.setAdapter(mTopAdapter);
        mBaseAdapter = new TXYAdapter(this,mBeans);
        mListView.setAdapter(mBaseAdapter);
        mPopList = new PopupWindowList(this);
        mContentTopAdapter = new MainTopGalleryAdapter(this,mContentList);
        mContentBaseAdapter = new WJZXFunAdapter(this,mContentBeans);
        // The startup loads clear nothing. The list request is issued last, so requestID ends up
        // holding it.
        loadBannerList(false);
        loadData(true,false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
        // Every tab routes its taps to onClick.
        for(int id : steps){
        	findViewById(id).setOnClickListener(this);
        }
        mTopGallery.setOnItemSelectedListener(this);
        mTopGallery.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The one popup serves all three tabs. indexFlag, set in onClick, tells which list its
        // positions refer to.
        mPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				mPopList.dismiss();
				// Position 0 ("特卖") selects subcategory 3201 and the product view; position 1
				// ("优惠活动") selects 3202 and the promotion view. isContentView is set before the
				// loads so they clear and query the newly chosen view.
				if(indexFlag == 0){
					subcategory = subcategoryTab1[position];
					((TextView)findViewById(R.id.tv_tab1)).setText((String)mPopList.getItem(position));
					if(position == 0){
						isContentView = false;
						mTopGallery.setAdapter(mTopAdapter);
                	    mListView.setAdapter(mBaseAdapter);
					}else{
						isContentView = true;
						mTopGallery.setAdapter(mContentTopAdapter);
                	    mListView.setAdapter(mContentBaseAdapter);
					}
					loadBannerList(true);
					loadData(true,true);
				}else if(indexFlag == 1){
					// Position 0 is the "所有商家" entry that notifyMessage puts at the head, so
					// choosing it removes the merchant filter.
					if(position == 0){
						merchantName = null;
						((TextView)findViewById(R.id.tv_tab2)).setText(mGridBeans.get(position));
					}else{
						merchantName = mGridBeans.get(position);
						((TextView)findViewById(R.id.tv_tab2)).setText(mGridBeans.get(position));
					}
					loadBannerList(true);
					loadData(true,true);
				}else{
					// The new sort is stored either way, but it reloads at once only in the
					// product view with no merchant filter; otherwise it goes out with the next
					// request.
					flag = position;
					sortBy = sortByTab3[position];
					((TextView)findViewById(R.id.tv_tab3)).setText((String)mPopList.getItem(position));
					 if(!isContentView){
						 if(merchantName==null){
							 loadBannerList(true);
							 loadData(true,true);
						  }
					 }
				}
				// Marks the chosen entry so it shows as checked.
				mPopList.setItemChecked(position);
			}
		});
        mPopList.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// After dismissal the selected tab's arrow points down again, and isUpYellow flips
				// so the next tap on the same tab draws the up arrow.
				setArrow();
			}
		});
        mPullToRefreshScrollView.setOnRefreshListener(this);
    }

    /**
     * Sizes the cursor to one tab's width (screen width divided by block) and shifts its image by
     * offset. With 1080 pixels and 3 tabs, bmpW is 360 and offset is (360 - 360) / 2 = 0.
     */
    private void initTabCursor(int block) {
        ViewGroup.LayoutParams lp = tab_cursor.getLayoutParams();
        bmpW = MDMUtils.mScreenWidth/block;
        lp.width = bmpW;
        tab_cursor.setLayoutParams(lp);
        offset = (MDMUtils.mScreenWidth/block - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        tab_cursor.setImageMatrix(matrix);
    }
    
    /**
     * one is a tab's width, so with offset 0 and bmpW 360 a move from tab 0 to tab 2 slides x from
     * 0 to 720. setFillAfter keeps the cursor where the slide ends, and currIndex is updated so
     * the next slide starts there.
     */
    private void clickTabCursor(int index) {
            setTabBg(index);
            int one = offset*2 +bmpW;
            int two = one*2;
            TranslateAnimation animation = new TranslateAnimation(one * currIndex,
                                        one*index, 0, 0);
            currIndex = index;
            animation.setFillAfter(true);
            animation.setDuration(100);
            tab_cursor.startAnimation(animation);
    }
    
    /**
     * Colors the selected tab orange and the others grey. Only the selected tab's arrow is
     * touched, through setArrow(tv).
     */
    private void setTabBg(int index){
    	for(int i =0;i<steps.length;i++){
			TextView tv = (TextView)findViewById(steps[i]);
		    if(i == index){
		    	tv.setTextColor(0xffe88700);
		    	setArrow(tv);
		    }else{
		    	tv.setTextColor(0xff666666);
		    }
		}
    }
    
    /**
     * On the same tab as last time, draws up or down according to isUpYellow and then flips it, so
     * repeated taps alternate. On a new tab, resets the previous tab to the plain down arrow,
     * gives the new tab the yellow down arrow, sets isUpYellow true so its next tap draws up, and
     * records it as lastTextView.
     */
    private void setArrow(TextView tv){
	    	if(tv == lastTextView){
		    	  if(isUpYellow){
		    		  TextUtil.setTextDrawable(tv, R.drawable.up_yellow);
		    	  }else{
		    		  TextUtil.setTextDrawable(tv, R.drawable.down_yellow);
		    	  }
		    	  isUpYellow = !isUpYellow;
		      }else{
		        	  if(lastTextView != null){
		        		  TextUtil.setTextDrawable(lastTextView, R.drawable.down);
		        	  }
		        	  TextUtil.setTextDrawable(tv, R.drawable.down_yellow);
		        	  isUpYellow = true;
		        	  lastTextView = tv;
		      }
    }
    
    /**
     * Runs on popup dismissal: puts the yellow down arrow back on the current tab and flips
     * isUpYellow, undoing the flip made when the popup opened.
     */
    private void setArrow(){
    	isUpYellow = !isUpYellow;
    	if(lastTextView!=null){
    		TextUtil.setTextDrawable(lastTextView, R.drawable.down_yellow);
    	}
    }

    /**
     * Requests the banner items (isBanner 1) for the current view, filters and sort; the reply
     * reaches notifyMessage as flag 12. With clearData, the current view's banner list is emptied
     * and the overlay hidden first, so old banners do not show while new ones load.
     */
    private void loadBannerList(boolean clearData){
    	if(clearData){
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
        mJson.put("isBanner",1);
        if(StringUtil.isNotEmpty(sortBy)){
        	mJson.put("sortBy", sortBy);
        }
        mJson.put("sortOrder","DESC");
        ResponseData request = new ResponseData();
        // Flag 12 lets notifyMessage tell this reply from list pages (flags 1 and 2).
        request.flag = 12;
        // The two views differ in path and in the key that carries merchantName: title for
        // promotions, merchantName for products.
        if(isContentView){
        	request.path = NetURL.CONTENT_LIST;
        	if(StringUtil.isNotEmpty(merchantName)){
            	mJson.put("title",merchantName);
            }

        }else{
        	request.path = NetURL.PRODUCT_LIST;
        	if(StringUtil.isNotEmpty(merchantName)){
            	mJson.put("merchantName",merchantName);
            }
        }
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        // Overwrites requestID, so onCancel and loadMoreData see only this newest request.
        requestID = DataLoader.getInstance().loadData(this, request);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // gallery_title is blanked on every click, the back button included.
        int id = v.getId();
        gallery_title.setText("");
        switch (id){
        case R.id.tv_left_title_layout:
            finish();
            break;
        case R.id.tv_tab1:
        	indexFlag = 0;
        	// A tap on the first tab always returns to category 32 and to the top of the scroll
        	// view.
        	resetScrollView();
        	if(mListView.getVisibility() == View.GONE){
        		mListView.setVisibility(View.VISIBLE);
        	}
	    	category = "32";
        	// This compare must run before clickTabCursor below, which moves lastTextView to this
        	// tab. A tap on the already selected tab opens the view choice. A tap coming from
        	// another tab restores the last chosen view with its subcategory and adapters, then
        	// reloads it.
        	if(v == lastTextView){
        		mPopList.cleanList();
        		mPopList.addItems(new String[]{"特卖","优惠活动"});
        		mPopList.showAsDropDown(v);
        	}else{
        		if(top_gallery_layout.getVisibility() == View.GONE){
        			top_gallery_layout.setVisibility(View.VISIBLE);
        		}
            	if(isContentView){
            		category = "32";
            		subcategory = "3202";
                	mTopGallery.setAdapter(mContentTopAdapter);
                    mListView.setAdapter(mContentBaseAdapter);
                }else{
                	category = "32";
                    subcategory = "3201";
                	mTopGallery.setAdapter(mTopAdapter);
                    mListView.setAdapter(mBaseAdapter);
                }
            	loadBannerList(true);
            	loadData(true,true);
        	}
        	clickTabCursor(0);
        	break;
        // Without loaded merchant names, the merchant request is sent and notifyMessage opens the
        // popup when the names arrive. The arrow is forced up after clickTabCursor because this
        // tab opens the popup on every tap.
        case R.id.tv_tab2:
        	indexFlag = 1;
        	if(mGridBeans.size()>0){
        		mPopList.cleanList();
        		mPopList.addItems(mGridBeans);
        		mPopList.showAsDropDown(findViewById(R.id.tv_tab2));
        	}else{
        		loadData(true);
        	}
        	clickTabCursor(1);
        	TextView tv = (TextView)findViewById(steps[1]);
        	TextUtil.setTextDrawable(tv, R.drawable.up_yellow);
        	isUpYellow = false;
        	lastTextView = tv;
        	break;
        case R.id.tv_tab3:
        	indexFlag = 2;
        	if(mListView.getVisibility() == View.GONE){
        		mListView.setVisibility(View.VISIBLE);
        	}
        	// A tap on the already selected tab opens the sort choice. Otherwise the sort last
        	// chosen (flag) is restored, and the list reloads only in the product view with no
        	// merchant filter.
        	if(v == lastTextView){
        		mPopList.cleanList();
        		mPopList.addItems(new String[]{"最新发布","最低折扣"});
        		mPopList.showAsDropDown(v);
        	}else{
	            	sortBy = sortByTab3[flag];
	                if(!isContentView){
	                	if(merchantName==null){
	                		resetScrollView();
	                		if(top_gallery_layout.getVisibility() == View.GONE){
	                			top_gallery_layout.setVisibility(View.VISIBLE);
	                		}
							loadBannerList(true);
	                		loadData(true,true);
	                	}
	                }
        	}
        	clickTabCursor(2);
        	break;
        }
    }
    
    /**
     * Scrolls the pull-to-refresh content back to its top and gives the list fresh
     * MATCH_PARENT/WRAP_CONTENT layout params, discarding whatever height it had.
     */
    public void resetScrollView(){
    	mPullToRefreshScrollView.getRefreshableView().scrollTo(0,0);
    	LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	mListView.setLayoutParams(mLayoutParams);
    }

    /**
     * Rebuilds the dot row for the current view's banner list, one normal dot per item, then
     * selects dot 0. With an empty list the row is hidden and its old dots are left as they were.
     */
    public void initTopIndicator(){
        if(isContentView){
            if(mContentList.size() == 0){
                mIndicatorLayout.setVisibility(View.GONE);
                return;
            }else{
                mIndicatorLayout.setVisibility(View.VISIBLE);
            }
        }else{
            if(mProductList.size() == 0){
                mIndicatorLayout.setVisibility(View.GONE);
                return;
            }else{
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
        for(int i=0;i<count;i++){
            ImageView img = new ImageView(this);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setImageResource(R.drawable.ic_item_normal);
            mIndicatorLayout.addView(img);
        }
        updateTopGalleryItem(0);
    }

    /**
     * Marks dot index as selected and the rest as normal, then shows that banner's title or
     * product name. An index past the current banner list leaves the title unchanged.
     */
    public synchronized void updateTopGalleryItem(int index){
        // 改变当前背景图片
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            if (i == index) {
                ((ImageView)mIndicatorLayout.getChildAt(i))
                        .setImageResource(R.drawable.ic_item_selected);
            } else {
                ((ImageView)mIndicatorLayout.getChildAt(i))
                        .setImageResource(R.drawable.ic_item_normal);
            }
        }
        if(isContentView){
            if(index < mContentList.size()){
                gallery_title.setText(mContentList.get(index).title);
            }
        }else{
            if(index < mProductList.size()){
                gallery_title.setText(mProductList.get(index).productName);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The gallery's selection drives the dots and the title shown over the banner.
        updateTopGalleryItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(isContentView){
            if(position < mContentList.size()){
                Intent intent = new Intent(this,ZXXQDetailActivity.class);
                intent.putExtra("ID",String.valueOf(mContentList.get(position).contentId));
                intent.putExtra("NAME", "优惠活动详情");
                startActivity(intent);
            }
        }else{
            if(position < mProductList.size()){
                Intent intent = new Intent(this,TXYDetailActivity.class);
                intent.putExtra("ID", String.valueOf(mProductList.get(position).productId));
                startActivity(intent);
            }
        }
    }
    
    //查询商家列表
    private void loadData(boolean showProgress){
    	// Fetches the first 10 merchant names. It shares flag 1 with the list's first page, so
    	// notifyMessage uses the request path to tell the two apart.
    	ResponseData request = new ResponseData();
        request.flag = 1;
        JSONObject mJson = new JSONObject();
        mJson.put("count", 10);
        mJson.put("startIndex", "0");
        request.path = NetURL.PRODUCT_MERCHANT;
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        requestID = DataLoader.getInstance().loadData(this, request);
        if(showProgress){
            showProgressDialog(this);
        }
    }

    //查询商品或优惠活动列表
    private void loadData(boolean showProgress,boolean clearData){
    	// clearData also empties the merchant names, so the second tab fetches them anew, and it
    	// empties the current view's rows before the request goes out.
    	if(clearData){
    		mGridBeans.clear();
    		if(isContentView){
    			mContentBeans.clear();
    			mContentBaseAdapter.notifyDataSetChanged();
    		}else{
    			mBeans.clear();
    			mBaseAdapter.notifyDataSetChanged();
    		}
        }
        ResponseData request = new ResponseData();
        // This is always the first page (startIndex 0, 10 rows); notifyMessage replaces the rows
        // with the reply.
        request.flag = 1;
        JSONObject mJson = new JSONObject();
        mJson.put("count", 10);
        mJson.put("startIndex", "0");
        mJson.put("category", category);
        mJson.put("subcategory", subcategory);
        if(StringUtil.isNotEmpty(sortBy)){
        	mJson.put("sortBy", sortBy);
        }
        mJson.put("sortOrder","DESC");
        if(isContentView){
        	request.path = NetURL.CONTENT_LIST;
        	if(StringUtil.isNotEmpty(merchantName)){
            	mJson.put("title",merchantName);
            }
        }else{
        	request.path = NetURL.PRODUCT_LIST;
        	if(StringUtil.isNotEmpty(merchantName)){
            	mJson.put("merchantName",merchantName);
            }
        }
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        requestID = DataLoader.getInstance().loadData(this, request);
        if(showProgress){
            showProgressDialog(this);
        }
    }

    /**
     * Sends nothing while the request in requestID is still running, so repeated pull-ups don't
     * stack page requests. Otherwise asks for the 10 rows after those already shown: with 10
     * product rows loaded, startIndex is "10". Replies come back as flag 2 and are appended.
     */
    private void loadMoreData(){
    	if(!DataLoader.getInstance().isHasTask(requestID)){
    		ResponseData data = new ResponseData();
            data.flag = 2;
            JSONObject mJson = new JSONObject();
            mJson.put("count", 10);
            mJson.put("category", category);
            mJson.put("subcategory", subcategory);
            if(StringUtil.isNotEmpty(sortBy)){
            	mJson.put("sortBy", sortBy);
            }
            mJson.put("sortOrder","DESC");
            if(isContentView){
            	data.path = NetURL.CONTENT_LIST;
            	if(StringUtil.isNotEmpty(merchantName)){
                	mJson.put("title",merchantName);
                }
            	mJson.put("startIndex", ""+mContentBeans.size());
            }else{
            	data.path = NetURL.PRODUCT_LIST;
            	if(StringUtil.isNotEmpty(merchantName)){
                	mJson.put("merchantName",merchantName);
                }
            	mJson.put("startIndex", ""+mBeans.size());
            }
            data.type = InfoType.POST_REQUEST.toString();
            data.data = mJson;
            requestID = DataLoader.getInstance().loadData(this, data);
    	}
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down reloads only the first list page, without clearing rows or showing a dialog;
		// banners are not fetched again.
		loadData(false,false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-up asks for the next page through loadMoreData.
		loadMoreData();
	}

	@Override
	public void preExecute(ResponseData request) {
		
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response)
			throws Exception {
		// A late answer for the other view (sale products or promotions) is dropped.
		if(!NetURL.PRODUCT_MERCHANT.equals(request.path) && NetURL.CONTENT_LIST.equals(request.path) != isContentView){
			return;
		}
		// Merchant replies always pass the check above, whichever view is shown. Every reply that
		// passes ends the pull-to-refresh indicator and the progress dialog.
		mPullToRefreshScrollView.onRefreshComplete();
		removeProgressDialog();
		// Banner reply: the current view's banner list is replaced and the dots rebuilt. The
		// overlay's parent is shown when there are items and hidden when there are none.
		if(request.flag == 12){
			if(isContentView){
				mContentList.clear();
	            List<ContentListBean> mTempBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
	            mContentList.addAll(mTempBeans);
	            initTopIndicator();
	            if(mContentList.size()>0){
	            	title_overlay.setVisibility(View.VISIBLE);
	            	if(title_overlay.getParent() instanceof View){
	            		View mView = (View)title_overlay.getParent();
	            		mView.setVisibility(View.VISIBLE);
	            	}
	            }else{
	            	if(title_overlay.getParent() instanceof View){
	            		View mView = (View)title_overlay.getParent();
	            		mView.setVisibility(View.GONE);
	            	}
	            }
	            mContentTopAdapter.notifyDataSetChanged();
			}else{
				mProductList.clear();
	            List<ProductListBean> mTempBeans = JSON.parseArray(response.data.toString(), ProductListBean.class);
	            mProductList.addAll(mTempBeans);
	            initTopIndicator();
	            if(mProductList.size()>0){
	            	title_overlay.setVisibility(View.VISIBLE);
	            	if(title_overlay.getParent() instanceof View){
	            		View mView = (View)title_overlay.getParent();
	            		mView.setVisibility(View.VISIBLE);
	            	}
	            }else{
	            	if(title_overlay.getParent() instanceof View){
	            		View mView = (View)title_overlay.getParent();
	            		mView.setVisibility(View.GONE);
	            	}
	            }
	            mTopAdapter.notifyDataSetChanged();
			}
		}else if(request.flag == 1){
			// The "所有商家" head entry is added after parsing, so popup position 0 means no filter,
			// and the popup opens under the second tab.
			if(request.path.equals(NetURL.PRODUCT_MERCHANT)){
				mGridBeans.clear();
				List<String> mTempBeans = JSON.parseArray(response.data.toString(), String.class);
				mGridBeans.addAll(mTempBeans);
				mPopList.cleanList();
				mGridBeans.add(0, "所有商家");
				mPopList.addItems(mGridBeans);
				mPopList.showAsDropDown(findViewById(R.id.tv_tab2));
			}else{
				// First page: the rows are replaced. Once the row count reaches totalCount only
				// pull-down is left; otherwise pull-up stays for more pages. For example, 10 of 25
				// rows keeps BOTH.
				if(isContentView){
					List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
					mContentBeans.clear();
					mContentBeans.addAll(mList);
					if(mContentBeans.size()>=response.totalCount){
						mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		            }else{
		            	mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		            }
					mContentBaseAdapter.notifyDataSetChanged();
					mContentBaseAdapter.setTitleName("优惠活动详情");
		            Utility.setListViewHeightBasedOnChildren(mListView);
				}else{
					List<ProductListBean> mList = JSON.parseArray(response.data.toString(), ProductListBean.class);
		            mBeans.clear();
		            mBeans.addAll(mList);
		            if(mBeans.size()>=response.totalCount){
						mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		            }else{
		            	mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		            }
					mBaseAdapter.notifyDataSetChanged();
		            Utility.setListViewHeightBasedOnChildren(mListView);
				}
			}
		} else if(request.flag == 2){
			// Next page: rows are appended, then the same mode check runs. At 20 of 25, BOTH
			// stays; at 25 of 25, only pull-down remains.
			if(isContentView){
				List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
	            mContentBeans.addAll(mList);
	            if(mContentBeans.size()>=response.totalCount){
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	            }else{
	            	mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	            }
	            mContentBaseAdapter.notifyDataSetChanged();
	            mContentBaseAdapter.setTitleName("优惠活动详情");
	            Utility.setListViewHeightBasedOnChildren(mListView);
			}else{
				List<ProductListBean> mList = JSON.parseArray(response.data.toString(), ProductListBean.class);
	            mBeans.addAll(mList);
	            if(mBeans.size()>=response.totalCount){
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
	public void notifyError(ResponseData request, ResponseData response,
			Exception e) {
		// Ends the refresh and the dialog, then shows a long toast: the network-error text for a
		// ConnectException, else the reply's data text when there is one, else the empty-reply
		// text.
		mPullToRefreshScrollView.onRefreshComplete();
		removeProgressDialog();
		String msg = (e instanceof ConnectException) ? getString(R.string.dialog_tip_net_error):
			(response!=null && response.data!=null?response.data.toString():getString(R.string.dialog_tip_null_error));
		CustomToast.show(msg,Toast.LENGTH_LONG);
	}
	
	@Override
    public void onCancel(DialogInterface dialog) {
        // Only the request in requestID, the newest one started, is cleared.
        DataLoader.getInstance().clearRequest(requestID);
        removeProgressDialog();
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwards the list's scroll state to the product adapter, whichever adapter the list
		// holds.
		mBaseAdapter.listenStateChange(view, scrollState);
	}
	
}
