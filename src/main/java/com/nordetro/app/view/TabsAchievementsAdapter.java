/*
 * List adapter over the GameManager's achievements. List positions start at 0 and achievement ids
 * at 1. Each cell is a square image with the drawable achievement_<id> as background, nearly
 * transparent while locked. A tap stores the id under SHARE_ACHIEVEMENT and then starts
 * ActivityAchievementPreview.
 */
package com.nordetro.app.view;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nordetro.app.ActivityAchievementPreview;
import com.nordetro.app.BaseActivity;
import com.nordetro.app.Sound;
import com.nordetro.app.manager.GameManager;

public class TabsAchievementsAdapter extends BaseAdapter {

	private Activity activity;

	public TabsAchievementsAdapter(Activity activity) {
		this.activity = activity;
	}

	private GameManager manager() {
		// The activity must be a BaseActivity, or this cast throws ClassCastException.
		return ((BaseActivity) activity).getGameManager();
	}

	@Override
	public int getCount() {
		return manager().getAchievementsCount();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to achievement id 1.
		return manager().getAchievement(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int id = position + 1;
		TabsAchievementsImage image = new TabsAchievementsImage(activity);
		image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// Position 2 looks up the drawable achievement_3. An unknown name gives resource id 0, and
		// setBackgroundResource(0) leaves the cell with no background.
		image.setBackgroundResource(activity.getResources().getIdentifier("achievement_" + id, "drawable", activity.getPackageName()));
		// Locked achievements stay visible only as a faint 5 percent shape.
		image.setAlpha(manager().isAchievementUnlocked(id) ? 1.0f : 0.05f);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.click(activity);
				// commit writes synchronously, so the id is stored before the preview starts.
				PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putInt("SHARE_ACHIEVEMENT", id).commit();
				activity.startActivity(new Intent(activity, ActivityAchievementPreview.class));
			}
		});
		return image;
	}

}
