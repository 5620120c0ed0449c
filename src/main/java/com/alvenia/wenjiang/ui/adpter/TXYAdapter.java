/*
 * Lists ProductListBean items with image, title, discount, sale and market prices and merchant
 * name; tapping a row opens TXYDetailActivity with the product id. getView fills in missing
 * prices, formats them and hands the image to loadImage. loadImage shows a cached bitmap, or a
 * placeholder while it fetches in the background unless mBusy is set. When a fetch finishes the
 * whole adapter is refreshed, so the next bind finds the bitmap in the cache. listenStateChange
 * expects the list's scroll-state changes and, once scrolling stops, restarts loads for visible
 * rows still waiting.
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

import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StringUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.net.bean.ProductListBean;
import com.alvenia.wenjiang.ui.activity.TXYDetailActivity;

import java.util.List;

public class TXYAdapter extends BaseAdapter {

	/** Context */
	private Context mContext;
	/** 数据集合 */
	private List<ProductListBean> mBeans;
	/** LayoutInflater */
	private LayoutInflater inflater;

	

	public TXYAdapter(Context mContext, List<ProductListBean> mBeans) {
		this.mContext = mContext;
		this.mBeans = mBeans;
		this.inflater = LayoutInflater.from(mContext);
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
		final ProductListBean temp = mBeans.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_txy_item, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.tv_tmj = (TextView) convertView.findViewById(R.id.tv_tmj);
			holder.tv_scj = (TextView) convertView.findViewById(R.id.tv_scj);

			holder.tv_merchantName = (TextView) convertView.findViewById(R.id.tv_merchantName);
			holder.tv_yhhd_sjname = (TextView) convertView.findViewById(R.id.tv_yhhd_sjname);
			holder.ly_price = convertView.findViewById(R.id.ly_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every bind because recycled rows keep whatever the last item set.
		holder.tv_yhhd_sjname.setVisibility(View.GONE);
		holder.ly_price.setVisibility(View.VISIBLE);

		holder.title.setText(temp.productName);
		// A non-empty discount is shown with 折 appended, e.g. "8.5" gives "8.5折"; otherwise the
		// label is hidden.
		if (StringUtil.isNotEmpty(temp.discount)) {
			String discount = temp.discount != null ? temp.discount + "折" : "";
			holder.tv_discount.setText(discount);
			holder.tv_discount.setVisibility(View.VISIBLE);
		} else {
			holder.tv_discount.setVisibility(View.GONE);
		}

		// Fills a missing price from the other one and writes it back into the bean, e.g. an empty
		// salePrice with listPrice "99" leaves both as "99". When both are empty, both stay empty
		// and show 暂无.
		if (StringUtil.isEmpty(temp.salePrice) && StringUtil.isNotEmpty(temp.listPrice)) {
			temp.salePrice = temp.listPrice;
		} else if (StringUtil.isNotEmpty(temp.salePrice) && StringUtil.isEmpty(temp.listPrice)) {
			temp.listPrice = temp.salePrice;
		}

		// Numeric prices get 元 appended, e.g. "99" shows "99元"; non-numeric text is shown as is,
		// and an empty price shows 暂无.
		if (StringUtil.isNotEmpty(temp.salePrice) && MDMUtils.isNumeric(temp.salePrice)) {
			String tmj = temp.salePrice != null ? temp.salePrice + "元" : "暂无";
			holder.tv_tmj.setText(tmj);
		} else {
			holder.tv_tmj.setText(StringUtil.isNotEmpty(temp.salePrice) ? temp.salePrice : "暂无");
		}
		if (StringUtil.isNotEmpty(temp.listPrice) && MDMUtils.isNumeric(temp.listPrice)) {
			String scj = temp.listPrice != null ? temp.listPrice + "元" : "暂无";
			// Only the numeric branch adds the 市场价: prefix.
			holder.tv_scj.setText("市场价:" + scj);
		} else {
			holder.tv_scj.setText(StringUtil.isNotEmpty(temp.listPrice) ? temp.listPrice : "暂无");
		}

		holder.tv_merchantName.setText(temp.merchantName);
		// The tag joins URL and position, e.g. "a.jpg" at row 3 gives "a.jpg3"; listenStateChange
		// reads it back from the view to retry.
		loadImage(holder.imageview, temp.previewImage, temp.previewImage + position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,TXYDetailActivity.class);
				intent.putExtra("ID", String.valueOf(temp.productId));
	            mContext.startActivity(intent);
          }
         });
		return convertView;
	}

	private final class ViewHolder {
		/*** 标题 */
		TextView title;
		/*** 市场价 */
		TextView tv_scj;
		/*** 特卖价 */
		TextView tv_tmj;
		/*** 折扣 */
		TextView tv_discount;
		/*** 图片 */
		ImageView imageview;
		/** 商家名称 */
		TextView tv_merchantName;
		/** 商家名称 */
		TextView tv_yhhd_sjname;
		/** 特卖价布局 **/
		View ly_price;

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
			// Clearing both tags marks the view as done, so the idle pass skips it.
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);
		} else {
			iView.setImageResource(R.drawable.photo_moli);
			iView.setTag(tag);
			iView.setTag(R.id.image_url, url);
			// During a scroll no fetch starts; the placeholder and tags stay for the idle pass.
			if (!mBusy) {
				ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
					public void imageCallback(Bitmap bm, String url, String imageTag) {
				if (bm != null) {
						// Rather than locating the waiting view, the adapter is refreshed; getView
						// then runs for the visible rows and loadImage reads each image through
						// getCacheBitmap.
						notifyDataSetChanged();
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
			// Walks only the attached rows; each is cast to ViewGroup and searched for
			// R.id.imageview.
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				ImageView imageView = (ImageView) ((ViewGroup) view.getChildAt(i)).findViewById(R.id.imageview);
				// Views still holding both tags never received their image, so only they are
				// loaded again.
				if (imageView != null && imageView.getTag(R.id.image_url) != null && imageView.getTag() != null) {
					loadImage(imageView, imageView.getTag(R.id.image_url).toString(), imageView.getTag().toString());
				}
			}
			break;
		}
	}
}
