package com.bramezo.ui.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 内容在上层，菜单(左)和第二菜单(右)在下层；显示菜单时内容移开 BEHIND_RATIO 的宽度。
 */
public class SlidingMenu extends FrameLayout {
	
	private static final float BEHIND_RATIO = 0.8f;
	
	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	
	public SlidingMenu(Context context) {
		this(context, null);
	}
	
	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setContent(View view) {
		mContent = replace(mContent, view, getChildCount());
	}
	
	public void setMenu(View view) {
		mMenu = replace(mMenu, view, 0);
	}
	
	public void setSecondaryMenu(View view) {
		mSecondaryMenu = replace(mSecondaryMenu, view, 0);
	}
	
	private View replace(View old, View view, int index) {
		if (old != null) {
			removeView(old);
			index = Math.min(index, getChildCount());
		}
		addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		slide(mContent == null ? 0 : mContent.getTranslationX());
		return view;
	}
	
	public boolean isMenuShowing() {
		return mContent != null && mContent.getTranslationX() != 0;
	}
	
	public void showContent() {
		slide(0);
	}
	
	public void showMenu() {
		slide(getWidth() * BEHIND_RATIO);
	}
	
	public void showSecondaryMenu() {
		slide(-getWidth() * BEHIND_RATIO);
	}
	
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
	
	/** 内容右移露出菜单，左移露出第二菜单 */
	private void slide(float x) {
		if (mContent != null) {
			mContent.setTranslationX(x);
		}
		if (mMenu != null) {
			mMenu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		}
	}
}
