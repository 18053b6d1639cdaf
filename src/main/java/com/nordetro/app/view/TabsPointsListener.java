/*
 * Keeps labels in step with preference changes. POINTS refreshes the points text and, if a player
 * layout was given, the three layered images. LIFE refreshes the life text. Keys starting with
 * ACHIEVEMENT_ID refresh the achievements adapter, if one was given. The three constructors choose
 * which of these extras are present.
 */
package com.nordetro.app.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;

/**
 * SharedPreferences keeps change listeners through weak references, so the registering code must
 * hold this object or its updates stop.
 */
public class TabsPointsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	private Activity activity;
	private TextView points, life;
	private RelativeLayout player;
	private TabsAchievementsAdapter achievements;

	public TabsPointsListener(Activity activity, TextView points, TextView life) {
		// The activity must be a BaseActivity for the GameManager casts below.
		this.activity = activity;
		this.points = points;
		this.life = life;
	}

	public TabsPointsListener(Activity activity, TextView points, TextView life, RelativeLayout player) {
		this(activity, points, life);
		this.player = player;
	}

	public TabsPointsListener(Activity activity, TextView points, TextView life, TabsAchievementsAdapter achievements) {
		this(activity, points, life);
		this.achievements = achievements;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("POINTS".equals(key)) {
			points.setText(activity.getString(R.string.drawer_points, ((BaseActivity) activity).getGameManager().getPointsToString()));
			if (player != null) {
				// BitmapController.update gets the layout's current width and height before the
				// three bitmaps are read into the layered image views.
				BitmapController.get().update(player.getWidth(), player.getHeight());
				((ImageView) player.findViewById(R.id.background_img)).setImageBitmap(BitmapController.get().getBackground());
				((ImageView) player.findViewById(R.id.background_user)).setImageBitmap(BitmapController.get().getPlayer());
				((ImageView) player.findViewById(R.id.foreground_img)).setImageBitmap(BitmapController.get().getForeground());
			}
		} else if ("LIFE".equals(key)) {
			life.setText(((BaseActivity) activity).getGameManager().getLifeToString());
		} else if (achievements != null && key.startsWith("ACHIEVEMENT_ID")) {
			// Rebuilds the grid so newly unlocked achievements appear at full opacity.
			achievements.notifyDataSetChanged();
		}
	}

}
