/*
 * Base class for adapters that show remote images. loadImage draws a cached bitmap at once, or
 * shows a placeholder, records the address and tag on the view, and starts a download unless the
 * list is scrolling. listenStateChange must be called from the list's scroll listener. When
 * scrolling stops it walks the visible rows and retries each recorded image. A finished download
 * only calls notifyDataSetChanged, so rows rebind and pick the bitmap up from the cache.
 */
package com.alvenia.wenjiang.ui.adpter;

import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramezo.sdk.net.image.ImageLoader;
import com.alvenia.wenjiang.R;

/**
 * 带图片的列表适配器：图片异步加载，加载完成后刷新列表。
 */
public abstract class ImageAdapter extends BaseAdapter {

	/** 滑动标识 */
	private boolean mBusy = false;

	/**
	 * 加载图片，加载完成后刷新列表
	 */
	public void loadImage(ImageView iView, String url, String tag) {
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url);
		if (bm != null) {
			iView.setImageBitmap(bm);
			// Both tags are cleared so the idle pass in listenStateChange skips a view that
			// already shows its image.
			iView.setTag(null);
			iView.setTag(R.id.image_url, null);
		} else {
			iView.setImageResource(R.drawable.photo_moli);
			iView.setTag(tag);
			// Both tags stay on the view so listenStateChange can rebuild the request for rows
			// that loaded nothing while the list was busy.
			iView.setTag(R.id.image_url, url);
			if (!mBusy) {
				ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
					@Override
					public void imageCallback(Bitmap bm, String url, String imageTag) {
						if (bm != null) {
							// The bitmap is not set here. The rebind finds it in the cache and
							// draws it into whichever view now shows that row.
							notifyDataSetChanged();
						}
					}
				}, url, tag);
			}
		}
	}

	/**
	 * 滑动时不加载图片，停止时加载可见行的图片
	 */
	public void listenStateChange(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			for (int i = 0; i < view.getChildCount(); i++) {
				ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.image);
				// Both tags must be present, so only rows still waiting for their image are
				// retried.
				if (imageView != null && imageView.getTag(R.id.image_url) != null && imageView.getTag() != null) {
					loadImage(imageView, imageView.getTag(R.id.image_url).toString(), imageView.getTag().toString());
				}
			}
			break;
		}
	}
}
