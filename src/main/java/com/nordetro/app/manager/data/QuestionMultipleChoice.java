/*
 * Shows a single-answer multiple-choice question and grades the chosen option. render adds the
 * question text and then one radio button per option, in option order, to the given layout, and
 * hides the soft keyboard. solve, called afterwards on the same layout, finds the checked button,
 * maps its position back to an option, disables the buttons and adds a correct or wrong feedback
 * row. solvedRight then answers from the option that solve recorded.
 */
package com.nordetro.app.manager.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;
import com.nordetro.app.Sound;
import com.nordetro.app.TestMain;

import org.w3c.dom.Element;

public class QuestionMultipleChoice extends Question {

	/**
	 * Option chosen at solve time; it is null if nothing was checked or solve has not run, and
	 * solvedRight treats null as wrong.
	 */
	Option solvedOption;

	public QuestionMultipleChoice(Element e) {
		super(e);
	}

	@Override
	public void render(LinearLayout layout, final Activity context) {

		TextView quest = new TextView(context);
		// Text is 3% of screen height, the top margins 2.5% and the side insets 0.75% of it, e.g.
		// 60, 50 and 15 px on a 2000 px screen.
		int textSize = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 120.0f);
		quest.setText(Html.fromHtml(formatText(question)));
		quest.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams questParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		questParam.bottomMargin = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 100.0f);
		layout.addView(quest, questParam);

		RadioGroup group = new RadioGroup(context);

		// Buttons are added in option order, so a button's index in the group is its option's
		// index.
		for (Option option : options) {
			RadioButton button = (RadioButton)context.getLayoutInflater().inflate(R.layout.question_radio, null);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Sound.click(context);
				}
			});
			button.setText(Html.fromHtml(formatText(option.text)));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.topMargin = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 100.0f);
			param.leftMargin = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 30.0f);
			param.rightMargin = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 30.0f);
			group.addView(button, param);
		}

		layout.addView(group);

		// Hides any open keyboard and sets the window to keep it hidden, since this question needs
		// no typing.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	@Override
	public void solve(LinearLayout layout, RelativeLayout feedbackView, ImageView liveLost, TextView lifeText, Activity context) {

		// Expects the group at child index 1, which holds only if the layout was empty before
		// render added the question text at 0 and the group at 1.
		RadioGroup group = (RadioGroup) layout.getChildAt(1);
		// index stays -1 when no child's id equals the checked id, e.g. when the user picked
		// nothing.
		int id = group.getCheckedRadioButtonId(), index = -1;
		// Each button is disabled in the loop as well, because setEnabled on a ViewGroup does not
		// change its children's enabled state.
		group.setEnabled(false);

		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton)group.getChildAt(i);
			if (button.getId() == id) {
				index = i;
			}
			button.setEnabled(false);
		}

		if (index == -1) solvedOption = null;
		else solvedOption = options.get(index);

		/* Feedback */

		TextView quest = new TextView(context);
		int textSize = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 120.0f);
		quest.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		ImageView symbol = new ImageView(context);

		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3.0f);

		String feedback = null;
		// A missing choice falls into the wrong branch, costing a life and listing every option
		// with correct == 1.
		if (solvedOption != null && solvedOption.correct == 1) {
			feedback = "<b>Correct</b>";
			quest.setTextColor(Color.parseColor("#78a000"));
			line.setBackgroundColor(Color.parseColor("#f3fed6"));
			symbol.setBackgroundResource(R.drawable.question_correct);
		}
		else {
			feedback = "<b>Correct solution:</b>\n";
			for (Option option : options) {
				if (option.correct == 1) {
					feedback += option.text + ", ";
				}
			}
			feedback = feedback.substring(0, feedback.length() - 2);
			quest.setTextColor(Color.parseColor("#a50b01"));
			line.setBackgroundColor(Color.parseColor("#ffeceb"));
			symbol.setBackgroundResource(R.drawable.question_wrong);

			// context must be a TestMain; the life-lost animation runs, one life is removed and
			// the label is refreshed.
			Animation rotate = AnimationUtils.loadAnimation(context, R.anim.fadeout_live);
			liveLost.startAnimation(rotate);
			((TestMain)context).getGameManager().addLife(-1);
			lifeText.setText(((TestMain)context).getGameManager().getLifeToString());
		}

		// Padding is 2.5% of screen height and the icon is twice that, e.g. 50 and 100 px on a
		// 2000 px screen.
		int padding = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 100.0f);
		quest.setPadding(0, padding, padding / 2, padding);
		quest.setText(Html.fromHtml(formatText(feedback)));

		LinearLayout.LayoutParams symbolParam = new LinearLayout.LayoutParams(padding * 2, padding * 2);
		symbolParam.leftMargin = padding;
		symbolParam.rightMargin = padding / 2;
		symbolParam.topMargin = padding;
		symbolParam.bottomMargin = padding;
		symbolParam.gravity = Gravity.CENTER;
		line.addView(symbol, symbolParam);

		LinearLayout.LayoutParams questParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		questParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		line.addView(quest, questParam);
		feedbackView.addView(line, lineParam);

	}

	/**
	 * Derived on demand from the recorded option, so it is false before solve runs or when no
	 * option was picked.
	 */
	@Override
	public boolean solvedRight() {
		return (solvedOption != null && solvedOption.correct == 1);
	}

}
