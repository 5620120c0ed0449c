package com.bramezo.ui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.bramezo.ui.widget.pull.internal.EmptyViewMethodAccessor;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {
	
	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalGridView(context, attrs);
	}
	
	static class InternalGridView extends GridView implements EmptyViewMethodAccessor {
		
		InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
