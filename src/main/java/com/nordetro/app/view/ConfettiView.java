/*
 * Draws 80 falling confetti rectangles in four colours. Positions are fractions of the view's
 * width and height, so they scale with the view. While running, each onDraw advances the pieces by
 * the real time since the last frame and invalidates again, which drives the animation. clear
 * reseeds the pieces, and start resets the clock.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class ConfettiView extends View {

	private static final int COUNT = 80;
	private static final int[] COLORS = { Color.parseColor("#FF7300"), Color.parseColor("#78a000"), Color.parseColor("#ffd200"), Color.parseColor("#1e90ff") };

	private final Random random = new Random();
	private final Paint paint = new Paint();
	/**
	 * x lies in [0, 1); y starts in (-1, 0], above the top edge; speed is 0.2 to 0.5 view heights
	 * per second.
	 */
	private float[] x = new float[COUNT], y = new float[COUNT], speed = new float[COUNT];
	private boolean running;
	private long lastTime;

	public ConfettiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clear() {
		for (int i = 0; i < COUNT; i++) {
			x[i] = random.nextFloat();
			y[i] = -random.nextFloat();
			speed[i] = 0.2f + random.nextFloat() * 0.3f;
		}
		invalidate();
	}

	public void start() {
		running = true;
		// Reset so the first frame after a pause does not jump by the time spent stopped.
		lastTime = System.currentTimeMillis();
		invalidate();
	}

	public void stop() {
		running = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			return;
		}
		long now = System.currentTimeMillis();
		// A 16 ms frame at speed 0.5 moves a piece 0.008 of the height.
		float elapsed = (now - lastTime) / 1000f;
		lastTime = now;
		// Pieces are 1/60 of the width wide and twice that tall.
		float size = getWidth() / 60f;
		for (int i = 0; i < COUNT; i++) {
			y[i] += speed[i] * elapsed;
			if (y[i] > 1) {
				// A piece past the bottom restarts at the top edge with the same x and speed.
				y[i] = 0;
			}
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawRect(x[i] * getWidth(), y[i] * getHeight(), x[i] * getWidth() + size, y[i] * getHeight() + size * 2, paint);
		}
		// Requests the next frame only while running; after stop, onDraw returns early and the
		// loop ends.
		invalidate();
	}

}
