/*
 * Collects feedback text and an optional phone number and posts them to NetURL.MESSAGE_BOARD_ADD
 * with isFeedback set to 1. A confirm click checks that the content is not blank; loadData then
 * sends the request through DataLoader and tracks it in requestID. notifyMessage shows a dialog
 * with one button. After success the entered text stays in the fields, and the activity stays
 * open.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback {
	
	private TextView feedback_btn;//确定
	private EditText feedback_content,feedback_tel; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_feedback);
		initViews();
		initParams();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("意见反馈");
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		feedback_tel = (EditText) findViewById(R.id.feedback_tel);
		feedback_btn = (TextView) findViewById(R.id.feedback_btn);
	}
	
	
	@Override
	protected void initParams() {
		super.initParams();
		
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		feedback_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout://返回键
			finish();
			break;
		case R.id.feedback_btn://确认
			String content=feedback_content.getText().toString().trim();
			// Only the content is required. A blank or whitespace-only entry shows a toast and
			// sends nothing.
			if (StringUtil.isEmpty(content)) {
				CustomToast.show("请输入您的反馈内容", Toast.LENGTH_LONG);
			}else{
				loadData();
			}
			break;
		default:
			break;
		}
	}
	
	private void loadData() {
		// A tap is ignored while the previous submission is still pending.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			JSONObject mJson = new JSONObject();
			// userId is attached only for a logged-in session; feedback from a logged-out user is
			// sent without it.
			if (SessionContext.isLogin()) {
				mJson.put("userId", SessionContext.mToken.userId);
			}
			mJson.put("content", feedback_content.getText().toString().trim());
			// The phone number is sent even when it is empty, and it is not validated.
			mJson.put("telephone", feedback_tel.getText().toString().trim());
			mJson.put("isFeedback", 1);
			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.MESSAGE_BOARD_ADD;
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
		removeProgressDialog();
		// Any successful reply counts as success; the response body is not read.
		final CustomDialogUtil mTip=new CustomDialogUtil(this);
		// There is a single confirm label and a null second label. The leftBtn handler only
		// dismisses the dialog, and rightBtn does nothing.
		mTip.setBtnText("确认", null);
		mTip.show("您已经成功反馈");
		mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
			@Override
			public void rightBtn(CustomDialogUtil dialog) {
			}
			@Override
			public void leftBtn(CustomDialogUtil dialog) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		// A ConnectException shows the network-error string. A missing response, or missing
		// response data, shows the empty-result string. Otherwise the server's data text is shown.
		CustomToast.show(e instanceof ConnectException ?getString(R.string.dialog_tip_net_error) : (response == null || response.data == null ? getString(R.string.dialog_tip_null_error): response.data.toString()), Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
}
