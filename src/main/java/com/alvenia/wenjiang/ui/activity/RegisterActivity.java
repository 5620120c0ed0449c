/*
 * Registers a user in two steps on one screen. The first panel (register_next) takes a
 * mobile-number username, email, password and nickname, checked on btn_next. The second panel
 * (register_submit) takes unchecked bill IDs, plate and frame number, sent on btn_submit. An
 * optional avatar is picked from the gallery or camera, cropped to 240×240 into temp.jpg, shown,
 * and attached as a file. The form values live in fields: btn_next stores the first-step values,
 * and loadData reads them later. Both the title back button and the Back key return from the
 * second panel to the first before finishing.
 */
package com.alvenia.wenjiang.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.User;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.io.File;
import java.net.ConnectException;

/* 类功能描述:注册负责人用户界面
 */
public class RegisterActivity extends BaseActivity implements DialogInterface.OnCancelListener,DataCallback{
	// 用户名/密码控件
	private EditText mEtName,mEtPassword;
	private EditText et_email,et_nickname,et_conf_reg_pwd;
	/**
	 * Set on btn_next and kept here, because loadData runs later from the second panel while the
	 * first panel is hidden.
	 */
	private String mEmail,mPassword,nicheng;
	private EditText tv_sb,tv_qb,tv_db,tv_cph,tv_cjh;
	/**
	 * Second-step values are read on btn_submit without checks, so empty strings are sent as they
	 * are.
	 */
	private String username,sb,qb,db,cph,cjh;
	private Spinner sp_sex;
	
