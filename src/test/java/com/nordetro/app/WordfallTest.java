/*
 * Robolectric tests of Wordfall, in which words fall and are steered into boxes by tilting the
 * phone. The first test drives the game logic directly with update(elapsed ms, tilt, previous
 * result), using item 0's boxes. That call returns a long array that is NONE while nothing lands.
 * The second test plays item 1 through the activity with a shadow accelerometer, drawing frames as
 * time passes. It returns the points earned.
 */
package com.nordetro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.nordetro.app.manager.GameManagerWordFall;
import com.nordetro.app.manager.data.WordFallWord;
import com.nordetro.app.view.ViewWordfall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WordfallTest extends GameTest {

	/**
	 * Passed in as the previous result while no word has landed.
	 */
	private static final long[] NONE = { -1, -1, 0 };

	@Test
	public void wordsFallAndLandInTheBoxTheyAreTiltedTo() {
		WordFallWord first = new WordFallWord("hi", 1), second = new WordFallWord("bye", 2);
		GameManagerWordFall round = new GameManagerWordFall(Arrays.asList(first, second), Robolectric.buildActivity(ActivityCredits.class)
				.setup().get().getGameManager().getLevelItems().get(0).getBoxes());
		assertEquals(2, round.boxCount());

		// assertEquals compares arrays by identity, so this checks that update hands back the very
		// array it was given when nothing lands.
		assertEquals(NONE, round.update(3000, new float[] { 0, 0 }, NONE));
		assertEquals(50f, first.getPositionY(), 0.01f);
		assertEquals(50f, first.getPositionX(), 0.01f);
		// A tilt of -2 for 1000 ms moves the word from x 50 to 30.
		round.update(1000, new float[] { -2, 0 }, NONE);
		assertEquals(30f, first.getPositionX(), 0.01f);
		// Two more seconds land the first word. It leaves the active list, so only the second word
		// still falls.
		long[] landed = round.update(2000, new float[] { 0, 0 }, NONE);
		assertEquals(1, landed[0]);
		assertEquals(1, landed[1]);
		assertEquals(1, first.getPutInBoxId());
		assertEquals(Arrays.asList(second), round.getWordsActive());

		landed = round.update(6000, new float[] { -9, 0 }, landed);
		// copyOf keeps only the first two entries, so the third entry is not compared.
		assertArrayEquals(new long[] { 1, 0 }, Arrays.copyOf(landed, 2));
		assertTrue(round.getWordsActive().isEmpty());
	}

	/** Plays item 1's Wordfall by tilting the phone towards the given boxes, one word after the other. */
	private static int play(int... boxes) {
		// The round starts from 500 points, the score that makes play open Wordfall, with ten
		// hearts.
		prefs().edit().putInt("POINTS", 500).putInt("LIFE", 10).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The activity needs an accelerometer to listen to, so a shadow one is registered before
		// the activity is built.
		shadowOf(sensors).addSensor(accelerometer);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordfallMain.class).putExtra("content_id", 1);
		WordfallMain wordfall = Robolectric.buildActivity(WordfallMain.class, intent).setup().get();
		ViewWordfall view = wordfall.findViewById(R.id.wordfall);
		view.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		for (int box : boxes) {
			// Box 1 is reached with x at 9 and any other box with x at -9.
			view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { box == 1 ? 9f : -9f, 0f, 0f }).build());
			// 62 frames of 100 ms give each word 6.2 seconds to land, and the game advances on
			// each draw.
			for (int frame = 0; frame < 62; frame++) {
				pass(100);
				view.draw(canvas);
			}
		}
		pass(500);
		assertTrue(wordfall.isFinishing());
		// Subtracting the starting 500 leaves the points earned in this round.
		return prefs().getInt("POINTS", 0) - 500;
	}

	@Test
	public void aRoundAllRightEarnsTheSecondHalf() {
		// Four words in the right boxes earn 500, taking the item from 500 to 1000.
		assertEquals(500, play(1, 2, 1, 2));
	}

}
