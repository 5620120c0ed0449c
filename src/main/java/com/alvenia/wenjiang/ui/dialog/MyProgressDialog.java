package com.alvenia.wenjiang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alvenia.wenjiang.R;

/**
 * 加载中对话框: 转圈图片加"正在加载…"，返回键可取消
 */
public class MyProgressDialog extends Dialog {
	
	private ImageView mImage;
	
	public MyProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_progress);
		mImage = (ImageView) findViewById(R.id.dialog_progress_img);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progressbar));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mImage.clearAnimation();
	}
}
