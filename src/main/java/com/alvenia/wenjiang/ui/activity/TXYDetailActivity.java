/*
 * Shows one product's details; the product id and screen title come from the intent extras "ID"
 * and "NAME". initParams reads the extras, sets the title and collect icon from whether DBUtil has
 * the id in the collect table, then sends one PRODUCT_DETAIL request. notifyMessage parses the
 * response into mTemp, records it in the history table, fills the header fields and builds the
 * body from text and image entries. The collect and share buttons do nothing until mTemp is set.
 * The activity is also the share callback: share results are posted to the main handler as toasts,
 * and onShare clears the image path for WeChat.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.DateUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.net.bean.ProductDetailBean;
import com.alvenia.wenjiang.share.ShareContentCustomizeCallback;
import com.alvenia.wenjiang.share.ShareUtil;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * 特惠游详情
 */
public class TXYDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback, ShareContentCustomizeCallback,
        PlatformActionListener {

    /**
     * From the "NAME" extra, or "详情" when empty; it is saved with collect and history records.
     */
    private String titleName;
    /**
     * From the "ID" extra; it is both the request parameter and the database key.
     */
    private String productId;
    private View tv_collect_title_layout;
    private ImageView tv_collect_title;
    /**
     * Null until the first successful response; the collect and share actions check it.
     */
    private ProductDetailBean mTemp;
    private TextView tv_title;
    private TextView tv_type;
    private TextView tv_date;
    private ImageView previewImage;
    private TextView tv_sj_info;
    private LinearLayout layoutDetail;
    /**
     * Hidden until a response arrives, then made visible in notifyMessage.
     */
    private View scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_txy_detail);
        initViews();
        initParams();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tv_center_title.setText("详情");
        tv_collect_title_layout = findViewById(R.id.tv_collect_title_layout);
        tv_collect_title = (ImageView) findViewById(R.id.tv_collect_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_sj_info = (TextView) findViewById(R.id.tv_sj_info);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        layoutDetail = (LinearLayout) findViewById(R.id.layoutDetail);
        scrollView = findViewById(R.id.scrollView);
    }

    @Override
    protected void dealIntent() {
        super.dealIntent();
        // Failures reading the extras are swallowed, so titleName and productId stay null.
        try {
            titleName = getIntent().getStringExtra("NAME");
            productId = getIntent().getStringExtra("ID");
        } catch (Exception e) {

        }
    }

    @Override
    protected void initParams() {
        super.initParams();
        dealIntent();
        // With no title, initViews' "详情" stays on screen and the same text is stored for saving.
        if (StringUtil.isNotEmpty(titleName)) {
            tv_center_title.setText(titleName);
        } else {
            titleName = "详情";
        }
        // The icon reflects the stored collect state before the network load finishes.
        if (DBUtil.isHaved(Const.DB_COLLECT, productId)) {
            tv_collect_title.setImageResource(R.drawable.soucangselected);
        } else {
            tv_collect_title.setImageResource(R.drawable.shoucang);
        }
        loadData(true, false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
        tv_collect_title_layout.setOnClickListener(this);
        tv_right_title_layout.setOnClickListener(this);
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
            case R.id.tv_collect_title_layout:
                // Toggles collection: a saved id is deleted and the outline icon shown; otherwise
                // the product's name, summary and image are saved with the filled icon.
                if (mTemp != null) {
                    if (DBUtil.isHaved(Const.DB_COLLECT, productId)) {
                        tv_collect_title.setImageResource(R.drawable.shoucang);
                        DBUtil.delContent(Const.DB_COLLECT, productId);
                    } else {
                        tv_collect_title.setImageResource(R.drawable.soucangselected);
                        DBUtil.saveCollected(Const.DB_COLLECT, getClass(), titleName, productId, mTemp.productName, mTemp.summary, mTemp.previewImage);
                    }
                }
                break;
            case R.id.tv_right_title_layout://分享
                if (mTemp != null) {
                    // This activity supplies the context and both share callbacks.
                    ShareUtil.showShare(this, this, this, mTemp.productName, mTemp.summary, mTemp.previewImage);
                }
                break;
            default:
                break;
        }
    }

    private void loadData(boolean showProgress, boolean clearData) {
        // Skips the request while the task behind requestID is still pending.
        if (!DataLoader.getInstance().isHasTask(requestID)) {
            JSONObject mJson = new JSONObject();
            mJson.put("productId", productId);
            ResponseData request = new ResponseData();
            request.flag = 1;
            request.path = NetURL.PRODUCT_DETAIL;
            request.type = InfoType.POST_REQUEST.toString();
            request.data = mJson;
            requestID = DataLoader.getInstance().loadData(this, request);
            if (showProgress) {
                showProgressDialog(this);
            }
        }
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        // The dialog is removed and the content shown for any response flag.
        removeProgressDialog();
        scrollView.setVisibility(View.VISIBLE);
        if (request.flag == 1) {
            mTemp = JSON.parseObject(response.data.toString(), ProductDetailBean.class);
            // Each load records the product in the history table with the same fields used for
            // collecting.
            DBUtil.saveCollected(Const.DB_HISTORY, getClass(), titleName, productId, mTemp.productName, mTemp.summary, mTemp.previewImage);
            tv_title.setText(mTemp.productName);
            // A non-empty discount is shown with the suffix "折", so "8.5" appears as "8.5折";
            // otherwise the label is hidden.
            if (StringUtil.isNotEmpty(mTemp.discount)) {
                tv_type.setText(mTemp.discount != null ? (mTemp.discount + "折") : "");
                tv_type.setVisibility(View.VISIBLE);
            } else {
                tv_type.setVisibility(View.GONE);
            }
            StringBuffer sb = new StringBuffer();
            String startDate = DateUtil.date2Str(mTemp.discountStartTime, "yyyy.MM.dd");
            String endDate = DateUtil.date2Str(mTemp.discountEndTime, "yyyy.MM.dd");
            // A null formatted date leaves its side blank; with both null the text reads "活动时间： -
            // ".
            sb.append("活动时间：").append(startDate == null ? "" : startDate).append(" - ").append(endDate == null ? "" : endDate);
            tv_date.setText(sb);
            if (mTemp.previewImage != null) {
                loadImage(previewImage, mTemp.previewImage, mTemp.previewImage + "");
                onClickImage(previewImage, mTemp.previewImage);
            }
            // The merchant name comes first, with the summary on a new line when present; with no
            // merchant name, only the summary is shown.
            if (StringUtil.isNotEmpty(mTemp.merchantName)) {
                String str = mTemp.merchantName;
                if (StringUtil.isNotEmpty(mTemp.summary)) {
                    str += "\r\n" + mTemp.summary;
                }
                tv_sj_info.setText(str);
            } else {
                tv_sj_info.setText(mTemp.summary);
            }
            if (mTemp.detail != null) {
                // Entries are appended in order: TXT entries become indented text views and IMG
                // entries become image views; an entry with a null type or value, or any other
                // type, is skipped.
                for (ProductDetailBean.ProductDetail temp : mTemp.detail) {
                    if (temp.type != null && temp.value != null && temp.type.equals(Const.TXT_TYPE)) {
                        TextView tv = new TextView(this);
                        tv.setTextColor(getResources().getColor(R.color.txt_detail));
                        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        tv.setTextSize(16);
                        tv.setPadding(5, 5, 5, 5);
                        // 5 dp of extra line spacing, converted to pixels.
                        tv.setLineSpacing(MDMUtils.dip2px(5), 1);
                        tv.setText("　　" + temp.value.trim());
                        layoutDetail.addView(tv);
                    } else if (temp.type != null && temp.value != null && temp.type.equals(Const.IMG_TYPE)) {
                        ImageView img = new ImageView(this);
                        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        img.setPadding(5, 5, 5, 5);
                        layoutDetail.addView(img);
                        loadImage(img, temp.value, temp.value + "");
                        onClickImage(img, temp.value);
                    }
                }
            }
        }
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {
        removeProgressDialog();
        CustomToast.show((e instanceof ConnectException) ? getString(R.string.dialog_tip_net_error)
                : (response != null && response.data != null) ? response.data.toString() : getString(R.string.dialog_tip_null_error), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DataLoader.getInstance().clearRequest(requestID);
        removeProgressDialog();
    }

    /**
     * 获取图片
     *
     * @param iView
     * @param tempUrl
     * @param tag
     */
    public void loadImage(final ImageView iView, String tempUrl, String tag) {
        // The "?detail=" suffix keeps this cache key matching the URL onClickImage passes on. On a
        // cache hit, the bitmap is set, the tags are cleared and the method returns; on a miss, a
        // placeholder is shown, the view is tagged with tag and url, and the asynchronous load
        // below fills it in.
        final String url = tempUrl + "?detail=";
        Bitmap bm;
        if ((bm = ImageLoader.getInstance().getCacheBitmap(url, null,
                MDMUtils.mScreenWidth, -1, 0, true)) != null) {
            iView.setImageBitmap(bm);
            iView.setTag(null);
            iView.setTag(R.id.image_url, null);
            return;
        } else {
            iView.setImageResource(R.drawable.photo_moli);
            iView.setTag(tag);
            iView.setTag(R.id.image_url, url);
        }
        ImageLoader.getInstance().loadBitmap(
                new ImageLoader.ImageCallback() {
                    @Override
                    public void imageCallback(Bitmap bm, String url, String imageTag) {
                        // A null bitmap leaves the placeholder in place.
                        if (bm != null) {
                            iView.setImageBitmap(bm);
                        }
                    }
                }, url, tag, MDMUtils.mScreenWidth, -1, -1, true);

    }

    /**
     * 点击看大图
     *
     * @param iView
     * @param tempUrl
     */
    public void onClickImage(ImageView iView, String tempUrl) {
        // Uses the same suffix as loadImage, so the full-size view gets the same URL.
        final String url = tempUrl + "?detail=";
        iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TXYDetailActivity.this, ImageScaleActivity.class);
                mIntent.putExtra("url", url);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Posted to the main handler so the toast runs on the UI thread, whatever thread the share
        // callback arrives on.
        AppContext.mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                CustomToast.show("分享取消", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        AppContext.mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                CustomToast.show("分享成功", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        AppContext.mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                CustomToast.show("分享失败", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // 判断当前分享的平台，根据不同平台进行相应的定制
        ShareSDK.platformNameToId(platform.getName());
        // Only WeChat has its local image path cleared; other platforms keep their parameters as
        // built.
        if (Wechat.NAME.equals(platform.getName())) {
            // 微信分享不使用本地图片路径
            paramsToShare.setImagePath(null);
        }
    }
}
