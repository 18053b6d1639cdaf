/*
 * Routes each launch to its first screen. While FIRST_START is unset or true in the default
 * preferences, it seeds TUTORIAL to 1 and LIFE to 10 and opens ActivityFirstStart; otherwise it
 * opens ActivityOverview. Either way it finishes itself.
 */
package com.nordetro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ActivityStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("FIRST_START", true)) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("TUTORIAL", 1).putInt("LIFE", 10).commit();
			startActivity(new Intent(this, ActivityFirstStart.class));
		} else {
			startActivity(new Intent(this, ActivityOverview.class));
		}
		finish();
	}

}
