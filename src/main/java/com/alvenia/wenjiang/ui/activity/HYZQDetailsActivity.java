/*
 * Shows the detail page of one product. It reads a title, an ID and a flag from the launching
 * intent, then sends a product-detail POST through DataLoader. When notifyMessage gets the reply
 * it fills in the prices, the merchant info, the text blocks and the top image gallery. The detail
 * request (flag 1) and the coupon request (flag 11) share one requestID, and either is sent only
 * when no task under that ID is still pending. Clicks handle going back, toggling a local
 * favourite, sharing through ShareSDK, asking for a coupon after login and VIP checks, and opening
 * a map at the coordinates from the reply.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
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
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.db.DBUtil;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.net.bean.ProductDetailBean;
import com.alvenia.wenjiang.share.ShareContentCustomizeCallback;
import com.alvenia.wenjiang.share.ShareUtil;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for clicks, gallery selection, dialog cancel, network replies and share
 * events, so every callback arrives on this one instance.
 */
public class HYZQDetailsActivity extends BaseActivity 
										implements AdapterView.OnItemSelectedListener,DialogInterface.OnCancelListener,DataCallback,ShareContentCustomizeCallback,PlatformActionListener {

	/**
	 * Image entries for the top gallery; mTopAdapter is built on this same list, so clearing or
	 * adding to it and then calling notifyDataSetChanged refreshes the gallery.
	 */
	private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();
	
	//头部图片
	public MainTopGalleryAdapter mTopAdapter;
	public Gallery mTopGallery;
	public LinearLayout title_overlay;
	
	private TextView gallery_title;
	private LinearLayout mIndicatorLayout;
	private TextView tv_merchantName;
	private TextView tv_site;
	private TextView tv_tel;
	private TextView tv_summary;
	private TextView tv_map;
	
	private Button btn_sqyhm;
	private View youhui_layout;
	//折扣价
	private TextView tv_yhj;
	//原价
	private TextView tv_yj;
	//招商热线
	private TextView tv_telephone;
	//详情
	private LinearLayout layoutDetail;
	
	private ImageView tv_collect_title;
	//收藏布局
	private View tv_collect_title_layout;
	private View scrollView;
	
	/**
	 * Coordinates stay 0 until a detail reply sets them, so a map click before that sends 0,0.
	 */
	private float mLatitude;
	private float mLongitude;
	
	//titleName,productId
	private String productId;
	private String titleName;
	/**
	 * When true, the coupon section is hidden in initParams.
	 */
	private boolean isWZWJ;
	
	/**
	 * Parsed detail reply; it stays null until flag 1 returns, and the collect and share clicks do
	 * nothing while it is null.
	 */
	private ProductDetailBean mTemp;
	private CustomDialogUtil mTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run first because initParams sets views and starts loading, and
		// initListeners attaches to the views it found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_hyzq_datails);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		//收藏布局
		tv_collect_title_layout=findViewById(R.id.tv_collect_title_layout);
		tv_collect_title=(ImageView) findViewById(R.id.tv_collect_title);
		//招商热线
		tv_telephone=(TextView) findViewById(R.id.tv_telephone);
		//原价
		tv_yj=(TextView) findViewById(R.id.tv_yj);
		//动态加载的内容，详情
		layoutDetail=(LinearLayout) findViewById(R.id.layoutDetail);
		mTopGallery=(Gallery) findViewById(R.id.top_gallery);
		title_overlay=(LinearLayout) findViewById(R.id.title_overlay);
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery.getLayoutParams();
		// Gallery height is 60% of the screen width, truncated to int; for example, 720 px wide
		// gives 432 px.
		mLayoutParams.height= (int) (MDMUtils.mScreenWidth*0.6);
		mTopGallery.setLayoutParams(mLayoutParams);
		//图片下面的点
		mIndicatorLayout=(LinearLayout) findViewById(R.id.point_indicator);
		//图片下面的title
		gallery_title=(TextView) findViewById(R.id.gallery_title);
		//折扣价
		tv_yhj=(TextView) findViewById(R.id.tv_yhj);
		btn_sqyhm=(Button) findViewById(R.id.btn_sqyhm);
		scrollView=findViewById(R.id.scrollView);
		tv_merchantName=(TextView) findViewById(R.id.tv_merchantName);
		tv_site=(TextView) findViewById(R.id.tv_site);
		tv_tel=(TextView) findViewById(R.id.tv_tel);
		tv_summary=(TextView) findViewById(R.id.tv_summary);
		tv_map=(TextView) findViewById(R.id.tv_map);
		youhui_layout=findViewById(R.id.youhui_layout);
	}
	
	/**
	 * If there are no extras, getExtras returns null and the exception is caught, so titleName and
	 * productId stay null and isWZWJ stays false.
	 */
	protected void dealIntent(){
		super.dealIntent();
		try {
			Bundle mBundle = getIntent().getExtras();
			titleName=mBundle.getString("NAME");
			productId=mBundle.getString("ID");
			isWZWJ=mBundle.getBoolean("isWZWJ");
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tv_collect_title_layout.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
		btn_sqyhm.setOnClickListener(this);
		tv_map.setOnClickListener(this);
		mTopGallery.setOnItemSelectedListener(this);
	}

	@Override
	protected void initParams() {
		super.initParams();
		//处理标题和ID
		dealIntent();
		// An empty or missing name falls back to the fixed title, which is also stored in
		// titleName for later DB records and the login hand-off.
		if(StringUtil.isNotEmpty(titleName)){
			tv_center_title.setText(titleName);
		}else{
			titleName="详情";
			tv_center_title.setText(titleName);
		}
		//如果包含收藏图标
		if (DBUtil.isHaved(Const.DB_COLLECT, productId)) {
			tv_collect_title.setImageResource(R.drawable.soucangselected);
		}else{
			tv_collect_title.setImageResource(R.drawable.shoucang);
		}
		// One dialog instance is reused by both branches of the coupon button.
		mTip=new CustomDialogUtil(this);
		mTopAdapter = new MainTopGalleryAdapter(this, mContentList);
		mTopGallery.setAdapter(mTopAdapter);
		if (isWZWJ) {
			youhui_layout.setVisibility(View.GONE);
		}else{
			youhui_layout.setVisibility(View.VISIBLE);
		}
		// Starts the detail request with a progress dialog; the layout is filled only when
		// notifyMessage runs.
		loadData(true, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 一次性创建足够的indicator
	 * */
	public void initTopIndicator(){
		// Old dots are removed first so repeated calls do not stack extra indicators.
		mIndicatorLayout.removeAllViews();
		
		if(mContentList.size() == 0 ){
			mIndicatorLayout.setVisibility(View.GONE);
		}else{
			mIndicatorLayout.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < mContentList.size(); i++) {
			ImageView img = new ImageView(this);
	        img.setScaleType(ImageView.ScaleType.FIT_XY);  
	        img.setLayoutParams(new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,  
	                LinearLayout.LayoutParams.WRAP_CONTENT));  
	        img.setImageResource(R.drawable.ic_item_normal);
	        mIndicatorLayout.addView(img);
		}
		// Marks dot 0 as selected and shows the first item's title.
		updateTopGalleryItem(0);
	}
	
	/** 根据当前位置改变indicator和title的状态
	*@param index 当前被选中的项
	*/
	public synchronized void updateTopGalleryItem(int index){
		
		// Only the child at index gets the selected drawable; an index beyond the child count
		// leaves every dot normal.
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
		    if(i == index){
				((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(R.drawable.ic_item_selected);
		    }else{
				((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(R.drawable.ic_item_normal);
		    }
		}
		// Guards the list lookup so an out-of-range position changes only the dots.
		if(index < mContentList.size()){
			gallery_title.setText(mContentList.get(index).title);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		updateTopGalleryItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
			//收藏
		case R.id.tv_collect_title_layout:
			// Toggling needs mTemp because the saved record uses its name, summary and preview
			// image.
			if (mTemp!=null) {
				if (DBUtil.isHaved(Const.DB_COLLECT, productId)) {
					tv_collect_title.setImageResource(R.drawable.shoucang);
					//从数据库中删除
					DBUtil.delContent(Const.DB_COLLECT, productId);
				} else {
					tv_collect_title.setImageResource(R.drawable.soucangselected);
					DBUtil.saveCollected(Const.DB_COLLECT,getClass(), titleName,productId,mTemp.productName,mTemp.summary,mTemp.previewImage);
				}
			}
			break;
		case R.id.tv_right_title_layout:
			if (mTemp != null) {
				ShareUtil.showShare(this,this,this,mTemp.productName,mTemp.summary,mTemp.previewImage);
			}
			break;
		case R.id.btn_sqyhm:
			// A logged-in VIP requests the coupon directly. A non-VIP gets a one-button notice. A
			// guest gets a dialog whose left button opens LoginActivity, passing this class as
			// mNextActivity with the same NAME and ID extras.
			if (SessionContext.isLogin()) {
				if (SessionContext.mUser.isVip==1) {
					coupon(true);
				}else{
					mTip.setBtnText("确定", null);
					mTip.show("请升级成vip会员,再申请优惠码");
					mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
						@Override
						public void rightBtn(CustomDialogUtil dialog) {
							dialog.dismiss();
						}

						@Override
						public void leftBtn(CustomDialogUtil dialog) {
							dialog.dismiss();
						}
					});
				}
			}else{
				mTip.setBtnText("确定", "取消");
				mTip.show("您还未登录，请登录后再查看");
				mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
					@Override
					public void rightBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
					}

					@Override
					public void leftBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
						Intent mIntent=new Intent(HYZQDetailsActivity.this,LoginActivity.class);
						mIntent.putExtra("mNextActivity", HYZQDetailsActivity.class.getName());
						Bundle mBundle = new Bundle();
						mBundle.putString("NAME", titleName);
						mBundle.putString("ID", productId);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
					}
				});
			}
			
			break;
		case R.id.tv_map:
			Intent intent = new Intent(this, MapSmartMeterActivity.class);
			intent.putExtra("LATITUDE", mLatitude);
			intent.putExtra("LONGITUDE", mLongitude);
			startActivity(intent);
			break;
		}
	}
	
	
	private void coupon(boolean showProgress){
		// Skipped while the request under requestID is still pending; otherwise requestID is
		// replaced, so onCancel clears the newest request.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("productId", productId);
			// token and userId are sent only for a logged-in session; deviceId is always read from
			// preferences.
			if (SessionContext.isLogin()) {
				mJson.put("token",SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
			}
			mJson.put("deviceId",SharedPreferenceUtil.getInstance().getString(Const.DEVICE_ID));
			ResponseData request = new ResponseData();
			// Flag 11 sends the reply to the coupon branch of notifyMessage.
			request.flag = 11;
			request.path = NetURL.ORDER_COUPON;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}
	
	
	private void loadData(boolean showProgress, boolean clearData) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("productId", productId);
			ResponseData request = new ResponseData();
			// Flag 1 sends the reply to the detail-filling branch of notifyMessage.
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
		// Any reply hides the progress dialog and shows the scroll view, which is how the content
		// first appears.
		removeProgressDialog();
		scrollView.setVisibility(View.VISIBLE);
		if (request.flag == 1) {
			// response.data is turned into a string and parsed into the bean that the clicks and
			// later views read.
			mTemp = JSON.parseObject(response.data.toString(), ProductDetailBean.class);
			//收藏
			DBUtil.saveCollected(Const.DB_HISTORY,getClass(), titleName,productId,mTemp.productName,mTemp.summary,mTemp.previewImage);
			// A non-empty discount is shown alone and hides every other price label. Otherwise
			// salePrice and listPrice are each shown only when present.
			if (StringUtil.isNotEmpty(mTemp.discount)) {
				tv_yhj.setText(mTemp.discount);
				findViewById(R.id.tv_yhj_start).setVisibility(View.GONE);
				findViewById(R.id.tv_yhj_end).setVisibility(View.GONE);
				findViewById(R.id.tv_yj_start).setVisibility(View.GONE);
				tv_yj.setVisibility(View.GONE);
			}else{
				//折扣价
				if (StringUtil.isNotEmpty(mTemp.salePrice)) {
					tv_yhj.setText(mTemp.salePrice);
				}else{
					findViewById(R.id.tv_yhj_start).setVisibility(View.GONE);
					tv_yhj.setVisibility(View.GONE);
					findViewById(R.id.tv_yhj_end).setVisibility(View.GONE);
				}
				//原价
				if (StringUtil.isNotEmpty(mTemp.listPrice)) {
					//添加中间那条线
					tv_yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					// The strike-through flag set on the paint just above marks listPrice as the
					// original price.
					tv_yj.setText(mTemp.listPrice);
				}else{
					findViewById(R.id.tv_yj_start).setVisibility(View.GONE);
					tv_yj.setVisibility(View.GONE);
				}
			}
			
			mLatitude=mTemp.latitude;
			mLongitude=mTemp.longitude;
			// The merchant rows are filled only when merchantName is non-null; otherwise the
			// layout's default texts stay.
			if (mTemp.merchant.merchantName!=null) {
				tv_merchantName.setText("名称：　"+mTemp.merchant.merchantName);
				tv_site.setText("地址：　"+mTemp.merchant.site);
				if (StringUtil.isNotEmpty(mTemp.merchant.telephone)) {
					// Keeps only the text after a full-width colon when that colon is neither
					// first nor last. For example, "电话：12345" becomes "12345", while "12345：" is
					// kept whole. The result is written back into the bean so the dial listener
					// uses it.
					mTemp.merchant.telephone=mTemp.merchant.telephone.indexOf("：")>0&&mTemp.merchant.telephone.indexOf("：")+1<mTemp.merchant.telephone.length()?mTemp.merchant.telephone.substring(mTemp.merchant.telephone.indexOf("：")+1):mTemp.merchant.telephone;
					tv_tel.setVisibility(View.VISIBLE);
					// The label and the number are coloured separately by
					// getSpannableStringBuilder, split at the full-width space.
					tv_tel.setText(getSpannableStringBuilder("电话：　"+mTemp.merchant.telephone));
					tv_tel.setTextColor(0XFFEE9601);
					tv_tel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call directly rather than opening the dialer,
							// which requires the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTemp.merchant.telephone));
							startActivity(intent);
						}
					});
				}else{
					tv_tel.setVisibility(View.GONE);
				}
				if (StringUtil.isNotEmpty(mTemp.merchant.summary)) {
					tv_summary.setVisibility(View.VISIBLE);
					tv_summary.setText("简介：　"+mTemp.merchant.summary);
				}else{
					tv_summary.setVisibility(View.GONE);
				}
			}
			//动态加载的内容
			mContentList.clear();
			// Detail entries are handled in order: text entries become TextViews appended to
			// layoutDetail, image entries go to the gallery list, and entries with a null type, a
			// null value or any other type are skipped.
			if (mTemp.detail!=null) {
				for (ProductDetailBean.ProductDetail temp:mTemp.detail) {
						//文字说明
						if (temp.type!=null&&temp.value!=null&&temp.type.equals(Const.TXT_TYPE)) {
							TextView tv = new TextView(this);
							tv.setTextColor(getResources().getColor(R.color.txt_detail));
							tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							tv.setTextSize(16);
							tv.setPadding(5, 5, 5, 5);
							//行间距
							tv.setLineSpacing(MDMUtils.dip2px(5), 1);
							// The value is trimmed so leading and trailing whitespace from the
							// server is not shown.
							tv.setText(temp.value.trim());
							layoutDetail.addView(tv);
						}else if (temp.type!=null&&temp.value!=null&&temp.type.equals(Const.IMG_TYPE)) {
							//图片
							ContentListBean mBean = new ContentListBean();
							mBean.previewImage=temp.value;
							mContentList.add(mBean);
						}
				}
			}
			// Dots are rebuilt only after the list is refilled, so their count matches the number
			// of images.
			initTopIndicator();
			// With no images, the overlay's parent is hidden so the empty gallery area takes no
			// space.
			if (mContentList.size() > 0) {
				title_overlay.setVisibility(View.VISIBLE);
				title_overlay.setBackgroundColor(Color.TRANSPARENT);
				if (title_overlay.getParent() instanceof View) {
					((View) title_overlay.getParent()).setVisibility(View.VISIBLE);
				}
			} else {
				if (title_overlay.getParent() instanceof View) {
					((View) title_overlay.getParent()).setVisibility(View.GONE);
				}
			}
			//item更新以后要通知Gallery update数据
			mTopAdapter.notifyDataSetChanged();
			//招商热线
			final JSONObject mJson=SessionContext.getAppConfig("INVESTMENT_TELEPHONE");
			// The investment hotline comes from the app config entry INVESTMENT_TELEPHONE; its
			// section is hidden when the entry is absent, and a tap dials the value directly.
			if (mJson!=null) {
				findViewById(R.id.wenjiang_zhaoshang).setVisibility(View.VISIBLE);
				tv_telephone.setText(mJson.getString("value"));
				tv_telephone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mJson.getString("value")));
						startActivity(intent);
					}
				});
			}else{
				findViewById(R.id.wenjiang_zhaoshang).setVisibility(View.GONE);
			}
		}else if (request.flag == 11){		//申请优惠码
			// A coupon success only shows a toast; the code itself is not handled here.
			CustomToast.show("优惠码申请成功，请在会员中心的消息记录中查收", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Error text is chosen in order: the network-error string for ConnectException, then the
	 * server's data text, then the generic string.
	 */
	@Override
	public void notifyError(ResponseData request,ResponseData response, Exception e) {
		removeProgressDialog();
		String msg=null;
		if (e instanceof ConnectException) {
			msg=getString(R.string.dialog_tip_net_error);
		}else if (response != null && response.data !=null){
			msg=response.data.toString();
		}else{
			msg=getString(R.string.dialog_tip_null_error);
		}
		CustomToast.show(msg, Toast.LENGTH_LONG);
	}

	/**
	 * Cancelling the progress dialog drops the pending request, so isHasTask no longer blocks a
	 * new load or coupon request.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
	private CharSequence getSpannableStringBuilder(String txt){  
		if (txt==null) {
			txt="";
		}
        SpannableStringBuilder spannable = new SpannableStringBuilder(txt);  
        CharacterStyle span_1 = new ForegroundColorSpan(0XFF7D7D7D);  
        CharacterStyle span_2 = new ForegroundColorSpan(0XFFEE9601);  
        int index=0;
        if (txt.indexOf("　")!=-1) {
        	index=txt.indexOf("　");
		}
        spannable.setSpan(span_1, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        spannable.setSpan(span_2, index,txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        return spannable;  
    } 
	
	/**
	 * 加载图片
	 */
	public void loadImage(final ImageView iView, String tempUrl, final String tag){
		// The "?detail=" suffix is part of both the cache key and the requested URL. A cached
		// bitmap at screen width is shown at once and the tags are cleared. Otherwise a
		// placeholder and tags are set and the image loads asynchronously.
		final String url=tempUrl+"?detail=";
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, MDMUtils.mScreenWidth, -1);
		if(bm != null ){
			iView.setImageBitmap(bm);
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);
		}else{
				iView.setImageResource(R.drawable.photo_moli);
				iView.setTag(tag);
				iView.setTag(R.id.image_url, url);
				ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
					@Override
					public void imageCallback(Bitmap bm, String url, String imageTag) {
						if(bm != null ){
							iView.setImageBitmap(bm);
						}
					}
				}, url, tag, MDMUtils.mScreenWidth, -1, -1);
			
		}
	}
	
	/**
	 * 设置图片的点击效果
	 */
	public void onClickImage(final ImageView iView,String tempUrl){
		 // The same suffixed URL is passed to ImageScaleActivity, matching the one loadImage uses.
		 final String url=tempUrl+"?detail=";
		 iView.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				Intent mIntent=new Intent(HYZQDetailsActivity.this,ImageScaleActivity.class);
				mIntent.putExtra("url", url);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Share callbacks post their toasts through AppContext.mMainHandler so the UI work runs on
		// the main thread.
		AppContext.mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				CustomToast.show("分享取消", Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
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
		//微信分享时不带本地图片
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setImagePath(null);
		}
	}
}
