/*
 * Shows a banner gallery above a pull-to-refresh list of content items, both fetched for category
 * "15" and subcategory "1501". onCreate builds the views, then initParams binds adapters to
 * mContentList and mBeans and sends two POST requests through DataLoader: the banners (flag 12)
 * and the first page (flag 1). Every response comes back to notifyMessage, which uses request.flag
 * to decide what to do: flag 12 refills the banners and indicator dots, flag 1 replaces the list
 * and flag 2 appends to it. Pulling down reloads the first page, and pulling up asks for the next
 * page, starting at the current list size. requestID keeps only the id of the most recent request,
 * and loadMoreData and onCancel both read it.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.alvenia.wenjiang.net.bean.TFBean;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.adpter.TFFunAdapter;
import com.alvenia.wenjiang.ui.widget.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 淘房
 */
public class TFFunActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView>, DialogInterface.OnCancelListener, DataCallback {

    /**
     * Text under the gallery; onItemSelected sets it to the title of the selected banner.
     */
    private TextView gallery_title;
    public PullToRefreshScrollView mPullToRefreshScrollView;
    public ListView mListView;
    public TFFunAdapter mBaseAdapter;
    // 顶部gallery
    public MainTopGalleryAdapter mTopAdapter;
    public Gallery mTopGallery;
    public LinearLayout title_overlay;
    private LinearLayout mIndicatorLayout;
    /**
     * Banner entries, shared with mTopAdapter and refilled on each flag 12 response; list index
     * and gallery position refer to the same entry.
     */
    private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();
    /**
     * List rows, shared with mBaseAdapter; its size is the startIndex sent for the next page.
     */
    private List<TFBean> mBeans = new ArrayList<TFBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_tf_fun);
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
        // Gallery height is 60% of the screen width, truncated to an int; for example, a width of
        // 1080 gives 648.
        mLayoutParams.height = (int) (MDMUtils.mScreenWidth * 0.6);
        mTopGallery.setLayoutParams(mLayoutParams);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);
        tv_center_title.setText("淘房");
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        mListView = (ListView) findViewById(R.id.list_view);
        gallery_title = (TextView) findViewById(R.id.gallery_title);
    }

    @Override
    protected void initParams() {
        super.initParams();
        mTopAdapter = new MainTopGalleryAdapter(this, mContentList);
        mTopGallery.setAdapter(mTopAdapter);
        // The banner request and the first-page request run at the same time with this activity as
        // callback; the loadData call below overwrites requestID, so only the list request can be
        // cancelled through onCancel.
        loadBannerList();
        mBaseAdapter = new TFFunAdapter(this, mBeans);
        mListView.setAdapter(mBaseAdapter);
        loadData(true, false);
    }

    /**
     * 加载顶部轮播列表
     */
    private void loadBannerList() {
        JSONObject mJson = new JSONObject();
        mJson.put("category", "15");
        mJson.put("subcategory", "1501");
        mJson.put("isBanner", 1);
        ResponseData request = new ResponseData();
        // Flag 12 is how notifyMessage recognizes the banner response.
        request.flag = 12;
        request.path = NetURL.CONTENT_LIST;
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        requestID = DataLoader.getInstance().loadData(this, request);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
        mTopGallery.setOnItemSelectedListener(this);
        mTopGallery.setOnItemClickListener(this);
        mPullToRefreshScrollView.setOnRefreshListener(this);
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
     * Rebuilds one dot per banner entry and highlights the first; with no entries the dot row is
     * hidden and left unchanged.
     */
    public void initTopIndicator() {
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
     * Marks the dot at index as selected and all others as normal; an index outside the child
     * range leaves every dot normal.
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

    /**
     * 顶部gallery选中项变化监听
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateTopGalleryItem(position);
        // The caption comes from the adapter item at the selected position.
        ContentListBean temp = (ContentListBean) mTopAdapter.getItem(position);
        gallery_title.setText(temp.title);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the banner count open nothing; the detail screen receives contentId
        // as a string under "ID".
        if (position < mContentList.size()) {
            Intent intent = new Intent(this, TFDetailsActivity.class);
            intent.putExtra("ID", String.valueOf(mContentList.get(position).contentId));
            startActivity(intent);
        }
    }

    /**
     * 加载列表数据
     *
     * @param showProgress
     * @param clearData
     */
    private void loadData(boolean showProgress, boolean clearData) {
        // Clearing before the request makes the rows disappear at once instead of when the
        // response arrives; both callers here pass false.
        if (clearData) {
            mBeans.clear();
            mBaseAdapter.notifyDataSetChanged();
        }
        JSONObject mJson = new JSONObject();
        mJson.put("count", 10);
        // startIndex is always "0", so this fetches the first 10 rows; the flag 1 response
        // replaces mBeans.
        mJson.put("startIndex", "0");
        mJson.put("category", "15");
        mJson.put("subcategory", "1501");
        ResponseData data = new ResponseData();
        data.flag = 1;
        data.path = NetURL.CONTENT_LIST;
        data.type = InfoType.POST_REQUEST.toString();
        data.data = mJson;
        requestID = DataLoader.getInstance().loadData(this, data);
        // The dialog is shown after the request is queued; cancelling the dialog reaches onCancel,
        // which drops the request.
        if (showProgress) {
            showProgressDialog(this);
        }
    }

    private void loadMoreData() {
        // Skips the request while the task behind requestID is still running, so repeated pull-ups
        // don't stack page loads.
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            JSONObject mJson = new JSONObject();
            mJson.put("count", 10);
            // Continues from the rows already loaded; with 20 rows, startIndex is "20" and rows
            // 20–29 are requested.
            mJson.put("startIndex", "" + mBeans.size());
            mJson.put("category", "15");
            mJson.put("subcategory", "1501");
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
        // Ends the refresh animation for every response, including the banner one.
        mPullToRefreshScrollView.onRefreshComplete();
        if (request.flag == 12) {
            mContentList.clear();
            // The banner list is cleared first, so a repeat load replaces the entries instead of
            // adding to them.
            List<ContentListBean> mTempBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
            mContentList.addAll(mTempBeans);
            initTopIndicator();
            // The overlay and its parent container are shown only when there are banners; with
            // none, the parent is hidden.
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
        } else if (request.flag == 1) {
            removeProgressDialog();
            List<TFBean> mList = JSON.parseArray(response.data.toString(), TFBean.class);
            // Flag 1 is a full reload, so the old rows are dropped.
            mBeans.clear();
            mBeans.addAll(mList);
            // Pull-up is disabled once every row is loaded; for example, 10 of 25 keeps BOTH, and
            // after three pages 25 >= 25 switches to PULL_FROM_START.
            if (mBeans.size() >= response.totalCount) {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            mBaseAdapter.notifyDataSetChanged();
            // Runs after notifyDataSetChanged so it sees the new rows of the list nested in the
            // scroll view.
            Utility.setListViewHeightBasedOnChildren(mListView);
        } else if (request.flag == 2) {
            removeProgressDialog();
            List<TFBean> mList = JSON.parseArray(response.data.toString(), TFBean.class);
            // Flag 2 is a next page, so rows are appended.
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
        // Stops the refresh and dialog, then shows a toast: a network message for
        // ConnectException, otherwise the response data text if any, otherwise a generic message.
        mPullToRefreshScrollView.onRefreshComplete();
        removeProgressDialog();
        CustomToast.show((e instanceof ConnectException) ? getString(R.string.dialog_tip_net_error)
                : (response != null && response.data != null) ? response.data.toString() : getString(R.string.dialog_tip_null_error), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Drops the request tracked by requestID and closes the dialog.
        DataLoader.getInstance().clearRequest(requestID);
        removeProgressDialog();
    }
}
