/*
 * Declares a public and an internal setter for the same empty view.
 */
package com.bramezo.ui.widget.pull.internal;

import android.view.View;

/***
 * 处理无数据提示
 *
 */
public interface EmptyViewMethodAccessor {
	
	public void setEmptyViewInternal(View emptyView);
	
	public void setEmptyView(View emptyView);

}
