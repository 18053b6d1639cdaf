package com.nordetro.app;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the device does for every test: it plays the game's (silent) sounds. */
public abstract class GameTest {

	@Before
	public void device() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopMusic() {
		Sound.release();
	}

}
