package com.bramezo.ui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.bramezo.ui.widget.pull.internal.EmptyViewMethodAccessor;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context, attrs);
	}
	
	static class InternalListView extends ListView implements EmptyViewMethodAccessor {
		
		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
