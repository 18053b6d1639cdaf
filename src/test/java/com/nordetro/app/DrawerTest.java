/*
 * Robolectric tests of the overview's side drawer and its four tabs: level, achievements,
 * leaderboard and settings. open seeds stars, hearts and the tutorial, rate and game-center
 * preferences, then builds the activity. page taps a tab and returns whichever pager child holds
 * the wanted view. The tests check that the level tab follows changes to stars and hearts, that
 * achievements are shaded by unlock state, and that the sign-in, Facebook and sound switches
 * toggle. They also check that the settings rows start the expected intents.
 */
package com.nordetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends GameTest {

	/**
	 * Set by open and read by page, so page always works on the overview opened last.
	 */
	private ActivityOverview overview;

	private ActivityOverview open(int points) {
		prefs().edit().putInt("POINTS", points).putInt("LIFE", 10).putInt("TUTORIAL", -1).putInt("RATE", 1).putInt("GAME_CENTER", 1).commit();
		overview = Robolectric.buildActivity(ActivityOverview.class).setup().get();
		// pass(0) runs the work the activity posted while starting before any tab is tapped.
		pass(0);
		return overview;
	}

	/** The drawer's page that holds the given view, after its tab has been tapped. */
	private View page(int position, int id) {
		ViewPager pager = overview.findViewById(R.id.viewpager);
		((ViewGroup) overview.findViewById(R.id.sliding_tabs)).getChildAt(position).performClick();
		pass(0);
		// The pager may keep several pages as children, so the one holding the id is searched for
		// rather than taken by index; if none holds it, an AssertionError names the id.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows " + id);
	}

	private String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void levelTabShowsThePlayerAndKeepsStarsAndHeartsCurrent() {
		open(0);
		View level = page(0, R.id.player);
		assertNotNull(((ImageView) level.findViewById(R.id.background_img)).getDrawable());
		assertEquals("0 Stars", text(level, R.id.drawer_points_text));
		assertEquals(View.GONE, level.findViewById(R.id.share_level).getVisibility());
		// The texts update without reopening the tab: 1500 stars shows with a thousands separator,
		// and 10 - 3 hearts shows 7.
		overview.getGameManager().addPoints(1500);
		overview.getGameManager().addLife(-3);
		assertEquals("1,500 Stars", text(level, R.id.drawer_points_text));
		assertEquals("7", text(level, R.id.drawer_points_live_text));

		// 6500 stars complete the first adventure, and the level tab then shows the share button;
		// the click only has to run without error.
		open(6500);
		level = page(0, R.id.player);
		assertEquals(View.VISIBLE, level.findViewById(R.id.share_level).getVisibility());
		level.findViewById(R.id.share_level).performClick();
	}

	@Test
	public void achievementsTabShowsUnlockedOnesFullAndOpensThem() {
		open(6500);
		GridView grid = (GridView) page(1, R.id.drawer_tabs_ach_grid).findViewById(R.id.drawer_tabs_ach_grid);
		// There are twelve achievements. At 6500 stars the first, unlocked, is fully opaque, and
		// the still locked second is drawn at alpha 0.05.
		assertEquals(12, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
		assertEquals(1f, first.getAlpha(), 0f);
		assertEquals(0.05f, second.getAlpha(), 0f);
		// Tapping even a locked achievement stores its 1-based number in SHARE_ACHIEVEMENT and
		// opens the preview.
		second.performClick();
		assertEquals(2, prefs().getInt("SHARE_ACHIEVEMENT", 0));
		assertEquals(ActivityAchievementPreview.class.getName(), startedClass(overview));
	}

	@Test
	public void leaderboardTabSignsInWithGooglePlay() {
		open(0);
		// The Google Play button shows while signed out. After the tap and pass(0), sign-in has
		// completed, and the reopened tab hides the button.
		View leaderboard = page(2, R.id.lea_googleplay);
		assertEquals(View.VISIBLE, leaderboard.findViewById(R.id.lea_googleplay).getVisibility());
		leaderboard.findViewById(R.id.lea_googleplay).performClick();
		pass(0);
		assertTrue(overview.isSignedIn());
		assertEquals(View.GONE, page(2, R.id.lea_googleplay).findViewById(R.id.lea_googleplay).getVisibility());
	}

	@Test
	public void settingsSwitchFacebookGooglePlayAndSound() {
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created. The first is the music that opening the overview
		// starts, used below to check the sound switch.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		open(0);
		MediaPlayer music = players.get(0);
		View settings = page(3, R.id.set_frm);
		// The Facebook switch logs in and shows as checked on the reopened page; the row's button
		// set_btn_facebook then logs out.
		settings.findViewById(R.id.set_btn_facebook_switch).performClick();
		assertTrue(overview.getmSimpleFacebook().isLogin());
		settings = page(3, R.id.set_frm);
		assertTrue(((CheckBox) settings.findViewById(R.id.set_btn_facebook_switch)).isChecked());
		settings.findViewById(R.id.set_btn_facebook).performClick();
		assertFalse(overview.getmSimpleFacebook().isLogin());

		page(3, R.id.set_frm).findViewById(R.id.set_btn_games).performClick();
		pass(0);
		assertTrue(overview.isSignedIn());
		settings = page(3, R.id.set_frm);
		assertTrue(((CheckBox) settings.findViewById(R.id.set_btn_games_switch)).isChecked());
		// Turning the games switch off signs out, while GAME_CENTER stays at 1.
		settings.findViewById(R.id.set_btn_games_switch).performClick();
		assertFalse(overview.isSignedIn());
		assertEquals(1, prefs().getInt("GAME_CENTER", 0));

		assertTrue(music.isPlaying());
		settings = page(3, R.id.set_frm);
		// The sound row stores SOUND_ACTIVE as false, pauses the music and unchecks its switch.
		// Checking the switch again starts the same player.
		settings.findViewById(R.id.set_btn_sound).performClick();
		assertFalse(prefs().getBoolean("SOUND_ACTIVE", true));
		assertFalse(music.isPlaying());
		assertFalse(((CheckBox) settings.findViewById(R.id.set_btn_sound_switch)).isChecked());
		settings.findViewById(R.id.set_btn_sound_switch).performClick();
		assertTrue(music.isPlaying());
	}

	@Test
	public void settingsOpenTheirPagesAndHideRemoveAdsOnceBought() {
		open(0);
		View settings = page(3, R.id.set_frm);
		// The remove-ads row is visible while AD_DISABLED is unset.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.set_btn_ad).getVisibility());
		settings.findViewById(R.id.set_btn_like).performClick();
		assertEquals("http://facebook.com/examplepage", started(overview).getDataString());
		settings.findViewById(R.id.set_btn_rate).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.nordetro.app", started(overview).getDataString());
		settings.findViewById(R.id.set_btn_play).performClick();
		assertEquals("market://search?q=pub:ExampleStudio", started(overview).getDataString());
		settings.findViewById(R.id.set_btn_imprint).performClick();
		assertEquals(ActivityImprint.class.getName(), startedClass(overview));
		settings.findViewById(R.id.set_btn_credits).performClick();
		assertEquals(ActivityCredits.class.getName(), startedClass(overview));
		// Imprint and credits are opened on their own to check that each loads its text; only the
		// opening words are compared.
		ActivityImprint imprint = Robolectric.buildActivity(ActivityImprint.class).setup().get();
		assertTrue(text(imprint.getWindow().getDecorView(), R.id.imprint_text).startsWith("Sam's Adventure"));
		ActivityCredits credits = Robolectric.buildActivity(ActivityCredits.class).setup().get();
		assertTrue(text(credits.getWindow().getDecorView(), R.id.credits_text).startsWith("Sam's Adventure"));

		prefs().edit().putBoolean("AD_DISABLED", true).commit();
		// Once AD_DISABLED is stored, a call to onSignInFailed is enough for the settings page to
		// hide the remove-ads row.
		overview.onSignInFailed();
		assertEquals(View.GONE, page(3, R.id.set_frm).findViewById(R.id.set_btn_ad).getVisibility());
	}

}
