/*
 * Shows TFBean items in a list whose rows carry an image, title, building category, site and
 * price. Tapping a row opens TFDetailsActivity, and tapping the lockmap text opens
 * MapSmartMeterActivity at the item's coordinates. Images come through loadImage, which draws from
 * the ImageLoader cache, or shows a placeholder and fetches in the background unless mBusy is set.
 * listenStateChange is meant to receive the list's scroll-state changes: scrolling sets mBusy, and
 * on idle it retries every visible image still tagged as pending. The image callback casts the
 * context to TFFunActivity, so the adapter must be created with that activity.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramezo.sdk.net.image.ImageLoader;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.TFBean;
import com.alvenia.wenjiang.ui.activity.MapSmartMeterActivity;
import com.alvenia.wenjiang.ui.activity.TFDetailsActivity;
import com.alvenia.wenjiang.ui.activity.TFFunActivity;

import java.util.List;

public class TFFunAdapter extends BaseAdapter {
	
	/**数据集合*/
	private List<TFBean> mBeans;
	/**Context*/
	private Context mContext;
	/**LayoutInflater*/
	private LayoutInflater inflater;
	
	public TFFunAdapter(Context c, List<TFBean> mBeans){
		  this.mBeans=mBeans;
		  this.mContext = c;
		  this.inflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Requires a non-null list.
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TFBean temp =  mBeans.get(position);
		ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.lv_tf_item, null);
			holder= new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tv_BuildingCategory = (TextView) convertView.findViewById(R.id.tv_BuildingCategory);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_lockmap = (TextView) convertView.findViewById(R.id.tv_lockmap);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		 // extend is turned back into JSON text and parsed as TFBean.Extend. A parse failure is
		 // printed and skipped; without extend those three fields stay empty.
		 holder.tv_BuildingCategory.setText("");
		 holder.tv_site.setText("");
		 holder.tv_price.setText("");
		 try {
			if(temp.extend!=null){
				TFBean.Extend extend = JSON.parseObject(temp.extend.toString(), TFBean.Extend.class);
				
				if(extend!=null){
					holder.tv_BuildingCategory.setText(extend.tfBuildingCategory);
					holder.tv_site.setText(extend.tfSite);
					holder.tv_price.setText(extend.tfPrice);
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		
		holder.tv_title.setText(temp.title);
	    // The tag joins URL and position, e.g. "a.jpg" at position 3 gives "a.jpg3", so a late
	    // callback only reaches the row still showing that image at that place.
	    loadImage(holder.img, temp.previewImage, temp.previewImage + position);
	    // Rebound on every bind so a recycled row opens its current item.
	    convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,TFDetailsActivity.class);
				intent.putExtra("ID", String.valueOf(temp.contentId));
				mContext.startActivity(intent);
			}
		});
	    
	    // Like the row listener, this is reset on every bind so the map opens at the current
	    // item's coordinates.
	    holder.tv_lockmap.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,MapSmartMeterActivity.class);
				intent.putExtra("LATITUDE", temp.latitude);
				intent.putExtra("LONGITUDE", temp.longitude);
				mContext.startActivity(intent);
				
			}
	    	
	    });
		return convertView;
	}

	public final class ViewHolder {
		/**图片*/
		private ImageView img;
		/**标题*/
		private TextView tv_title;
		/**单价*/
		private TextView tv_price;
		/**地点**/
		private TextView tv_site;
		/**建筑类别*/
		private TextView tv_BuildingCategory;
		/**锁定地址*/
		private TextView tv_lockmap;
	}
	
	/** 滑动标识 */
	private boolean mBusy = false;

	/**
	 * 加载图片
	 * 
	 * @param iView
	 * @param url
	 * @param tag
	 */
	public void loadImage(final ImageView iView, String url, final String tag) {
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url);
		if (bm != null) {
			iView.setImageBitmap(bm);
			// A cached image clears both tags, which tells listenStateChange the view needs no
			// retry.
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);
		} else {
			iView.setImageResource(R.drawable.photo_moli);
			iView.setTag(tag);
			iView.setTag(R.id.image_url, url);
			// While the list scrolls no fetch starts; the placeholder and both tags stay so the
			// idle pass can start it later.
			if (!mBusy) {
				ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
					public void imageCallback(Bitmap bm, String url, String imageTag) {
				if (bm != null) {
							// The view is looked up by tag in the activity's list; if the row has
							// been reused for other data, no view matches the tag and nothing is
							// drawn.
							TFFunActivity act = (TFFunActivity) mContext;
							View mView = act.mListView.findViewWithTag(imageTag);
							if (mView instanceof ImageView) {
								((ImageView) mView).setImageBitmap(bm);
							}
						}
					}
				}, url, tag);
			}
		}
	}
	
	/**
	 * 监听Adapter的控件状态改变
	 * 
	 * @param view
	 * @param scrollState
	 */
	@SuppressWarnings("deprecation")
	public void listenStateChange(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 快速滚动时候
			mBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 滚动时候
			mBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 完全停止时
			mBusy = false;

			view.getFirstVisiblePosition();
			// Only attached children are walked, that is, the rows on screen; each is expected to
			// be a ViewGroup holding an R.id.img view.
			int count = view.getChildCount();

			for (int i = 0; i < count; i++) {
				ImageView imageView = (ImageView) ((ViewGroup) view.getChildAt(i)).findViewById(R.id.img);
				// Both tags survive only on views still showing the placeholder, so images already
				// loaded are not fetched again.
				if (imageView != null && imageView.getTag(R.id.image_url) != null && imageView.getTag() != null) {
					loadImage(imageView, imageView.getTag(R.id.image_url).toString(), imageView.getTag().toString());
				}
			}
			break;
		}
	}

}
