/*
 * Runs the app as a scripted session: it opens the start activity, then plays the steps from the
 * steps system property, keeping its own stack of activity controllers in place of the system's
 * task. settle moves time in 40 ms slices. In each slice it reports the current tilt to a shown
 * ViewWordfall, draws the front window so animations advance, idles the main looper and calls
 * follow to open started activities and unwind finished ones. After each step, show prints the
 * shown views with their texts, ids and tap points and saves a PNG. closed ends the run once the
 * last activity finishes.
 */
package com.nordetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.app.view.ViewWordfall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's host here: starts the launcher under Robolectric and plays the steps given in -Dsteps, one after
 * the other (comma-separated). After each it prints the screen in front with its texts and saves it as a PNG
 * under target/screens. It does the device's part: the clock runs, the sound plays (silently), the accelerometer reports the tilt.
 *   NAME       taps the view with the id NAME         text:LABEL  taps the view that shows LABEL
 *   tap:X;Y    touches the screen at X,Y (pixels)     type:WORD   types WORD into the next empty text field
 *   tilt:T     tilts the phone (T < 0 left, > 0 right) wait:MS     lets MS milliseconds pass
 *   back       presses the back button
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Play {

	/**
	 * Controllers of the open activities, front last; only the front one is resumed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Sensor accelerometer;
	/**
	 * Kept from the last tilt step and reported on every settle slice until changed; its sign is
	 * flipped into the x value.
	 */
	private float tilt;
	/**
	 * Numbers the saved PNG files in order.
	 */
	private int screen = 0;
	/**
	 * Toasts already reported, so show prints only one that is newer.
	 */
	private int toasts = 0;
	/**
	 * Offscreen frame, rebuilt only when the window size changes.
	 */
	private Bitmap frame;
	/**
	 * Set once the last activity has finished; it stops settle and the step loop.
	 */
	private boolean closed;

	@Test
	public void play() throws Exception {
		// The clock starts at real time rather than a fixed day.
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		// Every sound gets media info (60 s long, no preparation delay) so players can be created
		// and started.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer so code asking SensorManager for one finds it.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		new File("target/screens").mkdirs();

		open(new Intent(RuntimeEnvironment.getApplication(), ActivityStart.class));
		settle(500);
		show("start");
		String steps = System.getProperty("steps", "");
		// An empty property means no steps, only the start screen. Steps are trimmed, so spaces
		// after commas are allowed.
		for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
			step(step.trim());
			if (closed) {
				System.out.println("== after " + step.trim() + ": the game closed");
				return;
			}
			show(step.trim());
		}
	}

	private Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	private void step(String step) {
		View root = front().getWindow().getDecorView();
		if (step.equals("back")) {
			// back goes through the activity's own onBackPressed; if that finishes it, follow
			// unwinds it during the settle below.
			front().onBackPressed();
		} else if (step.startsWith("wait:")) {
			// wait and tilt return early and skip the 1.5 s settle: wait settles only its own
			// time, and tilt only changes the value reported later.
			settle(Long.parseLong(step.substring(5)));
			return;
		} else if (step.startsWith("tilt:")) {
			tilt = Float.parseFloat(step.substring(5));
			return;
		} else if (step.startsWith("tap:")) {
			String[] xy = step.substring(4).split(";");
			touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (step.startsWith("type:")) {
			// With no shown empty EditText, find returns null and this step throws.
			EditText field = find(root, v -> v instanceof EditText && ((EditText) v).getText().length() == 0);
			field.setText(step.substring(5));
		} else if (step.startsWith("text:")) {
			touch(find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(step.substring(5))));
		} else {
			// Any other step is a view id name in the app package. A name that matches no view on
			// the front screen throws, naming that screen.
			int id = front().getResources().getIdentifier(step, "id", front().getPackageName());
			View view = front().findViewById(id);
			if (view == null) {
				throw new IllegalArgumentException("No view " + step + " on " + front().getClass().getSimpleName());
			}
			touch(view);
		}
		// Each touching step ends with 1.5 s of settling, so clicks and the activities they start
		// have taken effect before show.
		settle(1500);
	}

	/** Touches the centre of the view, where a finger would. */
	private void touch(View view) {
		int[] at = centre(view);
		touch(at[0], at[1]);
	}

	/** The view's centre on the screen, where the printout's @X;Y points. */
	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The centre on screen: a 200x100 view at 40,300 gives 140,350.
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	private void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a click.
		front().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		front().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets time pass as the device would: frames are drawn, the accelerometer reports, activities open and close. */
	private void settle(long millis) {
		// The loop runs on uptime, which idleFor advances, so each pass moves 40 ms and a 500 ms
		// settle takes 13 passes. It stops early once the game has closed.
		for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end && !closed; ) {
			View root = front().getWindow().getDecorView();
			ViewWordfall wordfall = find(root, v -> v instanceof ViewWordfall);
			if (wordfall != null) {
				wordfall.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
				// Values are x, y and z in m/s², with -tilt sideways and gravity's 9.8 on z, as
				// for a phone lying flat.
				wordfall.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { -tilt, 0f, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			}
			// Drawing waits until layout has given the window a width. The frame is never saved;
			// drawing into it runs the views' draw code as a device frame would.
			if (root.getWidth() > 0) {
				if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
					frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				}
				drawingTime(root);
				root.draw(new Canvas(frame));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			follow();
		}
	}

	/** Sets the time that view animations read while drawing, as the device's frames do. */
	private static void drawingTime(View root) {
		// Sets the private drawing time of the root's attach info by reflection, so this relies on
		// those framework field names.
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
	}

	/** Opens the activities that were started and closes the ones that finished. */
	private void follow() {
		Intent next;
		// Drains every intent started since the last check. Ones without a component, such as a
		// link to open, are printed instead of opened.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("  (opens outside the game: " + next.getAction() + " " + next.getData() + ")");
			} else {
				open(next);
			}
		}
		// Finished activities above the bottom are destroyed, and the one below is restarted and
		// resumed, repeating while several finish in a row.
		while (stack.size() > 1 && front().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			stack.get(stack.size() - 1).restart().resume();
		}
		// When the bottom activity finishes, it is destroyed, and the looper runs 1.5 s more so
		// work posted for after the close still runs before closed ends the session.
		if (stack.size() == 1 && front().isFinishing()) {
			// the last screen closes as on a phone, whose process goes on a while
			stack.get(0).pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			closed = true;
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			// The order follows a real transition: the old front pauses, the new one is created
			// through resume, then the old one stops.
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			// The class comes from the intent's component, and the intent is passed to the new
			// activity.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).stop();
			}
			// A bottom activity that finished while starting the next is destroyed and dropped, so
			// nothing can return to it.
			if (stack.size() == 1 && front().isFinishing()) {
				stack.remove(0).destroy();
			}
			stack.add(controller);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void show(String step) throws Exception {
		View root = front().getWindow().getDecorView();
		String name = front().getClass().getSimpleName();
		System.out.println("== after " + step + ": " + name);
		print(root, front().getResources());
		// The toast count covers the whole run, so only the latest text is printed even if several
		// toasts were shown since the last step.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		drawingTime(root);
		// PixelCopy copies the window as drawn into bitmap. The callback ignores the result, and
		// idling the main looper lets the copy finish before the file is written.
		PixelCopy.request(front().getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
		ShadowLooper.idleMainLooper();
		// Files are named by step count and activity, as in 03-ActivityOverview.png.
		File file = new File("target/screens", String.format("%02d-%s.png", screen++, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen: " + file);
	}

	private void print(View view, android.content.res.Resources res) {
		// Views that are hidden or have no visible area are skipped together with their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		// Only positive ids whose top byte is 0x7f get a bracketed entry name; other views print
		// without one.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? "[" + res.getResourceEntryName(view.getId()) + "] " : "";
		int[] at = centre(view);
		// Only clickable views get the @X;Y centre, which a tap step can use as it stands.
		String where = view.isClickable() ? " @" + at[0] + ";" + at[1] : "";
		// Texts print on one line. Views without text print only if clickable, by id or else by
		// class name.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + id + ((TextView) view).getText().toString().replace('\n', ' ') + where);
		} else if (!where.isEmpty()) {
			System.out.println("  " + (id.isEmpty() ? view.getClass().getSimpleName() + " " : id) + where);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), res);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, java.util.function.Predicate<View> test) {
		// Depth-first, each parent before its children; a match must also be shown, and the first
		// match wins.
		if (test.test(view) && view.isShown()) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
