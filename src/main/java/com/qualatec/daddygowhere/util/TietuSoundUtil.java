package com.qualatec.daddygowhere.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short effect sounds of the sticker game, loaded from raw resources into a SoundPool under keys of
 * the caller's choosing and played at the current music volume.
 */
public class TietuSoundUtil {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundIds;
	private AudioManager mAudioManager;
	private Context mContext;

	public void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundIds = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addRawSound(int key, int rawId) {
		mSoundIds.put(key, mSoundPool.load(mContext, rawId, 1));
	}

	/** Plays the sound added under key; an unknown key, or a call after destroy(), plays nothing. */
	public void playSound(int key) {
		if (mSoundPool == null) {
			return;
		}
		Integer soundId = mSoundIds.get(key);
		if (soundId == null) {
			return;
		}
		float volume = 1f;
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (max > 0) {
			volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
		}
		mSoundPool.play(soundId, volume, volume, 1, 0, 1f);
	}

	public void destroy() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mSoundIds.clear();
	}
}
