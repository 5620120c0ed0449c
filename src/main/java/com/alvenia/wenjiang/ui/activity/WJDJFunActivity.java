/*
 * Runs a seven-tab screen. Tabs one to three load pages into a WebView. Tabs four to six show a
 * banner gallery and a paged list that DataLoader fetches. Tab seven opens another app or an
 * in-app page. onClick switches visibility, sets category and subcategory and sends the requests,
 * and every reply comes back through notifyMessage or notifyError, which branch on the request's
 * flag (1 refresh list, 2 append list, 3 banner, 10 and 11 category grid). The inherited requestID
 * always holds the id of the latest request, and cancelling, load-more gating and tab switching
 * all read it.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.CategoryBean;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.adpter.GridViewClassAdapter;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.WJZXFunAdapter;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;
import com.alvenia.wenjiang.ui.widget.TextUtil;
import com.alvenia.wenjiang.ui.widget.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for gallery selection and clicks, pull-to-refresh, dialog cancel,
 * network replies and list scrolling, so all of these run on the main instance and share its
 * fields.
 */
public class WJDJFunActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>, DialogInterface.OnCancelListener, DataCallback, AbsListView.OnScrollListener {

    private WebView mWebView;
    /**
     * Shown again by each web-tab click and hidden by MyWebChromeClient once page progress reaches
     * 100.
     */
    private ProgressBar mProgressBar;

    // 7个Tabs
    private int[] steps = { R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5, R.id.tv_tab6, R.id.tv_tab7 };

    /**
     * Outer refresh container; notifyMessage sets its mode to PULL_FROM_START or BOTH after each
     * list reply, and both network callbacks call onRefreshComplete on it.
     */
    public PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * Holds the banner gallery; only tabs four to six make it visible.
     */
    private FrameLayout top_gallery_layout;
    /**
     * Shows the selected banner's title; every click on the screen clears it first.
     */
    private TextView gallery_title;

    // 图片轮播
    public Gallery mTopGallery;
    /**
     * Built in initParams over mContentList, so the banner only changes when that list is altered
     * and notifyDataSetChanged is called.
     */
    public MainTopGalleryAdapter mTopAdapter;
    /**
     * Holds one dot ImageView per banner item; initTopIndicator rebuilds it.
     */
    private LinearLayout mIndicatorLayout;
    /**
     * Banner items; only flag-3 replies fill it, and choosing a list tab empties it.
     */
    private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();
    /**
     * When a banner reply has no items, its parent is hidden.
     */
    public LinearLayout title_overlay;

    // 公用
    private Drawable mDrawable;
    /**
     * A single dialog that tab seven reuses; each click replaces its button texts and listeners.
     */
    private CustomDialogUtil mTip;

    // 文化Listview
    public ListView mListView;
    // Listview适配器
    public WJZXFunAdapter mBaseAdapter;
    // 文化数据
    private List<ContentListBean> mBeans = new ArrayList<ContentListBean>();

    // 分类数据
    private List<CategoryBean> mGVBeans = new ArrayList<CategoryBean>();
    /**
     * The shown code only ever hides this grid; flag-10 and flag-11 replies fill its adapter.
     */
    public GridView mGridView;
    // GridView适配器
    public GridViewClassAdapter mGridAdapter;

    private int category = 16;
    /**
     * Both loaders send these values. When subcategory is 1602, loadData and loadMoreData use the
     * category-list path with flags 10 and 11 instead of the content list. Tabs four to six
     * overwrite subcategory before they load.
     */
    private int subcategory = 1601;
    /**
     * true，就是显示GridView，否则显示ListView
     */
    private boolean isGridView = false;

