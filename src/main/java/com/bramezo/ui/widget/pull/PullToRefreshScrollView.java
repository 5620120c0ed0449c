package com.bramezo.ui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
	
	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}
	
	@Override
	boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}
	
	@Override
	boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		return child == null || mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
	}
}
