package com.alvenia.wenjiang.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramezo.sdk.util.MDMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选项下拉列表
 */
public class PopupWindowList extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	/** 选项 */
	private List<String> mItems = new ArrayList<String>();
	/** 选中的位置 */
	private int mChecked = -1;
	private ListAdapter mAdapter = new ListAdapter();

	public PopupWindowList(Context context) {
		super(context);
		this.mContext = context;
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setAdapter(mAdapter);
		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a tap outside dismisses it and fires OnDismissListener.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * 清空选项
	 */
	public void cleanList() {
		mItems.clear();
		mChecked = -1;
		mAdapter.notifyDataSetChanged();
	}

	public void addItem(String item) {
		mItems.add(item);
		mAdapter.notifyDataSetChanged();
	}

	public void addItems(String[] items) {
		Collections.addAll(mItems, items);
		mAdapter.notifyDataSetChanged();
	}

	public void addItems(List<String> items) {
		mItems.addAll(items);
		mAdapter.notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * 标记选中项
	 */
	public void setItemChecked(int position) {
		mChecked = position;
		mAdapter.notifyDataSetChanged();
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(mContext);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(MDMUtils.dip2px(15), MDMUtils.dip2px(12), MDMUtils.dip2px(15), MDMUtils.dip2px(12));
			}
			tv.setText(mItems.get(position));
			// 选中项为黄色
			tv.setTextColor(position == mChecked ? 0xFFE88700 : 0xFF333333);
			return tv;
		}
	}
}
