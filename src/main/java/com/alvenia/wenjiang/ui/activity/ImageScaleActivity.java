/*
 * Shows one image in a zoomable view, taking its address from the "url" extra. It first asks the
 * image loader's cache and draws a hit at once. Otherwise it shows a placeholder and starts a load
 * whose callback swaps in the bitmap when it arrives. A click on the image closes the screen.
 */
package com.alvenia.wenjiang.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.widget.scale.GestureImageView;
import com.alvenia.wenjiang.R;

/**
 * 看大图：全屏显示extra "url"的图片，可缩放。单击或返回键关闭。
 */
public class ImageScaleActivity extends BaseActivity {

	private GestureImageView mImageView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_image_scale);
		// dealIntent must run before initParams, which reads url, and initViews must run before it
		// too, since initParams draws into mImageView.
		dealIntent();
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void initViews() {
		super.initViews();
		mImageView = (GestureImageView) findViewById(R.id.image_scale_view);
	}

	@Override
	protected void initParams() {
		super.initParams();
		// Same size arguments as the detail screens, so an image shown there comes from the cache.
		Bitmap bm = ImageLoader.getInstance().getCacheBitmap(url, null, MDMUtils.mScreenWidth, -1, 0, true);
		if (bm != null) {
			mImageView.setImageBitmap(bm);
		} else {
			// The placeholder stays if the load returns a null bitmap.
			mImageView.setImageResource(R.drawable.photo_moli);
			ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
				@Override
				public void imageCallback(Bitmap bm, String url, String imageTag) {
					// The load can finish after the screen was closed; the bitmap is then dropped
					// instead of being drawn into a finished activity.
					if (bm != null && !isFinishing()) {
						mImageView.setImageBitmap(bm);
					}
				}
			}, url, url, MDMUtils.mScreenWidth, -1, -1, true);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		mImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mImageView) {
			finish();
		}
	}
}
