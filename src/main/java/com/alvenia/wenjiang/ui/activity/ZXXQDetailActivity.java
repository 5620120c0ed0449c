/*
 * Shows one content item fetched by its id and lets the user collect, share or call a hotline from
 * it. onCreate binds the views, reads the intent extras, sets the collect icon from the local DB
 * and sends a POST request. The notifyMessage callback parses the reply into mTemp, records a
 * history row, appends text, image and video views in order and then sets up the hotline bar. The
 * collect and share buttons rely on mTemp, which is null until that reply arrives. Share results
 * come back through the PlatformActionListener methods as toasts.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.net.bean.ContentDetailBean;
import com.alvenia.wenjiang.share.ShareContentCustomizeCallback;
import com.alvenia.wenjiang.share.ShareUtil;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * 详情页
 */
public class ZXXQDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback,ShareContentCustomizeCallback,PlatformActionListener {

	/**
	 * contentId keys both the request and the collect/history DB rows. titleName is stored with
	 * each saved row and decides whether the hotline bar shows. num1 and num2 are the numbers the
	 * two hotline buttons dial; only initBottomLayout sets them.
	 */
	private String	contentId,titleName,num1,num2;
	private boolean	showRightMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_zxxq_fun);
		// The views must be bound first, because initParams writes to tv_collect_title and the
		// title layouts, and initListeners attaches to them.
		initViews();
		initParams();
		initListeners();
	}

	private View			tv_collect_title_layout,bottom_layout,config_line1,config_line2,config_layout1,config_layout2;
	private ImageView		tv_collect_title;
	private TextView		tv_title,config_tv1_name,config_tv1_value,config_tv2_name,config_tv2_value;
	private TextView		tv_date,config_bt1,config_bt2;
	private ImageView		previewImage;
	private LinearLayout	layoutDetail;

	@Override
	protected void initViews() {
		super.initViews();
		// This is the default title; initParams replaces it when the NAME extra is not empty.
		tv_center_title.setText("新闻详情");
		tv_collect_title_layout = findViewById(R.id.tv_collect_title_layout);
		tv_collect_title = (ImageView) findViewById(R.id.tv_collect_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		previewImage = (ImageView) findViewById(R.id.previewImage);
		layoutDetail = (LinearLayout) findViewById(R.id.layoutDetail);
		// 底部热线 的界面
		bottom_layout=findViewById(R.id.bottom_layout);
		config_line1=findViewById(R.id.config_line1);
		config_layout1=findViewById(R.id.config_layout1);
		config_line2=findViewById(R.id.config_line2);
		config_layout2=findViewById(R.id.config_layout2);
		config_tv1_name=(TextView) findViewById(R.id.config_tv1_name);
		config_tv1_value=(TextView) findViewById(R.id.config_tv1_value);
		config_bt1=(TextView) findViewById(R.id.config_bt1);
		config_tv2_name=(TextView) findViewById(R.id.config_tv2_name);
		config_tv2_value=(TextView) findViewById(R.id.config_tv2_value);
		config_bt2=(TextView) findViewById(R.id.config_bt2);
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			titleName = getIntent().getStringExtra("NAME");
			contentId = getIntent().getStringExtra("ID");
			// The extra defaults to true, so a caller that omits it gets the collect and share
			// buttons.
			showRightMenu = getIntent().getBooleanExtra("showRightMenu", true);
		} catch (Exception e) {
		}
	}

	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		if (StringUtil.isNotEmpty(titleName)) {
			tv_center_title.setText(titleName);
		} else {
			// Storing the fallback gives the later DB saves and the initBottomLayout check a
			// non-empty name.
			titleName = "新闻详情";
		}
		// The icon shows whether this contentId already has a row in the collect table, before any
		// content has loaded.
		if (DBUtil.isHaved(Const.DB_COLLECT, contentId)) {
			tv_collect_title.setImageResource(R.drawable.soucangselected);
		} else {
			tv_collect_title.setImageResource(R.drawable.shoucang);
		}
		if (showRightMenu) {
			tv_collect_title_layout.setVisibility(View.VISIBLE);
			tv_right_title_layout.setVisibility(View.VISIBLE);
		} else {
			tv_collect_title_layout.setVisibility(View.GONE);
			tv_right_title_layout.setVisibility(View.GONE);
		}
		// The request is sent last, after the title and button visibility are settled.
		loadData();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tv_collect_title_layout.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
		config_bt1.setOnClickListener(this);
		config_bt2.setOnClickListener(this);
	}

	private void initBottomLayout(){
		// Only the exact title "资讯详情" shows the bar; the fallback "新闻详情" set in initParams hides
		// it.
		if (titleName != null && titleName.equals("资讯详情")) {
			bottom_layout.setVisibility(View.VISIBLE);
			// 获取对应的配置
			JSONObject mJson=SessionContext.getAppConfig("TELEVISION_HOT_LINE");	
			if (mJson != null) {
				config_tv1_name.setText(mJson.getString("title"));
				config_tv1_value.setText(mJson.getString("value"));
				num1=mJson.getString("value");
			}
			// 获取对应的配置
			JSONObject mJson2=SessionContext.getAppConfig("WENJIANG_TODAY_HOT_LINE");
			if (mJson2 != null) {
				config_tv2_name.setText(mJson2.getString("title"));
				config_tv2_value.setText(mJson2.getString("value"));
				num2=mJson2.getString("value");
			}
			// With both configs missing the whole bar is hidden. With only the first present, the
			// second row and its divider are hidden. With only the second present, the first row
			// and config_line2 are hidden.
			if (mJson == null && mJson2 == null) {
				bottom_layout.setVisibility(View.GONE);
			}else if (mJson != null && mJson2 == null) {
				config_line2.setVisibility(View.GONE);
				config_layout2.setVisibility(View.GONE);
			}else if (mJson == null && mJson2 != null) {
				config_line2.setVisibility(View.GONE);
				config_layout1.setVisibility(View.GONE);
			}
		}else {
			bottom_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private ContentDetailBean	mTemp;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			ZXXQDetailActivity.this.finish();
			break;
		case R.id.tv_collect_title_layout:
			// Clicks before the reply arrives do nothing, since mTemp is still null and there is
			// no title or summary to save.
			if (mTemp != null) {
				// Toggles the entry: the icon changes first, then the row is deleted or saved
				// under the same contentId.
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
			if (mTemp != null) {
				// The activity is passed three times: as the context, as the customize callback
				// that receives onShare, and as the listener for the share result.
				ShareUtil.showShare(this, this, this, mTemp.title, mTemp.summary, mTemp.previewImage);
			}
			break;
		case R.id.config_bt1:
			if (StringUtil.isNotEmpty(num1)) {
				// ACTION_CALL places the call directly using the number read from the app config.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+num1));   
				startActivity(intent);
			}
			break;
		case R.id.config_bt2:
			if (StringUtil.isNotEmpty(num2)) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+num2));   
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}


	private void loadData() {
		// Skips sending while the previous requestID is still a pending task. Flag 1 marks the
		// reply that notifyMessage handles.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("contentId", contentId);

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONTENT_DETAIL;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			// The dialog takes this activity as its cancel listener, so dismissing it runs
			// onCancel(DialogInterface).
			showProgressDialog(this);
		}
	}

	@Override
	public void preExecute(ResponseData request) {

	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		removeProgressDialog();
		if (request.flag == 1) {
			// response.data is turned into a string and parsed again into the bean.
			mTemp = JSON.parseObject(response.data.toString(), ContentDetailBean.class);

			// Each successful load writes a history row with the same fields a collect entry uses.
			DBUtil.saveCollected(Const.DB_HISTORY, getClass(), titleName, contentId, mTemp.title, mTemp.summary, mTemp.previewImage);
			tv_title.setText(mTemp.title);
			tv_date.setText(mTemp.issueTime);
			if (mTemp.detail != null) {
				// Entries are appended in list order. An entry whose type or value is null, or
				// whose type matches none of the three constants, adds no view.
				for (final ContentDetailBean.ContentDetailBody temp : mTemp.detail) {
					if (temp.type != null && temp.value != null && temp.type.equals(Const.TXT_TYPE)) {
						TextView tv = new TextView(this);
						tv.setTextColor(getResources().getColor(R.color.txt_detail));
						// The text fills the width and grows with its content.
						tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						tv.setTextSize(18);
						tv.setPadding(5, 5, 5, 5);
						tv.setLineSpacing(MDMUtils.dip2px(5), 1);
						// Two full-width spaces give the paragraph an indent in front of the
						// trimmed text.
						tv.setText("　　" + temp.value.trim());
						layoutDetail.addView(tv);
					} else if (temp.type != null && temp.value != null && temp.type.equals(Const.IMG_TYPE)) {
						ImageView img = new ImageView(this);
						img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						img.setPadding(5, 5, 5, 5);
						// The view is added before loading, so the placeholder keeps its place in
						// the order while the bitmap downloads.
						layoutDetail.addView(img);
						loadImage(img, temp.value, "" + temp.value);
						onClickImage(img, temp.value);
					} else if (temp.type != null && temp.value != null && temp.type.equals(Const.VIDEO_TYPE)) {
						ImageView img = new ImageView(this);
						img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// The box is screen-width wide and half as tall, for example 1080 by 540
						// pixels. The dark background and play icon stand in for a video frame.
						img.setLayoutParams(new LinearLayout.LayoutParams(MDMUtils.mScreenWidth, MDMUtils.mScreenWidth / 2));
						img.setPadding(5, 5, 5, 5);
						layoutDetail.addView(img);
						img.setBackgroundColor(0xFF010101);
						img.setImageResource(R.drawable.bofangbig);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ZXXQDetailActivity.this, VideoPlayActivity2.class);
								intent.putExtra("videoPath", temp.value);
								// mTemp is read when tapped; it is the same bean that built this
								// view.
								intent.putExtra("title", mTemp.title);
								startActivity(intent);
							}
						});
					}
				}
			}
			// The bar is set up only after a successful reply. On error the layout keeps its
			// default visibility.
			initBottomLayout();
		}
	}

	public void loadBackgroundImage(final ImageView iView, String tempUrl, final String tag) {
		final String url = tempUrl + "?detail=";
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, MDMUtils.mScreenWidth, -1);
		if (bm != null) {
			iView.setBackgroundDrawable(new BitmapDrawable(bm));
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);
		} else {
			iView.setBackgroundResource(R.drawable.photo_moli);
			iView.setTag(tag);
			iView.setTag(R.id.image_url, url);
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					if (bm != null) {
						iView.setBackgroundDrawable(new BitmapDrawable(bm));
					}
				}
			}, url, tag, MDMUtils.mScreenWidth, -1, -1);
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		// Connection failures show a generic network message. Otherwise the server's data text is
		// shown, or a generic message when there is none.
		if (e instanceof ConnectException) {
			CustomToast.show(getString(R.string.dialog_tip_net_error), Toast.LENGTH_LONG);
		} else {
			if (response != null && response.data != null) {
				CustomToast.show(response.data.toString(), Toast.LENGTH_LONG);
			} else {
				CustomToast.show(getString(R.string.dialog_tip_null_error), Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog hands the pending requestID to clearRequest before the
		// dialog is removed.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

	public void loadImage(final ImageView iView, String tempUrl, final String tag) {
		// The "?detail=" suffix forms both the cache key and the download URL. On a cache hit the
		// bitmap is set at once and both tags are cleared. On a miss a placeholder is shown and
		// the tags are stored while the bitmap loads scaled to screen width.
		final String url = tempUrl + "?detail=";
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, null, MDMUtils.mScreenWidth, -1, 0, true);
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
					if (bm != null) {
						iView.setImageBitmap(bm);
					}
				}
			}, url, tag, MDMUtils.mScreenWidth, -1, -1, true);
		}
	}

	public void onClickImage(ImageView iView, String tempUrl) {
		// The viewer gets the same suffixed URL that loadImage fetched.
		final String url = tempUrl + "?detail=";
		iView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ZXXQDetailActivity.this, ImageScaleActivity.class);
				mIntent.putExtra("url", url);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// The toast is posted through AppContext.mMainHandler rather than shown directly inside
		// the callback.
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
		// For WeChat the image path is cleared before sharing; other platforms receive
		// paramsToShare unchanged.
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setImagePath(null);
		}
	}
}
