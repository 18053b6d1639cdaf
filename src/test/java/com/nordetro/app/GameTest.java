package com.nordetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** What the device does for every test: its clock shows a day of 2026 and it plays the game's (silent) sounds. */
public abstract class GameTest {

	@Before
	public void device() {
		// A fixed wall clock, so time-based rules give the same result on every run.
		SystemClock.setCurrentTimeMillis(1796900000000L);
		// Gives every source 60 s of length and no preparing delay, so the shadow players can be
		// created and played.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopMusic() {
		// The music player is static; releasing it keeps one test's player out of the next test.
		Sound.release();
	}

	/** Lets the given time pass on the main thread. */
	protected static void pass(long millis) {
		// Moves the main looper's clock forward and runs every task due by then; pass(0) runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The activity that the given one started last, or null. */
	protected static Intent started(Activity activity) {
		// Takes the intent off the list, so a second call gives another started intent or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String startedClass(Activity activity) {
		Intent intent = started(activity);
		// Intents for outside links carry only an action and a URI, so they give null here.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

}
