/*
 * Plays a bundled completion sound through a SoundPool on the ring stream, at the current ring
 * volume. The constructor starts loading the asset, and loading finishes asynchronously. While the
 * load flag is still false, playDownloadCompleteSound retries up to three times, 200 ms apart,
 * then logs a warning and gives up. After release, a call that reaches play() rebuilds the pool
 * instead of sounding.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

public final class SoundManager {
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private boolean mLoaded;
	private int mDownloadCompleteId;
	/**
	 * Counts the delayed retries for the current request; it goes back to zero after a successful
	 * play or once the limit is reached.
	 */
	private int mRetryCount;
	private final int MAX_RETRY = 3;
	private Handler mHandler;
	private Context mContext;

	public SoundManager(Context context) {
		mContext = context.getApplicationContext();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		loadSound();
		mHandler = new Handler();
	}

	/**
	 * Makes a new pool and loads the sound into it; mLoaded is set once the load completes.
	 */
	private void loadSound() {
		mSoundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mLoaded = true;
			}
		});
		// Reset here so that after a reload, playing waits for the new pool's load-complete
		// callback.
		mLoaded = false;
		try {
			AssetFileDescriptor af = mContext.getAssets().openFd("download_complete_sound.ogg");
			mDownloadCompleteId = mSoundPool.load(af, 1);
			af.close();
		} catch (Exception e) {
			GlobalUtil.logE(e.getMessage(), e);
		}
	}

	public void playDownloadCompleteSound() {
		if (mLoaded) {
			play();
			mRetryCount = 0;
		} else if (mRetryCount < MAX_RETRY && mHandler != null) {
			// sound not loaded yet, retry shortly
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playDownloadCompleteSound();
				}
			}, 200);
			mRetryCount++;
		} else {
			mRetryCount = 0;
			GlobalUtil.logW("play download complete sound failure.");
		}
	}

	private void play() {
		final int v = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (mSoundPool == null) {
			loadSound();
		} else {
			mSoundPool.play(mDownloadCompleteId, v, v, 1, 0, 1.0f);
		}
	}

	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
			// Dropping the handler stops any further retries from being scheduled.
			mHandler = null;
		}
	}
}
