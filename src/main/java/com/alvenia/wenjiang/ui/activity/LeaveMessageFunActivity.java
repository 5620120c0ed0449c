/*
 * Posts one message to the message board, with a phone number that is sent as typed, even when
 * empty. The send button checks that the trimmed content is not empty, then loadData sends one
 * POST with flag 1 and shows a progress dialog. Success shows a confirmation dialog and failure a
 * toast.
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
 * 留言功能
 */
public class LeaveMessageFunActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback{

	private EditText leave_message_content;
	private EditText leave_message_tel;
	private TextView leave_message_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_leave_message);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("留言");

		leave_message_content =  (EditText) findViewById(R.id.leave_message_content);
		leave_message_tel =  (EditText) findViewById(R.id.leave_message_tel);
		leave_message_btn = (TextView) findViewById(R.id.leave_message_btn);

	}

	@Override
	protected void initParams() {
		super.initParams();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		leave_message_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.leave_message_btn:
			String content = leave_message_content.getText().toString().trim();
			if(StringUtil.isEmpty(content)){
				CustomToast.show("请输入您的留言内容", Toast.LENGTH_LONG);
				// Empty or whitespace-only content stops here with a toast and no request; the
				// phone field is not checked.
				break;
			}
			loadData();
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// A tap while DataLoader reports a task under requestID sends nothing, so one message
		// cannot be posted twice during a pending request.
		if (!DataLoader.getInstance().isHasTask(requestID)) {

			JSONObject mJson = new JSONObject();
			if(SessionContext.isLogin()){
				mJson.put("userId", SessionContext.mToken.userId);
			}
			// Content is read and trimmed again, the same way as the check in onClick, so the sent
			// text matches what was checked.
			mJson.put("content", leave_message_content.getText().toString().trim());
			mJson.put("telephone", leave_message_tel.getText().toString().trim());
			// isFeedback is sent as 0, the same value LYActivity sends with its messages.
			mJson.put("isFeedback", 0);

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.MESSAGE_BOARD_ADD;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			requestID = DataLoader.getInstance().loadData(this, request);
			showProgressDialog(LeaveMessageFunActivity.this);
		}
	}

	@Override
	public void preExecute(ResponseData request) {
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response)
			throws Exception {
		removeProgressDialog();
		// A new dialog is built on each success instead of being kept in a field.
		final CustomDialogUtil mTip = new CustomDialogUtil(LeaveMessageFunActivity.this);
		mTip.setBtnText("确认", null);
		mTip.show("您已经成功留言");
		// After success the page stays open and the fields keep their text. The single button
		// only closes the dialog.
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
		// Picks the network-error resource for a ConnectException, else the reply's data text,
		// else the generic null-error resource.
		String s = e instanceof ConnectException ? this.getString(R.string.dialog_tip_net_error) :
			(
					response != null && response.data != null ? response.data.toString() :  this.getString(R.string.dialog_tip_null_error)
			);
		CustomToast.show(s, Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Clears the pending post under requestID in DataLoader and hides the progress dialog.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
}
