/*
 * Robolectric tests of item 1's quiz and of the item screen that opens it. The helpers start a
 * quiz, pick an option or fill in the blank, and press the check button, which both checks an
 * answer and moves on. Points and hearts are read back from the "POINTS" and "LIFE" preferences.
 * Further tests cover the count-up sound of the star counter, drawing an option without a new
 * layout pass, and word wrapping when no word fits the width.
 */
package com.nordetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestMainTest extends GameTest {

	/**
	 * Starts the quiz for the given item through its "content_id" extra; pass(0) lets work posted
	 * during start-up run first.
	 */
	private static TestMain test(int item) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestMain.class).putExtra("content_id", item);
		TestMain test = Robolectric.buildActivity(TestMain.class, intent).setup().get();
		pass(0);
		return test;
	}

	/** Picks the option with the given text, or types it into the blank, and checks the answer. */
	private static void answer(TestMain test, String answer) {
		ViewGroup question = test.findViewById(R.id.test_question);
		// In a multiple-choice question, the second child is the RadioGroup. Otherwise the first
		// child holds the sentence, whose fourth child (index 3) is the blank.
		if (question.getChildAt(1) instanceof RadioGroup) {
			RadioGroup group = (RadioGroup) question.getChildAt(1);
			for (int i = 0; i < group.getChildCount(); i++) {
				RadioButton option = (RadioButton) group.getChildAt(i);
				// Only an option whose text equals the answer is clicked. Text that matches none
				// leaves nothing picked, so the check then scores an empty choice.
				if (option.getText().toString().equals(answer)) {
					option.performClick();
				}
			}
		} else {
			EditText blank = (EditText) ((ViewGroup) question.getChildAt(0)).getChildAt(3);
			blank.setText(answer);
		}
		test.findViewById(R.id.test_check).performClick();
	}

	private static void next(TestMain test) {
		// The check button is pressed a second time, after the answer has been checked, to move on
		// to the next question.
		test.findViewById(R.id.test_check).performClick();
		pass(0);
	}

	@Test
	public void itemShowsItsStarsAndPlayOpensTheTestThenWordfall() {
		// Ten hearts means the three right answers below cannot run the test out of hearts.
		prefs().edit().putInt("LIFE", 10).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContent.class).putExtra("content_id", 1);
		ActivityController<ActivityContent> controller = Robolectric.buildActivity(ActivityContent.class, intent).setup();
		ActivityContent content = controller.get();
		assertEquals("Sam's stone axe. Learn to say hello.", ((TextView) content.findViewById(R.id.content_desc)).getText().toString());
		// With no points yet, the star counter reads 0 of 1000, and play opens the quiz.
		assertEquals("0/1000", ((TextView) content.findViewById(R.id.content_text)).getText().toString());
		content.findViewById(R.id.play_now).performClick();
		assertEquals(TestMain.class.getName(), startedClass(content));

		TestMain test = test(1);
		answer(test, "Good morning");
		next(test);
		answer(test, "I am Sam.");
		next(test);
		// The third question is the fill-in "Hello, my name {{is}} Sam.", so the word is typed
		// into the blank.
		answer(test, "is");
		next(test);
		// After the last question the quiz closes itself, adds 500 points and takes no heart.
		assertTrue(test.isFinishing());
		assertEquals(500, prefs().getInt("POINTS", 0));
		assertEquals(10, prefs().getInt("LIFE", 0));

		// Pausing and resuming makes the item screen read the new points; the counter is read only
		// after 3000 ms have passed.
		controller.pause().resume();
		pass(3000);
		assertEquals("500/1000", ((TextView) content.findViewById(R.id.content_text)).getText().toString());
		// At 500 of 1000, play now opens Wordfall instead of the quiz.
		content.findViewById(R.id.play_now).performClick();
		assertEquals(WordfallMain.class.getName(), startedClass(content));
	}

	@Test
	public void theStarsCountUpWithASoundThatIsReleasedOnceItHasPlayed() {
		prefs().edit().putInt("LIFE", 10).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContent.class).putExtra("content_id", 1);
		ActivityController<ActivityContent> controller = Robolectric.buildActivity(ActivityContent.class, intent).setup();
		List<MediaPlayer> players = new ArrayList<>();
		// The listener is set before resume so that it records every MediaPlayer the count-up
		// creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		prefs().edit().putInt("POINTS", 500).commit();
		controller.pause().resume();
		pass(61000);
		// A count from 0 to 500 uses exactly one player, not one per step. State END shows that
		// the player was released after 61000 ms had passed.
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void anOptionDrawsWithoutAskingForANewLayout() {
		TestMain test = test(1);
		pass(100);
		// The first option, child 0 of the RadioGroup, is drawn into a bitmap of its own size.
		View option = ((ViewGroup) ((ViewGroup) test.findViewById(R.id.test_question)).getChildAt(1)).getChildAt(0);
		option.draw(new Canvas(Bitmap.createBitmap(option.getWidth(), option.getHeight(), Bitmap.Config.ARGB_8888)));
		// A layout request made while drawing would leave isLayoutRequested true.
		assertFalse(option.isLayoutRequested());
	}

	@Test
	public void aWordWiderThanTheQuestionGetsALineOfItsOwn() {
		TestMain test = test(1);
		LinearLayout narrow = new LinearLayout(test) {
			@Override
			public void addView(View line, ViewGroup.LayoutParams params) {
				// This check fails the test if wrapping keeps adding lines, which would happen if
				// a word that never fits were retried forever.
				assertTrue("lines without end", getChildCount() < 50);
				super.addView(line, params);
			}
		};
		// The width is exactly 1 pixel and the height spec is 0, so no word fits on any line.
		narrow.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY), 0);
		test.getGameManager().getLevelItems().get(0).getQuestions().get(2).render(narrow, test);
		// Each of the five pieces (the four words and the blank) gets a line of its own.
		assertEquals(5, narrow.getChildCount());   // Hello, my name {{is}} Sam.
	}

	@Test
	public void wrongOrEmptyAnswersCostAHeartAndNoHeartsEndTheTest() {
		// Two hearts: one is lost to the wrong option and one to the empty blank.
		prefs().edit().putInt("LIFE", 2).commit();
		TestMain test = test(1);
		answer(test, "Goodbye");
		assertEquals(1, prefs().getInt("LIFE", 0));
		// The heart counter on screen follows the stored value at once.
		assertEquals("1", ((TextView) test.findViewById(R.id.life_amount_num)).getText().toString());
		next(test);
		answer(test, "I am Sam.");
		next(test);
		answer(test, "");
		assertEquals(0, prefs().getInt("LIFE", 0));
		next(test);
		// Moving on with no hearts left opens the no-hearts screen and ends the quiz without
		// awarding points, even though one answer was right.
		assertEquals(ActivityNoHearts.class.getName(), startedClass(test));
		assertTrue(test.isFinishing());
		assertEquals(0, prefs().getInt("POINTS", 0));

		ActivityNoHearts noHearts = Robolectric.buildActivity(ActivityNoHearts.class).setup().get();
		noHearts.findViewById(R.id.button).performClick();
		assertTrue(noHearts.isFinishing());
	}

}
