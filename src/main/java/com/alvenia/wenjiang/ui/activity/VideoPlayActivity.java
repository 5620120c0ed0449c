/*
 * Plays the video whose address comes in the "videoPath" extra. An address containing "getMp4?" is
 * first resolved by a background redirect lookup, whose result replaces videoPath before the
 * player is set up; any other address is played directly. A progress dialog stays up until the
 * player is prepared, and both an error and completion show a toast and finish the activity. For
 * ".m3u8" addresses no MediaController is attached, and a custom play/pause button is shown once
 * the video is prepared.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;

public class VideoPlayActivity extends BaseActivity implements
		DialogInterface.OnCancelListener {

	private VideoView videoView;
	private ImageView play_btn;
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_video_play);
		this.initViews();
		this.initParams();
		this.initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.tv_center_title.setText("视频播放");
		this.videoView = (VideoView) this.findViewById(R.id.videoView);
		this.play_btn = (ImageView) this.findViewById(R.id.play_btn);
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			this.videoPath = this.getIntent().getStringExtra("videoPath");
		} catch (Exception e) {
		}
	}

	@Override
	protected void initParams() {
		super.initParams();
		this.dealIntent();
		// The dialog is removed in onPrepared or onCancel, so it also covers the time spent on the
		// redirect lookup.
		showProgressDialog(this);
		// A null path skips the lookup and goes straight to player setup.
		if (videoPath != null && videoPath.contains("getMp4?")) {
			getRedirectUrl(videoPath);
		} else {
			initVideoPlayer();
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		this.tv_left_title_layout.setOnClickListener(this);
		this.play_btn.setOnClickListener(this);
	}

	private void initVideoPlayer() {
		try {
			MediaController mc = new MediaController(this);
			mc.setAnchorView(this.videoView);
			// Streams with ".m3u8" get no controller; the play button revealed in onPrepared takes
			// its place.
			if (videoPath == null || !videoPath.contains(".m3u8")) {
				this.videoView.setMediaController(mc);
			}
			this.videoView.setVideoPath(videoPath);
			this.videoView.requestFocus();

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					VideoPlayActivity.this.removeProgressDialog();
					if (videoPath != null && videoPath.contains(".m3u8")) {
						play_btn.setVisibility(View.VISIBLE);
						findViewById(R.id.play_btn_word).setVisibility(View.VISIBLE);
					}

					videoView.setBackgroundDrawable(new ColorDrawable(
							Color.TRANSPARENT));// 设置透明背景色
					videoView.start();
				}
			});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						CustomToast.show("视频加载失败", Toast.LENGTH_LONG);
						VideoPlayActivity.this.finish();
					} catch (Exception e) {
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						CustomToast.show("视频播放完成", Toast.LENGTH_LONG);
						VideoPlayActivity.this.finish();
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			this.finish();
			break;
		case R.id.play_btn:
			// The icon shows the next action: after pausing it shows play, and after starting it
			// shows pause.
			if (this.videoView != null) {
				if (this.videoView.isPlaying()) {
					this.videoView.pause();
					play_btn.setImageResource(R.drawable.video_play);
				} else {
					this.videoView.start();
					play_btn.setImageResource(R.drawable.video_pause);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused when leaving but not restarted in onResume; the user resumes it with
		// the play button or controller.
		if (this.videoView.isPlaying()) {
			this.videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.videoView != null) {
			this.videoView.stopPlayback();
		}
		// A cancelled AsyncTask does not run onPostExecute, so initVideoPlayer is not called after
		// destruction.
		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity; repeated key events go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.removeProgressDialog();
		if (this.videoView.isPlaying()) {
			this.videoView.pause();
		}
	}

	private class CustomAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... url) {
			HttpHelper mHelper = new HttpHelper();
			return mHelper.getRedirectUrl(null, url[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 切换为跳转后的地址
			videoPath = result;
			// 播放视频
			initVideoPlayer();
		}
	}

	/**
	 * Kept so that onDestroy can cancel the lookup and getRedirectUrl can avoid starting a second
	 * one alongside it.
	 */
	private CustomAsyncTask mAsyncTask;

	private void getRedirectUrl(String url) {
		// An AsyncTask can be executed only once, so a new instance is created whenever no lookup
		// is running.
		if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			// 没有正在执行的任务时，去获取跳转后的地址
			mAsyncTask = new CustomAsyncTask();
			mAsyncTask.execute(url);
		}
	}
}
