/*
 * Shows a five-tab content page: four tabs each fetch a banner carousel and a paged content list
 * for one category and subcategory pair, and the third tab swaps both out for a MapRoutesWidget. A
 * tab click recolours the tab labels, slides the cursor, toggles which of the map, banner block,
 * list and grid is visible, stores the new pair in category and subcategory, and sends a banner
 * request and a first-page request. All three request kinds go through DataLoader and return to
 * notifyMessage, which tells them apart by request.flag: 0x0c is banners, 0x01 is the first page
 * (replace) and 0x02 is the next page (append). mBeans backs both the list and the grid adapter;
 * the grid is used only for the 1905 pair and the list for the others.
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
import android.widget.GridView;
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
import com.alvenia.wenjiang.ui.adpter.GridViewAdapter;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.WJZXFunAdapter;
import com.alvenia.wenjiang.ui.widget.MapRoutesWidget;
import com.alvenia.wenjiang.ui.widget.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 玩转温江
 *
 */
public class WZWJFunActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>, DialogInterface.OnCancelListener, DataCallback, AbsListView.OnScrollListener {

    public PullToRefreshScrollView mPullToRefreshScrollView;
    public ListView mListView;
    public GridView mGridView;
    private TextView gallery_title;
    private LinearLayout mIndicatorLayout;
    private MapRoutesWidget mapRoutes;
    private View top_gallery_layout;
    //标识光标滚动时的偏移量
    private int offset = 0;
    //标识当前tab
    private int currIndex = 0;
    //光标图像宽度
    private int bmpW;
    //光标
    private ImageView tab_cursor;
    /**
     * Tab label ids in display order; the array index is the tab index used by clickTabCursor and
     * setTabBg, and its length sets the cursor width.
     */
    private int[] steps = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5};
    //轮播列表
    private List<ContentListBean> mContentList = new ArrayList<>();
    //轮播适配器
    public MainTopGalleryAdapter mTopAdapter;
    public Gallery mTopGallery;
    //轮播标题所在布局
    public LinearLayout title_overlay;
    //列表适配器
    public WJZXFunAdapter mBaseAdapter;
    /**
     * Content items for the current tab; emptied on a tab change, replaced by a first-page
     * response and extended by a next-page response.
     */
    private List<ContentListBean> mBeans = new ArrayList<>();
    /**
     * Current pair sent with every banner and list request; the initial values match the first
     * tab, and onClick overwrites them before reloading.
     */
    private String category = "19";
    private String subcategory = "1905";
    //网格适配器
    public GridViewAdapter mGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wzwj_fun);
        // Views must be looked up before initParams, which attaches adapters and starts requests,
        // and before initListeners registers on them.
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
        // The banner height is 60% of the screen width, e.g. 1080 px wide gives a 648 px tall
        // gallery; the cast requires the gallery's layout params to be FrameLayout params.
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery.getLayoutParams();
        mLayoutParams.height = (int) (MDMUtils.mScreenWidth * 0.6);
        mTopGallery.setLayoutParams(mLayoutParams);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);
        tv_center_title.setText("玩转温江");
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mGridView = (GridView) findViewById(R.id.grid_view);
        gallery_title = (TextView) findViewById(R.id.gallery_title);
        mapRoutes = (MapRoutesWidget) findViewById(R.id.mapRoutes);
        top_gallery_layout = findViewById(R.id.top_gallery_layout);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The initial state matches tab index 0, the grid tab: first label highlighted and cursor
        // at the left edge.
        initTabCursor(steps.length);
        setTabBg(0);
        // The banner adapter is created here but attached to the gallery only when a banner
        // response arrives in notifyMessage.
        mTopAdapter = new MainTopGalleryAdapter(this, mContentList);
        mBaseAdapter = new WJZXFunAdapter(this, mBeans);
        mListView.setAdapter(mBaseAdapter);
        mGridAdapter = new GridViewAdapter(this, mBeans);
        mGridView.setAdapter(mGridAdapter);

        // Both requests start at once; loadData runs second, so requestID ends up holding the list
        // request's id.
        loadBannerList(false);
        loadData(true, false);
        mapRoutes.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        top_gallery_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
        // Every tab label reports to onClick, which dispatches on the view id.
        for (int id : steps) {
            findViewById(id).setOnClickListener(this);
        }
        mTopGallery.setOnItemSelectedListener(this);
        mTopGallery.setOnItemClickListener(this);
        mPullToRefreshScrollView.setOnRefreshListener(this);

    }

    /**
     * Returns the scroll view to the top and gives the list fresh MATCH_PARENT by WRAP_CONTENT
     * params, dropping any height applied to it earlier; notifyMessage sets a height again through
     * Utility once new items arrive. Tabs 2, 4 and 5 call this; tab 1 does the same for the grid
     * inline.
     */
    public void resetScrollView() {
        mPullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.setLayoutParams(mLayoutParams);
    }

    private void initTabCursor(int block) {
        ViewGroup.LayoutParams lp = tab_cursor.getLayoutParams();
        // The cursor width is an equal share of the screen, e.g. 1080 px and 5 tabs gives bmpW
        // 216; offset is then (216 - 216) / 2 = 0, so the matrix leaves the image at the left
        // edge.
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
        // one is the distance between adjacent tab slots, 216 px in the 1080 px example; moving
        // from index 0 to index 2 animates from 0 to 432 px. The start position uses currIndex, so
        // it must be read before currIndex is overwritten.
        int one = offset * 2 + bmpW;
        Animation animation = new TranslateAnimation(currIndex * one, one * index, 0, 0);
        currIndex = index;
        // Fill-after keeps the cursor drawn at the end position, since a TranslateAnimation does
        // not move the view itself.
        animation.setFillAfter(true);
        animation.setDuration(100);
        tab_cursor.startAnimation(animation);
    }

    private void setTabBg(int index) {
        // Only the label at index turns orange and the rest turn grey; an index outside 0 to 4
        // greys all of them.
        for (int i = 0; i < steps.length; i++) {
            TextView tv = (TextView) findViewById(steps[i]);
            if (i == index) {
                tv.setTextColor(0xffe88700);
            } else {
                tv.setTextColor(0xff666666);
            }
        }
    }

    private void loadBannerList(boolean clearData) {
        // Sends the banner request for the current pair with isBanner set to 1; with clearData the
        // old banners and the title overlay are removed first so stale items don't show while the
        // request runs.
        gallery_title.setText("");
        if (clearData) {
            title_overlay.setVisibility(View.INVISIBLE);
            mContentList.clear();
            if (mTopAdapter != null) {
                mTopAdapter.notifyDataSetChanged();
            }
        }

        JSONObject mJson = new JSONObject();
        mJson.put("isBanner", 1);//轮播得到结果
        ResponseData request = new ResponseData();
        // Flag 0x0c routes the response to the banner branch of notifyMessage.
        request.flag = 0x0c;
        mJson.put("category", category);
        mJson.put("subcategory", subcategory);
        request.path = NetURL.CONTENT_LIST;
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        // requestID is shared with the list requests, so whichever request is sent last owns it.
        this.requestID = DataLoader.getInstance().loadData(this, request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                finish();
                break;
            case R.id.tv_tab1:
                // Tab 1 shows the grid and banner and hides the list and map; the grid gets fresh
                // WRAP_CONTENT params so its height is set again by notifyMessage.
                mPullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mGridView.setLayoutParams(mLayoutParams);
                clickTabCursor(0);
                if (mapRoutes.getVisibility() == View.VISIBLE) {
                    mapRoutes.setVisibility(View.GONE);
                }
                if (top_gallery_layout.getVisibility() == View.GONE) {
                    top_gallery_layout.setVisibility(View.VISIBLE);
                }
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                }
                if (mGridView.getVisibility() == View.GONE) {
                    mGridView.setVisibility(View.VISIBLE);
                }
                category = "19";
                subcategory = "1905";
                // Banners and list are both cleared, and the first page is fetched with a progress
                // dialog.
                loadBannerList(true);
                loadData(true, true);
                break;
            case R.id.tv_tab2:
                // Tabs 2, 4 and 5 differ only in subcategory: each shows the banner block and
                // list, hides the grid and map, and reloads.
                clickTabCursor(1);
                resetScrollView();
                if (mapRoutes.getVisibility() == View.VISIBLE) {
                    mapRoutes.setVisibility(View.GONE);
                }
                if (top_gallery_layout.getVisibility() == View.GONE) {
                    top_gallery_layout.setVisibility(View.VISIBLE);
                }
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                }
                if (mGridView.getVisibility() == View.VISIBLE) {
                    mGridView.setVisibility(View.GONE);
                }
                category = "19";
                subcategory = "1904";
                loadBannerList(true);
                loadData(true, true);
                break;
            case R.id.tv_tab3:
                clickTabCursor(2);
                // The map tab sends no request and leaves category and subcategory unchanged, so
                // the previous tab's items stay in mBeans while hidden; initLocation runs on every
                // click of this tab.
                mapRoutes.initLocation();
                mapRoutes.setVisibility(View.VISIBLE);
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                }
                if (mGridView.getVisibility() == View.VISIBLE) {
                    mGridView.setVisibility(View.GONE);
                }
                if (top_gallery_layout.getVisibility() == View.VISIBLE) {
                    top_gallery_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_tab4:
                clickTabCursor(3);
                resetScrollView();
                if (mapRoutes.getVisibility() == View.VISIBLE) {
                    mapRoutes.setVisibility(View.GONE);
                }
                if (top_gallery_layout.getVisibility() == View.GONE) {
                    top_gallery_layout.setVisibility(View.VISIBLE);
                }
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                }
                if (mGridView.getVisibility() == View.VISIBLE) {
                    mGridView.setVisibility(View.GONE);
                }
                category = "19";
                subcategory = "1902";
                loadBannerList(true);
                loadData(true, true);
                break;
            case R.id.tv_tab5:
                clickTabCursor(4);
                resetScrollView();
                if (mapRoutes.getVisibility() == View.VISIBLE) {
                    mapRoutes.setVisibility(View.GONE);
                }
                if (top_gallery_layout.getVisibility() == View.GONE) {
                    top_gallery_layout.setVisibility(View.VISIBLE);
                }
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                }
                if (mGridView.getVisibility() == View.VISIBLE) {
                    mGridView.setVisibility(View.GONE);
                }
                category = "19";
                subcategory = "1903";
                loadBannerList(true);
                loadData(true, true);
                break;
        }
    }

    /**
     * 初始化指示图标
     */
    public void initTopIndicator() {
        // Builds one dot per banner, replacing any previous dots, then marks the first selected;
        // with no banners the dot row is hidden.
        if (mContentList.size() != 0) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            mIndicatorLayout.removeAllViews();
            for (int i = 0; i < mContentList.size(); i++) {
                //添加图标作为点
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                img.setImageResource(R.drawable.ic_item_normal);
                mIndicatorLayout.addView(img);
            }
            updateTopGalleryItem(0);
        } else {
            mIndicatorLayout.setVisibility(View.GONE);
        }
    }

    public synchronized void updateTopGalleryItem(int index) {
        // Marks the dot at index selected and all others normal; an index not below the child
        // count leaves every dot normal.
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
        // Runs when the gallery's selected item changes, keeping the dots and the title text in
        // step with the shown banner.
        updateTopGalleryItem(position);
        ContentListBean temp = (ContentListBean) mTopAdapter.getItem(position);
        gallery_title.setText(temp.title);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen with the banner's contentId as a string; the bound check skips
        // positions outside the loaded banners.
        if (position < mContentList.size()) {
            Intent intent = new Intent(this, ZXXQDetailActivity.class);
            intent.putExtra("ID", String.valueOf(mContentList.get(position).contentId));
            intent.putExtra("NAME", "玩转温江");
            startActivity(intent);
        }
    }

    private void loadData(boolean showProgress, boolean clearData) {
        // Fetches the first page, count 10 from startIndex 0, for the current pair; flag 0x01
        // makes notifyMessage replace mBeans. clearData empties the views first so the old tab's
        // items vanish at once; a pull-down refresh passes false and keeps them until the response
        // replaces them.
        if (clearData) {
            mBeans.clear();
            // Both adapters share mBeans, so both are told.
            mBaseAdapter.notifyDataSetChanged();
            mGridAdapter.notifyDataSetChanged();
        }
        JSONObject mJson = new JSONObject();
        mJson.put("count", 10);
        mJson.put("startIndex", "0");
        ResponseData request = new ResponseData();
        request.flag = 0x01;
        mJson.put("category", category);
        mJson.put("subcategory", subcategory);
        request.path = NetURL.CONTENT_LIST;
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        this.requestID = DataLoader.getInstance().loadData(this, request);
        if (showProgress) {
            showProgressDialog(this);
        }
    }

    private void loadMoreData() {
        // Requests the next 10 items starting at the number already held, e.g. 10 items loaded
        // gives startIndex "10"; flag 0x02 makes notifyMessage append. Nothing is sent while
        // DataLoader still reports a task for requestID, so repeated pull-ups don't queue
        // duplicate pages.
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            JSONObject mJson = new JSONObject();
            mJson.put("count", 10);
            mJson.put("startIndex", "" + mBeans.size());
            ResponseData data = new ResponseData();
            mJson.put("category", category);
            mJson.put("subcategory", subcategory);
            data.flag = 0x02;
            data.path = NetURL.CONTENT_LIST;
            data.type = InfoType.POST_REQUEST.toString();
            data.data = mJson;
            this.requestID = DataLoader.getInstance().loadData(this, data);

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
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
        // The banner list is replaced, not merged, and the title overlay's parent is set GONE when
        // there are no banners so the empty block takes no space.
        if (request.flag == 0x0c) { // 轮播
            mContentList.clear();
            List<ContentListBean> mTempBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
            mContentList.addAll(mTempBeans);
            mTopGallery.setAdapter(mTopAdapter);
            initTopIndicator();
            if (mContentList.size() > 0) {
                title_overlay.setVisibility(View.VISIBLE);
                if (title_overlay.getParent() instanceof View) {
                    View mView = (View) title_overlay.getParent();
                    mView.setVisibility(View.VISIBLE);
                }
            } else {
                if (title_overlay.getParent() instanceof View) {
                    ((View) title_overlay.getParent()).setVisibility(View.GONE);
                }
            }
            mTopAdapter.notifyDataSetChanged();

        } else if (request.flag == 0x01) {
            // First page: ends the refresh and the dialog, replaces mBeans, then picks the pull
            // mode.
            mPullToRefreshScrollView.onRefreshComplete();
            removeProgressDialog();
            List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
            mBeans.clear();
            mBeans.addAll(mList);
            // Pull-up stays enabled only while fewer items are held than response.totalCount, e.g.
            // 10 of 25 gives BOTH; once 25 of 25 are loaded only pull-down remains.
            if (mBeans.size() >= response.totalCount) {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // Only the 1905 pair uses the grid, passing 3 and a 10 dp value to Utility; other
            // pairs refresh the list. Heights are set from the children after the notify so they
            // reflect the new items.
            if ("19".equals(category) && "1905".equals(subcategory)) {
                mGridAdapter.notifyDataSetChanged();
                Utility.setGridViewHeightBasedOnChildren(mGridView, 3, MDMUtils.dip2px(10));
            } else {
                mBaseAdapter.notifyDataSetChanged();
                mGridAdapter.notifyDataSetChanged();
                mBaseAdapter.setTitleName("玩转温江");
                Utility.setListViewHeightBasedOnChildren(mListView);
            }

        } else if (request.flag == 0x02) {
            // Next page: same as the first-page branch except that items are appended to mBeans
            // and the adapter's title name is not set again.
            mPullToRefreshScrollView.onRefreshComplete();
            removeProgressDialog();
            List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
            mBeans.addAll(mList);

            if (mBeans.size() >= response.totalCount) {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            if ("19".equals(category) && "1905".equals(subcategory)) {
                mGridAdapter.notifyDataSetChanged();
                Utility.setGridViewHeightBasedOnChildren(mGridView, 3, MDMUtils.dip2px(10));
            } else {
                mBaseAdapter.notifyDataSetChanged();
                mGridAdapter.notifyDataSetChanged();
                Utility.setListViewHeightBasedOnChildren(mListView);
            }
        }
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {
        // Every failing request ends the refresh and dialog state, then toasts the network-error
        // text for a ConnectException, otherwise the response body if one exists, otherwise a
        // generic error text.
        mPullToRefreshScrollView.onRefreshComplete();
        removeProgressDialog();
        CustomToast.show(e instanceof ConnectException ? getString(R.string.dialog_tip_net_error) : (response != null && response.data != null) ? response.data.toString() : getString(R.string.dialog_tip_null_error), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog drops only the request whose id is currently in
        // requestID.
        DataLoader.getInstance().clearRequest(requestID);
        removeProgressDialog();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwards scroll-state changes to the list adapter.
        this.mBaseAdapter.listenStateChange(view, scrollState);
    }

    @Override
    protected void onPause() {
        // The map widget receives the activity's pause, resume and destroy calls so its own
        // lifecycle follows the screen.
        mapRoutes.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapRoutes.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapRoutes.onDestroy();
        super.onDestroy();
    }

}
