/*
 * Shows one message's detail: its title, issue time and a body built from typed text and image
 * parts, plus a merchant block when the message links a product. The message id comes from the
 * "id" intent extra. loadData fetches the message (flag 1), and if the message names a productId,
 * loadProductData chains a second request (flag 2) before anything is drawn. A single progress
 * dialog opened in loadData covers both requests and is closed by whichever reply ends the chain.
 * renderView then builds the body views from the stored mTemp.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.alvenia.wenjiang.net.bean.MessageDetailBean;
import com.alvenia.wenjiang.net.bean.ProductDetailBean;

import java.net.ConnectException;

/**
 * @category 消息详情
 * 
 */
public class MessageRecordDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener,DataCallback {
	private TextView tv_title,tv_date;
	private LinearLayout layoutDetail,merchant_layout;
	private TextView tv_merchantName,tv_site,tv_tel,tv_summary;
	private String id;
	/**
	 * Parsed message from the flag 1 reply; renderView reads it, so it must be set before any
	 * render.
	 */
	private MessageDetailBean mTemp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_message_record_detail);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("消息详情");
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_date=(TextView) findViewById(R.id.tv_date);
		layoutDetail=(LinearLayout) findViewById(R.id.layoutDetail);
		merchant_layout=(LinearLayout) findViewById(R.id.merchant_layout);
		tv_merchantName=(TextView) findViewById(R.id.tv_merchantName);
		tv_site=(TextView) findViewById(R.id.tv_site);
		tv_tel=(TextView) findViewById(R.id.tv_tel);
		tv_summary=(TextView) findViewById(R.id.tv_summary);
	}
	
	/**
	 * 处理Intent传递过来的参数
	 */
	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			id=getIntent().getStringExtra("id");
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		// The id is read before loadData uses it. Screen size is set up before image loads pass
		// MDMUtils.mScreenWidth.
		dealIntent();
		MDMUtils.initScreenSize(this);
		loadData();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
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
	 * 拉取数据
	 */
	private void loadData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			// A null id is still put in the body. The token comes from the live session, or else
			// from the cached token; with neither, no token is sent.
			mJson.put("messageId", id);
			if(SessionContext.isLogin())
				mJson.put("token", SessionContext.mToken.token);
			else if(SessionContext.getCacheToken()!=null)
				mJson.put("token", SessionContext.getCacheToken().token);
			ResponseData request = new ResponseData();
			request.flag=1;
			request.path = NetURL.MESSAGE_DETAIL;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			// The dialog is shown here because preExecute is empty, so one dialog spans the
			// product request as well.
			showProgressDialog(this);
		}
	}
	/**
	 * 拉取商品数据
	 */
	private void loadProductData(int productId) {
		// Called from the flag 1 reply without the isHasTask guard. It overwrites requestID, so
		// onCancel then clears the product request.
		JSONObject mJson = new JSONObject();
		mJson.put("productId", productId);
		ResponseData request = new ResponseData();
		request.flag=2;
		request.path = NetURL.PRODUCT_DETAIL;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		requestID = DataLoader.getInstance().loadData(this, request);
	}
	

	@Override
	public void preExecute(ResponseData request) {
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {

		if(request.flag==1){
			mTemp = JSON.parseObject(response.data.toString(), MessageDetailBean.class);
			// Without a productId the message is drawn at once; with one, drawing waits for the
			// product reply or its error.
			if(mTemp.product!=null && mTemp.product.productId!=null){
				loadProductData(mTemp.product.productId);
			}else{
				removeProgressDialog();
				renderView();
			}
		}else if(request.flag==2){
			removeProgressDialog();
			renderView();
			// This local mTemp shadows the field. It is final so the dial listener can read the
			// shortened telephone.
			final ProductDetailBean mTemp=JSON.parseObject(response.data.toString(), ProductDetailBean.class);
			// When merchantName is null the merchant rows keep their layout defaults, but
			// merchant_layout is still made visible below.
			if(mTemp.merchant.merchantName!=null){
				tv_merchantName.setText("名称：　"+mTemp.merchant.merchantName);
				tv_site.setText("地址：　"+mTemp.merchant.site);

				if(StringUtil.isNotEmpty(mTemp.merchant.telephone)){
					// Keeps only the text after a full-width colon when that colon is neither
					// first nor last. For "Tel：12345" the colon is at 3 and 4 < 9, so the result
					// is "12345". A value with no colon, or ending in one, is kept whole.
					mTemp.merchant.telephone=mTemp.merchant.telephone.indexOf("：")>0 && mTemp.merchant.telephone.indexOf("：")+1<mTemp.merchant.telephone.length() ? mTemp.merchant.telephone.substring(mTemp.merchant.telephone.indexOf("：")+1) : mTemp.merchant.telephone;
					tv_tel.setVisibility(View.VISIBLE);
					// The label is grey and the number orange through getSpannableStringBuilder,
					// and ACTION_CALL dials the number directly when tapped.
					tv_tel.setText(getSpannableStringBuilder("电话：　"+mTemp.merchant.telephone));
					tv_tel.setTextColor(0xFFEE9601);
					tv_tel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mTemp.merchant.telephone));
							startActivity(intent);
						}
					});
				}else
					tv_tel.setVisibility(View.GONE);
				
				if(StringUtil.isNotEmpty(mTemp.discount)){
					tv_summary.setVisibility(View.VISIBLE);
					tv_summary.setText("折扣：　"+mTemp.discount);
				}else
					tv_summary.setVisibility(View.GONE);
			}
			merchant_layout.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * 渲染界面
	 */
	private void renderView(){
		tv_title.setText(mTemp.title);
		tv_date.setText(mTemp.issueTime);
		//循环按类型添加View
		for(MessageDetailBean.MessageDetailBody temp:mTemp.detail){
			if(temp.type!=null && temp.value!=null && temp.type.equals(Const.TXT_TYPE)){
				TextView tv=new TextView(this);
				tv.setTextColor(getResources().getColor(R.color.txt_detail));
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tv.setTextSize(16f);
				tv.setPadding(5,5,5,5);
				tv.setLineSpacing(MDMUtils.dip2px(5), 1f);
				// The value is trimmed and prefixed with two full-width spaces as a paragraph
				// indent.
				tv.setText("　　"+temp.value.trim());
				
				layoutDetail.addView(tv);
			}else if(temp.type!=null && temp.value!=null && temp.type.equals(Const.IMG_TYPE)){
				ImageView img=new ImageView(this);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				img.setPadding(5,5,5,5);
				// The view is added before its bitmap loads, so it holds its place in the order
				// while the image arrives asynchronously.
				layoutDetail.addView(img);
				loadImage(img, temp.value,temp.value+"");
				onClickImage(img, temp.value);
				
			}
			
			
			
		}
	}
	private CharSequence getSpannableStringBuilder(String txt) {
		if (txt == null)
			txt = "";
		SpannableStringBuilder spannable = new SpannableStringBuilder(txt);
		CharacterStyle span_1 = new ForegroundColorSpan(0xFF7D7D7D);
		CharacterStyle span_2 = new ForegroundColorSpan(0xFFEE9601);
		int indexOf;
		if(txt.indexOf("　")!=-1)
			indexOf=txt.indexOf("　");
		else
			indexOf=0;

		spannable.setSpan(span_1, 0, indexOf, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannable.setSpan(span_2, indexOf, txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannable;
	}
	@Override
	public void notifyError(ResponseData request, ResponseData response,Exception e) {
		removeProgressDialog();
		// A failed product load still draws the message. A failed message load draws nothing.
		if (request.flag == 2)// 商品加载失败时仍显示消息
			renderView();
		String value;
		if (e instanceof ConnectException)
			value = getString(R.string.dialog_tip_net_error);
		else if (response != null && response.data != null)
			value = response.data.toString();
		else
			value = getString(R.string.dialog_tip_null_error);
		CustomToast.show(value,Toast.LENGTH_LONG);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
	
	/**
	 * 加载图片来显示
	 * @param iView
	 */
	public void loadImage(final ImageView iView,String tempUrl,String tag) {
		// The "?detail=" suffix is used for both the cache key and the request, and onClickImage
		// sends the same URL. A cache hit at screen width is drawn at once and the view's tags are
		// cleared.
		final String url=tempUrl+"?detail=";
		Bitmap bm=ImageLoader.getInstance().getCacheBitmap(url,null,MDMUtils.mScreenWidth,-1,0,true);
		if(bm!=null){
			iView.setImageBitmap(bm);
			iView.setTag(null);
			iView.setTag(R.id.image_url,null);
		}else{
			// On a miss the placeholder shows while the tags record what is loading; a failed load
			// leaves the placeholder in place.
			iView.setImageResource(R.drawable.photo_moli);
			iView.setTag(tag);
			iView.setTag(R.id.image_url,url);
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					if(bm!=null){
						iView.setImageBitmap(bm);
					}
				}
			},url,tag,MDMUtils.mScreenWidth,-1,-1,true);
		}
		
	}
	
	/**
	 * 为图片设置点击事件
	 * @param iView
	 */
	public void onClickImage(final ImageView iView,String tempUrl) {
		final String url=tempUrl+"?detail=";
		iView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载大图
				Intent mIntent=new Intent(MessageRecordDetailActivity.this,ImageScaleActivity.class);
				mIntent.putExtra("url", url);
				startActivity(mIntent);
				
			}
		});
		
	}
}
