package com.bramezo.ui.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenia.wenjiang.R;

/**
 * 刷新头部/底部: 拉动、松开刷新、正在加载三种状态，平时隐藏
 */
class LoadingLayout extends FrameLayout {
	
	private ImageView mImage;
	private TextView mText;
	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;
	
	LoadingLayout(Context context, int pullLabel) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mImage = (ImageView) findViewById(R.id.pull_loading_img);
		mText = (TextView) findViewById(R.id.pull_loading_text);
		mPullLabel = context.getString(pullLabel);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		reset();
	}
	
	/** 拉动中，release 为 true 时松开即刷新 */
	void pulling(boolean release) {
		setVisibility(VISIBLE);
		mText.setText(release ? mReleaseLabel : mPullLabel);
	}
	
	void refreshing() {
		setVisibility(VISIBLE);
		mText.setText(mRefreshingLabel);
		mImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progressbar));
	}
	
	void reset() {
		mImage.clearAnimation();
		mText.setText(mPullLabel);
		setVisibility(GONE);
	}
}
