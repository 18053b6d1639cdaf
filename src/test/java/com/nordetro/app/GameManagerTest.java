/*
 * Robolectric tests of GameManager's rules for stars, progress, achievements and hearts, using the
 * manager of a freshly opened credits activity. saveResult(item, part, percent) returns the stars
 * it adds, where part 1 is the test and part 2 the game. Each part is worth half of the item's
 * stars, and a replay pays only the improvement over the best result so far. The current adventure
 * and item follow from the stars alone, and achievements unlock by stars, play counts and
 * accumulated running time.
 */
package com.nordetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordetro.app.manager.GameManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest extends GameTest {

	private ActivityController<ActivityCredits> controller;
	private GameManager manager;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(ActivityCredits.class).setup();
		manager = controller.get().getGameManager();
	}

	@Test
	public void testAndGameEachGiveHalfTheStarsAndReplaysOnlyTheImprovement() {
		assertEquals(310, manager.saveResult(1, 1, 50));   // 50 % of a barrier of 80 % is 62 % of 500
		assertEquals(190, manager.saveResult(1, 1, 80));   // the barrier earns the whole half
		// 310 + 190 make item 1's full test half, out of its 1000 stars.
		assertEquals(500, manager.getPoints());
		assertEquals(0, manager.saveResult(1, 1, 100));
		assertEquals(500, manager.saveResult(1, 2, 100));
		assertEquals(1000, manager.getPoints());
		assertEquals(0, manager.saveResult(1, 2, 100));    // the next item gets nothing from a replay
		assertEquals(0, manager.saveResult(1, 1, 100));
		assertEquals(1000, manager.getPoints());
		assertEquals(250, manager.saveResult(2, 1, 100));  // item 2 is worth 500
		assertEquals(1250, manager.getPoints());
	}

	@Test
	public void aGameBeforeTheTestIsFullEarnsNoMoreThanItsHalf() {
		// With the test still at zero, a perfect game earns only its own half, 500.
		assertEquals(500, manager.saveResult(1, 2, 100));
		assertEquals(500, manager.getPoints());
	}

	@Test
	public void currentAdventureAndItemMoveOnWithTheStars() {
		// Item 2 becomes current at exactly 1000 stars. At 6500 the first adventure is complete
		// and item 10 of adventure 2 is current; the two adventures are worth 6500 and 3520.
		assertEquals(1, manager.getItemCurrent().getId());
		manager.setPoints(999);
		assertEquals(1, manager.getItemCurrent().getId());
		manager.setPoints(1000);
		assertEquals(2, manager.getItemCurrent().getId());
		assertEquals(1, manager.getAdventureCurrent().getId());
		manager.setPoints(6500);
		assertEquals(10, manager.getItemCurrent().getId());
		assertEquals(2, manager.getAdventureCurrent().getId());
		assertEquals(6500, manager.getAdventures().get(0).getPoints());
		assertEquals(3520, manager.getAdventures().get(1).getPoints());
	}

	@Test
	public void achievementsUnlockByStarsGamesTestsAndTime() {
		// Achievement 1 needs 6500 stars, and achievement 2 needs 3520 more, 10020 in all.
		manager.setPoints(6499);
		assertFalse(manager.isAchievementUnlocked(1));
		manager.addPoints(1);
		assertTrue(manager.isAchievementUnlocked(1));
		assertFalse(manager.isAchievementUnlocked(2));
		manager.addPoints(3520);
		assertTrue(manager.isAchievementUnlocked(2));

		// After 24 rounds of both parts, achievements 10 and 11 are still locked. The 25th test
		// unlocks 11 and the 25th game unlocks 10, so each counts its own plays, replays that earn
		// nothing included.
		for (int i = 0; i < 24; i++) {
			manager.saveResult(1, 1, 100);
			manager.saveResult(1, 2, 100);
		}
		assertFalse(manager.isAchievementUnlocked(10));
		assertFalse(manager.isAchievementUnlocked(11));
		manager.saveResult(1, 1, 100);
		assertTrue(manager.isAchievementUnlocked(11));
		manager.saveResult(1, 2, 100);
		assertTrue(manager.isAchievementUnlocked(10));

		// RUNTIME starts 60 s short of 25 hours. After a pause and resume it is still locked; 61 s
		// of resumed time followed by a pause unlock achievement 12, so time is added on pause.
		prefs().edit().putLong("RUNTIME", 25 * 3600 * 1000L - 60000).commit();
		controller.pause().resume();
		assertFalse(manager.isAchievementUnlocked(12));
		pass(61000);
		controller.pause();
		assertTrue(manager.isAchievementUnlocked(12));
	}

	@Test
	public void heartsNeverGoBelowZero() {
		// addLife clamps at zero: 1 - 5 gives 0, not -4.
		manager.addLife(2);
		manager.addLife(-1);
		assertEquals(1, manager.getLife());
		manager.addLife(-5);
		assertEquals(0, manager.getLife());
	}

}
