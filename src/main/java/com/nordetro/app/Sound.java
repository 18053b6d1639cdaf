/*
 * Plays looping background music from one shared player and short click sounds, each only while
 * the SOUND_ACTIVE default preference is true, which is its default. start creates the music
 * player on first use and resumes it. pause keeps the player for a later start, and release frees
 * it.
 */
package com.nordetro.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public class Sound {

	private static MediaPlayer music;

	// releases a one-off sound once it has played
	static final MediaPlayer.OnCompletionListener RELEASE_WHEN_DONE = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	private static boolean isActive(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("SOUND_ACTIVE", true);
	}

	public static void start(Context context) {
		if (!isActive(context)) {
			return;
		}
		if (music == null) {
			music = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
			music.setLooping(true);
		}
		if (!music.isPlaying()) {
			music.start();
		}
	}

	public static void pause() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	public static void release() {
		if (music != null) {
			music.release();
			// Clearing the field makes the next start build a new player rather than reuse a
			// released one.
			music = null;
		}
	}

	public static void click(Context context) {
		if (!isActive(context)) {
			return;
		}
		// Each click gets its own player, which RELEASE_WHEN_DONE frees once it finishes.
		MediaPlayer click = MediaPlayer.create(context.getApplicationContext(), R.raw.click);
		click.setOnCompletionListener(RELEASE_WHEN_DONE);
		click.start();
	}

}
