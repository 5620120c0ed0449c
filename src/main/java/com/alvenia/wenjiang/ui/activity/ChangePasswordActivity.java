/*
 * Lets a user change the password. dealData validates the three fields, loadData posts the old and
 * new password to NetURL.AUTH_PASSWORD through DataLoader, and the DataCallback methods handle the
 * reply. requestID links these steps: it stops a second submission while one is pending, and
 * onCancel clears it. On success the user is sent to LoginActivity and this screen closes.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.SharedPreferenceUtil;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.Const;
import com.alvenia.wenjiang.constants.NetURL;

import java.net.ConnectException;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback {
	
	private EditText et_username,et_initial_password,et_newpassword,et_Confirm_newpassword;
	private Button btn_Confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_changepassword);
		initViews();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		btn_Confirm = (Button) findViewById(R.id.btn_Confirm);
		et_username = (EditText) findViewById(R.id.et_username);
		et_initial_password = (EditText) findViewById(R.id.et_initial_password);//原密码
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);//新密码
		et_Confirm_newpassword = (EditText) findViewById(R.id.et_Confirm_newpassword);//确认密码
		tv_center_title.setText("修改密码");
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		btn_Confirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout://返回键
			finish();
			break;
		case R.id.btn_Confirm:
			dealData();//处理数据
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure, which puts the error on that field
	 * only. For example, a correct old password with new password "ab" fails the length check (2 <
	 * 3), and nothing is sent. The old password is compared with the value saved under
	 * Const.USER_PASS before any request, so a mismatch never reaches the server.
	 */
	public void dealData(){
		// All three values are trimmed, so surrounding spaces do not count toward the
		// three-character minimum and are not sent.
		String old_psw = et_initial_password.getText().toString().trim();//原始密码
		String new_psw = et_newpassword.getText().toString().trim();//新密码
		String confirm = et_Confirm_newpassword.getText().toString().trim();//确认密码
		if (StringUtil.isEmpty(old_psw)) {
			et_initial_password.setError("原始密码不能为空");
		}else if (!old_psw.equals(SharedPreferenceUtil.getInstance().getString(Const.USER_PASS))) {
			et_initial_password.setError("原始密码不正确");
		}else if (StringUtil.isEmpty(new_psw)) {
			et_newpassword.setError("新密码不能为空");
		}else if (new_psw.length() < 3) {
			et_newpassword.setError("新密码不能小于三位");
		}else if (StringUtil.isEmpty(confirm)) {
			et_Confirm_newpassword.setError("确认密码不能为空");
		}else if (!confirm.equals(new_psw)) {
			et_Confirm_newpassword.setError("前后密码不一致");
		}else{
			loadData(old_psw, new_psw);
		}
	}
	
	private void loadData(String oldPsw, String newPsw) {
		// A repeated tap does nothing while the previous request is still pending.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			// userId and token are added only for a logged-in session; otherwise only the two
			// passwords are sent.
			if (SessionContext.isLogin()) {
				mJson.put("userId", SessionContext.mToken.userId);
				mJson.put("token", SessionContext.mToken.token);
			}
			mJson.put("originalPassword", oldPsw);
			mJson.put("newPassword", newPsw);
			ResponseData request = new ResponseData();
			// notifyMessage checks for flag 1 to recognise this reply.
			request.flag = 1;
			request.path = NetURL.AUTH_PASSWORD;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			showProgressDialog(this);
		}
	}

	@Override
	public void preExecute(ResponseData request) {}
	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		if (request.flag == 1) {
			CustomToast.show("密码修改成功，请重新登录", Toast.LENGTH_SHORT);
			Intent mIntent = new Intent(ChangePasswordActivity.this,LoginActivity.class);
			// Following the toast that asks for a new login, LoginActivity starts with CLEAR_TOP,
			// which removes activities above an existing instance, and this screen finishes.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();
		}
	}
	
	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		// A ConnectException shows the network-error string. Otherwise a missing response, or
		// missing response data, shows the empty-result string. In all other cases the server's
		// data text is shown as it is.
		CustomToast.show(e instanceof ConnectException ?getString(R.string.dialog_tip_net_error) : (response == null || response.data == null ? getString(R.string.dialog_tip_null_error): response.data.toString()), Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling drops the pending request tracked by requestID, so loadData's pending check
		// no longer blocks a new submission.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
}
