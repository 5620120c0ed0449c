/*
 * Fills grid cells with an image and a title from ContentListBean items. Each preview image goes
 * through the base class loader, so downloads wait while the grid is scrolling. A tap opens the
 * content detail screen with the item's contentId and a fixed title. Cells are recycled through a
 * ViewHolder kept in the view's tag.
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
 * 玩转温江图片宫格：图片和标题。点击打开资讯详情。数据与列表共用。
 */
public class GridViewAdapter extends ImageAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<ContentListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public GridViewAdapter(Context mContext, List<ContentListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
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
			// Same cell layout as GridViewClassAdapter, so both look up image and tv_title by the
			// same ids.
			convertView = inflater.inflate(R.layout.lv_gridview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(temp.title);
		// Every cell requests an image. The tag pairs address and position, for example "p.png" at
		// position 0 gives "p.png0".
		loadImage(holder.image, temp.previewImage, temp.previewImage + position);
		// Replaced on every bind so a recycled cell opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZXXQDetailActivity.class);
				// ID is always sent as a String.
				intent.putExtra("ID", String.valueOf(temp.contentId));
				intent.putExtra("NAME", "玩转温江");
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
	}
}
