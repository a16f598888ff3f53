package com.qualatec.daddygowhere.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.qualatec.dadwheregoing.R;

/**
 * 按键音
 */
public class SoundUtil {

	/**
	 * Plays the button sound once; the player is released when it ends.
	 */
	public static void playSound(Context context) {
		try {
			MediaPlayer player = MediaPlayer.create(context, R.raw.downsound);
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
