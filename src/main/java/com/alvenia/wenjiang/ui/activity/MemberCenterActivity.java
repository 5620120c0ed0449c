/*
 * Shows the signed-in member's profile (name, points, sign-in count, register date, VIP state and
 * a round avatar) and sends taps to related screens. onCreate runs initViews, initParams and
 * initListeners in that order, and initParams fetches the profile through DataLoader with this
 * activity as the DataCallback. The profile fetch, sign-in and VIP upgrade all share the inherited
 * requestID, so only one of them is started at a time. notifyMessage tells their replies apart by
 * request.flag: 1 is the profile, 2 is sign-in and 3 is the VIP upgrade. The parsed profile is
 * stored in SessionContext.mUser, which onResume, the avatar tap and the VIP reply read back.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.DateUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.sdk.util.ThumbnailUtil;
import com.bramezo.sdk.util.task.TaskUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.User;
import com.alvenia.wenjiang.task.TaskPushSwitch;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

/**
 * @category 个人中心--会员中心
 * 
 */
public class MemberCenterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,DialogInterface.OnCancelListener,DataCallback {
	/**
	 * Dialog used only for the VIP upgrade notice in notifyMessage.
	 */
	private CustomDialogUtil mTip;
	private ImageView member_head_icon,member_vip_icon;
	private TextView member_name,member_coin;
	private View member_sign_in_btn,member_message_record,
	member_order_record,member_ly,member_vip,
	member_know,member_modify_pass,member_quit;
	private TextView member_sign_in_num, member_register_date;
	private CheckBox set_push_switch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_member_center);
		initViews();
		initParams();
		initListeners();
	}

	@Override 
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("会员中心");
		tv_right_title.setImageResource(R.drawable.setin);
		member_head_icon=(ImageView) findViewById(R.id.member_head_icon);
		member_vip_icon=(ImageView) findViewById(R.id.member_vip_icon);
		member_name=(TextView) findViewById(R.id.member_name);
		member_coin=(TextView) findViewById(R.id.member_coin);
		member_sign_in_btn=findViewById(R.id.member_sign_in_btn);
		member_message_record=findViewById(R.id.member_message_record);
		member_order_record=findViewById(R.id.member_order_record);
		set_push_switch=(CheckBox) findViewById(R.id.set_push_switch);
		member_ly=findViewById(R.id.member_ly);
		member_vip=findViewById(R.id.member_vip);
		member_know=findViewById(R.id.member_know);
		member_modify_pass=findViewById(R.id.member_modify_pass);
		member_quit=findViewById(R.id.member_quit);
		member_sign_in_num=(TextView) findViewById(R.id.member_sign_in_num);
		member_register_date=(TextView) findViewById(R.id.member_register_date);

		mTip = new CustomDialogUtil(this);
		
	}

	@Override
	protected void initParams() {
		super.initParams();
		// The push preference defaults to true when it was never stored. setChecked runs before
		// initListeners registers onCheckedChanged, so restoring the saved state does not submit
		// TaskPushSwitch or toggle JPush.
		boolean mEnable=SharedPreferenceUtil.getInstance().getBoolean(Const.PUSH_ENABLE, true);
		set_push_switch.setChecked(mEnable);
		loadUserDetail();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		tv_right_title_layout.setOnClickListener(this);
		member_sign_in_btn.setOnClickListener(this);
		member_message_record.setOnClickListener(this);
		member_order_record.setOnClickListener(this);
		set_push_switch.setOnCheckedChangeListener(this);
		member_ly.setOnClickListener(this);
		member_vip.setOnClickListener(this);
		member_know.setOnClickListener(this);
		member_modify_pass.setOnClickListener(this);
		member_quit.setOnClickListener(this);
		member_head_icon.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//返回本页时，若头像地址已变，则重新加载头像
		if(member_head_icon.getTag()!=null){
			String url_tag=member_head_icon.getTag().toString();
			//如果图片地址改变了
			if(SessionContext.mUser!=null && SessionContext.mUser.avatar!=null && !SessionContext.mUser.avatar.equals(url_tag)){
				//把图片地址更新一下
				member_head_icon.setTag(SessionContext.mUser.avatar);
				//开启异步，拉取图片
				ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
					@Override
					public void imageCallback(Bitmap bm, String url, String imageTag) {
						// A failed load leaves the previous image in place; a loaded bitmap is
						// cropped round by ThumbnailUtil.
						if(bm!=null)
							member_head_icon.setImageBitmap(ThumbnailUtil.getRoundImage(bm));
					}
				},SessionContext.mUser.avatar);
				
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs on every user toggle: it submits the new state in the background, then starts or
		// stops JPush to match.
		TaskUtil.submitTask(new TaskPushSwitch(isChecked));
		if(isChecked){
			JPushInterface.resumePush(this);
		}else{
			JPushInterface.stopPush(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.tv_right_title_layout://设置
			Intent mIntent=new Intent(this,SettingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.member_head_icon:
			// The tap is ignored until SessionContext.mUser is set, which the profile reply does.
			if(SessionContext.mUser!=null){
			//去设置头像
				mIntent=new Intent(this,UserDetailActivity.class);
				startActivity(mIntent);    
			}
			break;
		case R.id.member_sign_in_btn://签到
			userSignin();
			break;
		case R.id.member_order_record://预约记录
			mIntent=new Intent(this,OrderListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.member_message_record://消息记录
			mIntent=new Intent(this,MessageRecordListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.member_ly://建议
			mIntent=new Intent(this,LYActivity.class);
			startActivity(mIntent);
			break;
		case R.id.member_vip://vip认证
			userVip();
			break;
		case R.id.member_know://会员须知
			mIntent=new Intent(this,MemberKnowActivity.class);
			startActivity(mIntent);
			break;
		case R.id.member_modify_pass://修改密码
			mIntent=new Intent(this,ChangePasswordActivity.class);
			startActivity(mIntent);
			break;
		case R.id.member_quit://退出账号
			// Logging out drops the session, turns off auto-login and clears the stored password,
			// so the login screen cannot sign in again on its own.
			SessionContext.destroy();
			SharedPreferenceUtil.getInstance().setBoolean(Const.AUTO_LOGIN, false);
			SharedPreferenceUtil.getInstance().setString(Const.USER_PASS, null);
			//清空自动登录信息
			mIntent=new Intent(this,LoginActivity.class);
			// CLEAR_TOP with NEW_TASK removes activities above an existing LoginActivity. finish
			// then closes this screen, so Back does not return to the member center.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 拉取用户信息
	 */
	private void loadUserDetail() {
		// Skipped while a request tracked by the shared requestID is still running. Otherwise the
		// new id replaces the old one, so onCancel and the next guard track this request.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			// Without a login the body is sent empty.
			if(SessionContext.isLogin()){//提交登录信息
				mJson.put("token", SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
			}
			ResponseData request = new ResponseData();
			request.flag=1;
			request.path = NetURL.USER_DETAIL;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
		}
	}
	/**
	 * 签到
	 */
	private void userSignin() {
		// Same single-request guard as loadUserDetail, so a tap while the profile is still loading
		// does nothing. Sign-in also sends deviceId.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			if(SessionContext.isLogin()){//提交登录信息
				mJson.put("token", SessionContext.mToken.token);
				mJson.put("userId", SessionContext.mToken.userId);
				mJson.put("deviceId", SessionContext.mToken.deviceId);
			}
			ResponseData request = new ResponseData();
			request.flag=2;
			request.path = NetURL.USER_SIGNIN;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
		}
	}
	
	/**
	 * 设置成会员
	 */
	private void userVip() {
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			// Unlike the other two requests, the token goes in a header and the body is sent as a
			// form (isForm), with isVip fixed at 1.
			Map<String,Object> headers = new HashMap<String, Object>();
			if(SessionContext.isLogin()){//提交登录信息
				headers.put("token", SessionContext.mToken.token);
			}
			JSONObject mJson = new JSONObject();
			if(SessionContext.isLogin()){//提交用户ID
				mJson.put("userId", SessionContext.mToken.userId);
			}
			mJson.put("isVip", 1);
			ResponseData request = new ResponseData();
			request.isForm=true;
			request.flag=3;
			request.path = NetURL.USER_UPDATE;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			request.header = headers;
			requestID = DataLoader.getInstance().loadData(this, request);
		}
	}
	
	@Override
	public void preExecute(ResponseData request) {
		// Each request opens a progress dialog; notifyMessage, notifyError and onCancel each
		// remove it.
		showProgressDialog(this);
	}
	
	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		removeProgressDialog();
		if(request.flag==1){
			// Replaces the session user with the parsed profile, so a later onResume compares
			// against this avatar. The name falls back to username when nickname is empty, and
			// registerTime is shown as year-month-day.
			User temp = JSON.parseObject(response.data.toString(), User.class);
			SessionContext.mUser=temp;
			if(StringUtil.isNotEmpty(temp.nickname))
				member_name.setText(temp.nickname);
			else
				member_name.setText(temp.username);
			member_coin.setText(String.valueOf(temp.score));
			member_sign_in_num.setText(String.valueOf(temp.signinCount));
			member_register_date.setText("注册时间："+DateUtil.date2Str(temp.registerTime,"yyyy-MM-dd"));
	
			// isVip equal to 1 shows the badge and hides the upgrade entry; any other value does
			// the reverse.
			if(temp.isVip==1){
				member_vip_icon.setVisibility(View.VISIBLE);
				member_vip.setVisibility(View.GONE);
			}else{
				member_vip_icon.setVisibility(View.GONE);
				member_vip.setVisibility(View.VISIBLE);
			}
			
			// The tag records which URL was requested, for the comparison in onResume.
			member_head_icon.setTag(temp.avatar);
			//开启异步，拉取图片
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					if(bm!=null)
						member_head_icon.setImageBitmap(ThumbnailUtil.getRoundImage(bm));
				}
			},temp.avatar);

		}else if(request.flag==2){
			// The sign-in reply body is shown as-is as the new sign-in count.
			member_sign_in_num.setText(response.data.toString());
		}else if(request.flag==3){
			// The cached user is updated only when logged in. The badge and entry are switched
			// here without fetching the profile again.
			if(SessionContext.isLogin())
				SessionContext.mUser.isVip=1;
			mTip.setBtnText("确定", null);
			mTip.show("您已经升级为VIP会员，可免费体验一年");
			mTip.setListeners(new CustomDialogUtil.onCallBackListener(){
				@Override
				public void leftBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
				}
				@Override
				public void rightBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
				}
			});
			member_vip_icon.setVisibility(View.VISIBLE);
			member_vip.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response,Exception e) {
		removeProgressDialog();
		String value;
		// A connection failure uses the network error string; otherwise the server's data text is
		// used if present, else the generic null-error string. The chosen text is shown as a long
		// toast.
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
		// Cancelling tells DataLoader to clear the tracked request and closes the progress dialog.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
}
