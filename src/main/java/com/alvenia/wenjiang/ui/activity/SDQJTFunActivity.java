/*
 * Shows the utilities and traffic menu and sends each tapped entry either to another screen or to
 * an installed payment app. Every entry's click lands in one onClick switch keyed by view id. The
 * water, electricity and gas entries all share pay(), the violation and tap-water entries open
 * PayCostActivity with an int type, and the meter entry opens MapSmartMeterActivity. initViews and
 * initParams must run before initListeners, because listeners are set on the found views and pay()
 * reuses the dialog built in initParams.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

/**
 * 水电气交通
 * 
 */
public class SDQJTFunActivity extends BaseActivity {

	private View layout_ctsfbjf;
	private View layout_znbyhjf;
	private TextView tv_sfjf; // 水费缴费
	private TextView tv_dfjf; // 电费缴费
	private TextView tv_trqjf; // 天然气缴费
	private TextView tv_wzcx; // 违章缴费
	private CustomDialogUtil mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sdqjt_fun);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("水电气交通");
		layout_ctsfbjf = findViewById(R.id.layout_ctsfbjf);
		layout_znbyhjf = findViewById(R.id.layout_znbyhjf);
		tv_sfjf = (TextView) findViewById(R.id.tv_sfjf);
		tv_dfjf = (TextView) findViewById(R.id.tv_dfjf);
		tv_trqjf = (TextView) findViewById(R.id.tv_trqjf);
		tv_wzcx = (TextView) findViewById(R.id.tv_wzcx);
	}

	@Override
	protected void initParams() {
		super.initParams();
		// One dialog instance serves every pay() call, and each call sets its button text, message
		// and callbacks again before use.
		mTip = new CustomDialogUtil(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		layout_ctsfbjf.setOnClickListener(this);
		layout_znbyhjf.setOnClickListener(this);
		tv_sfjf.setOnClickListener(this);
		tv_dfjf.setOnClickListener(this);
		tv_trqjf.setOnClickListener(this);
		tv_wzcx.setOnClickListener(this);
		// The title's back area is registered here so that the onClick switch can finish this
		// screen.
		tv_left_title_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		// The three utility entries run the same pay() flow, so which bill was tapped is not
		// passed on.
		case R.id.tv_sfjf:
			pay();
			break;
		case R.id.tv_dfjf:
			pay();
			break;
		case R.id.tv_trqjf:
			pay();
			break;
		case R.id.tv_wzcx:
			Intent mIntent = new Intent(SDQJTFunActivity.this, PayCostActivity.class);
			// PayCostActivity gets the int extra "type": this entry passes 3, while the tap-water
			// entry passes 0.
			mIntent.putExtra("type", 3);
			startActivity(mIntent);
			break;
		case R.id.layout_ctsfbjf:// 自来水公司缴费
			Intent mIntent2 = new Intent(this, PayCostActivity.class);
			mIntent2.putExtra("type", 0);
			startActivity(mIntent2);
			break;
		case R.id.layout_znbyhjf:
			Intent mIntent1 = new Intent(this, MapSmartMeterActivity.class);
			// The meter map is opened with the boolean extra isSDQ set to true.
			mIntent1.putExtra("isSDQ", true);
			startActivity(mIntent1);

			break;
		default:
			break;
		}
	}

	private void pay() {
		// An empty version string for the package is taken to mean the payment app is not
		// installed, which picks the download prompt. Any non-empty version picks the launch
		// prompt.
		String version = MDMUtils.getVersion(this, "com.eg.android.AlipayGphone");
		if (StringUtil.isEmpty(version)) {// 未安装支付宝
			mTip.setBtnText("确定", "取消");
			mTip.show("您还没有安装支付宝，请安装后再进行操作？");
			mTip.setListeners(new CustomDialogUtil.onCallBackListener() {

				@Override
				public void rightBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
				}

				// The left button carries the first setBtnText label, the confirm text, so it runs
				// the action. The right button only dismisses.
				@Override
				public void leftBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
					Uri uri = Uri.parse("http://d.alipay.com/");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					CustomToast.show("已经打开支付宝链接，请下载完成后安装", Toast.LENGTH_LONG);
				}
			});
		} else {// 已安装支付宝
			mTip.setBtnText("确定", "取消");
			mTip.show("您确定要启动支付宝进行缴费吗？");
			mTip.setListeners(new CustomDialogUtil.onCallBackListener() {

				@Override
				public void rightBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
				}

				@Override
				public void leftBtn(CustomDialogUtil dialog) {
					dialog.dismiss();
					// Any exception from looking up or starting the launch intent becomes a
					// failure toast, and this screen stays open.
					try {
						Intent intent = getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
						startActivity(intent);
					} catch (Exception e) {
						CustomToast.show("启动支付宝失败", Toast.LENGTH_LONG);
					}
				}
			});
		}
	}
}
