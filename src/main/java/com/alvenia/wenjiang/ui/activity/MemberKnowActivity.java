/*
 * Shows the member notice page by reading the bundled member_know.html asset into a WebView. The
 * title bar's back button is the only control.
 */
package com.alvenia.wenjiang.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bramezo.sdk.util.StreamUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;

import java.io.InputStream;

/**
 * @category 个人中心--会员须知
 * 
 */
public class MemberKnowActivity extends BaseActivity {
	private WebView member_know;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_member_know);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("会员须知");
		member_know=(WebView) findViewById(R.id.member_know);
	}

	@Override
	protected void initParams() {
		super.initParams();
		try {
			// The asset is read fully into bytes, decoded as UTF-8 and loaded as inline HTML with
			// a null base URL. Any failure while reading leaves the WebView blank.
			InputStream mInput=getAssets().open("member_know.html");
			byte[] data = StreamUtil.convertToBytes(mInput);

			String html =new String(data,"utf-8");
			member_know.loadDataWithBaseURL(null,html, "text/html",  "utf-8", null);
		} catch (Exception e) {
		}
	}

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
}
