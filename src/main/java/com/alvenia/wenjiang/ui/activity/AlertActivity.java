/*
 * Shows an alert passed in the intent as a dialog over an activity with no layout. Every way out
 * of the dialog stops the shared AlarmManager and finishes the activity. onCreate runs initParams,
 * which must read title, summary and id through dealIntent before it builds the dialog. An empty
 * summary ends the activity with no dialog shown. A non-empty id adds a second label, and its
 * leftBtn handler opens MessageRecordDetailActivity for that id.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.util.AlarmManager;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;

public class AlertActivity extends BaseActivity {
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 详情
	 */
	private String summary;
	/**
	 * 消息Id
	 */
	private String id;
	
	/**
	 * 提示对话框
	 */
	private CustomDialogUtil mTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		
	}
	@Override
	protected void dealIntent() {
		super.dealIntent();
		// Missing extras come back as null. An exception here leaves the remaining fields null,
		// and a null summary later leads to finish().
		try {//处理外部intent
			title = getIntent().getStringExtra("title");
			summary = getIntent().getStringExtra("summary");
			id = getIntent().getStringExtra("id");
		} catch (Exception e) {}
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		dealIntent();
		mTip=new CustomDialogUtil(this);
		mTip.setCanceledOnTouchOutside(false);
		// A cancel takes the same exit as the buttons: dismiss, stop the alarm, then finish.
		// Outside touches are switched off, so they cannot cancel.
		mTip.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				AlarmManager.getInstance(AlertActivity.this.getApplicationContext()).stop();
				AlertActivity.this.finish();
			}
		});
		if (TextUtils.isEmpty(summary)) {
			finish();
		}else{
			showDialog();
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void showDialog(){
		// With an id the labels are view and cancel; without one there is a single confirm label
		// and a null second label.
		if (StringUtil.isNotEmpty(id)) {
			mTip.setBtnText("查看", "取消");
		}else{
			mTip.setBtnText("确定", null);
		}
		mTip.setTitle(title);
		mTip.show(summary);
		mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
			@Override
			public void rightBtn(CustomDialogUtil dialog) {
				dialog.dismiss();
				AlarmManager.getInstance(AlertActivity.this.getApplicationContext()).stop();
				AlertActivity.this.finish();
			}
			@Override
			public void leftBtn(CustomDialogUtil dialog) {
				dialog.dismiss();
				// The detail screen opens only when an id exists, but the alarm stop and finish
				// run either way. CLEAR_TOP removes activities above an existing detail instance.
				if (StringUtil.isNotEmpty(AlertActivity.this.id)) {
					Intent intent = new Intent(AlertActivity.this, MessageRecordDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", AlertActivity.this.id);
					AlertActivity.this.startActivity(intent);
				}
				AlarmManager.getInstance(AlertActivity.this.getApplicationContext()).stop();
				AlertActivity.this.finish();
			}
		});
	}
}
