/*
 * Robolectric test of the launch route, driven by the FIRST_START flag in the default preferences.
 * The first launch sends the user to the welcome screen. Its button opens the overview and writes
 * the flag as false, so a later launch goes straight to the overview.
 */
package com.nordetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTest {

	@Test
	public void firstStartShowsWelcomeThenTheMapAndLaterStartsOpenTheMap() {
		// getNextStartedActivity returns the intent the activity fired without launching it, so
		// the test builds the next screen itself.
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		Intent welcome = shadowOf(start).getNextStartedActivity();
		assertEquals(ActivityFirstStart.class.getName(), welcome.getComponent().getClassName());

		// The welcome screen is built from the intent that start fired, as if it had been launched
		// by it.
		ActivityFirstStart first = Robolectric.buildActivity(ActivityFirstStart.class, welcome).setup().get();
		first.findViewById(R.id.start_box_button).performClick();
		assertEquals(ActivityOverview.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// FIRST_START is read with a default of true, so false here proves the button wrote it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("FIRST_START", true));

		// A fresh start activity in the same test sees the stored flag and skips the welcome
		// screen.
		start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		assertEquals(ActivityOverview.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

}
