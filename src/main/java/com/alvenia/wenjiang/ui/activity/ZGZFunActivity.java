/*
 * Runs a three-tab job screen: a searchable, paged job list, a resume form for the logged-in user,
 * and a paged content list. Every request goes through DataLoader and is tracked by the shared
 * requestID, and results come back to notifyMessage or notifyError. Each request sets a flag: 1
 * and 2 for the first and later job pages, 21 and 22 for content pages, 101 for loading the resume
 * and 111 for saving it. The avatar goes camera or gallery, then crop, then a file whose path is
 * sent with the resume. initViews must run before initParams and initListeners, because both use
 * the views it finds.
 */
package com.alvenia.wenjiang.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
import com.bramezo.sdk.util.DateUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.sdk.util.ThumbnailUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshListView;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.net.bean.JobListBean;
import com.alvenia.wenjiang.net.bean.ResumeBean;
import com.alvenia.wenjiang.ui.adpter.GGAdapter;
import com.alvenia.wenjiang.ui.adpter.ZGZFunAdapter;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找工作
 */
public class ZGZFunActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, DialogInterface.OnCancelListener, DataCallback, DatePickerDialog.OnDateSetListener {
	/**
	 * Tab view ids in display order. The position in this array is the index used by setTabBg and
	 * clickTabCursor.
	 */
	private int[] steps = new int[]{R.id.tv_tab1,R.id.tv_tab2,R.id.tv_tab3};
	private View job_seekers;
	private ImageView tab_cursor,iv_img;
	private PullToRefreshListView mPullRefreshListView,mGGListView;
	private ZGZFunAdapter mBaseAdapter;
	private GGAdapter mGGAdapter;
	private PopupWindow mPopupWindow;
	private EditText et_job,et_comp,et_username,et_zy,et_xl,et_lxfs,et_email,et_qzyx,et_nljj,et_gzjl;
	private TextView tv_all,tv_search,tv_birthday;
	private RadioButton rb_boys,rb_girls;
	private Button btn_over;
	private Dialog dialog;

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width of the tab cursor, which is the screen width divided by the number of tabs.
	 */
	private int bmpW;
	private List<JobListBean> mBeans = new ArrayList<JobListBean>();
	private List<ContentListBean> mGGBean = new ArrayList<ContentListBean>();
	/**
	 * Path of the cropped avatar file. It stays null until a crop result arrives, and while it is
	 * empty the save request carries no avatarFile.
	 */
	private String mPath;
	
