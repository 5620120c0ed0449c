package com.alvenia.wenjiang.ui.widget;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * TextView图标工具
 */
public class TextUtil {

	/**
	 * 在文字右边设置图标（选项箭头）
	 */
	public static void setTextDrawable(TextView tv, int drawableRes) {
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
	}

	/**
	 * 在文字下边设置图标（选中下划线），null时清除
	 */
	public static void setTextBottomDrawable(TextView tv, Drawable drawable) {
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
	}
}
