/*
 * Turns a list of image addresses into thumbnails in a horizontal strip. Each row view is the
 * ImageView itself, so no ViewHolder is kept. A tap opens the full-screen image screen with that
 * address in the "url" extra, the key ImageScaleActivity reads. Thumbnails load through the base
 * class's scroll-aware loader.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.ui.activity.ImageScaleActivity;

import java.util.List;

/**
 * 微博图片横条：每个图片地址一张缩略图，点击看大图。
 */
public class WeiboPicAdapter extends ImageAdapter {

	/** Context */
	private Context mContext;
	/** 图片地址 */
	private List<String> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public WeiboPicAdapter(Context mContext, List<String> mBeans) {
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
		final String url = mBeans.get(position);
		// The cast assumes any recycled view came from this adapter's own item layout, which is an
		// ImageView.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// The parent is passed so the item keeps its fixed width in the horizontal list.
			image = (ImageView) inflater.inflate(R.layout.lv_weibo_pic_item, parent, false);
		}
		// The tag pairs address and position, for example "a.jpg" at position 1 gives "a.jpg1".
		loadImage(image, url, url + position);
		// Replaced on every bind so a recycled thumbnail opens its current address.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageScaleActivity.class);
				intent.putExtra("url", url);
				mContext.startActivity(intent);
			}
		});
		return image;
	}
}
