/*
 * Looks up traffic violations for one vehicle and shows the result. The plate and frame numbers
 * arrive as intent extras and go into the query string of one GET request, sent through DataLoader
 * when the page is set up. The reply comes back through the DataCallback methods. A reply with
 * resultCode 200 fills six labelled text rows and the violation list. Any other code is turned
 * into a message in response.data and passed to notifyError, which shows it in a dialog.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.JiaoTongListBean;
import com.alvenia.wenjiang.ui.adpter.JiaoTongListAdapter;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 交通违法查询服务-查询结果
 */
public class JiaoTongDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener, DataCallback {

	/**
	 * Six summary rows, each filled with a "label:value" string styled by
	 * getSpannableStringBuilder.
	 */
	private TextView tv_title1,tv_title2,tv_title3,tv_title4,tv_title5,tv_title6;
	public ListView mListView;
	public JiaoTongListAdapter mBaseAdapter;
	private CustomDialogUtil mTip;

	private String carNumber;
	private String frameNumber;
	/**
	 * Backing list shared with mBaseAdapter; it is cleared and refilled in place, so the adapter
	 * keeps the same list object.
	 */
	private List<JiaoTongListBean> mBeans = new ArrayList<JiaoTongListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_jiaotong_detail);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("查询结果");

		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		tv_title4 = (TextView) findViewById(R.id.tv_title4);
		tv_title5 = (TextView) findViewById(R.id.tv_title5);
		tv_title6 = (TextView) findViewById(R.id.tv_title6);

		mListView = (ListView) findViewById(R.id.list_view);
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		// Any exception while reading the extras is swallowed, leaving the fields as they were.
		try {
			carNumber = getIntent().getStringExtra("carNumber");
			frameNumber = getIntent().getStringExtra("frameNumber");
		} catch (Exception e) {
		}
	}

	@Override
	protected void initParams() {
		super.initParams();
		// Extras are read here, before loadData builds the query from carNumber and frameNumber.
		dealIntent();

		mBaseAdapter = new JiaoTongListAdapter(this, mBeans);
		mListView.setAdapter(mBaseAdapter);

		mTip = new CustomDialogUtil(JiaoTongDetailActivity.this);
		loadData();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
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
		default:
			break;
		}
	}

	private void loadData() {
		// Skips sending while DataLoader reports a task under the current requestID, so repeated
		// calls do not stack duplicate queries.
		if (!DataLoader.getInstance().isHasTask(requestID)) {
			ResponseData request = new ResponseData();
			request.flag = 1;
			// Both values are appended as they are; e.g. plate P1 and frame F2 give
			// PENALTY_QUERY?licensePlate=P1&engineNumber=F2.
			request.path = NetURL.PENALTY_QUERY+ "?licensePlate="+ carNumber +"&engineNumber=" + frameNumber;
			request.type = InfoType.GET_REQUEST.toString();
			requestID = DataLoader.getInstance().loadData(this, request);
			showProgressDialog(JiaoTongDetailActivity.this);
		}
	}
	@Override
	public void preExecute(ResponseData request) {
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response)
			throws Exception {
		removeProgressDialog();
		
		JSONObject mJson = JSON.parseObject(response.data.toString());
		int resultCode = mJson.getIntValue("resultCode");
		// Only 200 counts as success, and its carInfo object supplies every row below.
		if(resultCode == 200){
			JSONObject carInfo = mJson.getJSONObject("carInfo");

			// Type code 02 is shown as a small vehicle; every other value, including a missing
			// type, falls to unknown.
			if("02".equals(carInfo.getString("type"))){
				tv_title1.setText(getSpannableStringBuilder("车辆类型:小型车辆"));
			}else {
				tv_title1.setText(getSpannableStringBuilder("车辆类型:未知"));
			}
			tv_title2.setText(getSpannableStringBuilder("车牌号:"+carInfo.getString("number")));
			tv_title3.setText(getSpannableStringBuilder("车架号:"+carInfo.getString("frameNumber")));
			tv_title4.setText(getSpannableStringBuilder("是否违章:"+carInfo.getString("status")));
			tv_title5.setText(getSpannableStringBuilder("有限期限:"+carInfo.getString("validEndDate")));
			tv_title6.setText(getSpannableStringBuilder("注册单位:"+carInfo.getString("registerUnit")));
			
			String violationItems = carInfo.getString("violationItems");
			mBeans.clear();
			// The list is parsed only when the field holds JSON array text; otherwise the cleared
			// list stays empty and the notify below removes any earlier rows.
			if(violationItems!=null && violationItems.startsWith("[")){
				List<JiaoTongListBean> mList = JSON.parseArray(violationItems, JiaoTongListBean.class);
				mBeans.addAll(mList);
			}
			mBaseAdapter.notifyDataSetChanged();
		}else{
			// Codes 201 and 204 get their own message; any other non-200 code gets the generic
			// busy-server text.
			if(resultCode == 201){
				response.data = "车架号输入有误，请核对后重新输入";
			}else if(resultCode == 204){
				response.data = "网络访问超时，请稍后再试";
			}else {
				response.data = "服务器访问过于频繁，请稍后再试";
			}
			// notifyError is called directly: a throw would make DataLoader clear response.data.
			notifyError(request, response, null);
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		// A ConnectException gives the network-error resource. Otherwise response.data is used,
		// which for a non-200 reply is the text set in notifyMessage, since e is null there. If
		// there is no data, the fallback text is used.
		String s = e instanceof ConnectException ? this.getString(R.string.dialog_tip_net_error) :
			(
					response != null && response.data != null ? response.data.toString() :  "服务器访问过于频繁，请稍后再试"
			);
		mTip.setBtnText("确定", null);
		mTip.show(s);
		// The dialog's single button calls rightBtn: it closes the dialog and leaves the page.
		mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
			@Override
			public void rightBtn(CustomDialogUtil dialog) {
				dialog.dismiss();
				finish();
			}

			@Override
			public void leftBtn(CustomDialogUtil dialog) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Asks DataLoader to clear the pending query under requestID, then hides the progress
		// dialog.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}
	/**
	 * Gives the text before the first colon one colour, and gives the colon and all that follows a
	 * second colour and the size from MDMUtils.dip2px(16). Example: "车牌号:A1" has its colon at
	 * index 3, so the first span covers 0–3 and the other two cover 3–6. Without a colon the first
	 * span is empty and the whole text takes the second style.
	 */
	private CharSequence getSpannableStringBuilder(String txt) {
		if(txt == null){
			txt = "";
		}
		SpannableStringBuilder spannable = new SpannableStringBuilder(txt);
		CharacterStyle span_1 = new ForegroundColorSpan(0xff242423);
		CharacterStyle span_2 = new ForegroundColorSpan(0xff80807f);
		CharacterStyle span_3 = new AbsoluteSizeSpan(MDMUtils.dip2px(16));

		int indexOf = 0;
		if(txt.indexOf(":")!=-1){
			indexOf = txt.indexOf(":");
		}

		spannable.setSpan(span_1, 0, indexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(span_2, indexOf, txt.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(span_3, indexOf, txt.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}
