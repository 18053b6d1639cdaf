/*
 * Keeps one process-wide instance that builds the adventure map's three screen-sized layers
 * (background, player and foreground), each looked up by a resource name made from the current
 * adventure's id. init must run before get, and the getters return null until update has run with
 * a positive size. The player layer is the player drawable with the picture of every item before
 * the current one drawn over it.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.manager.data.Adventure;
import com.nordetro.app.manager.data.AdventureContentItem;

public class BitmapController {

	private static BitmapController instance;

	private BaseActivity activity;
	private Bitmap background, player, foreground;

	private BitmapController(BaseActivity activity) {
		this.activity = activity;
	}

	public static void init(BaseActivity activity) {
		instance = new BitmapController(activity);
	}

	public static BitmapController get() {
		return instance;
	}

	public void update(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		Adventure adventure = activity.getGameManager().getAdventureCurrent();
		int current = activity.getGameManager().getItemCurrent().getId();
		String level = "level_" + adventure.getId();

		background = getCrop(activity, drawable(level + "_background"), width, height);
		foreground = getCrop(activity, drawable(level + "_foreground"), width, height);
		player = getCrop(activity, drawable("player"), width, height);
		// Drawing into player works because getCrop always returns a mutable bitmap.
		Canvas canvas = new Canvas(player);
		// sub counts the items from 1 in list order, so the suffix is the item's place in the
		// adventure, not its id: the third item uses level_N_item_3.
		int sub = 0;
		for (AdventureContentItem item : adventure.getItems()) {
			sub++;
			if (item.getId() < current) {
				Bitmap unlocked = getCrop(activity, drawable(level + "_item_" + sub), width, height);
				canvas.drawBitmap(unlocked, 0, 0, null);
				unlocked.recycle();
			}
		}
	}

	private int drawable(String name) {
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

	public Bitmap getBackground() {
		return background;
	}

	public Bitmap getPlayer() {
		return player;
	}

	public Bitmap getForeground() {
		return foreground;
	}

	// the drawable scaled to cover width x height and cropped to it around its centre
	public static Bitmap getCrop(Context context, int resId, int width, int height) {
		Bitmap raw = BitmapFactory.decodeResource(context.getResources(), resId);
		// The larger ratio makes the image cover both sides: a 1000x500 image for 400x400 gets
		// scale 0.8, becomes 800x400 and loses 200 pixels on each side.
		float scale = Math.max((float) width / raw.getWidth(), (float) height / raw.getHeight());
		// Math.max keeps rounding from leaving the scaled image a pixel short, which would make
		// the crop below throw.
		Bitmap scaled = Bitmap.createScaledBitmap(raw, Math.max(width, Math.round(raw.getWidth() * scale)), Math.max(height, Math.round(raw.getHeight() * scale)), true);
		Bitmap crop = Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
		Bitmap result = crop.isMutable() ? crop : crop.copy(Bitmap.Config.ARGB_8888, true);
		// Every intermediate bitmap except the returned one is recycled; the identity check
		// matters because the create calls may return their source unchanged.
		for (Bitmap made : new Bitmap[] { raw, scaled, crop }) {
			if (made != result) {
				made.recycle();
			}
		}
		return result;
	}

}
