/*
 * Base class for the app's game screens, layered on BaseGameActivity's sign-in helper and
 * GameManager. On create it hands the default preferences to Settings, takes the SimpleFacebook
 * instance and binds to the Play Store billing service, with itself as the connection. The time
 * between each resume and the next pause is added to RUNTIME, and then
 * GameManager.unlockAchievementTime runs. An OK result for request 1055 sets AD_DISABLED, which
 * Settings.isAdDisabled reads. Subclasses only name their screen.
 */
package com.nordetro.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.nordetro.app.plugins.game.BaseGameActivity;
import com.sromku.simple.fb.SimpleFacebook;
import com.vungle.publisher.VunglePub;

public abstract class BaseActivity extends BaseGameActivity implements ServiceConnection {

	protected final VunglePub vunglePub = VunglePub.getInstance();

	private SimpleFacebook mSimpleFacebook;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect, so getBillingService
	 * can return null.
	 */
	private IInAppBillingService mService;
	/**
	 * Set on every resume, so each pause counts only the span since the last resume.
	 */
	private long resumedAt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings.prefs is static and set only here, so isAdDisabled answers false until some
		// BaseActivity has been created.
		Settings.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the intent explicit, which bindService requires for services
		// from Android 5 on.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedAt = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Accumulates across sessions: a stored 60000 plus a 5000 ms visit stores 65000.
		long runtime = prefs.getLong("RUNTIME", 0) + System.currentTimeMillis() - resumedAt;
		prefs.edit().putLong("RUNTIME", runtime).commit();
		getGameManager().unlockAchievementTime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only while a connection is held, since mService is set only by
		// onServiceConnected.
		if (mService != null) {
			unbindService(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the code and the OK result must match; a cancelled result leaves AD_DISABLED
		// unchanged.
		if (requestCode == 1055 && resultCode == RESULT_OK) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("AD_DISABLED", true).commit();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	public IInAppBillingService getBillingService() {
		return mService;
	}

	public SimpleFacebook getmSimpleFacebook() {
		return mSimpleFacebook;
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Pixel size from the current display metrics, so width and height swap with orientation.
	 */
	public int screenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int screenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public abstract String getScreenName();

}
