/*
 * Shows a screen with two switchable tabs. The first tab holds a pull-to-refresh list of
 * WeiboNewsBean items, fetched from NetURL.WEIBO_LIST through DataLoader in pages of 10. The
 * second tab holds entry views that each open another activity with NAME and/or ID extras. Each
 * request carries flag 1 (replace the list) or flag 2 (append to it), and notifyMessage or
 * notifyError handle the reply. mBeans is the list the adapter shows, and requestID keeps a new
 * load from starting while one is still pending.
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
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.WeiboNewsBean;
import com.alvenia.wenjiang.ui.adpter.WeiboCircleAdapter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class WZWFunActivity extends BaseActivity implements
    PullToRefreshBase.OnRefreshListener2<ListView>, DialogInterface.OnCancelListener, DataCallback {

  /**
   * View ids of the tabs that switch panels; the index in this array is the tab index used by
   * setTabBg and clickTabCursor, and tv_tab3 is left out because it opens a page instead.
   */
  private int[] steps = new int[]{
      R.id.tv_tab1, R.id.tv_tab2
  };

  /**
   * Width in pixels of the sliding cursor image, set to one share of the screen width in
   * initTabCursor.
   */
  private int bmpW;
  private int offset = 0;
  /**
   * Tab index the cursor currently sits at; clickTabCursor uses it as the animation's start before
   * overwriting it.
   */
  private int currIndex = 0;

  private ImageView tab_cursor;
  public PullToRefreshListView mPullRefreshListView;
  public WeiboCircleAdapter mBaseAdapter;

  private List<WeiboNewsBean> mBeans = new ArrayList<WeiboNewsBean>();

  private View layoutGroup, layoutSBFW, layoutLDJY, layoutSHFW, layoutHJZC,
      layoutFWDH;
  private TextView mJWJ;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui_wzw_fun);
    // Views must be bound first, because initParams sizes tab_cursor and sets the adapter on
    // mPullRefreshListView, and initListeners attaches to the layouts.
    initViews();
    initParams();
    initListeners();
  }

  @Override
  protected void initViews() {
    super.initViews();
    tab_cursor = (ImageView) findViewById(R.id.tab_cursor);
    tv_center_title.setText("微政务");
    mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
    layoutGroup = findViewById(R.id.layoutGroup);
    layoutSBFW = findViewById(R.id.layoutSBFW);
    layoutLDJY = findViewById(R.id.layoutLDJY);
    layoutSHFW = findViewById(R.id.layoutSHFW);
    layoutHJZC = findViewById(R.id.layoutHJZC);
    layoutFWDH = findViewById(R.id.layoutFWDH);
    // The entry group starts hidden so the list tab is the only visible panel on open.
    layoutGroup.setVisibility(View.GONE);
    mJWJ = (TextView) findViewById(R.id.tv_tab3);

  }

  @Override
  protected void initParams() {
    super.initParams();
    // Divides the width by three, two tabs plus one: for a 1080 px screen the cursor is 360 px
    // wide.
    initTabCursor(steps.length + 1);
    setTabBg(0);
    mBaseAdapter = new WeiboCircleAdapter(this, mBeans);
    mPullRefreshListView.setAdapter(mBaseAdapter);
    // First load shows the progress dialog and does not clear, since mBeans is still empty here.
    loadData(true, false);

  }

  @Override
  protected void initListeners() {
    super.initListeners();
    tv_left_title_layout.setOnClickListener(this);
    for (int id : steps) {
      findViewById(id).setOnClickListener(this);
    }
    layoutSBFW.setOnClickListener(this);
    layoutLDJY.setOnClickListener(this);
    layoutSHFW.setOnClickListener(this);
    layoutHJZC.setOnClickListener(this);
    layoutFWDH.setOnClickListener(this);
    mJWJ.setOnClickListener(this);
    mPullRefreshListView.setOnRefreshListener(this);
  }

  private void initTabCursor(int block) {
    ViewGroup.LayoutParams lp = tab_cursor.getLayoutParams();
    bmpW = MDMUtils.mScreenWidth / block;// 计算每个选项卡的宽度
    lp.width = bmpW;
    tab_cursor.setLayoutParams(lp);
    // bmpW is already screen width / block, so this works out to 0; e.g. (360 - 360) / 2 = 0.
    offset = (MDMUtils.mScreenWidth / block - bmpW) / 2;// 计算偏移量
    Matrix matrix = new Matrix();
    matrix.postTranslate(offset, 0);
    tab_cursor.setImageMatrix(matrix);// 设置动画初始位置
  }

  private void clickTabCursor(int index) {
    setTabBg(index);
    // Distance between tab positions; with offset 0 and bmpW 360 it is 360, so going from tab 0 to
    // tab 1 slides the cursor from x 0 to x 360.
    int one = offset * 2 + bmpW;
    int two = one * 2;
    Animation animation = new TranslateAnimation(one * currIndex, one * index,
        0, 0);
    currIndex = index;
    // Without fill-after the cursor would jump back to x 0 when the 100 ms animation ends, since
    // its layout position never changes.
    animation.setFillAfter(true);// true:图片停在动画结束位置
    animation.setDuration(100);
    tab_cursor.startAnimation(animation);
  }

  private void setTabBg(int index) {
    // Colors every tab in steps on each call, so only the tab at index is highlighted; an index
    // outside 0..1 leaves all tabs gray.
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
  public void onClick(View view) {
    Intent mIntent = null;
    switch (view.getId()) {
      case R.id.tv_left_title_layout:
        this.finish();
        break;
      // Tab 0 shows the list and hides the entry group; tab 1 below does the reverse, so one panel
      // is visible at a time.
      case R.id.tv_tab1:
        clickTabCursor(0);
        if (layoutGroup.getVisibility() == View.VISIBLE) {
          layoutGroup.setVisibility(View.GONE);
        }
        if (mPullRefreshListView.getVisibility() == View.GONE) {
          mPullRefreshListView.setVisibility(View.VISIBLE);
        }

        break;
      case R.id.tv_tab2:
        clickTabCursor(1);
        if (layoutGroup.getVisibility() == View.GONE) {
          layoutGroup.setVisibility(View.VISIBLE);
        }
        if (mPullRefreshListView.getVisibility() == View.VISIBLE) {
          mPullRefreshListView.setVisibility(View.GONE);
        }

        break;
      case R.id.tv_tab3:
        mIntent = new Intent(this, WebViewActivity.class);
        mIntent.putExtra("URL", "http://m.weibo.cn/u/1000000001");
        mIntent.putExtra("NAME", "金温江");
        startActivity(mIntent);
        break;
      case R.id.layoutSBFW:
        // Each entry opens the same detail activity and tells it apart only by the NAME and ID
        // extras.
        mIntent = new Intent(this, WzwTab2DetailActivity.class);
        mIntent.putExtra("NAME", "社保服务");
        mIntent.putExtra("ID", "2001");
        startActivity(mIntent);
        break;
      case R.id.layoutLDJY:
        mIntent = new Intent(this, WzwTab2DetailActivity.class);
        mIntent.putExtra("NAME", "劳动就业");
        mIntent.putExtra("ID", "2002");
        startActivity(mIntent);
        break;
      case R.id.layoutSHFW:
        mIntent = new Intent(this, WzwTab2DetailActivity.class);
        mIntent.putExtra("NAME", "社会事务");
        mIntent.putExtra("ID", "2003");
        startActivity(mIntent);
        break;
      case R.id.layoutHJZC:
        mIntent = new Intent(this, WzwTab2DetailActivity.class);
        mIntent.putExtra("NAME", "户籍政策");
        mIntent.putExtra("ID", "2004");
        startActivity(mIntent);
        break;
      case R.id.layoutFWDH:
        // This entry opens its own activity and passes only an ID, with no NAME extra.
        mIntent = new Intent(this, FWDHFunActivity.class);
        mIntent.putExtra("ID", "2005");
        startActivity(mIntent);
        break;
      default:
        break;
    }
  }

  private void loadData(boolean isShow, boolean isClear) {
    // Skips the call while the previous request is still pending, so a pull during a load does not
    // send a second request.
    if (DataLoader.getInstance().isHasTask(requestID)) {
      return;
    }
    if (isClear) {
      mBeans.clear();
      mBaseAdapter.notifyDataSetChanged();
    }
    JSONObject mJson = new JSONObject();
    mJson.put("count", 10);
    // Always asks for the first page; notifyMessage replaces mBeans for flag 1 rather than
    // appending.
    mJson.put("startIndex", "0");

    ResponseData request = new ResponseData();
    // Flag 1 marks a full reload; notifyMessage branches on it.
    request.flag = 1;
    request.path = NetURL.WEIBO_LIST;
    request.type = InfoType.POST_REQUEST.toString();
    request.data = mJson;
    requestID = DataLoader.getInstance().loadData(this, request);
    if (isShow) {
      showProgressDialog(this);
    }
  }

  private void loadMoreData() {
    if (DataLoader.getInstance().isHasTask(requestID)) {
      return;
    }
    JSONObject mJson = new JSONObject();
    mJson.put("count", 10);
    // Continues after the items already held: with 20 beans the next page starts at "20".
    mJson.put("startIndex", "" + mBeans.size());

    ResponseData request = new ResponseData();
    // Flag 2 marks an append, and no progress dialog is shown for it.
    request.flag = 2;
    request.path = NetURL.WEIBO_LIST;
    request.type = InfoType.POST_REQUEST.toString();
    request.data = mJson;
    requestID = DataLoader.getInstance().loadData(this, request);
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    loadData(false, false);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    loadMoreData();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Drops the pending request so its reply is not delivered after the dialog is gone.
    DataLoader.getInstance().clearRequest(requestID);
    removeProgressDialog();
  }

  @Override
  public void preExecute(final ResponseData request) {
  }

  @Override
  public void notifyMessage(ResponseData request, ResponseData response)
      throws Exception {
    // Ends the pull animation first, for both flags.
    mPullRefreshListView.onRefreshComplete();
    if (request.flag == 1) {
      removeProgressDialog();
      List<WeiboNewsBean> mList = JSON.parseArray(response.data.toString(),
          WeiboNewsBean.class);
      mBeans.clear();
      mBeans.addAll(mList);
      // Turns off pull-up once everything is loaded: with totalCount 25, pages of 10 leave BOTH
      // after 10 and 20 items and switch to PULL_FROM_START at 25.
      if (mBeans.size() >= response.totalCount) {
        mPullRefreshListView
            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      } else {
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
      }
      mBaseAdapter.notifyDataSetChanged();
    } else if (request.flag == 2) {
      removeProgressDialog();
      List<WeiboNewsBean> mList = JSON.parseArray(response.data.toString(),
          WeiboNewsBean.class);
      // Appends without clearing, so the new page goes after the items from earlier pages.
      mBeans.addAll(mList);
      if (mBeans.size() >= response.totalCount) {
        mPullRefreshListView
            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      } else {
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
      }
      mBaseAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void notifyError(ResponseData request, ResponseData response,
                          Exception exception) {
    // Error path ends the pull animation and dialog just like the success path, so the list does
    // not stay stuck in refreshing.
    mPullRefreshListView.onRefreshComplete();
    removeProgressDialog();
    final String msg;
    // A connection failure gets the network message; otherwise the server's data text is shown if
    // present, and a fixed fallback text if not.
    if (exception instanceof ConnectException) {
      msg = getString(R.string.dialog_tip_net_error);
    } else if (response != null && response.data != null) {
      msg = response.data.toString();
    } else {
      msg = getString(R.string.dialog_tip_null_error);
    }
    CustomToast.show(msg, Toast.LENGTH_LONG);
  }
}
