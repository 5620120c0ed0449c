/*
 * Plays one video or audio stream whose URI, title and broadcast flag arrive as intent extras, in
 * a custom VideoView with a top bar and a bottom control bar. onCreate looks up the views and
 * wires the buttons and seek bars, and initVideoPlayer then sets the URI and the prepare,
 * completion and error listeners. Once prepared, the video is scaled to the screen, volume is set,
 * playback starts and a one-second loop on mTimeHandler refreshes the position and sends a tick to
 * mBarsHandler, which hides the control bar after enough idle ticks. Paths containing ".m3u8" are
 * treated as live: seeking is skipped, and if the title also contains "广播" the bar stays visible.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.ui.dialog.CustomDialogUtil;
import com.alvenia.wenjiang.ui.widget.VideoView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPlayActivity2 extends BaseActivity implements View.OnClickListener {
	private VideoView mVideoView;
	private ImageView re_play;// 重播的图片
    /**
     * Intent extra "GuangBo"; either this or a title containing "广播" makes leaving ask for
     * confirmation first.
     */
    private boolean GuangBo;
	private View re_play_view;
	private View mControlView;// 底部控制消息
	private View mLoadingMsgView;// 正在加载视频消息
	private View mLoadingErrMsgView;// 加载视频失败的消息
	private TextView video_player_title;// 头部的标题
	private ImageView video_player_back;// 头部返回
	private SeekBar mDurationSeekBar;// 时间seekbar
	private SeekBar mVolSeekBar;// 音量大小
	private TextView mStartTimeText;// 开始播放的时间
	private TextView mTotalTimeText;// 总的时间
	private ImageButton mPlayPauseBtn;// 播放暂停的按钮

	private CustomDialogUtil mTip;
	private String videoPath;
	private String title;
	// 是否视频准备好了可以播放了
	private boolean mIsVideoReadyToBePlayed = false;
	// 是否播放完成
	private boolean mIsFinished = false;
	// 是否闲置
	private boolean mIsIdle = true;
	// 是否有错误
	private boolean mHasError = false;

	private static final int QUICK_GAP = 15000;//快速前进15s
	/**
	 * Counted in ticks of the one-second time loop, so the bar hides about five seconds after the
	 * last reset.
	 */
	private static int HIDE_PANEL_INTERVAL = 5;//控制器显示间隔
	private static float INITIAL_VOL = 0.7f;
	private SimpleDateFormat mFormater = new SimpleDateFormat("mm:ss");
	private Handler mBarsHandler;// 控制栏自动隐藏
	private Handler mTimeHandler = new Handler();
	private Date mTotalTime = new Date();
	private Date mCurrentTime = new Date();
	/**
	 * Ticks since the last resetIdleTick; only mBarsHandler and resetIdleTick change it.
	 */
	private int mTick;// 刻度
	/**
	 * Looked up once in onCreate; if the lookup fails it stays null and isScreenOn then returns
	 * false.
	 */
	private Method mReflectScreenState;// 反射锁屏
	/**
	 *Activity被初次创建时调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_player);

		mControlView = findViewById(R.id.player_control_layout);
		// 正在加载视频消息
		mLoadingMsgView = findViewById(R.id.loading_msg_view);
		mLoadingErrMsgView = findViewById(R.id.loading_error_msg_view);
		re_play_view = findViewById(R.id.re_play_view);
		re_play = (ImageView) this.findViewById(R.id.re_play);
		re_play.setOnClickListener(this);
		mTip = new CustomDialogUtil(this);
		try {
			mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
		} catch (NoSuchMethodException nsme) {
			Log.d(TAG, "API < 7," + nsme);
		}
		// 初始化头部信息按钮及标题
		initTopBar();
		// 初始化控制按钮
		initControlBar();
		// 初始化播放视频
		initVideoPlayer();
		// 闲置一段时间后隐藏控制栏
		mBarsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only counts while not idle. Example: resetIdleTick at 0 s, ticks at 1 to 5 s,
				// and the fifth tick zeroes the count, marks idle and hides the bar.
				if (!mIsIdle) {
					++mTick;
					if (mTick == HIDE_PANEL_INTERVAL) {
						mTick = 0;
						mIsIdle = true;
						hidePanels();
					}
				}
			}
		};
	}

	// 初始化头部信息按钮及标题
	private void initTopBar() {
		video_player_back = (ImageView) this.findViewById(R.id.video_player_back);
		video_player_title = (TextView) this.findViewById(R.id.video_player_title);
		video_player_back.setOnClickListener(this);
	}

	// Initialize control window
	private void initControlBar() {
		// progress slider
		mStartTimeText = (TextView) findViewById(R.id.started_time);
		mTotalTimeText = (TextView) findViewById(R.id.total_time);

		mDurationSeekBar = (SeekBar) findViewById(R.id.duration_bar);
		mDurationSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// A live stream cannot seek, so releasing the slider is ignored.
						if (videoPath != null && videoPath.contains(".m3u8")) {
							//直播中
						}else{
							resetIdleTick();
							// Progress is in milliseconds because updateVideoInfo sets the bar's
							// max to the duration.
							mVideoView.seekTo(seekBar.getProgress());
							setCurrentPlayTime();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		mPlayPauseBtn = (ImageButton) findViewById(R.id.play_btn);
		mVolSeekBar = (SeekBar) findViewById(R.id.vol_bar);
		mVolSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps slider progress to a 0 to 1 gain for both channels, e.g. 70 becomes 0.7.
				final float vol = (float) progress / 100;
				mVideoView.setVolume(vol, vol);
			}
		});
	}

	/**
	 * The position in milliseconds is used directly as progress, matching the max set in
	 * updateVideoInfo.
	 */
	private void setCurrentPlayTime() {
		mDurationSeekBar.setProgress(mVideoView.getCurrentPosition());
		mStartTimeText.setText(getFormatTime(mVideoView.getCurrentPosition()));
	}

	public String getFormatTime(long diff) {
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		long nh = 1000 * 60 * 60;// 一小时的毫秒数
		long nm = 1000 * 60;// 一分钟的毫秒数
		long ns = 1000;// 一秒钟的毫秒数

		// Days are computed but not printed, so hours wrap at 24. Example: 3,725,000 ms gives 1 h,
		// 2 min, 5 s, formatted as "01:02:05".
		long day = diff / nd;// 计算差多少天
		long hour = diff % nd / nh;// 计算差多少小时
		long min = diff % nd % nh / nm;// 计算差多少分钟
		long sec = diff % nd % nh % nm / ns;// 计算差多少秒
		// 输出结果
		return format(hour) + ":" + format(min) + ":" + format(sec);

	}

	/**
	 * Pads a single digit with a leading zero, e.g. 5 becomes "05"; values of two or more digits
	 * are returned unchanged.
	 */
	public String format(long time) {
		String times = time + "";
		if (times.length() == 1) {
			times = "0" + times;
		}
		return times;
	}

	public void showPanels(View v) {
		// Ignored until the video is prepared; showing the bar also restarts the idle count.
		if (mIsVideoReadyToBePlayed) {
			resetIdleTick();
			mControlView.setVisibility(View.VISIBLE);
		}
	}

	private void hidePanels() {
		// A live broadcast keeps its control bar on screen; everything else hides it.
		if (videoPath != null && videoPath.contains(".m3u8") && title != null && title.contains("广播")) {
			// 直播广播时控制栏保持显示
		} else {
			mControlView.setVisibility(View.GONE);
		}
	}

	public void playPre(View v) {

		if (videoPath != null && videoPath.contains(".m3u8")) {
			//直播中
		}else{
			resetIdleTick();
			int curr = mVideoView.getCurrentPosition();
			// Steps back 15 s and clamps at the start. Example: at 10,000 ms the target is -5,000,
			// so it seeks to 0; at 0 ms no seek is made.
			int target = curr - QUICK_GAP;
			if (target > 0) {
				mVideoView.seekTo(target);
			} else if (target <= 0 && curr > 0) {
				mVideoView.seekTo(0);
			}
			setCurrentPlayTime();
		}
	}

	public void playOrPause(View v) {
		resetIdleTick();
		// Toggles playback and swaps the button icon to show the action now available.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			mPlayPauseBtn.setImageResource(R.drawable.player_control_play);
		} else {
			mVideoView.start();
			mPlayPauseBtn.setImageResource(R.drawable.player_control_pause);
		}
	}

	public void playNext(View v) {
		if (videoPath != null && videoPath.contains(".m3u8")) {
			//直播中
		}else{
			resetIdleTick();
			int curr = mVideoView.getCurrentPosition();
			int dur = mVideoView.getDuration();
			// Steps forward 15 s and clamps at the end. Example: at 50,000 ms of a 60,000 ms video
			// the target is 65,000, so it seeks to 60,000.
			int target = curr + QUICK_GAP;
			if (target < dur) {
				mVideoView.seekTo(target);
			} else if (target >= dur) {
				mVideoView.seekTo(dur);
			}
			setCurrentPlayTime();
		}
	}

	private void resetIdleTick() {
		mIsIdle = false;
		mTick = 0;
	}

	/**
	 * live看直播方式
	 */
	private void initVideoPlayer() {
		try {

			// Any exception while reading the extras or setting up the view is caught below and
			// shows the load error message instead.
			Intent mIntent = this.getIntent();
			videoPath = mIntent.getStringExtra("videoPath");
			title = mIntent.getStringExtra("title");
			GuangBo= mIntent.getBooleanExtra("GuangBo", false);
			video_player_title.setText(title);
			mVideoView = (VideoView) findViewById(R.id.video_play_view);
			mVideoView.setVideoURI(Uri.parse(videoPath));
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						// 视频加载完成
						public void onPrepared(MediaPlayer mp) {
							mVideoView.setVisibility(View.VISIBLE);
							mLoadingMsgView.setVisibility(View.GONE);
							mLoadingErrMsgView.setVisibility(View.GONE);
							mIsVideoReadyToBePlayed = true;
							// screen
							Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
							int screenHeight = display.getHeight();
							int screenWidth = display.getWidth();
							// Video source
							int mVV = mVideoView.getVideoWidth();
							int mVH = mVideoView.getVideoHeight();
							// Fits the video inside the screen while keeping its aspect ratio.
							// Example: screen 1080x1920 and video 1920x1080 give 1920*1920 >
							// 1080*1080, so height becomes 1080*1080/1920 = 607.
							int mWidth = screenWidth, mHeight = screenHeight;
							if (mVV > 0 && mVH > 0) {
								if (mVV * mHeight > mWidth * mVH) {
									mHeight = mWidth * mVH / mVV;
								} else if (mVV * mHeight < mWidth * mVH) {
									mWidth = mHeight * mVV / mVH;
								}
							}
							mVideoView.setVideoScale(mWidth, mHeight);
							mVideoView.setVolume(INITIAL_VOL, INITIAL_VOL);
							// Sets the seek bar's range and the total time text from the duration,
							// which is known only once prepared.
							updateVideoInfo();
							mIsFinished = false;
							// Starts the one-second loop that updates the time and drives the idle
							// count.
							mTimeHandler.post(mStartUpdateTime);
							mVideoView.start();
							mPlayPauseBtn.setImageResource(R.drawable.player_control_pause);
							// A live broadcast shows its control bar as soon as it is ready.
							if (videoPath != null && videoPath.contains(".m3u8") && title != null && title.contains("广播")) {
								showPanels(null);
							}
						}
					});

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 视频或广播结束
						public void onCompletion(MediaPlayer mp) {
							// Shows the replay overlay; its button is handled in onClick.
							re_play_view.setVisibility(View.VISIBLE);
						}
					});

			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
					mLoadingMsgView.setVisibility(View.GONE);
					mLoadingErrMsgView.setVisibility(View.VISIBLE);
					mHasError = true;
					return false;// 返回false会触发OnCompletionListener
				}
			});
		} catch (Exception e) {
			Log.d("Player", "Exception: " + e.getMessage());
			mLoadingErrMsgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses when MDMUtils.isAppInFront() is false or the screen is reported on; with the app
		// in front and the screen off, playback continues.
		if (!MDMUtils.isAppInFront() || isScreenOn()) {
			pauseVideo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the time loop and playback before the finished flag is updated.
		doCleanUp();

		if (!mHasError) {
			mIsFinished = true;
		}
	}

	private void pauseVideo() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			mPlayPauseBtn.setImageResource(R.drawable.player_control_play);
		}
	}

	private void showLoadingView() {
		mLoadingMsgView.setVisibility(View.VISIBLE);
	}

	private void updateVideoInfo() {
		mDurationSeekBar.setMax(mVideoView.getDuration());
		mTotalTimeText.setText(getFormatTime(mVideoView.getDuration()));
	}

	private void doCleanUp() {
		mIsVideoReadyToBePlayed = false;
		mHasError = false;
		// Both runnables are removed, so the self-reposting loop posts no more updates.
		mTimeHandler.removeCallbacks(mStartUpdateTime);
		mTimeHandler.removeCallbacks(mPlayTimeThread);
		mVideoView.stopPlayback();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For a broadcast, back opens a confirmation; the left "确定" button finishes and the
			// right one only dismisses. Returning true consumes the key so the activity stays open
			// meanwhile.
			if ((title != null && title.contains("广播"))||GuangBo) {
				mTip.setBtnText("确定", "取消");
				mTip.show("是否退出收听广播？");
				mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
					public void rightBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
					}
					public void leftBtn(CustomDialogUtil dialog) {
						dialog.dismiss();
						finish();
					}
				});
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Check playing status every 1s
	private static final int INTERVAL = 1000;

	/**
	 * Posts the update loop once; from then on mPlayTimeThread reschedules itself.
	 */
	Runnable mStartUpdateTime = new Runnable() {
		public void run() {
			mTimeHandler.post(mPlayTimeThread);
		}
	};

	// Update current time
	private Runnable mPlayTimeThread = new Runnable() {
		// Each run updates the time, sends one idle tick, and reposts itself INTERVAL ms later
		// while mIsFinished is false.
		public void run() {
			if (!mIsFinished) {
				setCurrentPlayTime();
				mBarsHandler.sendEmptyMessage(0);
				mTimeHandler.postDelayed(mPlayTimeThread, INTERVAL);
			}
		}
	};

	/**
	 * Returns false if the service call, the cast or the reflected call fails for any reason.
	 */
	private boolean isScreenOn() {
		boolean screenState = false;
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// In API < 7, NoSuchMethodException
			screenState = (Boolean) mReflectScreenState.invoke(pm);
		} catch (Exception e) {
			// do nothing
		}
		return screenState;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	 	case R.id.video_player_back:
            // Same confirmation as the back key: for a broadcast the left button finishes and the
            // right one only dismisses.
            if (title != null && title.contains("广播")||GuangBo) {
                mTip.setBtnText("确定", "取消");
                mTip.show("是否退出收听广播？");
                mTip.setListeners(new CustomDialogUtil.onCallBackListener() {
                    public void rightBtn(CustomDialogUtil dialog) {
                        dialog.dismiss();
                    }
                    public void leftBtn(CustomDialogUtil dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
            } else {
                finish();
            }
        break;
	 	case R.id.re_play:
	 		// Replay hides the overlay, rewinds to 0, refreshes the time display and restarts
	 		// playback only if it is not already playing.
	 		re_play_view.setVisibility(View.GONE);
            resetIdleTick();
            mVideoView.seekTo(0);
            setCurrentPlayTime();
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
                mPlayPauseBtn.setImageResource(R.drawable.player_control_pause);
            }
            break;
        default:
			break;
		} 
	}

}
