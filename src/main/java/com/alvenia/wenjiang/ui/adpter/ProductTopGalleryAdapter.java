/*
 * Feeds product preview images to a Gallery, one full-size image item per product. When getView is
 * asked for position 0, it also starts loads for every other product's image so they reach the
 * image cache early. loadImage shows a cached bitmap at once, or shows a placeholder while
 * ImageLoader fetches the image. The load callback finds the waiting view by its tag in the
 * hosting activity's top gallery; if no view is found, it calls notifyDataSetChanged so getView
 * runs again and reads the bitmap from the cache.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.ProductListBean;
import com.alvenia.wenjiang.ui.activity.HYZQFunActivity;
import com.alvenia.wenjiang.ui.activity.TFFunActivity;
import com.alvenia.wenjiang.ui.activity.TXYFunActivity;
import com.alvenia.wenjiang.ui.activity.WJZXFunActivity;

import java.util.List;

/**
 * 详情图片(Gallery List)
 */
public class ProductTopGalleryAdapter extends BaseAdapter {
	/** 数据集合 */
	private List<ProductListBean> mBeans;
	/** Context */
	private Context mContext;
	/** LayoutInflater */
	private LayoutInflater inflater;

	public ProductTopGalleryAdapter(Context c, List<ProductListBean> mBeans) {
		this.mBeans = mBeans;
		mContext = c;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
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
		ProductListBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goods_detail_list_item, null);
			holder = new ViewHolder();
			holder.list_item = convertView.findViewById(R.id.list_item);
      holder.goods_detail_img = (ImageView) convertView.findViewById(R.id.goods_detail_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are set on every bind so each item fills the gallery in both directions.
		holder.list_item.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		// The position, as text, is the tag the load callback searches for.
		loadImage(holder.goods_detail_img, temp.previewImage, "" + position);

		if (position == 0) {
			for (int i = 1; i < mBeans.size(); i++) {
				// A null view makes loadImage only warm the cache; the tag i still lets the
				// callback update a matching visible item.
				loadImage(null, mBeans.get(i).previewImage, "" + i);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		private View list_item;
		/** 图片 */
		private ImageView goods_detail_img;
	}

	/**
	 * 加载图片
	 * 
	 * @param iView
	 * @param url
	 * @param tag
	 */
	public void loadImage(final ImageView iView, String url, final String tag) {
		// Bitmaps are requested and cached at screen width by 0.6 of it, e.g. 1080 by 648 pixels.
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, MDMUtils.mScreenWidth,
				(int) (MDMUtils.mScreenWidth * 0.6));
		if (bm != null) {
			if (iView != null) {
				iView.setImageBitmap(bm);
				// Clearing both tags marks the view as loaded, so a later callback for an old tag
				// cannot find it.
				iView.setTag(null);
				iView.setTag(R.id.image_url, null);
			}
		} else {
			if (iView != null) {
				iView.setImageResource(R.drawable.photo_moli);
				iView.setTag(tag);
				iView.setTag(R.id.image_url, url);
			}
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
			@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
			
			if (bm != null) {
						View mView = null;
						// Only these four activity types are searched; under any other context
						// mView stays null and the adapter is refreshed instead.
						if (mContext instanceof HYZQFunActivity) {
							mView = ((HYZQFunActivity) mContext).mTopGallery.findViewWithTag(imageTag);
						}else if(mContext instanceof TFFunActivity){
							mView = ((TFFunActivity) mContext).mTopGallery.findViewWithTag(imageTag);
						}else if(mContext instanceof WJZXFunActivity){
							 mView = ((WJZXFunActivity) mContext). mTopGallery.findViewWithTag(imageTag);
						}else if (mContext instanceof TXYFunActivity) {
							mView = ((TXYFunActivity) mContext).mTopGallery.findViewWithTag(imageTag);
						}

				if (mView instanceof ImageView) {
							((ImageView) mView).setImageBitmap(bm);
						} else {
							notifyDataSetChanged();
						}
					}
				}
			}, url, tag, MDMUtils.mScreenWidth, (int) (MDMUtils.mScreenWidth * 0.6), 0);
		}
	}
}
