/*
 * Shows topic categories as image and name cells. A tap opens the topic list screen with that
 * cell's category and subcategory and with the page title set through setName. Cells are recycled
 * through a ViewHolder kept in the view's tag, and images go through the base class's scroll-aware
 * loader.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramezo.sdk.util.StringUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.CategoryBean;
import com.alvenia.wenjiang.ui.activity.SubjectActivity;

import java.util.List;

/**
 * 专题宫格：图片和专题名称。点击打开专题列表，标题由setName设置。
 */
public class GridViewClassAdapter extends ImageAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<CategoryBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;
	/** 专题列表页标题 */
	private String mName;

	public GridViewClassAdapter(Context mContext, List<CategoryBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 设置专题列表页标题
	 */
	public void setName(String name) {
		// Read when a cell is tapped, not when it is bound, so a later call still affects every
		// cell. It stays null until set.
		this.mName = name;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mBeans != null ? mBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mBeans != null && position >= 0 ? mBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategoryBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_gridview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A non-empty subcategoryName wins; for example, subcategoryName "" with categoryName "A"
		// shows "A".
		holder.tv_title.setText(StringUtil.isNotEmpty(temp.subcategoryName) ? temp.subcategoryName : temp.categoryName);
		// The tag pairs address and position, so each cell's request is keyed separately.
		loadImage(holder.image, temp.previewImage, temp.previewImage + position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SubjectActivity falls back to "专题列表" when NAME is empty.
				Intent intent = new Intent(mContext, SubjectActivity.class);
				// mName is shared by all cells, while the two codes below come from the tapped
				// cell.
				intent.putExtra("NAME", mName);
				intent.putExtra("CATEGORY", temp.category);
				intent.putExtra("SUBCATEGORY", temp.subcategory);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		/** 图片 */
		ImageView image;
		/** 专题名称 */
		TextView tv_title;
	}
}
