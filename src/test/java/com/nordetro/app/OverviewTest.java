/*
 * Robolectric tests of the map screen. They cover which item buttons show as done, current or
 * locked and which open, the hearts counter and the store, the level-up after an adventure ends,
 * the tutorial taps, and the rate and game-center prompts. open seeds stars, hearts and the
 * tutorial step, marks both prompts as answered, and returns the controller so tests can pause and
 * resume. tap touches the centre of the rectangle the activity exposes in tutorialButton.
 */
package com.nordetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest extends GameTest {

	private ActivityController<ActivityOverview> open(int points, int life, int tutorial) {
		prefs().edit().putInt("POINTS", points).putInt("LIFE", life).putInt("TUTORIAL", tutorial).putInt("RATE", 1).putInt("GAME_CENTER", 1).commit();
		return Robolectric.buildActivity(ActivityOverview.class).setup();
	}

	/** The map's item buttons, item 1 first. */
	private static List<ImageButton> items(ActivityOverview overview) {
		List<ImageButton> buttons = new ArrayList<>();
		ViewGroup parts = overview.findViewById(R.id.navigation_elements);
		// Map sections are walked from the last child to the first, and buttons within each in
		// child order, which gives item 1 first; children that are not buttons are skipped.
		for (int part = parts.getChildCount() - 1; part >= 0; part--) {
			ViewGroup map = (ViewGroup) parts.getChildAt(part);
			for (int i = 0; i < map.getChildCount(); i++) {
				if (map.getChildAt(i) instanceof ImageButton) {
					buttons.add((ImageButton) map.getChildAt(i));
				}
			}
		}
		return buttons;
	}

	@Test
	public void mapShowsDoneCurrentAndLockedItemsAndOpensOnlyTheReachableOnes() {
		// At 1200 stars, item 1 is done, item 2 is current with an animated background, and item 3
		// is locked, out of 18 item buttons.
		ActivityOverview overview = open(1200, 10, -1).get();
		List<ImageButton> items = items(overview);
		assertEquals(18, items.size());
		assertEquals(R.drawable.map_button, shadowOf(items.get(0).getBackground()).getCreatedFromResId());
		assertTrue(items.get(1).getBackground() instanceof AnimationDrawable);
		assertEquals(R.drawable.map_button_inactive, shadowOf(items.get(2).getBackground()).getCreatedFromResId());

		items.get(0).performClick();
		assertEquals(1, started(overview).getIntExtra("content_id", -1));
		items.get(1).performClick();
		assertEquals(2, started(overview).getIntExtra("content_id", -1));
		// A locked item starts nothing.
		items.get(2).performClick();
		assertNull(started(overview));
	}

	@Test
	public void mapClosedWithinASecondOfOpeningHearsNoMoreOfTheSignIn() {
		// The activity is torn down at once; the test passes if the work it posted for the next
		// second then runs without error.
		open(0, 10, -1).pause().stop().destroy();
		pass(1000);
	}

	@Test
	public void heartsCounterOpensTheStoreAndNoHeartsOpensItByItself() {
		ActivityOverview overview = open(0, 5, -1).get();
		assertEquals("5", ((TextView) overview.findViewById(R.id.life_amount_num)).getText().toString());
		overview.findViewById(R.id.life_amount_num).performClick();
		assertEquals(ActivityBilling.class.getName(), startedClass(overview));

		// With 0 hearts, the overview starts the store by itself while opening.
		overview = open(0, 0, -1).get();
		assertEquals(ActivityBilling.class.getName(), startedClass(overview));
	}

	@Test
	public void finishingAnAdventureShowsTheLevelUpAndGivesTenHearts() {
		// Raising the stars from 6000 to 6500 while paused, then resuming, counts as finishing the
		// first adventure. The darkening layer and the adventure's name show, and 2 s later the
		// hearts have gone from 3 to 13.
		ActivityController<ActivityOverview> controller = open(6000, 3, -1);
		prefs().edit().putInt("POINTS", 6500).commit();
		controller.pause().resume();
		ActivityOverview overview = controller.get();

		assertEquals(View.VISIBLE, overview.findViewById(R.id.con_darkner).getVisibility());
		assertEquals("The Stone Age", ((TextView) overview.findViewById(R.id.con_level)).getText().toString());
		pass(2000);
		assertEquals(13, overview.getGameManager().getLife());
	}

	private static void tap(ActivityOverview overview) {
		pass(0);
		// tutorialButton holds x, y, width and height, and the touch goes to its centre: {100,
		// 200, 50, 40} gives 125,220. Only ACTION_UP is sent, so the activity must act on the up
		// event alone.
		int[] button = overview.tutorialButton;
		float x = button[0] + button[2] / 2f, y = button[1] + button[3] / 2f;
		long now = SystemClock.uptimeMillis();
		overview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tutorialOpensTheFirstItemThenEndsAfterIt() {
		// Tutorial step 1 opens the sliding pane, and a tap opens item 1. With 1000 stars,
		// tutorial4 shows; a tap ends the tutorial by storing -1 and shows tutorial5.
		ActivityOverview overview = open(0, 10, 1).get();
		assertTrue(((SlidingPaneLayout) overview.findViewById(R.id.sliding_pane)).isOpen());
		tap(overview);
		assertEquals(1, started(overview).getIntExtra("content_id", -1));

		overview = open(1000, 10, 1).get();
		assertEquals(View.VISIBLE, overview.findViewById(R.id.tutorial4).getVisibility());
		tap(overview);
		assertEquals(-1, prefs().getInt("TUTORIAL", 0));
		assertEquals(View.VISIBLE, overview.findViewById(R.id.tutorial5).getVisibility());
	}

	@Test
	public void rateAndGameCenterScreensOpenOnceTheirTimeHasCome() {
		// With RATE and GAME_CENTER at 0 and 6500 stars, both prompts start within a second in
		// either order, so the comparison uses sets.
		prefs().edit().putInt("RATE", 0).putInt("GAME_CENTER", 0).putInt("POINTS", 6500).putInt("LIFE", 10).commit();
		ActivityOverview overview = Robolectric.buildActivity(ActivityOverview.class).setup().get();
		pass(1000);
		assertEquals(new HashSet<>(Arrays.asList(ActivityRate.class.getName(), ActivityGameCenter.class.getName())),
				new HashSet<>(Arrays.asList(startedClass(overview), startedClass(overview))));

		ActivityRate rate = Robolectric.buildActivity(ActivityRate.class).setup().get();
		// Yes on the rate prompt opens the store page and stores RATE 2, while backing out
		// finishes it and stores 1. No on the game-center prompt finishes it, after which a new
		// overview starts neither prompt.
		rate.findViewById(R.id.game_center_btn_yes).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.nordetro.app", started(rate).getDataString());
		assertEquals(2, prefs().getInt("RATE", 0));
		rate = Robolectric.buildActivity(ActivityRate.class).setup().get();
		rate.onBackPressed();
		assertTrue(rate.isFinishing());
		assertEquals(1, prefs().getInt("RATE", 0));

		ActivityGameCenter gameCenter = Robolectric.buildActivity(ActivityGameCenter.class).setup().get();
		gameCenter.findViewById(R.id.game_center_btn_no).performClick();
		assertTrue(gameCenter.isFinishing());
		overview = Robolectric.buildActivity(ActivityOverview.class).setup().get();
		pass(1000);
		assertNull(started(overview));
	}

}
