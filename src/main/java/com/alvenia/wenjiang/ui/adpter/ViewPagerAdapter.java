/*
 * Builds guide pages from two parallel arrays, TITLES for the text and COLORS for the background,
 * one page per title. Only the last page shows the start button. On that page both the button and
 * a tap anywhere open the main tab screen, and finish the hosting activity when the context is
 * one. Each page view is added to the container when created, removed when destroyed, and doubles
 * as its own key object.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.ui.activity.MainTabActivity;

/**
 * 引导页。最后一页的按钮（或点击页面）进入主界面并关闭引导页。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	/** 每页的文字 */
	private static final String[] TITLES = new String[] { "温江资讯  一手掌握", "直播广播  随时收看", "便民服务  触手可及" };
	/** 每页的背景色 */
	private static final int[] COLORS = new int[] { 0xFFC62F2F, 0xFF2F7FC6, 0xFF2FA36B };

	public ViewPagerAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The page count comes from TITLES alone, so COLORS needs at least as many entries or
		// COLORS[position] throws.
		return TITLES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// false takes the container's layout params without attaching; the view is added
		// explicitly below.
		View view = inflater.inflate(R.layout.lv_guide_item, container, false);
		view.setBackgroundColor(COLORS[position]);
		((TextView) view.findViewById(R.id.tv_guide_title)).setText(TITLES[position]);
		View btn = view.findViewById(R.id.btn_guide_start);
		// With three titles, only position 2 gets the button.
		if (position == getCount() - 1) {
			View.OnClickListener start = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, MainTabActivity.class));
					// Finishing removes the guide from the back stack; with a non-Activity context
					// nothing is finished.
					if (mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
				}
			};
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(start);
			view.setOnClickListener(start);
		} else {
			// The other pages hide the button and get no click listener.
			btn.setVisibility(View.GONE);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
