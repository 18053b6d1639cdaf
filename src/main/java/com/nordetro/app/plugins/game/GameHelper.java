/*
 * Wraps a GoogleApiClient for games sign-in. GAMES_SIGNED_IN records that a connection once
 * succeeded, so the next onStart reconnects on its own. Without it, onStart reports sign-in
 * failure to the listener after one second. setup must run before onStart, because both the
 * connect and failure paths call the listener.
 */
package com.nordetro.app.plugins.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final SharedPreferences prefs;
	private final GoogleApiClient client;
	private GameHelperListener listener;
	/**
	 * Created on the constructing thread, the activity's main thread, so the failure runs there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted with a delay and removed in onStop, so no failure is reported after the activity
	 * stops.
	 */
	private final Runnable failed = new Runnable() {
		@Override
		public void run() {
			listener.onSignInFailed();
		}
	};

	public GameHelper(Activity activity) {
		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		client = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).build();
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(boolean autoSignIn) {
		// Reconnects only when auto sign-in is asked for and an earlier connection succeeded
		// without a later signOut.
		if (autoSignIn && prefs.getBoolean("GAMES_SIGNED_IN", false)) {
			client.connect();
		} else {
			handler.postDelayed(failed, 1000);
		}
	}

	public void onStop() {
		handler.removeCallbacks(failed);
		client.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		client.connect();
	}

	public void signOut() {
		// The flag is cleared first, so the next onStart takes the failure path instead of
		// reconnecting.
		prefs.edit().putBoolean("GAMES_SIGNED_IN", false).commit();
		client.disconnect();
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Written on every successful connect, including one the user started, so later starts
		// sign in by themselves.
		prefs.edit().putBoolean("GAMES_SIGNED_IN", true).commit();
		listener.onSignInSucceeded();
	}

}
