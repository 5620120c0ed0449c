/*
 * Shows the detail of one content item picked by the ID extra: title, preview image, type, site
 * and price fields, a phone list, and a body of text and image blocks built at runtime. onCreate
 * binds views, then initParams reads the extras, sets the collect icon from the DB_COLLECT table
 * and sends one detail request. notifyMessage parses the response into mTemp, fills the views,
 * records the item in DB_HISTORY and keeps the coordinates used by the map button. The collect and
 * share buttons read mTemp and do nothing until a response has arrived. Share results show a toast
 * posted through the main handler.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.net.bean.TFDetailBean;
import com.alvenia.wenjiang.share.ShareContentCustomizeCallback;
import com.alvenia.wenjiang.share.ShareUtil;
import com.alvenia.wenjiang.ui.adpter.TelephoneItemAdapter;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 淘房详情
 */
public class TFDetailsActivity extends BaseActivity implements OnCancelListener, DataCallback, ShareContentCustomizeCallback, PlatformActionListener {
	private View tv_collect_title_layout;
	private ImageView tv_collect_title;
	private TextView tv_title, tv_type, tv_site, tv_price, tv_map;
	private ImageView previewImage;
	private LinearLayout layoutDetail;
	/**
	 * Filled from intent extras; contentId is the key for the detail request and for the collect
	 * and history tables.
	 */
	private String contentId, titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_tf_datails);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Default title, replaced in initParams when a NAME extra is present.
		tv_center_title.setText("淘房详情");
		tv_collect_title_layout = findViewById(R.id.tv_collect_title_layout);
		tv_collect_title = (ImageView) findViewById(R.id.tv_collect_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_site = (TextView) findViewById(R.id.tv_site);
		tv_map = (TextView) findViewById(R.id.tv_map);
		tv_price = (TextView) findViewById(R.id.tv_price);
		previewImage = (ImageView) findViewById(R.id.previewImage);
		layoutDetail = (LinearLayout) findViewById(R.id.layoutDetail);
		scrollView = findViewById(R.id.scrollView);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			titleName = getIntent().getStringExtra("NAME");
			contentId = getIntent().getStringExtra("ID");
		} catch (Exception e) {
		}
	}

	@Override
	protected void initParams() {
		super.initParams();
		// onCreate does not call dealIntent, so it runs here before contentId and titleName are
		// used.
		dealIntent();
		if (StringUtil.isNotEmpty(titleName))
			tv_center_title.setText(titleName);
		else
			titleName = "淘房详情";

		// The collect icon shows whether this contentId is already saved.
		if (DBUtil.isHaved(Const.DB_COLLECT, contentId))
			tv_collect_title.setImageResource(R.drawable.soucangselected);
		else
			tv_collect_title.setImageResource(R.drawable.shoucang);

		loadData(true, false);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tv_collect_title_layout.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
		tv_map.setOnClickListener(this);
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
			// mTemp stays null until the detail response, so taps before that are ignored.
			if (mTemp != null) {
				// Acts as a toggle: a saved item is deleted and shows the empty icon; otherwise it
				// is saved with title, summary and preview and shows the selected icon.
				if (DBUtil.isHaved(Const.DB_COLLECT, contentId)) {
					tv_collect_title.setImageResource(R.drawable.shoucang);
					DBUtil.delContent(Const.DB_COLLECT, contentId);
				} else {
					tv_collect_title.setImageResource(R.drawable.soucangselected);
					DBUtil.saveCollected(Const.DB_COLLECT, getClass(), titleName, contentId, mTemp.title, mTemp.summary, mTemp.previewImage);
				}
			}
			break;
		case R.id.tv_right_title_layout:
			if (mTemp != null)
				ShareUtil.showShare(this, this, this, mTemp.title, mTemp.summary, mTemp.previewImage);
			break;
		case R.id.tv_map:
			Intent intent = new Intent(this, MapSmartMeterActivity.class);
			// Coordinates stay 0 until a detail response sets them.
			intent.putExtra("LATITUDE", mLatitude);
			intent.putExtra("LONGITUDE", mLongitude);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载淘房详情数据
	 */
	private void loadData(boolean showProgress, boolean clearData) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			// Only contentId is sent; the response comes back under flag 1.
			mJson.put("contentId", contentId);

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONTENT_DETAIL;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(TFDetailsActivity.this, request);
			if (showProgress)
				showProgressDialog(this);
		}
	}

	/**
	 * Parsed detail, null until the first successful response.
	 */
	private TFDetailBean mTemp;
	private float mLatitude, mLongitude;

	@Override
	public void preExecute(ResponseData request) {

	}

	private View scrollView;
	private ListView listview;

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		removeProgressDialog();
		// The content view is made visible on any response, before the flag is checked.
		scrollView.setVisibility(View.VISIBLE);
		if (request.flag == 1) {
			mTemp = JSON.parseObject(response.data.toString(), TFDetailBean.class);
			// Every successful load records the item in the history table.
			DBUtil.saveCollected(Const.DB_HISTORY, getClass(), titleName, contentId, mTemp.title, mTemp.summary, mTemp.previewImage);
			tv_title.setText(mTemp.title);
			mLatitude = mTemp.latitude;
			mLongitude = mTemp.longitude;
			if (mTemp.previewImage != null) {
				loadImage(previewImage, mTemp.previewImage, mTemp.previewImage + "");
				onClickImage(previewImage, mTemp.previewImage);
			}

			// 淘房字段
			if (mTemp.extend != null) {
				// extend is parsed again from its string form into the Extend type.
				TFDetailBean.Extend ex = JSON.parseObject(mTemp.extend.toString(), TFDetailBean.Extend.class);
				if (ex != null) {
					tv_type.setText(ex.tfBuildingCategory);
					tv_site.setText(ex.tfSite);
					tv_price.setText(ex.tfPrice + " 元/平方");
					if (ex.tfTelephone != null) {
						// Numbers are split on CRLF, one list row per line, e.g. two numbers on
						// two lines give two rows.
						String[] tel = ex.tfTelephone.split("\r\n");
						if (tel.length > 0) {
							TelephoneItemAdapter mAdapter = new TelephoneItemAdapter(this, Arrays.asList(tel));
							listview.setAdapter(mAdapter);
						}
					}
				}
			}

			if (mTemp.detail != null) {
				// Body blocks become views appended in order: text blocks as TextViews, image
				// blocks as ImageViews; blocks with a null type or value, or another type, are
				// skipped.
				for (TFDetailBean.TFContentDetailBody temp : mTemp.detail) {
					if (temp.type != null && temp.value != null && temp.type.equals(Const.TXT_TYPE)) {
						TextView tv = new TextView(this);
						tv.setTextColor(getResources().getColor(R.color.txt_detail));
						tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						tv.setTextSize(18);
						tv.setPadding(5, 5, 5, 5);
						// Adds 5dp of line spacing, converted to pixels.
						tv.setLineSpacing(MDMUtils.dip2px(5), 1);
						// Two full-width spaces indent the paragraph.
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

		CustomToast.show(
				e instanceof ConnectException ? getString(R.string.dialog_tip_net_error)
						: response != null && response.data != null ? response.data.toString() : getString(R.string.dialog_tip_null_error),
				Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

	/** 加载图片 */
	public void loadImage(final ImageView iView, String tempUrl, final String tag) {
		// The "?detail=" suffix is used for both the cache lookup and the download; onClickImage
		// builds the same string for the full-size view.
		final String url = tempUrl + "?detail=";
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, null, MDMUtils.mScreenWidth, -1, 0, true);
		// A cache hit is shown at once with tags cleared; a miss shows the placeholder, tags the
		// view and loads in the background.
		if (bm != null) {
			iView.setImageBitmap(bm);
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);
		} else {
			iView.setImageResource(R.drawable.photo_moli);
			iView.setTag(tag);
			iView.setTag(R.id.image_url, url);
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					// A null bitmap leaves the placeholder in place.
					if (bm != null)
						iView.setImageBitmap(bm);
				}
			}, url, tag, MDMUtils.mScreenWidth, -1, -1, true);
		}
	}

	/** 跳转到大图 */
	public void onClickImage(final ImageView iView, String tempUrl) {
		// Same suffix as loadImage, so the viewer gets the same URL.
		final String url = tempUrl + "?detail=";
		iView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(TFDetailsActivity.this, ImageScaleActivity.class);
				mIntent.putExtra("url", url);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Each share result shows its toast through the main handler rather than directly.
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
		ShareSDK.platformNameToId(platform.getName());
		// For WeChat the image path is cleared before sharing, so no local image path is sent to
		// that platform.
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setImagePath(null);
		}
	}

}
