/*
 * Click handler for an item bubble on the map. It opens ActivityContent with the item's id in
 * content_id, but only for items up to the player's current item. Bubbles of later items ignore
 * clicks silently. The activity must be a BaseActivity for the cast.
 */
package com.nordetro.app.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nordetro.app.ActivityContent;
import com.nordetro.app.BaseActivity;
import com.nordetro.app.Sound;
import com.nordetro.app.manager.data.AdventureContentItem;

public class BubbleListener implements View.OnClickListener {

	private Activity activity;
	private AdventureContentItem item;

	public BubbleListener(Activity activity, AdventureContentItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Ids are compared as numbers: with current item 5, bubbles 1 to 5 open and bubble 6 does
		// nothing, not even the click sound.
		if (item.getId() > ((BaseActivity) activity).getGameManager().getItemCurrent().getId()) {
			return;
		}
		Sound.click(activity);
		Intent intent = new Intent(activity, ActivityContent.class);
		intent.putExtra("content_id", item.getId());
		activity.startActivity(intent);
	}

}
