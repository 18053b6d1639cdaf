/*
 * Runs a quiz for the item whose id arrives in the content_id extra. The item's questions are
 * shown one at a time. The single button works in two steps: the first tap solves the current
 * question, shows its feedback and counts it if right; the second tap moves on. Out of lives, it
 * goes to ActivityNoHearts. After the last question it saves the share of right answers and
 * reports new stars.
 */
package com.nordetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.app.manager.data.Question;

import java.util.List;

public class TestMain extends BaseActivity {

	public static final String SCREEN_NAME = "Test";

	private int id;
	private List<Question> questions;
	/**
	 * Index of the question on screen; it only grows, one step per second tap.
	 */
	private int current = 0;
	private int right = 0;
	/**
	 * False while the current question awaits its check, true once it has been solved; this picks
	 * what the next tap does.
	 */
	private boolean solved;

	private LinearLayout questionView;
	private RelativeLayout feedbackView;
	private ImageView liveLost;
	private TextView lifeText;
	private Button check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		id = getIntent().getIntExtra("content_id", -1);
		// Item ids start at 1, so id 3 reads level item index 2.
		questions = getGameManager().getLevelItems().get(id - 1).getQuestions();

		questionView = (LinearLayout) findViewById(R.id.test_question);
		feedbackView = (RelativeLayout) findViewById(R.id.test_feedback);
		liveLost = (ImageView) findViewById(R.id.life_img);
		lifeText = (TextView) findViewById(R.id.life_amount_num);
		lifeText.setText(getGameManager().getLifeToString());
		check = (Button) findViewById(R.id.test_check);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.click(getContext());
				next();
			}
		});
		showQuestion();
	}

	private void showQuestion() {
		// Cleared first so that the next tap checks this question instead of skipping it.
		solved = false;
		questionView.removeAllViews();
		feedbackView.removeAllViews();
		check.setText(R.string.test_check);
		final Question question = questions.get(current);
		// the question lays itself out in the measured width of the view
		questionView.post(new Runnable() {
			@Override
			public void run() {
				question.render(questionView, TestMain.this);
			}
		});
	}

	private void next() {
		// Order of checks: solve first, then the life test, then advance. A wrong answer that
		// takes the last life still shows its feedback, and the following tap leads to
		// ActivityNoHearts instead of the next question.
		if (!solved) {
			Question question = questions.get(current);
			question.solve(questionView, feedbackView, liveLost, lifeText, this);
			if (question.solvedRight()) {
				right++;
			}
			solved = true;
			check.setText(R.string.test_next);
		} else if (getGameManager().getLife() <= 0) {
			noHearts();
		} else if (++current < questions.size()) {
			showQuestion();
		} else {
			// Integer percent of right answers: 7 of 9 gives 700 / 9 = 77. The 1 here stands where
			// WordfallMain passes 2; the returned count is the new stars.
			int stars = getGameManager().saveResult(id, 1, right * 100 / questions.size());
			Toast.makeText(this, stars > 0 ? "Wohoo, " + stars + " new Stars!" : "No new Stars this time.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void noHearts() {
		startActivity(new Intent(this, ActivityNoHearts.class));
		finish();
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

}
