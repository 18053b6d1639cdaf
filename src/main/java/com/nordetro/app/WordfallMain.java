/*
 * Plays a word-fall round for the item named by the content_id extra. The item's words and boxes
 * feed a GameManagerWordFall, which the ViewWordfall drives while the screen is resumed. A handler
 * polls every 200 ms until no word is active, then scores the round from the box each word landed
 * in.
 */
package com.nordetro.app;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.nordetro.app.manager.GameManagerWordFall;
import com.nordetro.app.manager.data.AdventureContentItem;
import com.nordetro.app.manager.data.WordFallWord;
import com.nordetro.app.view.ViewWordfall;

import java.util.List;

public class WordfallMain extends BaseActivity {

	public static final String SCREEN_NAME = "Wordfall";

	private int id;
	private List<WordFallWord> words;
	private GameManagerWordFall manager;
	private ViewWordfall view;
	private final Handler handler = new Handler();

	/**
	 * Reposts itself every 200 ms until getWordsActive is empty, and then ends the round once;
	 * onPause removes it so it never polls while paused.
	 */
	private final Runnable checkDone = new Runnable() {
		@Override
		public void run() {
			if (manager.getWordsActive().isEmpty()) {
				finishRound();
			} else {
				handler.postDelayed(this, 200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordfall);

		id = getIntent().getIntExtra("content_id", -1);
		AdventureContentItem item = getGameManager().getLevelItems().get(id - 1);
		words = item.getWords();
		// The manager gets the same WordFallWord objects kept in words, so the boxes it records on
		// them are what finishRound counts.
		manager = new GameManagerWordFall(words, item.getBoxes());

		view = (ViewWordfall) findViewById(R.id.wordfall);
		view.setManager(manager);
		view.setDimensions(screenWidth(), screenHeight(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.start();
		// Restarts polling on every resume, matching the removal in onPause.
		handler.post(checkDone);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.stop();
		handler.removeCallbacks(checkDone);
	}

	private void finishRound() {
		int right = 0;
		for (WordFallWord word : words) {
			// A word counts when the box it landed in equals its own box: 4 of 5 right gives 400 /
			// 5 = 80 percent.
			if (word.getPutInBoxId() == word.getBoxId()) {
				right++;
			}
		}
		int stars = getGameManager().saveResult(id, 2, right * 100 / words.size());
		Toast.makeText(this, stars > 0 ? "Wohoo, " + stars + " new Stars!" : "No new Stars this time.", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

}