	private Button btn_next,btn_submit;
	private CustomDialogUtil mTip;
	private ImageView iv_img;
	private View register_submit,register_next;
	/**
	 * Stays null until a crop returns RESULT_OK; only then is avatarFile added to the request.
	 */
	private String mPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_register);
		initViews();
		initParams();
		initListeners();
	}
	@Override
	protected void initViews() {
		super.initViews();
		mEtName = (EditText) findViewById(R.id.et_username);
		et_email = (EditText) findViewById(R.id.et_email);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		et_conf_reg_pwd = (EditText) findViewById(R.id.et_conf_reg_pwd);
		btn_next = (Button) findViewById(R.id.btn_next);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		sp_sex = (Spinner) findViewById(R.id.sp_sex);
		tv_center_title.setText("用户注册");
		iv_img = (ImageView) findViewById(R.id.iv_img);
		register_next = findViewById(R.id.register_next);
		register_submit = findViewById(R.id.register_submit);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// 水费
		tv_sb = (EditText)findViewById(R.id.tv_sb);
		// 气费
		tv_qb = (EditText)findViewById(R.id.tv_qb);
		// 电费
		tv_db = (EditText)findViewById(R.id.tv_db);
		// 车牌号码
		tv_cph = (EditText)findViewById(R.id.tv_cph);
		// 车架号
		tv_cjh = (EditText)findViewById(R.id.tv_cjh);
	}
	@Override
	protected void initParams() {
		super.initParams();
		mTip = new CustomDialogUtil(this);
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		btn_submit.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		iv_img.setOnClickListener(this);
		tv_left_title_layout.setOnClickListener(this);
	}
	public void onDestory(){
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			// On the second step the first panel is GONE; going back shows it again instead of
			// closing. onKeyDown repeats this logic.
			if(register_next.getVisibility() == View.GONE){
				register_next.setVisibility(View.VISIBLE);
				register_submit.setVisibility(View.GONE);
			}else{	
				finish();
			}
			break;
		case R.id.iv_img:
			mTip.setBtnText("图库", "相机");
			mTip.show("请选择头像获取方式");
			// Each button handler dismisses the dialog whether or not the SD card is available.
			mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
				@Override
				public void rightBtn(CustomDialogUtil dialog) {
					if(MDMUtils.isSDCardEnable()){
						File file = new File(MDMUtils.getAppSDRootDir(), "temp.jpg");
						// deleteOnExit only schedules deletion when the JVM exits. The file stays
						// for now, and the camera writes into it.
						file.deleteOnExit();
						Intent  intent  =  new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
						// EXTRA_OUTPUT makes the camera save the full image to temp.jpg.
						// onActivityResult then reads that path instead of the returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
						intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, false);
						startActivityForResult(intent, Const.ACTIVITY_IMAGE_CAPTURE);
					}else{
						CustomToast.show("内存卡不可用，请检测内存卡",Toast.LENGTH_LONG);
					}
					dialog.dismiss();
				}
				
				@Override
				public void leftBtn(CustomDialogUtil dialog) {
					if(MDMUtils.isSDCardEnable()){
			            Intent  i  =  new  Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
			            i.setType(  "image/*" );  
			            startActivityForResult(i, Const.ACTIVITY_GET_IMAGE);
					}else{
						CustomToast.show("内存卡不可用，请检测内存卡",Toast.LENGTH_LONG);
					}
					dialog.dismiss();
				}
			});
			break;
		case R.id.btn_next:
			// 用户名
			username = mEtName.getText().toString().trim();
			// 邮箱
			mEmail = et_email.getText().toString().trim();
			// 密码
			mPassword = mEtPassword.getText().toString().trim();
			// 用户昵称
			nicheng = et_nickname.getText().toString().trim();
			// 确认密码
			String conf_reg_pwd = et_conf_reg_pwd.getText().toString().trim();
			if(TextUtils.isEmpty(username)){
				mEtName.setError("用户名不允许为空");
				return;
			}
			// Needs exactly 11 characters and isMobile to pass; a ten-digit number fails the
			// length check first.
			if(username.length() != 11 || !MDMUtils.isMobile(username)){
				mEtName.setError("请输入正确的手机号码");
				return;
			}
			if(TextUtils.isEmpty(mEmail)){
				et_email.setError("邮箱不允许为空");
				return;
			}
			if(!MDMUtils.isEmail(mEmail)){
				et_email.setError("邮箱格式不正确");
				return;
			}
			if(TextUtils.isEmpty(mPassword)){
				mEtPassword.setError("密码不允许为空");
				return;
			}
			// This counts the trimmed mPassword that gets sent.
			if(mPassword.length() < 3){
				mEtPassword.setError("密码不能小于三位");
				return;
			}
			// An empty confirmation and a mismatch give the same error. Both values are trimmed,
			// so "abc " and "abc" match.
			if(TextUtils.isEmpty(conf_reg_pwd) || !conf_reg_pwd.equals(mPassword)){
				et_conf_reg_pwd.setError("前后密码不一致");
				return;
			}
			// The panels switch only after every check above passes, so the second step always has
			// validated first-step fields.
			register_next.setVisibility(View.GONE);
			register_submit.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_submit:
			// 水费
			sb = tv_sb.getText().toString().trim();
			// 气费
			qb = tv_qb.getText().toString().trim();
			// 电费
			db = tv_db.getText().toString().trim();
			// 车牌号
			cph = tv_cph.getText().toString().trim();
			// 车架号
			cjh = tv_cjh.getText().toString().trim();
			// No second-step field is checked; the avatar is optional.
			loadData();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so mPath keeps any earlier avatar.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case Const.ACTIVITY_IMAGE_CAPTURE:
					// Capture and crop both use temp.jpg, so the crop output overwrites the camera
					// image in the same file.
					String filePath = MDMUtils.getAppSDRootDir()+"temp.jpg";
					tailorImg(Uri.fromFile(new File(filePath)));
					break;
				case Const.ACTIVITY_GET_IMAGE:
					// For a gallery pick the selected image's content URI comes back in the result
					// intent.
					Uri imageUri = data.getData();
					tailorImg(imageUri);
					break;
				case Const.ACTIVITY_TAILOR:
					// The crop wrote to temp.jpg (see tailorImg), so mPath is set only here, after
					// a successful crop.
					mPath = MDMUtils.getAppSDRootDir()+"temp.jpg";//图片路径
					iv_img.setImageBitmap(BitmapFactory.decodeFile(mPath, null));
					break;
			}
		}
	}
	/**
	 * 
	 * 类功能描述:裁剪大小项目
	 */
	public void tailorImg(Uri imageUri){
		try {
			// If no app handles this crop action, starting it throws; the catch logs the error and
			// the avatar stays unchanged.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			// 允许裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			intent.putExtra("output", Uri.fromFile(new File(MDMUtils.getAppSDRootDir()+"temp.jpg")));
			startActivityForResult(intent, Const.ACTIVITY_TAILOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * 类功能描述:注册请求
	 */
	private void loadData(){
		// A tap while registration is pending sends nothing, so no duplicate account request goes
		// out.
		if(!DataLoader.getInstance().isHasTask(requestID)){
			JSONObject mJson = new JSONObject();
			// 用户名
			mJson.put("username", username);
			// 邮箱
			mJson.put("email", mEmail);
			// 密码
			mJson.put("password", mPassword);
			// 昵称
			mJson.put("nickname", nicheng);
			// 水费标识
			mJson.put("waterIdentification", sb);
			// 气费标识
			mJson.put("gasIdentification", qb);
			// 电费标识
			mJson.put("electricityIdentification", db);
			// 车牌号
			mJson.put("licensePlate", cph);
			// 车架号
			mJson.put("engineNumber", cjh);
			// 上传文件
			if(StringUtil.isNotEmpty(mPath)){
				File mFile = new File(mPath);
				// The avatar is put into the JSON as a File object; isForm is set on the request
				// below.
				mJson.put("avatarFile", mFile);
			}
			
			ResponseData data = new ResponseData();
			data.flag = 1;
			data.isForm = true;
			data.path = NetURL.USER_ADD;
			data.type = InfoType.POST_REQUEST.toString();
			data.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, data);
		}
	}
	

	@Override
	public void preExecute(ResponseData request) {
		showProgressDialog(this);
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		removeProgressDialog();
		// Only flag 1 is handled, which is the only flag loadData uses.
		switch (request.flag) {
		case 1:
			User user = JSON.parseObject(response.data.toString(), User.class);
			// Stores the registered username under USER_NAME before closing the screen.
			SharedPreferenceUtil.getInstance().setString(Const.USER_NAME, username);
			CustomToast.show("注册成功，请登录",Toast.LENGTH_LONG);
			finish();
			break;
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response,Exception e) {
		removeProgressDialog();
		switch (request.flag) {
		case 1:
			if (e instanceof ConnectException) {
				CustomToast.show(getString(R.string.dialog_tip_net_error),Toast.LENGTH_LONG);
			} else if (response != null && response.data != null) {
				CustomToast.show(response.data.toString(),Toast.LENGTH_LONG);
			} else {
				CustomToast.show(getString(R.string.dialog_tip_null_error),Toast.LENGTH_LONG);
			}
			break;
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isGoback = false;
		// Consumes Back: on the second step it returns to the first panel, otherwise it finishes.
		// Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(register_next.getVisibility() == View.GONE){
				register_next.setVisibility(View.VISIBLE);
				register_submit.setVisibility(View.GONE);
			}else{	
				finish();
			}
			isGoback = true;
		} else {
			isGoback = super.onKeyDown(keyCode, event);
		}
		return isGoback;
	}
}
