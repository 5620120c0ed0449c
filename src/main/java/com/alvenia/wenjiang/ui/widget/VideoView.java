package com.alvenia.wenjiang.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 基于MediaPlayer的视频播放控件，比系统VideoView多了音量和画面尺寸的设置
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private Uri mUri;
	/** 是否已准备好 */
	private boolean mPrepared = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * 设置播放地址，稍后开始加载
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		// Opening is posted so the listeners set right after this call are in place, as with the
		// platform VideoView that opens once its surface exists.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				openVideo();
			}
		});
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return notifyError(what, extra);
			}
		});
		try {
			mMediaPlayer.setDataSource(getContext(), mUri);
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * 出错时先交给OnErrorListener，它返回false时再通知播放结束
	 */
	private boolean notifyError(int what, int extra) {
		mPrepared = false;
		if (mOnErrorListener != null && mOnErrorListener.onError(mMediaPlayer, what, extra)) {
			return true;
		}
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mMediaPlayer);
		}
		return true;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public int getVideoWidth() {
		return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
	}

	/**
	 * 设置画面尺寸
	 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : 0;
	}

	/**
	 * 停止播放并释放
	 */
	public void stopPlayback() {
		mUri = null;
		release();
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Playback goes on without a picture (e.g. a radio stream with the screen off).
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
