/*
 * Base activity that owns a GameHelper and a GameManager. Both are created in onCreate. onStart
 * and onStop are passed to the helper, so the games client connects or reports failure on start
 * and disconnects on stop. The sign-in callbacks are empty here, so subclasses react by overriding
 * them.
 */
package com.nordetro.app.plugins.game;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.nordetro.app.manager.GameManager;

public abstract class BaseGameActivity extends FragmentActivity implements GameHelper.GameHelperListener {

	private GameHelper mHelper;
	private GameManager gameManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this);
		// Registers this activity as listener before onStart can run, since the helper calls the
		// listener from its connect and failure paths.
		mHelper.setup(this);
		// Each activity instance gets its own GameManager.
		gameManager = new GameManager(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// doAutoLogin answers true unless a subclass overrides it; on false the helper reports
		// failure after its delay instead of connecting.
		mHelper.onStart(doAutoLogin());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	public boolean doAutoLogin() {
		return true;
	}

	public GameManager getGameManager() {
		return gameManager;
	}

	public GameHelper getGameHelper() {
		return mHelper;
	}

	public GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	public void signOut() {
		mHelper.signOut();
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void onSignInFailed() {
	}

}
