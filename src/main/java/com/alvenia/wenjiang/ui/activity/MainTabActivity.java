/*
 * Runs the app's home screen: an image carousel with dot indicators and a caption, a weather line,
 * a login/member entry, and a grid of function buttons that each open another activity. On create,
 * views are bound first, then carousel items cached in shared preferences are shown at once, and a
 * version check plus two network requests follow. Replies come back through notifyMessage and
 * notifyError, which tell the requests apart by their flag (1 for carousel content, 2 for
 * weather). A single mContentList is shared by the adapter, the indicator dots and the click
 * handler. Pressing back twice within two seconds ends the app.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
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
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.util.ActivityUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.service.MainService;
import com.alvenia.wenjiang.ui.adpter.MainTopGalleryAdapter;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener,DialogInterface.OnCancelListener,DataCallback{

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;

	private View tv_right_title_layout;
	private TextView tab_weather_desc1,tab_weather_desc2;
	/**
	 * 顶部
	 */
	public View top_gallery_layout;
	public Gallery mTopGallery;
	public LinearLayout title_overlay;
	private LinearLayout mIndicatorLayout;
	private TextView gallery_title;
	public MainTopGalleryAdapter mTopAdapter;
	private CustomDialogUtil mTip;
	
	/**
	 * 功能按钮
	 */
	private View wjzx_fun;
	private View zb_fun;
	private View wzw_fun;
	private View zdxm_fun;
	private View wjdj_fun;
	private View xdqjt_fun;
	private View zgz_fun;
	private View wzwj_fun;
	private View tf_fun;
	private View txy_fun;
	private View hyzq_fun;
	private View ly_fun;
	
	/**
	 * Handed to MainTopGalleryAdapter at construction and only ever cleared and refilled, never
	 * reassigned, so the adapter keeps seeing the current items.
	 */
	private List<ContentListBean> mContentList = new ArrayList<ContentListBean>();
	/**
	 * Stays null until a weather reply has been parsed; onResume uses null as the signal to
	 * request weather again.
	 */
	private JSONObject weatherinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_tab);
		// Order matters: initParams uses mTopGallery and mIndicatorLayout, and initListeners
		// registers on views, so both need initViews to have run first.
		initViews();
		initParams();
		initListeners();
	}
	@Override
	protected void initViews() {
		super.initViews();
		tv_right_title_layout =  findViewById(R.id.tv_right_title_layout);
		
		tab_weather_desc1 = (TextView)findViewById(R.id.tab_weather_desc1);
		tab_weather_desc2 = (TextView)findViewById(R.id.tab_weather_desc2);
		
		top_gallery_layout = findViewById(R.id.top_gallery_layout);
		mTopGallery = (Gallery)findViewById(R.id.top_gallery);
		title_overlay = (LinearLayout)findViewById(R.id.title_overlay);
		
		// The cast requires the gallery's parent in the layout to be a FrameLayout.
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTopGallery.getLayoutParams();
		// The carousel height is 60% of the screen width; for example, a 1080 px wide screen gives
		// a 648 px tall gallery.
		mLayoutParams.height = (int)(MDMUtils.mScreenWidth*0.6);
		mTopGallery.setLayoutParams(mLayoutParams);
		
		mIndicatorLayout = (LinearLayout) findViewById(R.id.point_indicator);
		gallery_title = (TextView)findViewById(R.id.gallery_title);
		
		wjzx_fun = findViewById(R.id.wjzx_fun);
		zb_fun = findViewById(R.id.zb_fun);
		wzw_fun = findViewById(R.id.wzw_fun);
		zdxm_fun = findViewById(R.id.zdxm_fun);
		wjdj_fun = findViewById(R.id.wjdj_fun);
		xdqjt_fun = findViewById(R.id.xdqjt_fun);
		zgz_fun = findViewById(R.id.zgz_fun);
		wzwj_fun = findViewById(R.id.wzwj_fun);
		tf_fun = findViewById(R.id.tf_fun);
		txy_fun = findViewById(R.id.txy_fun);
		hyzq_fun = findViewById(R.id.hyzq_fun);
		ly_fun = findViewById(R.id.ly_fun);	
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		try{
			// The default "[]" parses to an empty list, so on first launch nothing is added and
			// the indicator stays hidden until the network reply arrives.
			String json = SharedPreferenceUtil.getInstance().getString(Const.MAIN_TAB_TOP_DATA, "[]");
			// If parsing throws, the catch swallows it, leaving the list empty and skipping
			// initTopIndicator.
			mContentList.addAll(JSON.parseArray(json, ContentListBean.class));
			initTopIndicator();
		}catch(Exception e){
		}
		
		// Created after the cache load so the carousel starts with the cached items.
		mTopAdapter = new MainTopGalleryAdapter(this, mContentList);
		mTopGallery.setAdapter(mTopAdapter);

		mTip = new CustomDialogUtil(this);
		checkNewVersion();
		loadWeatherData();
		// Both loads write requestID, so after this line it holds the content-list request, which
		// is started last.
		loadContentList();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_right_title_layout.setOnClickListener(this);
		mTopGallery.setOnItemSelectedListener(this);
		mTopGallery.setOnItemClickListener(this);
		
		wjzx_fun.setOnClickListener(this);
		zb_fun.setOnClickListener(this);
		wzw_fun.setOnClickListener(this);
		zdxm_fun.setOnClickListener(this);
		wjdj_fun.setOnClickListener(this);
		xdqjt_fun.setOnClickListener(this);
		zgz_fun.setOnClickListener(this);
		wzwj_fun.setOnClickListener(this);
		tf_fun.setOnClickListener(this);
		txy_fun.setOnClickListener(this);
		hyzq_fun.setOnClickListener(this);
		ly_fun.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failed weather request leaves weatherinfo null (notifyError ignores flag 2), so
		// weather is asked for again each time the screen resumes until one reply succeeds.
		if(weatherinfo==null){
			loadWeatherData();
		}
	}
	


	@Override
	public void onClick(View v){
		// Every view registered in initListeners lands here; they are told apart by view id.
		switch (v.getId()){
		case R.id.tv_right_title_layout:
			if(SessionContext.isLogin()){
				Intent mIntent = new Intent(this, MemberCenterActivity.class);
				startActivity(mIntent);
			}else{
				Intent mIntent = new Intent(this, LoginActivity.class);
				// Not logged in: LoginActivity is opened and given the class name of the intended
				// screen in the "mNextActivity" extra.
				mIntent.putExtra("mNextActivity",MemberCenterActivity.class.getName());
				startActivity(mIntent);
			}
			break;
		case R.id.wjzx_fun:
			Intent wjzx_intent = new Intent(this,WJZXFunActivity.class);
			startActivity(wjzx_intent);
			break;
		case R.id.zdxm_fun:
			Intent zdxm_intent = new Intent(this,ZDXMFunActivity.class);
			startActivity(zdxm_intent);
			break;
		case R.id.xdqjt_fun:
			Intent sdqjt_intent = new Intent(this,SDQJTFunActivity.class);
			startActivity(sdqjt_intent);
			break;
		case R.id.zb_fun:
			Intent zb_intent = new Intent(this,ZBFunActivity.class);
			startActivity(zb_intent);
			break;
		case R.id.wzw_fun:
			Intent wzw_intent = new Intent(this,WZWFunActivity.class);
			startActivity(wzw_intent);
			break;
		case R.id.wjdj_fun:
			Intent wjdj_intent = new Intent(this,WJDJFunActivity.class);
			startActivity(wjdj_intent);
			break;
		case R.id.zgz_fun:
			Intent zgz_intent = new Intent(this,ZGZFunActivity.class);
			startActivity(zgz_intent);
			break;
		case R.id.wzwj_fun:
			Intent wzwj_intent = new Intent(this,WZWJFunActivity.class);
			startActivity(wzwj_intent);
			break;
		case R.id.tf_fun:
			Intent tf_intent = new Intent(this,TFFunActivity.class);
			startActivity(tf_intent);
			break;
		case R.id.txy_fun:
			Intent txy_intent = new Intent(this,TXYFunActivity.class);
			startActivity(txy_intent);
			break;
		case R.id.hyzq_fun:
			Intent hyzq_intent = new Intent(this,HYZQFunActivity.class);
			startActivity(hyzq_intent);
			break;
		case R.id.ly_fun:
			// The message board needs a login. Without one, a dialog is shown: its leftBtn handler
			// opens LoginActivity aimed at the message board, and rightBtn only closes the dialog.
			if(SessionContext.isLogin()){
				Intent ly_intent = new Intent(this,LeaveMessageFunActivity.class);
				startActivity(ly_intent);
			}else{
				mTip.setBtnText("确定", "取消");
				mTip.show("您还未登录，请登录后再查看");
				mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
					public void rightBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
					}
					public void leftBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
						Intent mIntent = new Intent(MainTabActivity.this, LoginActivity.class);
						mIntent.putExtra("mNextActivity",LeaveMessageFunActivity.class.getName());
						// 设置Flag标记，如果已经存在进行的Activity,将其带到当前页面同时关闭之间的所有Activity
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// 设置Flag标记，在一个新的任务栈中启动
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Back key-down is caught here and always consumed by returning true, so the default back
	 * handling never runs. For example, with exitTime 0, a press at 10000 ms shows the toast and
	 * sets exitTime to 10000. A press at 11500 ms (1500 ≤ 2000) exits. A press at 13000 ms instead
	 * (3000 > 2000) shows the toast again.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次 退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The service is stopped before ActivityUtil.exit(): the "stopService" extra reaches
				// onStartCommand, which stops the service without a restart.
				Intent intent = new Intent(this, MainService.class);
				intent.putExtra("stopService", true);
				startService(intent);
				ActivityUtil.exit();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Reads the "VERSION_ANDROID" app config, using "title" as the newest version and "value" as
	 * the download URL. UpgradeAlertActivity opens only when both are non-empty and the installed
	 * version compares lower (negative result). A missing config does nothing.
	 */
	private void checkNewVersion(){
		JSONObject mJson = SessionContext.getAppConfig("VERSION_ANDROID");
		if(mJson!=null){
			String version = mJson.getString("title");
			String url = mJson.getString("value");
			if(StringUtil.isNotEmpty(version)&&StringUtil.isNotEmpty(url)){
				if(MDMUtils.compareVersion(MDMUtils.getVersion(this, this.getPackageName()),version)<0){
					Intent mIntent = new Intent(this, UpgradeAlertActivity.class);
					mIntent.putExtra("url", url);
					startActivity(mIntent);
				}
			}
		}
	}
	
	
	/**
	 * Rebuilds one dot per list item after clearing old dots, so the dot count matches the list
	 * after every refresh, then marks item 0. An empty list hides the indicator instead.
	 */
	public void initTopIndicator() {
		if (mContentList.size() != 0) {
			mIndicatorLayout.setVisibility(View.VISIBLE);
            mIndicatorLayout.removeAllViews();
            for (int i = 0; i < mContentList.size(); ++i) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                img.setImageResource(R.drawable.ic_item_normal);
                mIndicatorLayout.addView(img);
            }
            updateTopGalleryItem(0);
		} else {
			mIndicatorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks only the dot at index as selected and shows that item's title. An index with no
	 * matching dot leaves every dot unselected.
	 */
	public synchronized void updateTopGalleryItem(int index) {
		final int count = mIndicatorLayout.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (i == index) {
				((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(R.drawable.ic_item_selected);
			} else {
				((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(R.drawable.ic_item_normal);
			}
		}
		// Guards the list lookup: an index past the list's end leaves the previous title in place
		// rather than throwing.
		if (index < mContentList.size()) {
			gallery_title.setText(mContentList.get(index).title);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Each carousel selection change moves the highlighted dot and caption to the selected
		// position.
		updateTopGalleryItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions outside the list are ignored. Otherwise the item's contentId is passed as a
		// string in the "ID" extra.
		if (position < mContentList.size()) {
			Intent intent = new Intent(this, ZXXQDetailActivity.class);
			intent.putExtra("ID", String.valueOf(mContentList.get(position).contentId));
			startActivity(intent);
		}
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the request whose ID is in requestID, the most recently started one, is cleared.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	
	
	/**
	 * 加载顶部大图片
	 */
	private void loadContentList() {
		JSONObject mJson = new JSONObject();
		mJson.put("category", 11);
		mJson.put("subcategory", 1101);
		
		ResponseData request = new ResponseData();
		// Flag 1 marks this as the carousel request in notifyMessage and notifyError.
		request.flag = 1;
		request.path = NetURL.CONTENT_LIST;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		requestID = DataLoader.getInstance().loadData(MainTabActivity.this, request);
	}

	private void loadWeatherData(){
		ResponseData request = new ResponseData();
		// Flag 2 marks the weather request; it is sent without a request body.
		request.flag = 2;
		request.path = NetURL.WEATHER_WENJIANG;
		request.type = InfoType.POST_REQUEST.toString();
		requestID = DataLoader.getInstance().loadData(MainTabActivity.this, request);
	}

	
	@Override
	public void preExecute(ResponseData request) {
		
	}
	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		// Carousel reply: it replaces the list contents, saves them to preferences for the next
		// launch, rebuilds the dots, toggles the caption area, and then refreshes the adapter.
		if(request.flag == 1){
			removeProgressDialog();
			List<ContentListBean> mTempBeans = JSON.parseArray(response.data.toString(), ContentListBean.class);
			// Clearing and refilling in place keeps the same list object the adapter was built
			// with.
			mContentList.clear();
			mContentList.addAll(mTempBeans);
			SharedPreferenceUtil.getInstance().setString(Const.MAIN_TAB_TOP_DATA, JSON.toJSONString(mContentList));
			initTopIndicator();
			if (mContentList.size() > 0) {
				title_overlay.setVisibility(View.VISIBLE);
				// Visibility is switched on the overlay's parent. The overlay itself is only ever
				// made visible here, never hidden.
				if (title_overlay.getParent() instanceof View) {
					View mView = (View) title_overlay.getParent();
					mView.setVisibility(View.VISIBLE);
				}
			} else {
				if (title_overlay.getParent() instanceof View) {
					((View) title_overlay.getParent()).setVisibility(View.GONE);
				}
			}
			// Must follow the list change so the gallery redraws with the new items.
			mTopAdapter.notifyDataSetChanged();
		}else if(request.flag == 2){
			// Once this is set, onResume stops re-requesting weather. The description and
			// temperature are read from the "weatherDescription" and "temperature" keys.
			weatherinfo = JSON.parseObject(response.data.toString());
			String stateDetailed = weatherinfo.getString("weatherDescription");
			String temperature = weatherinfo.getString("temperature");
			tab_weather_desc1.setText(stateDetailed);
			tab_weather_desc2.setText(temperature);
		}
	}
	@Override
	public void notifyError(ResponseData request,
			ResponseData response, Exception e) {
		// A failed carousel load only dismisses the progress dialog, so the cached items stay on
		// screen. Weather errors are ignored.
		if(request.flag == 1){
			removeProgressDialog();
		}
	}
	
}
