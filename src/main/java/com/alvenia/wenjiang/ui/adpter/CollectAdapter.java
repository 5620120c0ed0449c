/*
 * Binds saved records, each a fastjson object, into list rows. On a tap it reopens the saved
 * screen by loading its class by name and passes the saved id and title as the ID and NAME extras.
 * Rows are recycled through a ViewHolder kept in the view's tag. Images go through the base class
 * loader, keyed by the image address plus the row position.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.util.StringUtil;
import com.alvenia.wenjiang.R;

import java.util.List;

/**
 * 收藏和历史记录列表。每条记录由DBUtil.saveCollected保存：className、titleName、contentId、
 * title、summary、previewImage。点击按className重新打开详情页。
 */
public class CollectAdapter extends ImageAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<JSONObject> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public CollectAdapter(Context mContext, List<JSONObject> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mBeans != null ? mBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A negative position gives null; any other position must be below getCount.
		return mBeans != null && position >= 0 ? mBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null root, so the row gets no layout params from the list.
			convertView = inflater.inflate(R.layout.lv_collect_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind because a recycled row still shows the previous record's title
		// and summary.
		holder.tv_title.setText(temp.getString("title"));
		holder.tv_summary.setText(temp.getString("summary"));
		// Job history entries are saved without summary and image.
		String previewImage = temp.getString("previewImage");
		if (StringUtil.isNotEmpty(previewImage)) {
			holder.image.setVisibility(View.VISIBLE);
			// Tag example: "a.jpg" at position 3 gives "a.jpg3", so the same image shown in two
			// rows gets two different tags.
			loadImage(holder.image, previewImage, previewImage + position);
		} else {
			// Hiding the view also removes any image left over from the record a recycled row
			// showed before.
			holder.image.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so a recycled row opens its current record, captured
		// as temp.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If the stored class name doesn't resolve, the stack trace is printed and
					// nothing opens.
					Intent intent = new Intent(mContext, Class.forName(temp.getString("className")));
					intent.putExtra("ID", temp.getString("contentId"));
					intent.putExtra("NAME", temp.getString("titleName"));
					mContext.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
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
	}
}
