/*
 * Binds a list of products to rows of lv_hyzq_item, keeping each row's child views in a ViewHolder
 * stored as the row's tag so recycled rows skip the lookups. Each row shows the product name and
 * the merchant's site. By default it also shows a discount and distance line; when the isWzwj flag
 * is set, that line is hidden and the merchant name may wrap to two lines. Tapping a row opens
 * HYZQDetailsActivity for that product. Preview images come from the ImageLoader cache: on a miss
 * a placeholder is shown and a download starts, unless the list is scrolling, in which case
 * listenStateChange starts it once scrolling stops.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.StringUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.ProductListBean;
import com.alvenia.wenjiang.ui.activity.HYZQDetailsActivity;

import java.util.List;

public class HYZQAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductListBean> mBeans;
	private boolean isWzwj;
	private LayoutInflater mInflater;
	/**
	 * True while the list is touch-scrolled or flung, so that loadImage does not start downloads
	 * then; listenStateChange sets and clears it.
	 */
	private boolean mBusy = false;

	public HYZQAdapter(Context mContext, List<ProductListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;

		mInflater = LayoutInflater.from(mContext);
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
	
	/**
	 * getView reads the flag on every bind, so a change shows on each row as it is next bound.
	 */
	public void setIsWzwj(boolean isWzwj){
		this.isWzwj = isWzwj;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ProductListBean temp = mBeans.get(position);

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_hyzq_item, null);
			holder = new ViewHolder();

			holder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);

			holder.title = (TextView) convertView.findViewById(R.id.tv_title);

			holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.tv_merchantName = (TextView) convertView.findViewById(R.id.tv_merchantName);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_fg_line = (TextView) convertView.findViewById(R.id.tv_fg_line);
			holder.layout2line = (LinearLayout)convertView.findViewById(R.id.layout2line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.title.setText(temp.productName);
		
		// With the flag set, the discount and distance line is hidden, so its fields are not
		// filled in.
		if(isWzwj){
			holder.layout2line.setVisibility(View.GONE);
			holder.tv_merchantName.setSingleLine(false);
			holder.tv_merchantName.setMaxLines(2);
		}else{
			holder.tv_discount.setText(temp.discount);
			if(temp.distance != null && temp.distance.trim().length() > 0){
				try {
					// Distance is read as metres. From 1000 up it is rounded up to whole kilometres,
					// so that "小于" holds: "2500" gives "小于3km". Below 1000, or if the text won't
					// parse, the raw text is shown with "m".
					long p = Long.parseLong(temp.distance);		
					if(p/1000 > 0){
						holder.tv_distance.setText("小于"+(p+999)/1000+"km");
					}else{
						holder.tv_distance.setText("小于"+temp.distance+"m");
					}
				} catch (Exception e) {	
					holder.tv_distance.setText("小于"+temp.distance+"m");
				}
								
				holder.tv_distance.setVisibility(View.VISIBLE);
			}else{
				holder.tv_distance.setVisibility(View.GONE);
			}
			
			// The divider between discount and distance is shown only when both values are
			// non-empty as StringUtil judges them, so it never sits beside a blank value.
			if(StringUtil.isNotEmpty(temp.discount) && StringUtil.isNotEmpty(temp.distance)){
				holder.tv_fg_line.setVisibility(View.VISIBLE);
			}else{
				holder.tv_fg_line.setVisibility(View.GONE);
			}
		}
		
		ProductListBean.Merchant pm = temp.merchant;
		if(pm != null){
			holder.tv_merchantName.setText(pm.site);
		}else{
			holder.tv_merchantName.setText("");
		}
		
		// The tag joins URL and position: "a.jpg" at position 3 gives "a.jpg3". This keeps
		// requests for the same image in different rows apart.
		loadImage(holder.imageview, temp.previewImage, temp.previewImage + "" + position);
		// A new listener is set on each bind so it captures the bean now shown; a recycled row
		// then opens its current product, not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent mIntent = new Intent(mContext, HYZQDetailsActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("ID", String.valueOf(temp.productId));
				mBundle.putString("NAME", "详情");
				mBundle.putBoolean("isWZWJ", isWzwj);
				mIntent.putExtras(mBundle);

				mContext.startActivity(mIntent);
			}
		});
		return convertView;
	}

	public void loadImage(final ImageView iView, final String url,
			final String tag) {
		// On a cache hit the bitmap is drawn at once and both tags are cleared, so
		// listenStateChange will not reload this view.
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url);
		if (bm == null) {
			iView.setImageResource(R.drawable.photo_moli);
			// These two tags mark the view as still waiting for its image; listenStateChange reads
			// them back to retry once scrolling stops.
			iView.setTag(tag);
			iView.setTag(R.id.image_url, url);
			if (!mBusy) {
				ImageLoader.getInstance().loadBitmap(
						new ImageLoader.ImageCallback() {

							@Override
							public void imageCallback(Bitmap bm,
													  String url, String imageTag) {
								if (bm != null) {
									// The callback does not draw into a view. It asks the list to
									// rebind, and the next getView for that row then finds the
									// bitmap in the cache.
									notifyDataSetChanged();
								}
							}
						}, url, tag);
			}
		} else {
			iView.setImageBitmap(bm);
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);

		}
	}

	/**
	 * Meant to be called from the list's scroll listener with each new state. Touch scrolling and
	 * flinging set mBusy; going idle clears it and retries pending images.
	 */
	public void listenStateChange(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			// Walks only the rows on screen. A row is retried only if its image view still has
			// both the URL tag and the plain tag, which loadImage sets only on a cache miss.
			for (int i = 0, j = view.getChildCount(); i < j; i++) {

				// Assumes every child of the list is a ViewGroup, as the inflated row layout is.
				ImageView imageView = (ImageView) ((ViewGroup) view
						.getChildAt(i))
						.findViewById(R.id.imageview);
				if (imageView != null) {
					if (imageView.getTag(R.id.image_url) != null
							&& imageView.getTag() != null) {
						loadImage(imageView, imageView
								.getTag(R.id.image_url).toString(),
								imageView.getTag().toString());
					}

				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		}
	}

	private final class ViewHolder {
		ImageView imageview;
		TextView title;
		TextView tv_discount;
		TextView tv_merchantName;
		TextView tv_distance;
		TextView tv_fg_line;
		LinearLayout layout2line;

	}

}
