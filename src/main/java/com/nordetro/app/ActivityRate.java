/*
 * Asks the user to rate the app, opening the store page on yes, and records the answer in the RATE
 * preference: 2 for yes, 1 for no or back, which ActivityOverview reads to stop prompting.
 */
package com.nordetro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class ActivityRate extends BaseActivity {
	
	public final static String SCREEN_NAME = "Rate";
	
	private Button btnYes;
	private Button btnNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
		
		btnYes = (Button) findViewById(R.id.game_center_btn_yes);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.click(getContext());


				// The listener is removed on first tap, so a repeated tap cannot open the store
				// twice.
				btnYes.setOnClickListener(null);

				String browseUrl = "https://play.google.com/store/apps/details?id=com.nordetro.app";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browseUrl)));

				finish();

				
				// finish only schedules closing, so this write still runs after it.
				PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit().putInt("RATE", 2).commit();
			}
			
		});
		
		btnNo = (Button) findViewById(R.id.game_center_btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.click(getContext());
				
				btnNo.setOnClickListener(null);
				
				finish();

				PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit().putInt("RATE", 1).commit();
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		// Backing out counts as declining, so the prompt is not shown again.
		PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit().putInt("RATE", 1).commit();
		super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Background sound is started on resume since this screen is opened on top of the map.
		Sound.start(this);
	}
	
	public String getScreenName() {
		return SCREEN_NAME;
	}
}
