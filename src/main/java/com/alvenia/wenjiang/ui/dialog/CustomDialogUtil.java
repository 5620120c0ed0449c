package com.alvenia.wenjiang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alvenia.wenjiang.R;

/**
 * 提示对话框：标题、内容和一到两个按钮。按钮回调监听后关闭对话框。
 */
public class CustomDialogUtil extends Dialog implements View.OnClickListener {

	private TextView mTitle;
	private TextView mMessage;
	private Button mLeftBtn;
	private Button mRightBtn;
	/** 按钮回调 */
	private onCallBackListener mListener;

	public CustomDialogUtil(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		mLeftBtn = (Button) findViewById(R.id.dialog_btn_left);
		mRightBtn = (Button) findViewById(R.id.dialog_btn_right);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	/**
	 * 设置按钮文字；right为null时只显示一个按钮(文字为left)，点击时回调rightBtn
	 */
	public void setBtnText(String left, String right) {
		mLeftBtn.setText(left);
		mLeftBtn.setVisibility(right == null ? View.GONE : View.VISIBLE);
		mRightBtn.setText(right == null ? left : right);
	}

	@Override
	public void setTitle(CharSequence title) {
		// An empty title hides the title line.
		mTitle.setText(title);
		mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 显示提示内容
	 */
	public void show(String message) {
		mMessage.setText(message);
		show();
	}

	public void setListeners(onCallBackListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener is read at click time, since callers set it after show().
		if (mListener != null && v == mLeftBtn) {
			mListener.leftBtn(this);
		} else if (mListener != null) {
			mListener.rightBtn(this);
		}
		dismiss();
	}

	public interface onCallBackListener {
		void leftBtn(CustomDialogUtil dialog);

		void rightBtn(CustomDialogUtil dialog);
	}
}
