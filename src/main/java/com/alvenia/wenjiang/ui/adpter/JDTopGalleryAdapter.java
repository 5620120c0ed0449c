/*
 * Supplies banner pages for a Gallery from a list of categories, each page showing the item's
 * preview image as the background of its ImageView. Binding position 0 also asks for every other
 * item's image, so later pages are more likely to be found in the cache. On a miss the page shows
 * a placeholder and is tagged with its position. When the loader calls back, the view is found by
 * that tag in WZWJFunActivity's mTopGallery, so a loaded bitmap is drawn into a page only when the
 * context is that activity.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.CategoryBean;
import com.alvenia.wenjiang.ui.activity.WZWJFunActivity;

import java.util.List;

public class JDTopGalleryAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private LayoutInflater inflater;

	/* 数据存储 */

	private List<CategoryBean> mBeans;

	public JDTopGalleryAdapter(Context mContext,
			List<CategoryBean> beans) {

		this.mBeans = beans;

		this.mContext = mContext;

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

		final CategoryBean temp = mBeans.get(position);

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.goods_detail_list_item,
					null);

			holder = new ViewHolder();

			holder.list_item = convertView.findViewById(R.id.list_item);
			
			holder.goods_detail_img = (ImageView) convertView
					.findViewById(R.id.goods_detail_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		// Makes each page fill the Gallery in both directions.
		holder.list_item.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// The tag is the position as text: item 2 gets "2". The loader callback later looks the
		// view up by it.
		loadImage(holder.goods_detail_img, temp.previewImage, position + "");

		if(position == 0){
			// Starts at 1 because item 0 was just requested above. A null view means loadImage
			// only starts the download and touches no view.
			for(int i = 1;i<mBeans.size();i++){
				loadImage(null, mBeans.get(i).previewImage, i + "");
				
			}	
		}
		
		return convertView;
	}

	public void loadImage(final ImageView iView, final String url,
			final String tag) {

		// The cached bitmap is looked up at the screen width given by MDMUtils.mScreenWidth.
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url,
				MDMUtils.mScreenWidth,-1);

		if (bm != null) {
			if (iView != null) {
				iView.setBackgroundDrawable(new BitmapDrawable(bm));
				iView.setTag(null);
				iView.setTag(R.id.image_url, null);
			}

		} else {

			if (iView != null) {
				iView.setBackgroundResource(R.drawable.photo_moli);
				iView.setTag(tag);
				iView.setTag(R.id.image_url, url);
			}

			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {

				@Override
				public void imageCallback(Bitmap bm, String url,
						String imageTag) {
					if (bm != null) {

						View mView = null;
						
						// For any other context mView stays null and nothing is drawn.
						if (mContext instanceof WZWJFunActivity) {
							mView = ((WZWJFunActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						}

						if (mView instanceof ImageView) {
							((ImageView) mView).setBackgroundDrawable(new BitmapDrawable(bm));
						}
					}

				}
			}, url, tag,MDMUtils.mScreenWidth,0,0);
		}
	}
	
	public final class ViewHolder {
		private ImageView goods_detail_img;
		private View list_item;
	}
}
