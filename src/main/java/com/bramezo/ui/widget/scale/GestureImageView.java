package com.bramezo.ui.widget.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: 双指缩放、双击放大/还原、拖动和惯性滑动。单击触发 OnClickListener。
 * 图片先按 fitCenter 显示，缩放倍数在 1 到 MAX_SCALE 之间，放大后移动时不露出空白。
 */
public class GestureImageView extends ImageView {
	
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f; // 相对 fitCenter 的倍数
	private float mCenterX, mCenterY; // 图片中心在View中的位置
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private Animation mAnimation;
	private long mLastFrameTime;
	
	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScaleDetector.isInProgress()) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mScale > 1f && !mScaleDetector.isInProgress()) {
					FlingAnimation fling = new FlingAnimation();
					fling.setVelocityX(velocityX);
					fling.setVelocityY(velocityY);
					fling.setListener(new FlingAnimationListener() {
						@Override
						public void onMove(float moveX, float moveY) {
							moveBy(moveX, moveY);
						}
						
						@Override
						public void onComplete() {
						}
					});
					animationStart(fling);
				}
				return true;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		reset();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			animationStop();
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
	
	/** 还原为 fitCenter */
	private void reset() {
		mScale = 1f;
		mCenterX = getWidth() / 2f;
		mCenterY = getHeight() / 2f;
		applyMatrix();
	}
	
	/** 以 (x, y) 为中心缩放 */
	private void zoomTo(float scale, float x, float y) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		mCenterX = x + (mCenterX - x) * scale / mScale;
		mCenterY = y + (mCenterY - y) * scale / mScale;
		mScale = scale;
		applyMatrix();
	}
	
	private void moveBy(float dx, float dy) {
		mCenterX += dx;
		mCenterY += dy;
		applyMatrix();
	}
	
	private void applyMatrix() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		float s = Math.min((float) w / dw, (float) h / dh) * mScale;
		mCenterX = limit(mCenterX, w, dw * s);
		mCenterY = limit(mCenterY, h, dh * s);
		mMatrix.setTranslate(-dw / 2f, -dh / 2f);
		mMatrix.postScale(s, s);
		mMatrix.postTranslate(mCenterX, mCenterY);
		setImageMatrix(mMatrix);
	}
	
	/** 图片比View小时居中，否则边缘不进入View内 */
	private static float limit(float center, int size, float imageSize) {
		if (imageSize <= size) {
			return size / 2f;
		}
		return Math.max(size - imageSize / 2f, Math.min(imageSize / 2f, center));
	}
	
	private void animationStart(Animation animation) {
		mAnimation = animation;
		mLastFrameTime = SystemClock.uptimeMillis();
		postOnAnimation(mAnimator);
	}
	
	private void animationStop() {
		mAnimation = null;
		removeCallbacks(mAnimator);
	}
	
	// 每帧调用一次 Animation.update，返回 false 时停止
	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (mAnimation != null && mAnimation.update(GestureImageView.this, now - mLastFrameTime)) {
				mLastFrameTime = now;
				postOnAnimation(this);
			} else {
				mAnimation = null;
			}
		}
	};
}
