/*
 * Holds the bitmap, label and click listener for one custom logo entry.
 */
package com.alvenia.wenjiang.share;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 标志类
 */
public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;

}
