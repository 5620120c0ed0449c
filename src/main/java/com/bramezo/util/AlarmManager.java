package com.bramezo.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.alvenia.wenjiang.R;

public class AlarmManager {

	/**
	 * Single shared instance, created eagerly.
	 */
	private static final AlarmManager manager = new AlarmManager();
	private MediaPlayer mMediaPlayer;
	private boolean isStop;
	private Context mContext;
	private int currentVolume = -1;
	private AudioManager audioMa;
	private int mCurNum = 0;

	/**
	 * Each call replaces the stored context; the player is built from the bundled alarm sound only
	 * when none exists yet.
	 */
	public static synchronized AlarmManager getInstance(Context context) {
		manager.mContext = context;
		if (manager.mMediaPlayer == null) {
			manager.mMediaPlayer = MediaPlayer.create(manager.mContext, R.raw.alarm);
		}
		return manager;
	}

	private AlarmManager() {
	}

	public void startAlarm() {
		// Bumps the generation so the timer of any earlier alarm sees a mismatch and leaves this
		// one alone.
		mCurNum ++;
		audioMa = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		audioMa.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int currentSystemVolume = audioMa.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioMa.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Saved before raising so recoverVolume can step back down to it; a level still saved by an
		// earlier alarm is the user's and is kept.
		if (currentVolume < 0) {
			currentVolume = currentSystemVolume;// save current system volume
		}
		// Raises one notch at a time until the music stream reaches its maximum, or stops rising.
		while (currentSystemVolume < maxVolume) {// set to max volume
			audioMa.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			int raisedVolume = audioMa.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (raisedVolume == currentSystemVolume) {// fixed or locked volume
				break;
			}
			currentSystemVolume = raisedVolume;
		}
		try {
			if (mMediaPlayer == null) {
				// Falls back to the default ringtone if no player could be created from the
				// bundled sound.
				mMediaPlayer = MediaPlayer.create(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			}
			if (mMediaPlayer == null) {
				return;
			}
			// stop then prepare resets a player that may already be playing from an earlier alarm.
			mMediaPlayer.stop();
			isStop = false;
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// Stops the alarm after 30 seconds unless stop or a newer alarm comes first.
			new Thread(new AlarmThread(mCurNum)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				try {
					mMediaPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 添加错误监听
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					recoverVolume();
					mMediaPlayer.release();
					mMediaPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;// handled: the player is gone, so no completion follows
			}
		});
	}

	private class AlarmThread implements Runnable {
		private int mCur;
		public AlarmThread(int cur) {
			mCur = cur;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// mCur == mCurNum lets only the latest alarm's timer stop playback.
			if(mMediaPlayer != null && !isStop && mCur == mCurNum) {
				recoverVolume();// recover to old volume
				mMediaPlayer.stop();
				isStop = true;
			}
		}  
	}
	
	/**
	 * Does nothing if the alarm is already stopped, so repeated calls are harmless.
	 */
	public void stop() {
		if (mMediaPlayer != null && !isStop) {
			recoverVolume();// recover to old volume
			mMediaPlayer.stop();
			isStop = true;
		}
	}
	
	/**
	 * Lowers step by step back to the saved level, then forgets it; -1 means no level is saved.
	 */
	private void recoverVolume(){
		if(currentVolume >= 0 && audioMa != null){
			int currentSystemVolume = audioMa.getStreamVolume(AudioManager.STREAM_MUSIC);
			while (currentSystemVolume > currentVolume) {
				audioMa.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
				currentSystemVolume = audioMa.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			currentVolume = -1;
		}
	}
}
