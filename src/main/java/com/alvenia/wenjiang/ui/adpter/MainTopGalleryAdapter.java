/*
 * Supplies banner pages for a Gallery from a list of content items, with images requested at
 * screen width and 0.6 of that as height. Binding position 0 first asks for every other item's
 * image, from last to first, and then loads item 0 into its own view. On a miss the page shows a
 * placeholder and is tagged with its position. When the loader calls back, the view is looked up
 * by that tag in the mTopGallery of whichever of seven known activities the context is. If no such
 * ImageView is found, the adapter asks the Gallery to rebind so the page can find the bitmap in
 * the cache.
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
import com.alvenia.wenjiang.net.bean.ContentListBean;
import com.alvenia.wenjiang.ui.activity.MainTabActivity;
import com.alvenia.wenjiang.ui.activity.SubjectActivity;
import com.alvenia.wenjiang.ui.activity.TFFunActivity;
import com.alvenia.wenjiang.ui.activity.TXYMerchantGoodsListActivity;
import com.alvenia.wenjiang.ui.activity.WJDJFunActivity;
import com.alvenia.wenjiang.ui.activity.WJZXFunActivity;
import com.alvenia.wenjiang.ui.activity.WZWJFunActivity;

import java.util.List;

public class MainTopGalleryAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private LayoutInflater inflater;

	/* 数据存储 */

	private List<ContentListBean> mBeans;

	public MainTopGalleryAdapter(Context mContext,
			List<ContentListBean> beans) {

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

		final ContentListBean temp = mBeans.get(position);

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
		
		if(position == 0){
			// Counts down from the last item and stops before 0, since item 0 is loaded into its
			// view just below. A null view means only the download starts.
			for(int i = mBeans.size()-1;i>0;i--){
				loadImage(null, mBeans.get(i).previewImage, i + "");
				
			}	
		}
				
		loadImage(holder.goods_detail_img, temp.previewImage, position + "");

		return convertView;
	}

	public void loadImage(final ImageView iView, final String url,
			final String tag) {

		// The height is cast to int, which truncates: a 720-pixel-wide screen gives 432.
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url,
				MDMUtils.mScreenWidth,(int) (MDMUtils.mScreenWidth*0.6));

		if (bm != null) {
			if (iView != null) {
				iView.setImageBitmap(bm);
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
				public void imageCallback(Bitmap bm, String url,
						String imageTag) {
					if (bm != null) {

						View mView = null;
						// Each listed activity exposes its own mTopGallery; only one branch
						// matches, and for any other context mView stays null.
						if (mContext instanceof MainTabActivity) {
							mView = ((MainTabActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						} else if (mContext instanceof TFFunActivity) {
							mView = ((TFFunActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						}  else if (mContext instanceof WJDJFunActivity) {
							mView = ((WJDJFunActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						}   else if (mContext instanceof WJZXFunActivity) {
							mView = ((WJZXFunActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						}   else if (mContext instanceof WZWJFunActivity) {
							mView = ((WZWJFunActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						}   else if (mContext instanceof SubjectActivity) {
							mView = ((SubjectActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						}   else if (mContext instanceof TXYMerchantGoodsListActivity) {
							mView = ((TXYMerchantGoodsListActivity) mContext).mTopGallery
									.findViewWithTag(imageTag);
						}

						if (mView instanceof ImageView) {
							((ImageView) mView).setImageBitmap(bm);
						}else{
							// Used both when no view with this tag is found and when the context
							// is not a listed activity; the rebind makes getView look in the cache
							// again.
							notifyDataSetChanged();
						}
					}

				}
			}, url, tag,MDMUtils.mScreenWidth,(int) (MDMUtils.mScreenWidth*0.6),0);
		}
	}
	
	public final class ViewHolder {
		private ImageView goods_detail_img;
		private View list_item;
	}
}
