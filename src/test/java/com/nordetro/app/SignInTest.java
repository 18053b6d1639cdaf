/*
 * Robolectric tests of sign-in to the game service and of what it records, with activities run
 * through their whole start by setup(). One test signs in from the game-center prompt and then
 * checks which activities start sign-in without a click, before and after signing out. Another
 * earns points while signed in and checks that the stubbed Play Games store holds the achievement
 * and that the leaderboard lists the local player. A third reads the achievement preview from
 * values put into preferences beforehand.
 */
package com.nordetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends GameTest {

	/**
	 * Reports whether an activity of this type is signed in once it has started, with no click and
	 * no call to begin sign-in. The stub client posts its connection to the main looper, so
	 * isSignedIn is read only after pass(0).
	 */
	private static boolean signsInByItself(Class<? extends BaseActivity> type) {
		BaseActivity activity = Robolectric.buildActivity(type).setup().get();
		pass(0);
		return activity.isSignedIn();
	}

	@Test
	public void gameCenterSignsInAndLaterStartsSignInByThemselves() {
		ActivityGameCenter gameCenter = Robolectric.buildActivity(ActivityGameCenter.class).setup().get();
		assertFalse(gameCenter.isSignedIn());
		// Pressing yes only begins the connection, so pass(0) comes before the sign-in check; the
		// prompt then closes itself.
		gameCenter.findViewById(R.id.game_center_btn_yes).performClick();
		pass(0);
		assertTrue(gameCenter.isSignedIn());
		assertTrue(gameCenter.isFinishing());

		// After one sign-in, a new credits screen connects on its own, while the first-start
		// screen does not.
		assertTrue(signsInByItself(ActivityCredits.class));
		assertFalse(signsInByItself(ActivityFirstStart.class));

		ActivityCredits credits = Robolectric.buildActivity(ActivityCredits.class).setup().get();
		// Signing out on one credits screen stops the next one from signing in by itself.
		credits.signOut();
		assertFalse(credits.isSignedIn());
		assertFalse(signsInByItself(ActivityCredits.class));
	}

	@Test
	public void starsAndAchievementsReachGooglePlayAndTheLeaderboardListsThem() {
		ActivityCredits credits = Robolectric.buildActivity(ActivityCredits.class).setup().get();
		credits.beginUserInitiatedSignIn();
		// pass(0) lets the posted connection finish, so the unlock below is written at once rather
		// than left waiting in the client's queue.
		pass(0);
		credits.getGameManager().addPoints(7000);
		// The stub's Games.Achievements.unlock writes "achievement:" plus the id into the client's
		// store, so reaching 7000 points unlocks the first achievement but not the second.
		assertTrue(credits.getApiClient().getStore().getBoolean("achievement:achievement_1", false));
		assertFalse(credits.getApiClient().getStore().getBoolean("achievement:achievement_2", false));

		// Swaps in the leaderboard layout so that the load view and the list exist for
		// loadLeaderboard.
		credits.setContentView(R.layout.drawer_tabs_lea);
		View load = credits.findViewById(R.id.lea_load);
		ScrollView list = credits.findViewById(R.id.lea_list);
		credits.getGameManager().loadLeaderboard(load, list);
		assertEquals(View.GONE, load.getVisibility());
		// In the first row, child 1 holds the player name and child 2 holds the score. "You" is
		// the stub's local player, and "7,000" is the stub's "%,d" formatting of 7000.
		LinearLayout row = (LinearLayout) ((LinearLayout) credits.findViewById(R.id.lea_list_lin)).getChildAt(0);
		TextView player = (TextView) row.getChildAt(1), score = (TextView) row.getChildAt(2);
		assertEquals("You", player.getText().toString());
		assertEquals("7,000", score.getText().toString());
		assertEquals(Color.parseColor("#FF7300"), score.getCurrentTextColor());
	}

	@Test
	public void achievementPreviewShowsLockedOnesFaintAndSharesUnlockedOnes() {
		// At 6500 points, achievement 2 ("Mammut Tamer") is still locked, so its picture shows at
		// alpha 0.05 and it has no share button.
		prefs().edit().putInt("SHARE_ACHIEVEMENT", 2).putInt("POINTS", 6500).commit();
		ActivityAchievementPreview preview = Robolectric.buildActivity(ActivityAchievementPreview.class).setup().get();
		assertEquals("Mammut Tamer", ((TextView) preview.findViewById(R.id.level_name)).getText().toString());
		assertEquals(0.05f, preview.findViewById(R.id.level_pic).getAlpha(), 0f);
		assertEquals(View.GONE, preview.findViewById(R.id.share_ach).getVisibility());

		// The same 6500 points with achievement 1 shows it at full alpha and shareable. The
		// activity is rebuilt because the preview reads these preferences only when it starts.
		prefs().edit().putInt("SHARE_ACHIEVEMENT", 1).commit();
		preview = Robolectric.buildActivity(ActivityAchievementPreview.class).setup().get();
		assertEquals(1f, preview.findViewById(R.id.level_pic).getAlpha(), 0f);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.share_ach).getVisibility());
		// No assertion follows, so the click only has to run without throwing.
		preview.findViewById(R.id.share_ach).performClick();
	}

}
