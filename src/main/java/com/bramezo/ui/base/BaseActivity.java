/*
 * Base for the app's activities. onCreate registers each instance with ActivityUtil and stores it
 * as AppContext's current context. onDestroy unregisters it and clears any pending load stored
 * under requestID. onResume and onPause forward the lifecycle to JPush. Subclasses override the
 * empty hooks dealIntent, initParams and initListeners, plus initViews, which binds the title-bar
 * widgets by id and so must run after the content view is set. One lazily created progress dialog
 * is shown, queried and dismissed, and onPause dismisses it.
 */
package com.bramezo.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.util.ActivityUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.ui.dialog.MyProgressDialog;

public abstract class BaseActivity extends Activity implements View.OnClickListener{
	
	protected static final String TAG = BaseActivity.class.getName();
	
	//标题栏
	protected LinearLayout tv_left_title_layout;
	protected LinearLayout tv_center_title_layout;
	protected LinearLayout tv_right_title_layout;
	protected ImageView tv_left_title;
	protected TextView tv_center_title;
	protected ImageView tv_right_title;
	
	//数据请求
	protected String requestID; // 请求ID
	
	//Dialog
	private MyProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.addActivity(this);
		
		AppContext.mCurrentContext = this;
		
		LogUtil.d(TAG, "当前显示类："+getClass().getSimpleName());
	}
	
	protected void dealIntent(){
		
	}
	protected void initViews(){
		
		tv_left_title_layout = (LinearLayout) findViewById(R.id.tv_left_title_layout);
		tv_center_title_layout = (LinearLayout) findViewById(R.id.tv_center_title_layout);
		tv_right_title_layout = (LinearLayout) findViewById(R.id.tv_right_title_layout);
		tv_left_title = (ImageView) findViewById(R.id.tv_left_title);
		tv_center_title = (TextView) findViewById(R.id.tv_center_title);
		tv_right_title = (ImageView) findViewById(R.id.tv_right_title);
		
	}
	protected void initParams(){
		
	}
	protected void initListeners(){
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// Dismisses the dialog each time the activity leaves the foreground, so it does not stay
		// up over a paused window.
		removeProgressDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtil.removeActivity(this);
		
		// requestID is whatever the subclass last stored and is still null if it never set one.
		DataLoader.getInstance().clearRequest(requestID);
	}
	
	/**
	 * 显示ProgressDialog
	 */
	public final void showProgressDialog(final DialogInterface.OnCancelListener mCancel) {
		
		// Created once and reused on later calls; only the cancel listener is replaced each time.
		if(mProgressDialog == null){
			mProgressDialog = new MyProgressDialog(this);
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(mCancel);
		// Skips show while the activity is finishing, so the dialog is not attached to a window
		// being torn down.
		if(!this.isFinishing()){
			mProgressDialog.show();
		}
    }
	
	/**
	 * 是否显示ProgressDialog
	 */
	public final boolean isProgressShowing() {
		if(mProgressDialog != null){
			return mProgressDialog.isShowing();
		}
		return false;
	}
	
	/**
	 * 取消ProgressDialog
	 */
	public final void removeProgressDialog() {
		// Does nothing if no dialog was ever created.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	
	
	
}
