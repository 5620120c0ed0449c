/*
 * Lets the user pay a water, electricity or gas bill, or look up traffic violations, with the mode
 * picked by the int "type" intent extra. onCreate first binds the views, then reads the type and
 * relabels the same fields for that mode, then attaches listeners. On submit, bill modes check
 * both fields and post a payment request through DataLoader; the response text is opened in
 * WebViewActivity. The violation mode checks the plate and frame inputs and starts
 * JiaoTongDetailActivity without any request. The requestID field links the duplicate-request
 * guard in loadData with onCancel, which clears the pending request.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

/* 类功能描述:支付费用
 */
public class PayCostActivity extends BaseActivity implements DataCallback,DialogInterface.OnCancelListener{
	private String mUrl;
	private Button btn_sbmit;
	private TextView tv_type,tv_number,tv_money,tv_tag1,tv_tag2,tv_tag3,tv_unit;
	private CustomDialogUtil mTip;
	/**
	 * Mode flag: 0 water, 1 electricity, 2 gas, 3 violation query; any other value keeps the
	 * default layout and title.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById looks up views in it.
		setContentView(R.layout.ui_pay_cost);
		initViews();
		// initParams relabels the views that initViews just bound, so this order must stay.
		initParams();
		initListeners();
	}
	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("缴费");
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_number = (TextView)findViewById(R.id.tv_number);
		tv_money = (TextView)findViewById(R.id.tv_money);
		btn_sbmit = (Button)findViewById(R.id.btn_sbmit);
		tv_tag1 = (TextView)findViewById(R.id.tv_tag1);
		tv_tag2 = (TextView)findViewById(R.id.tv_tag2);
		tv_tag3 = (TextView)findViewById(R.id.tv_tag3);
		tv_unit = (TextView)findViewById(R.id.tv_unit);
	}
	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			// getIntExtra returns 0 when the extra is absent, so a plain launch opens in
			// water-bill mode.
			type = getIntent().getIntExtra("type", 0);
		} catch (Exception e) {
		}
	}
	@Override
	protected void initParams() {
		super.initParams();
		// Reads the type before the switch below; without this call type would stay 0.
		dealIntent();
		mTip = new CustomDialogUtil(this);
		switch (type) {
		case 0:
			tv_center_title.setText("水费缴费");
			tv_type.setText("水费");
			if(SessionContext.mUser != null){
				tv_number.setText(SessionContext.mUser.waterIdentification);
			}
			mUrl = "";
			break;
		case 1:
			tv_center_title.setText("电费缴费");
			tv_type.setText("电费");
			if(SessionContext.mUser != null){
				tv_number.setText(SessionContext.mUser.electricityIdentification);
			}
			mUrl = "";
			break;
		case 2:
			tv_center_title.setText("天然气缴费");
			tv_type.setText("气费");
			if(SessionContext.mUser != null){
				tv_number.setText(SessionContext.mUser.gasIdentification);
			}
			mUrl = "";
			break;
		// Mode 3 reuses the number and amount fields as plate and frame inputs. The tag2 label
		// already holds the plate prefix, so the user types only the rest.
		case 3:
			tv_center_title.setText("违章查询");
			tv_type.setText("四川成都");
			tv_tag1.setText("查询城市：");
			tv_type.setTextColor(0xFF333333);
			tv_tag1.setTextColor(0xFF686868);
			tv_tag2.setText("车牌号码：川A");
			tv_tag3.setText("车架号：");
			btn_sbmit.setText("立即查询");
			tv_unit.setVisibility(View.GONE);
			tv_number.setHint("");
			tv_money.setHint("请输入车架号后六位");
			tv_number.setInputType(InputType.TYPE_CLASS_TEXT);
			tv_money.setInputType(InputType.TYPE_CLASS_TEXT);
			tv_number.setBackgroundResource(R.drawable.ly_edit_bg);
			mUrl = "";
			break;
		default:
			break;
		}
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		btn_sbmit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.btn_sbmit:
			// Covers 0, 1, 2 and any negative type; types above 3 do nothing on submit.
			if(type < 3){
				String tv_numberStr = tv_number.getText().toString().trim();
				String tv_moneyStr = tv_money.getText().toString().trim();
				if(StringUtil.isEmpty(tv_numberStr)){
					CustomToast.show("缴费编号不能为空",Toast.LENGTH_LONG);
					return;
				}
				if(StringUtil.isEmpty(tv_moneyStr)){
					CustomToast.show("缴费金额不能为空",Toast.LENGTH_LONG);
					return;
				}
				pay();
			}else if(type == 3){//违章查询
				String tv_numberStr = tv_number.getText().toString().trim();
				String tv_moneyStr = tv_money.getText().toString().trim();
				if(TextUtils.isEmpty(tv_numberStr)){
					CustomToast.show("车牌号码不能为空",Toast.LENGTH_LONG);
					return;
				}
				// The prefix is fixed in the label, so only the remaining five characters are
				// typed; "12345" passes, "A12345" is rejected.
				if(tv_numberStr.length() != 5){
					CustomToast.show("请输入5位的车牌号码",Toast.LENGTH_LONG);
					return;
				}
				if(TextUtils.isEmpty(tv_moneyStr)){
					CustomToast.show("车架号不能为空",Toast.LENGTH_LONG);
					return;
				}
				// The frame field must hold exactly the last six characters, matching its hint.
				if(tv_moneyStr.length() != 6){
					CustomToast.show("请输入车架号后6位",Toast.LENGTH_LONG);
					return;
				}
				Intent mIntent = new Intent(this,JiaoTongDetailActivity.class);
				mIntent.putExtra("carNumber", tv_numberStr);
				mIntent.putExtra("frameNumber", tv_moneyStr);
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * 类功能描述:缴费功能
	 */
	private void pay(){
		String identification = tv_number.getText().toString().trim();
		String amount = tv_money.getText().toString().trim();
		loadData(identification,amount);
	}
	/**
	 * 加载缴费数据
	 * @param identification 缴费编号
	 * @param amount 缴费金额
	 */
	private void loadData(String identification,String amount){
		// While a request with this requestID is still pending, further taps send nothing, so only
		// one payment request runs at a time.
		if(!DataLoader.getInstance().isHasTask(requestID)){
		// 请求申明
		Map<String, Object> headers = new HashMap<String, Object>();
		// 请求token
		if (SessionContext.isLogin())
			headers.put("token", SessionContext.mToken.token);
		
		JSONObject mJson = new JSONObject();
		if (SessionContext.isLogin())
			mJson.put("userId", SessionContext.mUser.userId);
		// 设备唯一标示
		mJson.put("deviceId", SharedPreferenceUtil.getInstance().getString(Const.DEVICE_ID));
		// 缴费编号
		mJson.put("identification", identification);
		// 产品名称
		mJson.put("productName", tv_type.getText().toString().trim());
		// 金额
		mJson.put("amount", amount);		
		
		ResponseData data = new ResponseData();
		data.flag = 1;
		data.lazyDelay = 0;
		data.path = NetURL.PAY_LINK;
		data.type = InfoType.POST_REQUEST.toString();
		data.data = mJson;
		data.header = headers;
		// The returned ID is kept so the guard above and onCancel can find this request.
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
		Intent mIntent = new Intent(this, WebViewActivity.class);
		// The raw response data is passed as a string for WebViewActivity to display. The title is
		// the label plus "缴费", e.g. "水费缴费".
		mIntent.putExtra("DATA", response.data.toString());
		mIntent.putExtra("NAME", tv_type.getText().toString()+"缴费");
		startActivity(mIntent);
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response,Exception e) {
		removeProgressDialog();
		// A connection failure comes first, then any server message, then a generic text when the
		// response or its data is null.
		if (e instanceof ConnectException) {
			CustomToast.show(getString(R.string.dialog_tip_net_error),Toast.LENGTH_LONG);
		} else if (response != null && response.data != null) {
			CustomToast.show(response.data.toString(),Toast.LENGTH_LONG);
		} else {
			CustomToast.show(getString(R.string.dialog_tip_null_error),Toast.LENGTH_LONG);
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog also drops the pending request, so no callback opens the
		// web view afterward.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();		
	}
	
}