    /**
     * initViews must run first, because initParams and initListeners use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wjdj_fun);
        initViews();
        initParams();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopGallery = (Gallery) findViewById(R.id.top_gallery);
        title_overlay = (LinearLayout) findViewById(R.id.title_overlay);
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery.getLayoutParams();
        // The gallery height is 0.6 of the screen width, so a 1080 px wide screen gives a 648 px
        // tall banner whatever the device height.
        mLayoutParams.height = (int) (MDMUtils.mScreenWidth * 0.6);
        mTopGallery.setLayoutParams(mLayoutParams);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);

        tv_center_title.setText("温江党建");
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mGridView = (GridView) findViewById(R.id.grid_view);
        gallery_title = (TextView) findViewById(R.id.gallery_title);
        top_gallery_layout = (FrameLayout) findViewById(R.id.top_gallery_layout);
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Dividing the width by 4 makes four of the seven tabs fit on screen at once. The cursor
        // drawable has to exist before setTabBg(0) puts it under the first tab.
        initTabCursor(4);
        setTabBg(0);

        // JavaScript, DOM storage and the database and application caches are turned on, with
        // their paths in private app directories, so loaded pages can keep local state between
        // visits.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启DOM storage API 功能
        webSetting.setDomStorageEnabled(true);
        // 开启database storage API功能
        webSetting.setDatabaseEnabled(true);
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 设置数据库缓存路径
        webSetting.setDatabasePath(dbPath);
        // 开启 Application Caches 功能
        webSetting.setAppCacheEnabled(true);
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        // 设置 Application Caches 缓存目录
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Each adapter is bound to the list instance that notifyMessage changes. The fields are
        // never reassigned, so an adapter stays in step after clear or addAll plus
        // notifyDataSetChanged.
        mTopAdapter = new MainTopGalleryAdapter(this, mContentList);
        mTopGallery.setAdapter(mTopAdapter);

        mBaseAdapter = new WJZXFunAdapter(this, mBeans);
        mListView.setAdapter(mBaseAdapter);
        
        mGridAdapter=new GridViewClassAdapter(this, mGVBeans);
        mGridView.setAdapter(mGridAdapter);
        
        mTip = new CustomDialogUtil(this);
        // The starting state matches tab one: web view and progress bar shown, banner, list and
        // grid hidden.
        mWebView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        top_gallery_layout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);

        mWebView.loadUrl("http://portal.example/website/default.htm?TypeID=2&isNeedScrollImg=1");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The back area and all seven tabs go to onClick, which switches on the view id.
        tv_left_title_layout.setOnClickListener(this);
        for (int id : steps) {
            findViewById(id).setOnClickListener(this);
        }

        // 图片轮播监听
        mTopGallery.setOnItemSelectedListener(this);
        // Only the gallery is wired to onItemSelected and onItemClick, so the position in those
        // callbacks is always a banner position.
        mTopGallery.setOnItemClickListener(this);
        // 刷新监听
        mPullToRefreshScrollView.setOnRefreshListener(this);
    }

    private void initTabCursor(int block) {
        // The underline is one tab wide and 2 dp high; on a 1080 px screen that is 270 px. Every
        // tab gets the same width, so the one drawable fits under any of them.
        mDrawable = getTabCursorImg(MDMUtils.mScreenWidth / block, MDMUtils.dip2px(2), 0xFFE89B00);
        for (int i = 0; i < steps.length; i++) {
            TextView rb = (TextView) findViewById(steps[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MDMUtils.mScreenWidth / block, ViewGroup.LayoutParams.FILL_PARENT);
            rb.setLayoutParams(params);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress bar follows page-load progress and is hidden at 100; only a tab click
            // shows it again.
            mProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 获取下划线被选中的Drawable
     * @param w
     * @param h
     * @param color
     * @return
     */
    private Drawable getTabCursorImg(int w, int h, int color) {
        // Fills a w by h ARGB bitmap with the given color and wraps it in a BitmapDrawable built
        // on the current display metrics. Any exception returns null, and setTabBg then gives the
        // selected tab no underline.
        Drawable drawable = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            Rect rect = new Rect(0, 0, w, h);
            canvas.drawRect(rect, paint);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Resources r = new Resources(getAssets(), metrics, null);
            drawable = new BitmapDrawable(r, bitmap);
        } catch (Exception e) {
        }
        return drawable;
    }

    private void clickTabCursor(int index) {
        setTabBg(index);
    }

    private void setTabBg(int index) {
        // Only the tab at index gets the orange text and underline, and every other tab is reset.
        // An index outside 0 to 6 therefore leaves all tabs unselected.
        for (int i = 0; i < steps.length; i++) {
            TextView tv = (TextView) findViewById(steps[i]);
            if (i == index) {
                tv.setTextColor(0xFFE88700);
                TextUtil.setTextBottomDrawable(tv, mDrawable);
            } else {
                tv.setTextColor(0xFF666666);
                TextUtil.setTextBottomDrawable(tv, null);
            }
        }
    }

    private void loadBannerList(boolean clearData) {
        if (clearData) {
            // 丢弃上一个标签仍在加载的列表，以免其结果显示在新标签中
            DataLoader.getInstance().clearRequest(requestID);
            // The overlay stays hidden and the banner stays empty until the new flag-3 reply
            // arrives.
            title_overlay.setVisibility(View.INVISIBLE);
            // 清楚原有数据
            mContentList.clear();
            mTopAdapter.notifyDataSetChanged();
        }

        JSONObject mJson = new JSONObject();
        mJson.put("category", category);
        mJson.put("subcategory", subcategory);
        mJson.put("isBanner", 1);
        ResponseData request = new ResponseData();
        // Flag 3 together with isBanner 1 sends the reply to notifyMessage's banner branch.
        request.flag = 3;
        request.path = NetURL.CONTENT_LIST;
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;

        // This overwrites requestID. onClick calls loadData right after, which replaces it again,
        // so onCancel and loadMoreData only see the list request.
        requestID = DataLoader.getInstance().loadData(this, request);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, even the back button, so each tab switch starts in list mode with
        // an empty banner title.
        isGridView = false;
        gallery_title.setText("");
        switch (v.getId()) {
        case R.id.tv_left_title_layout:
            finish();
            break;
        case R.id.tv_tab1:
            // Each tab starts scrolled to the top, with the list's layout params reset before any
            // content is shown.
            resetScrollView();
            mWebView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            top_gallery_layout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            clickTabCursor(0);
            mWebView.loadUrl("http://portal.example/website/default.htm?TypeID=2&isNeedScrollImg=1");
            break;
        case R.id.tv_tab2:
            resetScrollView();
            mWebView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            top_gallery_layout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            clickTabCursor(1);
            mWebView.loadUrl("http://portal.example/website/hdzt.html");
            break;
        case R.id.tv_tab3:
            resetScrollView();
            mWebView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            top_gallery_layout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            clickTabCursor(2);
            mWebView.loadUrl("http://portal.example/website/default.htm?TypeID=49");
            break;
        case R.id.tv_tab4:
            resetScrollView();
            mWebView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            top_gallery_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            clickTabCursor(3);
            category = 16;
            subcategory = 1604;
            // The banner loads first: its clearRequest drops the previous tab's pending request
            // before loadData sends the new list request.
            loadBannerList(true);
            loadData(true, true);
            break;
        case R.id.tv_tab5:
            resetScrollView();
            mWebView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            top_gallery_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            clickTabCursor(4);
            category = 16;
            subcategory = 1605;
            loadBannerList(true);
            loadData(true, true);
            break;
        case R.id.tv_tab6:
            resetScrollView();
            mWebView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            top_gallery_layout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            clickTabCursor(5);
            category = 16;
            subcategory = 1606;
            loadBannerList(true);
            loadData(true, true);
            break;
        case R.id.tv_tab7:
            // The package name and fallback URL come from an app config entry. If the entry is
            // missing, both stay null.
            JSONObject mJson = SessionContext.getAppConfig("ZHI_HUI_DANG_JIAN_ANDROID");
            String url = null;
            String packname = null;
            if (mJson != null) {
                url = mJson.getString("value");
                packname = mJson.getString("title");
            }
            String version = MDMUtils.getVersion(this, packname);
            // When MDMUtils.getVersion returns empty for the configured package and a URL exists,
            // the URL opens in ZHDJActivity. In every other case, even with no URL, the confirm
            // dialog is shown.
            if (StringUtil.isEmpty(version) && StringUtil.isNotEmpty(url)) {
                Intent mIntent = new Intent(this, ZHDJActivity.class);
                mIntent.putExtra("url", url);
                startActivity(mIntent);
            } else {
                // packname is copied into a final local so the anonymous listener can capture it.
                final String temp = packname;
                mTip.setBtnText("确定", "取消");
                mTip.show("您确定要启动智慧党建应用吗？");
                mTip.setListeners(new CustomDialogUtil.onCallBackListener() {

                    @Override
                    public void rightBtn(CustomDialogUtil dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void leftBtn(CustomDialogUtil dialog) {
                        dialog.dismiss();
                        // Any exception while resolving or starting the launch intent becomes a
                        // failure toast instead of a crash.
                        try {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(temp);
                            startActivity(intent);
                        } catch (Exception e) {
                            CustomToast.show("启动智慧党建失败", Toast.LENGTH_LONG);
                        }
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    public void resetScrollView() {
        // Scrolls the inner ScrollView to the top. The ListView then gets new match_parent by
        // wrap_content params, replacing whatever params it had before.
        mPullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.setLayoutParams(mLayoutParams);
    }

    public void initTopIndicator() {
        // The dots are rebuilt from scratch each time, so their count always equals mContentList's
        // size. With no items the row is hidden; otherwise the first dot starts selected.
        if (mContentList.size() != 0) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            mIndicatorLayout.removeAllViews();
            for (int i = 0; i < mContentList.size(); i++) {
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

    /**
     * Only the dot at index is marked selected; an index past the last dot leaves all dots normal.
     */
    public synchronized void updateTopGalleryItem(int index) {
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
        // The title comes from the adapter's item at this position, and the cast assumes the
        // adapter returns a ContentListBean.
        ContentListBean temp = (ContentListBean) mTopAdapter.getItem(position);
        gallery_title.setText(temp.title);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips positions that mContentList no longer holds, such as after a tab switch cleared
        // it.
        if (position < mContentList.size()) {
            Intent intent = new Intent(this, ZXXQDetailActivity.class);
            intent.putExtra("ID", String.valueOf(mContentList.get(position).contentId));
            intent.putExtra("NAME", "党建详情");
            startActivity(intent);
        }
    }

    /**
     * Always asks for the first page: startIndex "0" and count 10. Pull-down passes false for both
     * arguments, so the old rows stay on screen until a flag-1 reply replaces them.
     */
    private void loadData(boolean showProgress, boolean clearData) {
        if (clearData) {
            // 清楚原有数据
            mBeans.clear();
            mBaseAdapter.notifyDataSetChanged();
        }
        JSONObject mJson = new JSONObject();
        mJson.put("count", 10);
        mJson.put("startIndex", "0");
        ResponseData request = new ResponseData();
        // The flag chosen here decides which notifyMessage branch handles the reply: 10 fills the
        // grid and 1 replaces the list.
        if(1602==subcategory){
            request.path = NetURL.CATEGORY_LIST;
            mJson.put("category", subcategory);
            request.flag = 10;
        }else{
            request.flag = 1;
            mJson.put("category", category);
            mJson.put("subcategory", subcategory);
            request.path = NetURL.CONTENT_LIST;
        }
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        // Replaces requestID, so cancelling the progress dialog drops this request.
        requestID = DataLoader.getInstance().loadData(this, request);
        if (showProgress) {
            showProgressDialog(this);
        }
    }

    private void loadMoreData() {
        // 若果当前没有任务，则执行加载操作
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            JSONObject mJson = new JSONObject();
            mJson.put("count", 10);
            // Pages by the current row count: with 20 rows, startIndex is "20" and count 10 asks
            // for the next ten rows.
            mJson.put("startIndex", "" + mBeans.size());
            ResponseData data = new ResponseData();
            if(1602==subcategory){
                data.path = NetURL.CATEGORY_LIST;
                mJson.put("category", subcategory);
                data.flag = 11;
            }else{
                data.flag = 2;
                mJson.put("category", category);
                mJson.put("subcategory", subcategory);
                data.path = NetURL.CONTENT_LIST;
            }
            data.type = InfoType.POST_REQUEST.toString();
            data.data = mJson;
            requestID = DataLoader.getInstance().loadData(this, data);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-down keeps the current rows and shows no dialog; the reply itself replaces the
        // list.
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
        // Both spinners stop before any parsing, so they end even if parsing throws.
        mPullToRefreshScrollView.onRefreshComplete();
        removeProgressDialog();
        // Flag 10 replaces the grid data and flag 11 appends to it. Both then set the refresh mode
        // and call notifyDataSetChanged on the grid adapter.
        if (request.flag == 10) { // 刷新分类列表
            mGVBeans.clear();
            List<CategoryBean> items = JSON.parseArray(response.data.toString(), CategoryBean.class);
            mGVBeans.addAll(items);
            mGridAdapter.setName("活动专题");
            if (mBeans.size() >= response.totalCount) {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            
            mGridAdapter.notifyDataSetChanged();
        }else if (request.flag == 11) { // 加载更多分类
            List<CategoryBean> items = JSON.parseArray(response.data.toString(), CategoryBean.class);
            mGVBeans.addAll(items);
            if (mBeans.size() >= response.totalCount) {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            
            mGridAdapter.notifyDataSetChanged();
        } 
        else if (request.flag == 3) { // 图片加载
            // 清楚原有数据
            mContentList.clear();
            List<ContentListBean> mTempBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
            mContentList.addAll(mTempBeans);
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
        } else if (request.flag == 1) { // 刷新列表
            // Rows are parsed before the old list is cleared, so a parse failure leaves the
            // current rows in place.
            List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
            // 清楚原有数据
            mBeans.clear();
            mBeans.addAll(mList);

            // For example, 10 rows with a totalCount of 25 gives BOTH, which allows pull-up. Once
            // all 25 rows are loaded, only pull-down stays.
            if (mBeans.size() >= response.totalCount) {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            mBaseAdapter.notifyDataSetChanged();
            mBaseAdapter.setTitleName("党建详情");
            // Runs after notifyDataSetChanged, so it works on the new rows.
            Utility.setListViewHeightBasedOnChildren(mListView);
        } else if (request.flag == 2) {
            List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
            // Pages are appended as they arrive; rows from a page that comes back twice are not
            // filtered out.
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
    public void notifyError(ResponseData request, ResponseData response, Exception e) {
        // Both spinners stop on failure too, so a failed pull does not leave the refresh header
        // stuck.
        mPullToRefreshScrollView.onRefreshComplete();
        removeProgressDialog();

        String msg = null;
        // A connection failure shows the network-error string. Any other error shows the
        // response's data text, or the generic string when there is no response body.
        if (e instanceof ConnectException) {
            msg = getString(R.string.dialog_tip_net_error);
        } else {
            if (response != null && response.data != null) {
                msg = response.data.toString();
            } else {
                msg = getString(R.string.dialog_tip_null_error);
            }
        }
        CustomToast.show(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog drops only the request that requestID currently names.
        DataLoader.getInstance().clearRequest(requestID);
        removeProgressDialog();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Sends the scroll state to the adapter chosen by isGridView; onClick resets that flag to
        // false.
        if(isGridView){
            mGridAdapter.listenStateChange(view, scrollState);
        }else{
            mBaseAdapter.listenStateChange(view, scrollState);
        }
    }
}
