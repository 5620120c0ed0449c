package com.bramezo.ui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * ListView、GridView 共用: 第一项完整显示时可下拉，最后一项完整显示时可上拉
 */
abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {
	
	PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}
	
	@Override
	boolean isReadyForPullStart() {
		T view = mRefreshableView;
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}
	
	@Override
	boolean isReadyForPullEnd() {
		T view = mRefreshableView;
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() >= view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
