/*
 * Binds ContentListBean items into news rows with an image, title, summary and issue time. The
 * preview image goes through the base class's scroll-aware loader. A tap opens the content detail
 * screen with the item's contentId and the title set through setTitleName. Rows are recycled
 * through a ViewHolder kept in the view's tag, so every bind overwrites all four views.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.activity.ZXXQDetailActivity;

import java.util.List;

/**
 * 资讯列表：图片、标题、摘要和时间。点击打开资讯详情，标题由setTitleName设置。
 */
public class WJZXFunAdapter extends ImageAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<ContentListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;
	/** 详情页标题 */
	private String titleName;

	public WJZXFunAdapter(Context mContext, List<ContentListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 设置详情页标题
	 */
	public void setTitleName(String titleName) {
		// Read when a row is tapped, so a later call applies to every row. It stays null until
		// set.
		this.titleName = titleName;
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
		final ContentListBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_wjzx_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(temp.title);
		holder.tv_summary.setText(temp.summary);
		holder.tv_time.setText(temp.issueTime);
		// Tag example: "n.jpg" at position 5 gives "n.jpg5".
		loadImage(holder.image, temp.previewImage, temp.previewImage + position);
		// Replaced on every bind so a recycled row opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen falls back to "新闻详情" when NAME is empty.
				Intent intent = new Intent(mContext, ZXXQDetailActivity.class);
				// ID is always sent as a String.
				intent.putExtra("ID", String.valueOf(temp.contentId));
				intent.putExtra("NAME", titleName);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		/** 图片 */
		ImageView image;
		/** 标题 */
		TextView tv_title;
		/** 摘要 */
		TextView tv_summary;
		/** 时间 */
		TextView tv_time;
	}
}
