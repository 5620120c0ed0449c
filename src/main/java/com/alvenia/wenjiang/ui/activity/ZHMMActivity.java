/*
 * Handles password recovery by phone number. The button checks the entered number and, if it
 * passes, posts it to the forgotten-password endpoint through DataLoader. On success it shows a
 * confirmation toast, returns to the login screen while clearing the activities above it, and
 * finishes; on error it shows a toast.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;

import java.net.ConnectException;

public class ZHMMActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback {

	private EditText et_newpassword;
	private EditText et_username;
	private EditText et_conf_reg_pwd;
	private EditText et_nickname;
	private EditText et_Initial_password;
	private Button forgot_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_zhmm);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		et_username = (EditText) findViewById(R.id.et_username);
		et_conf_reg_pwd = (EditText) findViewById(R.id.et_conf_reg_pwd);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_Initial_password = (EditText) findViewById(R.id.et_Initial_password);
		forgot_password = (Button) findViewById(R.id.btn_forgot);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		tv_center_title.setText("密码找回");
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		forgot_password.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch then handles the back area and the
		// recovery button.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;

		case R.id.btn_forgot:
			String name = et_username.getText().toString().trim();
			String tip = null;
			// Empty input gets one message, and anything not exactly 11 characters or rejected by
			// MDMUtils.isMobile gets another; a 10-digit entry fails the length test before
			// isMobile runs.
			if (TextUtils.isEmpty(name)) {
				tip = "手机号不能为空";
			} else if (name.length() != 11 || !MDMUtils.isMobile(name)) {
				tip = "请输入正确的手机号码";
			}
			if (tip == null) {
				loadData(name);
			} else {
				// Validation errors are shown on the field itself, and no request is sent.
				et_username.setError(tip);
			}
			break;

		default:
			break;
		}
	}

	private void loadData(String name) {
		// Ignored while an earlier request under requestID is pending, so repeated taps send only
		// one request.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			mJson.put("username", name);
			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.AUTH_FORGET;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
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
			CustomToast.show("密码已经发送到您的邮箱，请注意查收", Toast.LENGTH_SHORT);
			Intent mIntent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP brings an existing login screen forward and removes the activities above
			// it in the task; this screen then finishes too.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		// A network failure gets the generic network message; otherwise the server's text is shown
		// when present, and the empty-response string when it is not.
		CustomToast.show( e instanceof ConnectException ? getString(R.string.dialog_tip_net_error)
				: (response != null && response.data != null ? response.data.toString() : getString(R.string.dialog_tip_null_error)),
				Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
}
