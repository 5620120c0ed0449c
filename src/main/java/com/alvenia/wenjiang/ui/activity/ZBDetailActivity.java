/*
 * Shows the full detail of one content item whose id comes from the launching intent, and lets the
 * user collect and share it. initParams reads the intent, sets the collect icon from the
 * DB_COLLECT table and requests the detail. notifyMessage keeps the parsed bean in mTemp, saves it
 * under DB_HISTORY, and builds the body by adding one view per detail block. Text blocks become
 * paragraphs, images become tappable pictures that open a full-size viewer, and videos become a
 * play placeholder that launches a player. The collect and share taps do nothing until mTemp is
 * set by a successful load, and share-result callbacks show their toasts through the main handler.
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
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.net.bean.ContentDetailBean;
import com.alvenia.wenjiang.share.ShareContentCustomizeCallback;
import com.alvenia.wenjiang.share.ShareUtil;

import java.net.ConnectException;
import java.util.HashMap;

public class ZBDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback, ShareContentCustomizeCallback, PlatformActionListener {
	/**
	 * Both come from the intent; titleName falls back to a default header text when it is empty.
	 */
	private String titleName, contentId;
	private TextView tv_title,tv_date;
	private ImageView previewImage;
	private LinearLayout layoutDetail;
	private ContentDetailBean mTemp;
	private View tv_collect_title_layout;
	private ImageView tv_collect_title;
	/**
	 * Read from the intent with a default of false and only forwarded to the video player.
	 */
	private boolean GuangBo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_zb_detail);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Default header text, replaced in initParams when a NAME extra is present.
		tv_center_title.setText("直播详情");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		previewImage = (ImageView) findViewById(R.id.previewImage);
		layoutDetail = (LinearLayout) findViewById(R.id.layoutDetail);
		tv_collect_title_layout = findViewById(R.id.tv_collect_title_layout);
		tv_collect_title = (ImageView) findViewById(R.id.tv_collect_title);
	}
	
	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			titleName = getIntent().getStringExtra("NAME");
			contentId = getIntent().getStringExtra("ID");
			GuangBo = getIntent().getBooleanExtra("GuangBo", false);
		} catch (Exception e) {
		}
	}

	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		// When the name is empty, the default header stays and titleName takes the same default,
		// so database records never get a null name from here.
		if(StringUtil.isNotEmpty(titleName)){
			tv_center_title.setText(titleName);
		}else{
			titleName = "直播详情";	
		}
		// The initial icon reflects whether contentId is already stored in the collect table.
		if(DBUtil.isHaved(Const.DB_COLLECT, contentId)){
			tv_collect_title.setImageResource(R.drawable.soucangselected);
		}else{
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
			// Taps before the detail loads are ignored, because saving needs mTemp's title,
			// summary and image.
			if(mTemp != null){
				// The state is read from the database on each tap: a stored item is removed and
				// its icon unselected, otherwise it is saved and the icon selected.
				if(DBUtil.isHaved(Const.DB_COLLECT, contentId)){
					tv_collect_title.setImageResource(R.drawable.shoucang);
					DBUtil.delContent(Const.DB_COLLECT, contentId);
				}else{
					tv_collect_title.setImageResource(R.drawable.soucangselected);
					DBUtil.saveCollected(Const.DB_COLLECT, getClass(), titleName, contentId, mTemp.title, mTemp.summary, mTemp.previewImage);
				}
			}
			break;
		case R.id.tv_right_title_layout:
			if(mTemp != null){
				// The activity is passed for three parameters, since it implements both
				// ShareContentCustomizeCallback and PlatformActionListener.
				ShareUtil.showShare(this, this, this, mTemp.title, mTemp.summary, mTemp.previewImage);
			}
			break;
		default:
			break;
		}
	}

	private void loadData(boolean showProgress, boolean clearData) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("contentId", contentId);
			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONTENT_DETAIL;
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
		removeProgressDialog();
		if (request.flag == 1) {
			mTemp = JSON.parseObject(response.data.toString(), ContentDetailBean.class);
			// Each successful load is written to the history table before the body is built.
			DBUtil.saveCollected(Const.DB_HISTORY, getClass(), titleName, contentId, mTemp.title, mTemp.summary, mTemp.previewImage);
			tv_title.setText(mTemp.title);
			tv_date.setText(mTemp.issueTime);
			if(mTemp.detail != null){
				// Blocks are rendered in server order; a block with a null type or value, or an
				// unmatched type, adds no view.
				for(final ContentDetailBean.ContentDetailBody temp:mTemp.detail){
					if(temp.type != null && temp.type.equals(Const.TXT_TYPE) && temp.value != null){
						TextView tv = new TextView(this);
						tv.setTextColor(getResources().getColor(R.color.txt_detail));
						tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						tv.setTextSize(18);
						tv.setPadding(5, 5, 5, 5);
						tv.setLineSpacing(MDMUtils.dip2px(5), 1);
						// Two full-width spaces are prefixed as a paragraph indent after trimming
						// the text.
						tv.setText("　　" + temp.value.trim());
						layoutDetail.addView(tv);
					}else if(temp.type != null && temp.type.equals(Const.IMG_TYPE) && temp.value != null){
						ImageView img = new ImageView(this);
						img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						img.setPadding(5, 5, 5, 5);
						layoutDetail.addView(img);
						// The tag is the plain value, while loadImage adds the query suffix only
						// to the URL.
						loadImage(img, temp.value, temp.value+"");
						onClickImage(img, temp.value);
					}else if(temp.type != null && temp.type.equals(Const.VIDEO_TYPE) && temp.value != null){
						ImageView img = new ImageView(this);
						img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// The placeholder spans the screen width at half that height; for example,
						// a width of 1080 gives 1080 by 540.
						img.setLayoutParams(new LinearLayout.LayoutParams(MDMUtils.mScreenWidth,MDMUtils.mScreenWidth/2));
						img.setPadding(5, 5, 5, 5);
						layoutDetail.addView(img);
						img.setBackgroundColor(0xff010101);
						img.setImageResource(R.drawable.bofangbig);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener reads temp, fixed per loop pass, and mTemp when it
								// is tapped.
								Intent intent = new Intent(ZBDetailActivity.this, VideoPlayActivity2.class);
								intent.putExtra("videoPath", temp.value);
								intent.putExtra("title", mTemp.title);
								intent.putExtra("GuangBo", GuangBo);
								startActivity(intent);
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		CustomToast.show((e instanceof ConnectException) ? this.getString(R.string.dialog_tip_net_error) : ((response != null && response.data != null) ? response.data.toString() : this.getString(R.string.dialog_tip_null_error)), Toast.LENGTH_LONG);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
	public void loadImage(final ImageView iView, String tempUrl, final String tag) {
		// onClickImage adds the same suffix, so the viewer receives the address the picture was
		// loaded from.
		final String url = tempUrl + "?detail=";
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, null, MDMUtils.mScreenWidth, -1, 0, true);
		// On a cache hit, the bitmap is shown at once and both tags are cleared; on a miss, a
		// placeholder is shown, both tags are set, and an async load starts.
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
					// A null result leaves the placeholder image in place.
					if (bm != null) {
						iView.setImageBitmap(bm);
					}
				}
			}, url, tag, MDMUtils.mScreenWidth, -1, -1, true);
		}
	}
	
	public void onClickImage(final ImageView iView, String tempUrl) {
		final String url = tempUrl + "?detail=";
		iView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ZBDetailActivity.this, ImageScaleActivity.class);
				mIntent.putExtra("url", url);
				startActivity(mIntent);
			}
		});
	}



	@Override
	public void onCancel(Platform plat, int action) {
		// Posted to the main handler, so the toast is shown on the UI thread whichever thread
		// delivers the callback.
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
		// For the Wechat platform, the image path is cleared so the share carries no local image
		// file.
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setImagePath(null);
		}
	}
}
