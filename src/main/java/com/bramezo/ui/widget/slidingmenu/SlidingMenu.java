/*
 * A FrameLayout that only passes the inflation context and attributes to its parent and adds no
 * behaviour of its own.
 */
package com.bramezo.ui.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 侧滑菜单，SlidingActivityBase.getSlidingMenu的返回类型；应用中没有页面使用侧滑菜单。
 */
public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
