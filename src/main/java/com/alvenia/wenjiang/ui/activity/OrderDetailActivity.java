/*
 * Shows one order's details. onCreate builds the five text views and reads the order id from the
 * launching intent. It then posts that id to the order-detail path, with the login token, if any,
 * in the request headers. notifyMessage parses the reply into mTemp and fills the views, while
 * notifyError and onCancel close the progress dialog. initViews must run before initParams because
 * the reply handler writes to the views that initViews looks up.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.OrderDetailBean;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

/**
 * @data 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback {

	// 1、成员属性
	private OrderDetailBean mTemp;
	/**
	 * Taken from the intent extra "id"; it stays null if the extra is absent and is then put into
	 * the body as orderId as it is.
	 */
	private String id;
	private TextView tv_title;
	private TextView tv_date;
	private TextView detail_tv3;
	private TextView detail_tv4;
	private TextView detail_tv5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_order_detail);
		initViews();
		initParams();
		initListeners();
	}

	/**
	 * 初始化UI控件
	 */
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("订单详情");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		detail_tv3 = (TextView) findViewById(R.id.detail_tv3);
		detail_tv4 = (TextView) findViewById(R.id.detail_tv4);
		detail_tv5 = (TextView) findViewById(R.id.detail_tv5);
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		// Any exception while reading the extra is swallowed, leaving id unchanged.
		try {
			id = getIntent().getStringExtra("id");
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化参数
	 */
	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		loadData();
	}

	/**
	 * 初始化监听器
	 */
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

	private void loadData() {
		// Only one detail request runs at a time; a call while requestID is still pending does
		// nothing.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			Map<String, Object> headers = new HashMap<String, Object>();
			if (SessionContext.isLogin()) {
				// The token travels as a request header, not in the body; with no session the
				// headers map is sent empty.
				headers.put("token", SessionContext.mToken.token);
			}

			JSONObject mJson = new JSONObject();
			mJson.put("orderId", id);

			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.ORDER_DETAIL;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			request.header = headers;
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
			// Flag 1 is the only request this screen sends; the body is parsed into one
			// OrderDetailBean kept in mTemp.
			mTemp = JSON.parseObject(response.data.toString(), OrderDetailBean.class);
			tv_title.setText(mTemp.productName);
			tv_date.setText(mTemp.createTime);
			detail_tv3.setText("订单号:" + mTemp.orderId);
			// Status codes 1, 2, 8 and 9 each get their own label; a null or any other code hides
			// the status line instead of leaving it blank.
			if (mTemp.orderStatus != null) {
				if (mTemp.orderStatus == 1) {
					detail_tv4.setText("订单状态:未支付");
				} else if (mTemp.orderStatus == 2) {
					detail_tv4.setText("订单状态:已付款");
				} else if (mTemp.orderStatus == 8) {
					detail_tv4.setText("订单状态:未使用优惠劵");
				} else if (mTemp.orderStatus == 9) {
					detail_tv4.setText("订单状态:已使用优惠劵");
				} else {
					detail_tv4.setVisibility(View.GONE);
				}
			} else {
				detail_tv4.setVisibility(View.GONE);
			}
			// The amount is appended after a ¥ sign in its plain string form, with no number
			// formatting.
			detail_tv5.setText("订单金额:¥" + mTemp.amount);

		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		// A ConnectException shows the network-error string; otherwise the response body is shown
		// when present, else the generic null-error string.
		CustomToast.show((e instanceof ConnectException) ? getString(R.string.dialog_tip_net_error) : ((response != null && response.data != null) ? response.data.toString() : getString(R.string.dialog_tip_null_error)), Toast.LENGTH_LONG);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog drops the pending detail request from DataLoader and closes the
		// dialog.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

}
