/*
 * Shows the member-area product screen: a banner gallery with dot indicators on top, four category
 * tabs with a sliding underline, and a pull-to-refresh product list below, plus a top-right menu
 * that opens a map or the member center. onCreate finds the views, then builds the adapters and
 * sends the first requests, then attaches the listeners. Each tab tap sets the shared category,
 * subcategory and isTag fields, then calls loadBannerList and loadData. Every server reply comes
 * back through notifyMessage, which branches on the request flag: 12 for banners, 1 for a first
 * page, 2 for a next page and 10 for the subcategory list. List requests share the requestID
 * field, so a new first-page request cancels one still running, while a running one makes
 * loadMoreData do nothing.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshScrollView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.CategoryBean;
import com.alvenia.wenjiang.net.bean.ProductListBean;
import com.alvenia.wenjiang.ui.adpter.HYZQAdapter;
import com.alvenia.wenjiang.ui.adpter.ProductTopGalleryAdapter;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;
import com.alvenia.wenjiang.ui.widget.PopupWindowList;
import com.alvenia.wenjiang.ui.widget.TextUtil;
import com.alvenia.wenjiang.ui.widget.Utility;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员专区
 *
 */
public class HYZQFunActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView>, DialogInterface.OnCancelListener, DataCallback {
    private ImageView tab_cursor;// 标签滑动条
    public Gallery mTopGallery;
    private LinearLayout mIndicatorLayout;
    public PullToRefreshScrollView mPullToRefreshScrollView;
    public ListView mListView;
    public HYZQAdapter mBaseAdapter;
    public ProductTopGalleryAdapter mTopAdapter;
    public LinearLayout title_overlay;
    private CustomDialogUtil mTip;
    private PopupWindow mPopupWindow;// 右上角弹出菜单
    // 产品分类
    private int[] steps = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4};
    /**
     * Set once in initTabCursor to a quarter of the screen width; together with offset it gives
     * the per-tab step that clickTabCursor moves by.
     */
    private int bmpW;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    /**
     * Tab index 0 to 3 that the cursor sits on; clickTabCursor animates from it and then
     * overwrites it.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Cleared and refilled in place, never reassigned, because this instance was handed to
     * mTopAdapter.
     */
    private List<ProductListBean> mContentList = new ArrayList<ProductListBean>();// 轮播头条的数据源
    /**
     * Replaced on a first-page reply and appended to on a next-page reply; its size is the
     * startIndex of the next page.
     */
    private List<ProductListBean> mBeans = new ArrayList<ProductListBean>();// 数据源
    /**
     * Default matches the first tab, which setTabBg(0) selects at start; tab taps overwrite it
     * with 3301, 33, 3303 or 3304.
     */
    private String category = "3301"; //商品分类
    /**
     * Empty means no subcategory filter; the second tab fixes it to 3302, and the dropdown sets it
     * from items.
     */
    private String subcategory = ""; //商品子分类
    private PopupWindowList mPopList;// 产品下拉
    /**
     * Subcategory entries from the last flag 10 reply; dropdown row N maps to items.get(N - 1)
     * because row 0 is the added 不限 entry.
     */
    private List<CategoryBean> items;
    /**
     * Tab that currently carries a yellow arrow; it starts as the first tab and becomes null when
     * the second tab, which has no dropdown, is chosen.
     */
    private TextView lastTextView; //最后一次点击的TextView
    private TextView gallery_title;//轮播标题
    /**
     * Picks the arrow that a repeat tap on lastTextView shows: true gives the up arrow, because
     * the dropdown is about to open.
     */
    private boolean isUpYellow = false; // 用于区分上下箭头图标
    /**
     * When true and the category is not 33, loadData asks for the subcategory list instead of
     * products; a repeat tap on tab 1, 3 or 4 sets it, and dropdown dismissal or any other tap
     * clears it.
     */
    private boolean isTag = false; // 用于区分类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_hyzq_fun);

        // The three init steps must run in this order: initParams uses the views found here, and
        // initListeners attaches to mPopList, which initParams creates.
        initViews();

        initParams();

        initListeners();
    }


    @Override
    protected void initViews() {
        super.initViews();
        tab_cursor = (ImageView) findViewById(R.id.tab_cursor);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);

        mTopGallery = (Gallery) findViewById(R.id.top_gallery);
        title_overlay = (LinearLayout) findViewById(R.id.title_overlay);

        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery
                .getLayoutParams();
        // The banner height is 0.6 of the screen width: a 1080 px wide screen gives a 648 px tall
        // gallery.
        mLayoutParams.height = (int) (MDMUtils.mScreenWidth * 0.6);
        mTopGallery.setLayoutParams(mLayoutParams);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);

        tv_center_title.setText("会员专区");
        tv_right_title.setImageResource(R.drawable.down_hy);

        mListView = (ListView) findViewById(R.id.list_view);

        // Seeding lastTextView with the first tab makes setTabBg(0) in initParams count as a
        // repeat tap, so the tab shows the down arrow and isUpYellow becomes true.
        lastTextView = (TextView) findViewById(R.id.tv_tab1);

        gallery_title = (TextView) findViewById(R.id.gallery_title);
    }

    @Override
    protected void initParams() {
        super.initParams();

        initTabCursor();
        // 默认选中第一项
        setTabBg(0);

        // The banner adapter must exist before loadBannerList, because the flag 12 reply calls
        // mTopAdapter.notifyDataSetChanged.
        mTopAdapter = new ProductTopGalleryAdapter(this, mContentList);
        mTopGallery.setAdapter(mTopAdapter);

        //请求轮播图的数据
        loadBannerList(false);

        // Likewise, the list adapter has to be set before loadData, whose reply notifies it.
        mBaseAdapter = new HYZQAdapter(this, mBeans);
        mListView.setAdapter(mBaseAdapter);

        mPopList = new PopupWindowList(this);

        // Loads the first page with a progress dialog; there is nothing to clear yet.
        loadData(true, false);
        initPopupWindow();

        // mTip is only used from onClick, so creating it after the requests are sent is enough.
        mTip = new CustomDialogUtil(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        tv_left_title_layout.setOnClickListener(this);
        tv_right_title_layout.setOnClickListener(this);
        // All four tabs share onClick, which tells them apart by view id.
        for (int id : steps) {
            findViewById(id).setOnClickListener(this);
        }

        mTopGallery.setOnItemSelectedListener(this);
        mTopGallery.setOnItemClickListener(this);
        // Closing the subcategory dropdown restores the tab arrow and clears isTag through
        // setArrow().
        mPopList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setArrow();
                        }
                    });
        mPopList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        mPopList.dismiss();
                        // Row 0 is 不限, meaning no filter; other rows are one ahead of items, so
                        // row 2 picks items.get(1).
                        if (position != 0) {
                            subcategory = items.get(position - 1).subcategory;
                        } else {
                            subcategory = "";
                        }
                        //请求轮播图的数据
                        loadBannerList(true);
                        // 点击选项请求数据
                        loadData(true, true);
                    }
                });
        mPullToRefreshScrollView.setOnRefreshListener(this);
    }

    /**
     * 重置listview高度
     */
    public void resetScrollView() {
        // Scrolls back to the top and gives the list WRAP_CONTENT height again, replacing whatever
        // height it was last given, before data for the new tab arrives.
        mPullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.setLayoutParams(mLayoutParams);
    }

    /**
     * 初始化滑动条
     */
    private void initTabCursor() {
        // The cursor is a solid 2 dp bar a quarter of the screen wide, which is one tab's width.
        Bitmap bm = getTabCursorImg(MDMUtils.mScreenWidth / 4,
                MDMUtils.dip2px(2), 0xffe89b00);

        tab_cursor.setImageBitmap(bm);

        // 获取图片宽度
        bmpW = bm.getWidth();

        // 计算偏移量
        offset = (MDMUtils.mScreenWidth / steps.length - bmpW) / 2;

        // offset centres the bar under its tab; with a bar exactly one quarter wide it is (1080/4
        // - 270)/2 = 0 on a 1080 px screen, so the cursor starts at the left edge.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        tab_cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 得到选项背景
     */
    private Bitmap getTabCursorImg(int w, int h, int color) {
        // Returns null if any step throws an Exception.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建位图
            Canvas canvas = new Canvas(bitmap);// 创建画布
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);// 设置画笔颜色
            Rect rect = new Rect(0, 0, w, h);
            canvas.drawRect(rect, paint);// 画矩形
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 初始化右上角弹出菜单
     */
    private void initPopupWindow() {
        View mView = getLayoutInflater().inflate(R.layout.hyzq_popwind_menu,
                null);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ly_left = (LinearLayout) mView.findViewById(R.id.ly_left);
        LinearLayout ly_right = (LinearLayout) mView
                .findViewById(R.id.ly_right);
        ly_left.setOnClickListener(this);
        ly_right.setOnClickListener(this);
        // A background drawable, together with focusable and outside-touchable, lets an outside
        // tap or the back key close the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // However the popup closes, the title icon goes back to the down arrow that onClick
        // swapped out.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_right_title.setImageResource(R.drawable.down_hy);
            }
        });
    }

    //TAB动画切换
    private void clickTabCursor(int index) {
        setTabBg(index);
        // One tab step is the bar width plus twice the centring offset. On a 1080 px screen that
        // is 270 px, so going from tab 0 to tab 2 animates from 0 to 540.
        int one = offset * 2 + bmpW;// 移动一页时，动画图片的偏移量
        int two = one * 2;// 移动两页时，动画图片的偏移量
        // 开启动画
        Animation animation = new TranslateAnimation(one * currIndex, one
                * index, 0, 0);
        // currIndex is updated only after the animation has taken its start position from the old
        // value.
        currIndex = index;
        // fillAfter keeps the drawn cursor at its end position, because a TranslateAnimation does
        // not move the view's own layout.
        animation.setFillAfter(true);// True:设置图片停在动画结束位置
        animation.setDuration(100);
        tab_cursor.startAnimation(animation);
    }

    /**
     * 设置tab的选中效果
     */
    private void setTabBg(int index) {
        // Colours only the tab at index and passes it to setArrow, which also resets the arrow of
        // the previously chosen tab.
        for (int i = 0; i < steps.length; i++) {
            TextView tv = (TextView) findViewById(steps[i]);
            if (i == index) {
                tv.setTextColor(0xffe88700);
                setArrow(tv);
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
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                finish();
                break;
            case R.id.tv_right_title_layout:
                // The icon points up while the menu shows; the dismiss listener in initPopupWindow
                // turns it back down.
                tv_right_title.setImageResource(R.drawable.up_hy);
                mPopupWindow.showAsDropDown(v);
                break;
            case R.id.ly_left:
                mPopupWindow.dismiss();
                // 跳转到地图
                Intent intent = new Intent(this, MapLocationActivity.class);
                startActivity(intent);
                break;
            case R.id.ly_right:
                mPopupWindow.dismiss();
                // 跳转到会员中心，未登录时提示登录
                if (SessionContext.isLogin()) {
                    Intent mIntent = new Intent(this, MemberCenterActivity.class);
                    startActivity(mIntent);
                } else {
                    mTip.setBtnText("确定", "取消");
                    mTip.show("您还未登录，请登录后再查看");
                    mTip.setListeners(new CustomDialogUtil.onCallBackListener() {

                        @Override
                        public void rightBtn(CustomDialogUtil dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void leftBtn(CustomDialogUtil dialog) {
                            // The left button leads to login and passes MemberCenterActivity's
                            // class name under mNextActivity; the right button only closes the
                            // dialog.
                            dialog.dismiss();
                            Intent mIntent = new Intent(HYZQFunActivity.this, LoginActivity.class);
                            mIntent.putExtra("mNextActivity", MemberCenterActivity.class.getName());
                            startActivity(mIntent);
                        }
                    });
                }
                break;
            case R.id.tv_tab1:
                category = "3301";
                // This comparison has to come before clickTabCursor(0), because setTabBg inside it
                // moves lastTextView to this tab; checked afterwards, every tap would look like a
                // repeat.
                if (v == lastTextView) { // 再次点击当前选项时请求子分类
                    isTag = true;
                    // On a repeat tap, isTag makes loadData fetch the subcategory list with flag
                    // 10; the old dropdown entries are cleared first.
                    mPopList.cleanList();
                    loadData(true, false);
                } else {
                    // Choosing a new tab drops any subcategory filter and loads that tab's
                    // products.
                    subcategory = "";
                    isTag = false;
                    loadData(true, false);
                }
                //视图重置
                resetScrollView();
                //请求轮播图
                loadBannerList(true);

                clickTabCursor(0);
                break;
            case R.id.tv_tab2:
                resetScrollView();
                // The second tab always uses category 33 with the fixed subcategory 3302 and never
                // opens a dropdown; loadData requests products for category 33 whatever isTag
                // holds.
                category = "33";
                subcategory = "3302";
                clickTabCursor(1);
                isTag = false;
                //请求轮播图
                loadBannerList(true);
                // 点击选项请求数据
                loadData(true, true);
                break;
            case R.id.tv_tab3:
                // Same flow as the first tab, for category 3303.
                category = "3303";
                if (v == lastTextView) { // 再次点击当前选项时请求子分类
                    isTag = true;
                    mPopList.cleanList();
                    loadData(true, false);
                } else {
                    subcategory = "";
                    isTag = false;
                    loadData(true, false);
                }
                //视图重置
                resetScrollView();
                //请求轮播图的数据
                loadBannerList(true);
                clickTabCursor(2);
                break;
            case R.id.tv_tab4:
                // Same flow as the first tab, for category 3304.
                category = "3304";
                if (v == lastTextView) { // 再次点击当前选项时请求子分类
                    isTag = true;
                    mPopList.cleanList();
                    loadData(true, false);
                } else {
                    subcategory = "";
                    isTag = false;
                    loadData(true, false);
                }
                //视图重置
                resetScrollView();
                //请求轮播图
                loadBannerList(true);
                clickTabCursor(3);
                break;
            default:
                break;
        }

    }

    /**
     * 更改选项箭头图标
     */
    public void setArrow(TextView tv) {
        // A repeat tap on the arrowed tab shows the up or down arrow according to isUpYellow and
        // then flips the flag, so the arrow alternates between open and closed.
        if (tv == lastTextView) {
            if (isUpYellow) {
                TextUtil.setTextDrawable(tv, R.drawable.up_yellow);
            } else {
                TextUtil.setTextDrawable(tv, R.drawable.down_yellow);
            }

            isUpYellow = !isUpYellow;
        } else {
            // When switching tabs, the old tab gets the plain down arrow.
            if (lastTextView != null) {
                TextUtil.setTextDrawable(lastTextView, R.drawable.down);
            }
            // Only tabs other than the second get a yellow arrow and become lastTextView;
            // isUpYellow true means the next tap on that tab shows the up arrow as its dropdown
            // opens.
            if (tv.getId() != steps[1]) {
                TextUtil.setTextDrawable(tv, R.drawable.down_yellow);
                isUpYellow = true;
                lastTextView = tv;
            } else {
                // With lastTextView null, the next tap on any tab goes through this switching
                // branch.
                lastTextView = null;
            }
        }
    }

    /**
     * Runs when the dropdown closes: clears isTag so later list loads return products, and redraws
     * the last tab's down arrow. A repeat tap left isUpYellow false; flipping it back to true here
     * makes the next repeat tap show the up arrow again.
     */
    public void setArrow() {
        isTag = false;
        isUpYellow = !isUpYellow;
        if (lastTextView != null) {
            TextUtil.setTextDrawable(lastTextView, R.drawable.down_yellow);
        }
    }

    /**
     * 请求轮播图列表
     */
    private void loadBannerList(boolean clearData) {
        // The caption stays blank until onItemSelected fills it from the newly selected banner.
        gallery_title.setText("");
        //数据清空
        if (clearData) {
            title_overlay.setVisibility(View.INVISIBLE);
            mContentList.clear();
            mTopAdapter.notifyDataSetChanged();
        }
        JSONObject mJson = new JSONObject();
        mJson.put("category", category);
        mJson.put("subcategory", subcategory);
        // isBanner 1 asks the product-list endpoint for banner items; the reply is handled under
        // flag 12.
        mJson.put("isBanner", 1);

        ResponseData request = new ResponseData();
        request.flag = 12;
        request.path = NetURL.PRODUCT_LIST;
        request.type = InfoType.POST_REQUEST.toString();
        request.data = mJson;
        // Its request id is not stored in requestID, so the cancellation in loadData and onCancel
        // does not reach banner requests.
        DataLoader.getInstance().loadData(this, request);
    }

    /**
     * 初始化轮播的指示点
     */
    public void initTopIndicator() {
        // Adds one normal dot per banner, then marks the first as selected; an empty list hides
        // the dot row.
        if (mContentList.size() != 0) {
            mIndicatorLayout.setVisibility(View.VISIBLE);
            mIndicatorLayout.removeAllViews();
            for (int i = 0; i < mContentList.size(); i++) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                img.setImageResource(R.drawable.ic_item_normal);
                mIndicatorLayout.addView(img);
            }
            updateTopGalleryItem(0);
        } else {
            mIndicatorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新轮播的指示点
     */
    public synchronized void updateTopGalleryItem(int index) {
        // An index outside the dot count leaves every dot normal.
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            if (i == index) {
                ((ImageView) mIndicatorLayout.getChildAt(i))
                        .setImageResource(R.drawable.ic_item_selected);
            } else {
                ((ImageView) mIndicatorLayout.getChildAt(i))
                        .setImageResource(R.drawable.ic_item_normal);
            }
        }
    }

    /**
     * 轮播图的选择
     */
    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view, int position, long id) {
        // position indexes both the dots and the adapter's items, so the caption follows the
        // banner being shown.
        updateTopGalleryItem(position);
        ProductListBean temp = (ProductListBean) mTopAdapter.getItem(position);
        gallery_title.setText(temp.productName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 轮播图item的点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Skips positions past mContentList, which is cleared on reload; otherwise the product id
        // goes to the details screen as a string under ID.
        if (position < mContentList.size()) {
            Intent mIntent = new Intent(this, HYZQDetailsActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("ID",
                    String.valueOf(mContentList.get(position).productId));
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        }
    }

    /**
     * 请求列表数据, showProgress:是否展示dialog, clearData:是否清空之前的数据
     */
    private void loadData(boolean showProgress, boolean clearData) {
        // A load still running is dropped, as its answer is for the category shown before.
        if (!DataLoader.getInstance().isHasTask(requestID) || DataLoader.getInstance().clearRequest(requestID)) {
            // clearData empties the list at once so the old category's rows vanish before the
            // reply; pull-down and tab taps pass false and keep their rows until the flag 1 reply
            // replaces them.
            if (clearData) {
                mBeans.clear();
                mBaseAdapter.notifyDataSetChanged();
            }

            JSONObject mJson = new JSONObject();
            // A first page is always 10 items from index 0, sent with the stored location.
            mJson.put("count", 10);
            mJson.put("startIndex", "0");
            mJson.put("longitude", SharedPreferenceUtil.getInstance().getString(Const.LOCATION_LON));
            mJson.put("latitude", SharedPreferenceUtil.getInstance().getString(Const.LOCATION_LAT));
            ResponseData request = new ResponseData();
            // Category 33, or isTag false, requests products with flag 1; otherwise the request is
            // the category list for the dropdown with flag 10, sent without a subcategory.
            if (category.equals("33") || !isTag) { //分类为33或非子分类时请求产品列表
                mJson.put("category", category);
                mJson.put("subcategory", subcategory);
                request.path = NetURL.PRODUCT_LIST;
                request.flag = 1;
            } else {
                request.path = NetURL.CATEGORY_LIST;
                mJson.put("category", category);
                request.flag = 10;
            }

            request.type = InfoType.POST_REQUEST.toString();
            request.data = mJson;
            // Stored so that the next loadData can cancel this request, loadMoreData can wait for
            // it and onCancel can drop it.
            requestID = DataLoader.getInstance().loadData(this, request);
            if (showProgress) {
                // Pull-to-refresh passes false, as the pull view shows its own progress.
                showProgressDialog(this);
            }
        }
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Skips while any list request is pending. With 20 rows loaded, the next page asks for 10
        // items from startIndex 20.
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            JSONObject mJson = new JSONObject();
            mJson.put("count", 10);
            mJson.put("startIndex", mBeans.size() + "");
            mJson.put("category", category);
            mJson.put("subcategory", subcategory);
            mJson.put("longitude", SharedPreferenceUtil.getInstance().getString(Const.LOCATION_LON));
            mJson.put("latitude", SharedPreferenceUtil.getInstance().getString(Const.LOCATION_LAT));
            ResponseData data = new ResponseData();
            // Flag 2 makes notifyMessage append the rows instead of replacing them.
            data.flag = 2;
            data.path = NetURL.PRODUCT_LIST;
            data.type = InfoType.POST_REQUEST.toString();
            data.data = mJson;
            requestID = DataLoader.getInstance().loadData(this, data);
        }
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ScrollView> refreshView) {
        // Reloads the first page with the current filters and no dialog.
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
        // For flag 10, rebuilds the dropdown with 不限 first and then each subcategory name, so row
        // positions are one ahead of items; the dropdown is always anchored under the first tab's
        // view.
        if (request.flag == 10) {   //子分类列表
            mPullToRefreshScrollView.onRefreshComplete();
            removeProgressDialog();

            mPopList.cleanList();
            mPopList.addItem("不限");
            items = JSON.parseArray(response.data.toString(), CategoryBean.class);
            for (CategoryBean categoryBean : items) {
                mPopList.addItem(categoryBean.subcategoryName);
            }
            mPopList.showAsDropDown(findViewById(R.id.tv_tab1));
            return;
        }
        //轮播图的数据
        if (request.flag == 12) {
            // A banner reply replaces the list and rebuilds the dots before the adapter is
            // notified.
            mContentList.clear();
            List<ProductListBean> mTempBeans = JSON.parseArray(
                    response.data.toString(), ProductListBean.class);
            mContentList.addAll(mTempBeans);
            initTopIndicator();
            mTopAdapter.notifyDataSetChanged();

            // With banners, shows the caption overlay and its parent; with none, sets the
            // overlay's parent to GONE.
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
        } else if (request.flag == 1) {   //刷新列表
            mPullToRefreshScrollView.onRefreshComplete();
            removeProgressDialog();
            List<ProductListBean> mList = JSON.parseArray(response.data.toString(), ProductListBean.class);

            mBeans.clear();
            mBeans.addAll(mList);
            // Once the loaded rows reach totalCount, only pull-down stays enabled. For example,
            // with totalCount 25, 10 rows keep BOTH, and after 10 + 10 + 5 rows the mode becomes
            // PULL_FROM_START.
            if (mBeans.size() >= response.totalCount) {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            mBaseAdapter.notifyDataSetChanged();
            Utility.setListViewHeightBasedOnChildren(mListView);
        } else if (request.flag == 2) {    //加载更多
            mPullToRefreshScrollView.onRefreshComplete();
            List<ProductListBean> mList = JSON.parseArray(response.data.toString(), ProductListBean.class);
            // Appends the next page; there is no dialog to remove, because loadMoreData shows
            // none.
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
        // Every failure ends the refresh and removes the dialog, then shows a long toast. The text
        // is the network message for a ConnectException, otherwise the response data, or a generic
        // message when the response or its data is null.
        mPullToRefreshScrollView.onRefreshComplete();
        removeProgressDialog();
        String message = "";
        if (e instanceof ConnectException) {
            message = getString(R.string.dialog_tip_net_error);
        } else {
            message = (response == null || response.data == null) ? getString(R.string.dialog_tip_null_error) : response.data.toString();
        }
        CustomToast.show(message, Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog drops the pending list request stored in requestID.
        DataLoader.getInstance().clearRequest(requestID);
        removeProgressDialog();
    }
}
