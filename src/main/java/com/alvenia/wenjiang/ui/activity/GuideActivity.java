/*
 * Hosts the guide screen: a ViewPager from the ui_guide layout, with its pages supplied by a
 * ViewPagerAdapter built with this activity. No listeners or parameters are set up here.
 */
package com.alvenia.wenjiang.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.ui.adpter.ViewPagerAdapter;

/**
 * 引导页界面
 */
public class GuideActivity extends BaseActivity {
	/**
	 * 适配器
	 */
	private ViewPagerAdapter vpAdapter;
	/**
	 * 滑动
	 */
	private ViewPager vp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_guide);
		initViews();
	}
	
	@Override
	public void initViews() {
		super.initViews();
		vpAdapter = new ViewPagerAdapter(this);
		vp = (ViewPager)findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
	}
	
}