	/**
	 * Date fields behind the birthday picker. mMonth is zero-based like DatePicker's month, and
	 * the year starts at 1990 until a date is parsed or picked.
	 */
	private int mYear = 1990,mMonth,mDay;
	private CustomDialogUtil mTip;
	/**
	 * Server id of the user's resume, taken from the 101 or 111 response and sent when an existing
	 * resume is updated.
	 */
	private int resumeId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_zgz_fun);
		initViews();
		initParams();
		initListeners();
	}

	/**
	 * Finds the title, tab cursor, both list views and the resume form widgets in the inflated
	 * layout. The search fields are found in initPopupWindow instead, because they live in the
	 * popup's own layout.
	 */
	protected void initViews() {
		super.initViews();
		tab_cursor = (ImageView) findViewById(R.id.tab_cursor);
		tv_center_title.setText("找工作");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mGGListView = (PullToRefreshListView) findViewById(R.id.list_view_gg);
		
		tv_right_title.setImageResource(R.drawable.search);
		et_username = (EditText) findViewById(R.id.et_username);
		et_zy = (EditText) findViewById(R.id.et_zy);
		et_xl = (EditText) findViewById(R.id.et_xl);
		et_lxfs = (EditText) findViewById(R.id.et_lxfs);
		et_email = (EditText) findViewById(R.id.et_email);
		et_qzyx = (EditText) findViewById(R.id.et_qzyx);
		et_nljj = (EditText) findViewById(R.id.et_nljj);
		et_gzjl = (EditText) findViewById(R.id.et_gzjl);
		
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		btn_over = (Button) findViewById(R.id.btn_over);
		
		iv_img = (ImageView) findViewById(R.id.iv_img);
		
		rb_boys = (RadioButton) findViewById(R.id.rb_boys);
		rb_girls = (RadioButton) findViewById(R.id.rb_girls);
		
		job_seekers = findViewById(R.id.job_seekers);
	}

	/**
	 * initPopupWindow must run before loadData, because loadData reads et_job and et_comp, which
	 * only exist once the popup layout is inflated.
	 */
	protected void initParams() {
		super.initParams();
		initTabCursor(steps.length);
		setTabBg(0);
		initPopupWindow();
		
		mBaseAdapter = new ZGZFunAdapter(this, mBeans);
		mPullRefreshListView.setAdapter(mBaseAdapter);
		
		mGGAdapter = new GGAdapter(this, mGGBean);
		mGGListView.setAdapter(mGGAdapter);
		
		mGGListView.setVisibility(View.GONE);
		// First page of jobs is loaded with a progress dialog. The list is not cleared because it
		// is still empty.
		loadData(true, false);
		
		// The picker is built once with the current fields, and this activity receives its
		// onDateSet callback.
		dialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
	}

	/**
	 * The activity itself handles clicks for the title bar, the tabs, the birthday field, the save
	 * button and the avatar. It also handles pull events for both lists.
	 */
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tv_right_title.setOnClickListener(this);
		for(int i : steps){
			findViewById(i).setOnClickListener(this);
		}
		mPullRefreshListView.setOnRefreshListener(this);
		mGGListView.setOnRefreshListener(this);
		
		tv_birthday.setOnClickListener(this);
		btn_over.setOnClickListener(this);
		iv_img.setOnClickListener(this);
		
		mTip = new CustomDialogUtil(this);
	}

	/**
	 * 初始化头标
	 */
	private void initTabCursor(int block) {
		// Worked example: on a 1080-pixel screen with 3 tabs, bmpW is 360. offset is (360 - 360) /
		// 2, which is 0, so the cursor starts at x 0.
		ViewGroup.LayoutParams lp = tab_cursor.getLayoutParams();
		bmpW = MDMUtils.mScreenWidth/ block;
		lp.width = bmpW;
		tab_cursor.setLayoutParams(lp);
		offset = (MDMUtils.mScreenWidth / block - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		tab_cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Moves the cursor from the current tab to index and records index as the new currIndex, so
	 * the next animation starts from there.
	 */
	private void clickTabCursor(int index) {
		setTabBg(index);
		// With offset 0 the step between tabs equals bmpW. Moving from tab 0 to tab 2 on a
		// 1080-pixel screen animates x from 0 to 720.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		Animation animation = new TranslateAnimation(currIndex * one, one * index, 0, 0);// 平移动画
		currIndex = index;
		animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(100);// 动画持续时间
		tab_cursor.startAnimation(animation);// 是用ImageView来显示动画的
	}
	
	/**
	 * Gives the selected tab one text colour and every other tab a second colour. Called at
	 * start-up with 0 and again on each tab change.
	 */
	private void setTabBg(int index){
		for(int i=0;i<steps.length;i++){
			TextView tv = (TextView)findViewById(steps[i]);
			if(i==index){
				tv.setTextColor(0xffe88700);
			}else{
				tv.setTextColor(0xff666666);
			}
		}
	}

	/**
	 * Builds the search popup once. The two fields and the buttons inside it stay attached to this
	 * window for the activity's lifetime.
	 */
	private void initPopupWindow() {
		View mView = getLayoutInflater().inflate(R.layout.popwind_zgz, null);
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		et_job = (EditText) mView.findViewById(R.id.et_job);
		et_comp = (EditText) mView.findViewById(R.id.et_comp);
		
		tv_all = (TextView) mView.findViewById(R.id.tv_all);
		tv_search = (TextView) mView.findViewById(R.id.tv_search);
		tv_all.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		// With a background drawable set, and with the window focusable and outside-touchable, a
		// touch outside the popup dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Safe to call when the popup is already hidden, because it only dismisses a window that is
	 * showing.
	 */
	private void closePopWind() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * All click handling goes through one switch on the view id, including the views inside the
	 * popup.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tv_right_title:
			// 显示PopupWindow，其中：
			// 第一个参数是PopupWindow的父View，第二个参数是PopupWindow相对父View的位置。
			// 参看PopupWindow.showAtLocation(View parent, int gravity, int x, int y)
			mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, -100);
			break;
		// Clears both search fields before reloading, so the job list comes back unfiltered.
		case R.id.tv_all:
			et_job.setText(null);
			et_comp.setText(null);
			closePopWind();
			loadData(true, true);
			break;
		// Reloads from the first page using whatever text is currently in the popup fields.
		case R.id.tv_search:
			closePopWind();
			loadData(true, true);
			break;
		// Job tab: shows only the job list, restores the search icon and reloads the first page,
		// clearing the old items.
		case R.id.tv_tab1:
			if(mGGListView.getVisibility() == View.VISIBLE){
				mGGListView.setVisibility(View.GONE);
			}
			if(mPullRefreshListView.getVisibility() == View.GONE){
				mPullRefreshListView.setVisibility(View.VISIBLE);
			}
			if(job_seekers.getVisibility() == View.VISIBLE){
				job_seekers.setVisibility(View.GONE);
			}
			tv_right_title.setImageResource(R.drawable.search);
			clickTabCursor(0);
			loadData(true, true);
			break;
		// Resume tab: the form is shown only to a logged-in user, but both lists are hidden in
		// either case.
		case R.id.tv_tab2:
			if(SessionContext.isLogin()){
				if(job_seekers.getVisibility() == View.GONE){
					job_seekers.setVisibility(View.VISIBLE);
				}
				// A non-zero isResume means a resume already exists on the server, so it is
				// fetched into the form.
				if(SessionContext.mUser.isResume != 0){
					getResume();
				}
			}else{
				// leftBtn opens LoginActivity and finishes this screen, and rightBtn only closes
				// the prompt.
				mTip.setBtnText("确定","取消");
				mTip.show("您还未登录，请登录后再查看");
				mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
					
					@Override
					public void rightBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
					}
					
					@Override
					public void leftBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
						Intent mIntent = new Intent(ZGZFunActivity.this, LoginActivity.class);
						// The login screen receives this class name under mNextActivity.
						mIntent.putExtra("mNextActivity", ZGZFunActivity.class.getName());
						startActivity(mIntent);
						finish();
					}
				});
			}
			// Clearing the image hides the search icon on this tab. Tab 3 clears it too, and tab 1
			// restores it.
			tv_right_title.setImageResource(0);
			if(mGGListView.getVisibility() == View.VISIBLE){
				mGGListView.setVisibility(View.GONE);
			}
			if(mPullRefreshListView.getVisibility() == View.VISIBLE){
				mPullRefreshListView.setVisibility(View.GONE);
			}
			clickTabCursor(1);
			break;
		// Content tab: shows only the content list and reloads its first page, clearing the old
		// items.
		case R.id.tv_tab3:
			tv_right_title.setImageResource(0);
			if(mPullRefreshListView.getVisibility() == View.VISIBLE){
				mPullRefreshListView.setVisibility(View.GONE);
			}
			if(mGGListView.getVisibility() == View.GONE){
				mGGListView.setVisibility(View.VISIBLE);
			}
			if(job_seekers.getVisibility() == View.VISIBLE){
				job_seekers.setVisibility(View.GONE);
			}
			clickTabCursor(2);
			loadGGData(true, true);
			break;
		// Chooses the avatar source: leftBtn picks from the gallery and rightBtn uses the camera.
		// Both need the SD card and show a toast when it is unavailable.
		case R.id.iv_img:
			mTip.setBtnText("图库","相机");
			mTip.show("请选择头像获取方式");
			mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
				
				@Override
				public void rightBtn(CustomDialogUtil dialog) {
					if(MDMUtils.isSDCardEnable()){
						File file = new File(MDMUtils.getAppSDRootDir(), "temp.jpg");
						file.deleteOnExit();
						// The camera writes to temp.jpg under the app's SD root. onActivityResult
						// later reads that same path instead of the returned intent.
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						intent.putExtra("android.intent.extra.screenOrientation", false);
						startActivityForResult(intent, Const.ACTIVITY_IMAGE_CAPTURE);
					}else{
						CustomToast.show("内存卡不可用，请检测内存卡", Toast.LENGTH_LONG);
					}
					dialog.dismiss();
				}
				
				@Override
				public void leftBtn(CustomDialogUtil dialog) {
					if(MDMUtils.isSDCardEnable()){
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						i.setType("image/*");
						startActivityForResult(i, Const.ACTIVITY_GET_IMAGE);
					}else{
						CustomToast.show("内存卡不可用，请检测内存卡", Toast.LENGTH_LONG);
					}
					dialog.dismiss();
				}
			});
			break;
		case R.id.tv_birthday:
			setInitDate(tv_birthday.getText());
			// 对话框只在 initParams 中创建一次, 打开前设为表单中的日期
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			dialog.show();
			break;
		// Validates the form and saves the resume.
		case R.id.btn_over:
			dealData();
			break;
		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves the avatar
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Const.ACTIVITY_IMAGE_CAPTURE:
				// 裁剪相机拍摄的照片
				File photoFile = new File(MDMUtils.getAppSDRootDir(), "temp.jpg");
				tailorImg(Uri.fromFile(photoFile));
				break;
			case Const.ACTIVITY_GET_IMAGE:
				// The gallery result's data must be present, because its Uri is passed straight to
				// the crop step.
				Uri imageUri = data.getData();
				tailorImg(imageUri);
				break;
			case Const.ACTIVITY_TAILOR:
				// The crop was told to write temp2.jpg. Storing the path here is what makes the
				// next save upload the avatar.
				mPath = MDMUtils.getAppSDRootDir() + "temp2.jpg";
				iv_img.setImageBitmap(BitmapFactory.decodeFile(mPath, null));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Starts a crop of the given image. It asks for a square selection scaled to 240 by 240 pixels
	 * and written to temp2.jpg, and the result returns as ACTIVITY_TAILOR.
	 */
	public void tailorImg(Uri imageUri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			intent.putExtra("output", Uri.fromFile(new File(MDMUtils.getAppSDRootDir() + "temp2.jpg")));
			startActivityForResult(intent, Const.ACTIVITY_TAILOR);
		} catch (Exception e) {
			// An exception while building or starting the crop is only printed, so no result
			// arrives and the avatar stays as it was.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads and trims every form field. Only the name is required; the other fields may be empty.
	 */
	private void dealData(){
		String name = et_username.getText().toString().trim();
		String zy = et_zy.getText().toString().trim();
		String xl = et_xl.getText().toString().trim();
		String lxfs = et_lxfs.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String qzyx = et_qzyx.getText().toString().trim();
		String nljj = et_nljj.getText().toString().trim();
		String gzjl = et_gzjl.getText().toString().trim();
		String birthday = tv_birthday.getText().toString().trim();
		
		if(StringUtil.isEmpty(name)){
			CustomToast.show("姓名不能为空", Toast.LENGTH_SHORT);
		}else{
			loadData(name, zy,xl, lxfs, email, qzyx, nljj, gzjl, birthday);
		}
	}

	/**
	 * Parses text shaped like year-month-day into the picker fields, turning the month back into
	 * DatePicker's zero-based form. Null or empty text leaves the fields unchanged.
	 */
	private void setInitDate(CharSequence nowDate) {
		if (nowDate != null && !"".equals(nowDate)) {
			String[] str = nowDate.toString().split("-");
			mYear = Integer.parseInt(str[0]);
			// For example, "1992-03-07" sets mYear 1992, mMonth 2 and mDay 7.
			mMonth = Integer.parseInt(str[1]) - 1;
			mDay = Integer.parseInt(str[2]);
		}
	}
	
	/**
	 * Fetches the user's resume as flag 101. It sends token and userId only when logged in and is
	 * skipped while DataLoader reports a task for requestID.
	 */
	private void getResume(){
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			if(SessionContext.isLogin()){
				mJson.put("token", SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
			}

			ResponseData request = new ResponseData();
			request.flag = 101;
			request.path = NetURL.RESUME_DETAIL;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;

			requestID = DataLoader.getInstance().loadData(this, request);
			showProgressDialog(this);
		}
	}
	
	/**
	 * Saves the resume as a form request, flag 111. Like the other loaders, it does nothing while
	 * the previous requestID is still a task.
	 */
	private void loadData(String name,String zy, String xl, String lxfs,String email,String qzyx,String nljj,String gzjl,String birthday){
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			
			JSONObject mJson = new JSONObject();
			mJson.put("name", name);
			// Sex is "M" when the boys button is checked and "F" in every other case, including
			// when neither button is checked.
			if(rb_boys.isChecked()){
				mJson.put("sex", "M");
			}else{
				mJson.put("sex", "F");
			}
			// The birthday text is parsed with the yyyy-MM-dd pattern and then passed back to
			// DateUtil's formatter before it is sent.
			mJson.put("birthday", DateUtil.date2Str(DateUtil.str2Date(birthday, "yyyy-MM-dd")));
			mJson.put("career", zy);
			mJson.put("education", xl);
			mJson.put("telephone", lxfs);
			mJson.put("email", email);
			mJson.put("intention", qzyx);
			mJson.put("summary", nljj);
			mJson.put("workExperience", gzjl);
			// Attaches the cropped file only after a crop has set mPath.
			if(StringUtil.isNotEmpty(mPath)){
				File mFile = new File(mPath);
				mJson.put("avatarFile", mFile);
			}

			ResponseData request = new ResponseData();
			request.flag = 111;
			request.isForm = true;
			Map<String, Object> headers = new HashMap<String, Object>();
			if(SessionContext.isLogin()){
				headers.put("token", SessionContext.mToken.token);
			}
			// With no resume yet, the request is an add keyed by userId. Otherwise it is an update
			// keyed by resumeId. The token travels in the header, not in the body.
			if(SessionContext.mUser.isResume == 0){
				mJson.put("userId", SessionContext.mToken.userId);
				request.path = NetURL.RESUME_ADD;
			}else{
				mJson.put("resumeId", resumeId);
				request.path = NetURL.RESUME_UPDATE;
			}
			request.header = headers;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;

			requestID = DataLoader.getInstance().loadData(this, request);
			showProgressDialog(this);
		}
	}
	
	/**
	 * Loads the first content page, flag 21, with a fixed category and subcategory. clearData
	 * empties the list at once, and showProgress controls the dialog.
	 */
	private void loadGGData(boolean showProgress, boolean clearData) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {

			if (clearData) {
				mGGBean.clear();
				mGGAdapter.notifyDataSetChanged();
			}

			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			mJson.put("startIndex", "0");
			mJson.put("category", "18");
			mJson.put("subcategory", "1802");
			mJson.put("isBanner", "0");

			ResponseData request = new ResponseData();
			request.flag = 21;
			request.path = NetURL.CONTENT_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;

			requestID = DataLoader.getInstance().loadData(this, request);
			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}
	
	/**
	 * Loads the next content page, flag 22, with no progress dialog.
	 */
	private void loadGGMoreData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {

			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// The next page starts at the number of items already held. With 20 items loaded,
			// startIndex is "20".
			mJson.put("startIndex", "" + mGGBean.size());
			mJson.put("category", "18");
			mJson.put("subcategory", "1802");
			mJson.put("isBanner", "0");

			ResponseData data = new ResponseData();
			data.flag = 22;
			data.path = NetURL.CONTENT_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;

			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}
	
	/**
	 * Loads the first job page, flag 1. The popup's search text is added only when it is
	 * non-blank.
	 */
	private void loadData(boolean showProgress, boolean clearData) {
		if (!DataLoader.getInstance().isHasTask(requestID)) {

			if (clearData) {
				mBeans.clear();
				mBaseAdapter.notifyDataSetChanged();
			}

			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			mJson.put("startIndex", "0");
			// Text from et_job is sent as companyName, and text from et_comp is sent as position.
			if(et_job.getText().toString() != null && et_job.getText().toString().trim().length() > 0){
				mJson.put("companyName", et_job.getText().toString().trim());
			}
			if(et_comp.getText().toString() != null && et_comp.getText().toString().trim().length() > 0){
				mJson.put("position", et_comp.getText().toString().trim());
			}

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.JOB_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;

			requestID = DataLoader.getInstance().loadData(this, request);
			if (showProgress) {
				showProgressDialog(this);
			}
		}
	}

	/**
	 * Loads the next job page, flag 2, using the same filters as loadData, so the results continue
	 * the same search.
	 */
	private void loadMoreData() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {

			JSONObject mJson = new JSONObject();
			mJson.put("count", 10);
			// Offset equals the current size. After two pages of 10 it is "20".
			mJson.put("startIndex", "" + mBeans.size());
			if(et_job.getText().toString() != null && et_job.getText().toString().trim().length() > 0){
				mJson.put("companyName", et_job.getText().toString().trim());
			}
			if(et_comp.getText().toString() != null && et_comp.getText().toString().trim().length() > 0){
				mJson.put("position", et_comp.getText().toString().trim());
			}

			ResponseData data = new ResponseData();
			data.flag = 2;
			data.path = NetURL.JOB_LIST;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;

			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}

	/**
	 * Pull-down reloads the first page of whichever list was pulled, without a dialog and without
	 * clearing first. The old items stay until the reply replaces them.
	 */
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(refreshView == mGGListView){
			loadGGData(false, false);
		}else{
			loadData(false, false);
		}
	}

	/**
	 * Pull-up appends the next page of whichever list was pulled.
	 */
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(refreshView == mGGListView){
			loadGGMoreData();
		}else{
			loadMoreData();
		}
	}

	public void preExecute(ResponseData request) {

	}

	/**
	 * Whatever the flag, both lists stop their refresh animation and the progress dialog is
	 * removed before the response is handled.
	 */
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		mPullRefreshListView.onRefreshComplete();
		mGGListView.onRefreshComplete();
		removeProgressDialog();
		
		// Flag 1 replaces the list, so a pull-down refresh swaps the content in one step.
		if (request.flag == 1) {
			List<JobListBean> mList = JSON.parseArray(response.data.toString(), JobListBean.class);
			mBeans.clear();
			mBeans.addAll(mList);

			// Once the loaded count reaches totalCount, only pull-down stays enabled. For example,
			// with totalCount 25, pages of 10, 10 and 5 give 25, which turns pull-up off.
			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
		}
		else if (request.flag == 2) {
			// Flag 2 appends the next page and applies the same end-of-data rule.
			List<JobListBean> mList = JSON.parseArray(response.data.toString(), JobListBean.class);
			mBeans.addAll(mList);

			if (mBeans.size() >= response.totalCount) {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mBaseAdapter.notifyDataSetChanged();
		}
		else if (request.flag == 21) {
			// Flag 21 replaces the content list, and flag 22 below appends to it, both with the
			// same totalCount rule.
			List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
			mGGBean.clear();
			mGGBean.addAll(mList);

			if (mGGBean.size() >= response.totalCount) {
				mGGListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mGGListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mGGAdapter.notifyDataSetChanged();
		}
		else if (request.flag == 22) {
			List<ContentListBean> mList = JSON.parseArray(response.data.toString(), ContentListBean.class);
			mGGBean.addAll(mList);

			if (mGGBean.size() >= response.totalCount) {
				mGGListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mGGListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mGGAdapter.notifyDataSetChanged();
		}
		 else if (request.flag == 111) {
			 // After the first successful add, the new resumeId is stored and isResume is set to
			 // 1, so later saves and tab visits use update and fetch.
			 if(SessionContext.mUser.isResume == 0){
				 JSONObject mJson = JSON.parseObject(response.data.toString());
				 resumeId = mJson.getIntValue("resumeId");
				 SessionContext.mUser.isResume = 1;
			 }
			 CustomToast.show("保存成功", Toast.LENGTH_SHORT);
		}
		else if (request.flag == 101) {
			// Fills the form from the fetched resume and keeps its resumeId for the next update.
			ResumeBean rb = JSON.parseObject(response.data.toString(), ResumeBean.class);
			resumeId = rb.resumeId;
			et_username.setText(rb.name);
			et_zy.setText(rb.career);
			et_xl.setText(rb.education);
			et_lxfs.setText(rb.telephone);
			et_email.setText(rb.email);
			et_qzyx.setText(rb.intention);
			et_nljj.setText(rb.summary);
			et_gzjl.setText(rb.workExperience);
			tv_birthday.setText(DateUtil.date2Str(rb.birthday, "yyyy-MM-dd"));
			
			// Only an exact "M" checks the boys button. A null or any other value checks girls.
			if(rb.sex!=null && rb.sex.equals("M")){
				rb_boys.setChecked(true);
				rb_girls.setChecked(false);
			}else{
				rb_boys.setChecked(false);
				rb_girls.setChecked(true);
			}

			// The avatar loads asynchronously and is shown rounded only if a bitmap arrives.
			// Otherwise the current image stays.
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {

				public void imageCallback(Bitmap bm, String url, String imageTag) {
					if (bm != null) {
						iv_img.setImageBitmap(ThumbnailUtil.getRoundImage(bm));
					}
				}

			}, rb.avatar);
		}
	}

	/**
	 * Clears both refresh states and the dialog, then shows one message.
	 */
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		mPullRefreshListView.onRefreshComplete();
		mGGListView.onRefreshComplete();
		removeProgressDialog();
		String message;
		// A connection failure gets the network-error text. Otherwise the response data is shown
		// when present, and a generic error text is the last fallback.
		if (e instanceof ConnectException) {
			message = getString(R.string.dialog_tip_net_error);
		} else if (response != null && response.data != null) {
			message = response.data.toString();
		} else {
			message = getString(R.string.dialog_tip_null_error);
		}
		CustomToast.show(message, Toast.LENGTH_LONG);
	}

	/**
	 * Cancelling the progress dialog drops the request for the current requestID, so its result is
	 * not delivered here.
	 */
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

	/**
	 * Stores the picked date so the next opening starts from it, then writes it as year-month-day
	 * with two-digit month and day.
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;

		// mMonth below 9 means the shown month is below 10 and needs a leading zero. For example,
		// mMonth 2 and mDay 5 give "1990-03-05".
		if (mMonth < 9) {
			if (mDay < 10) {
				tv_birthday.setText(mYear + "-" + "0" + (mMonth + 1) + "-" + "0" + mDay);
			} else {
				tv_birthday.setText(mYear + "-" + "0" + (mMonth + 1) + "-" + mDay);
			}
		} else {
			if (mDay < 10) {
				tv_birthday.setText(mYear + "-" + (mMonth + 1) + "-" + "0" + mDay);
			} else {
				tv_birthday.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
			}
		}
	}
	
}
