/*
 * Lays out a fill-in-the-blank question as wrapped rows of words and input boxes, then grades the
 * typed answers. render splits the question text on spaces. It turns whole-token [b], [i], [u] and
 * closing tags into style flags, ordinary words into text views and {{...}} tokens into EditTexts,
 * and packs them into horizontal rows by measured width. solve must run afterwards on the same
 * layout: it walks those rows, pairs the nth box with the nth option, locks each box and adds a
 * feedback row. solvedRight reports the result that solve stored.
 */
package com.nordetro.app.manager.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nordetro.app.BaseActivity;
import com.nordetro.app.R;
import com.nordetro.app.Sound;
import com.nordetro.app.TestMain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class QuestionFillTheBlank extends Question {

	/**
	 * Set only by solve and false by default, so solvedRight reports false until solve has run.
	 */
	boolean solved = false;

	public QuestionFillTheBlank(Element e) {
		super(e);
	}

	@Override
	public void render(LinearLayout layout, final Activity context) {

		// Tokens are split on single spaces, so a style tag or blank is recognised only as its own
		// token; a token like "[b]word" fails the whole-token match and is shown as plain text.
		String questionSplit[] = question.split(" ");

		// Sizes scale with screen height: text is 3% and spacing 1.25% of it, e.g. a 2000 px tall
		// screen gives textSize 60 and space 25.
		int textSize = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 120.0f);
		final int space = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 50.0f);

		// counter walks the tokens and counterEdit the blanks; counter advances only once a token
		// is placed, so a token that does not fit is retried on a fresh row.
		int counter = 0, counterEdit = 0;
		boolean flag_bold = false, flag_underline = false, flag_italic = false;

		EditText first = null;

		LinearLayout line = null;
		// lineWidth is the room left on the current row; if the layout's measured width is still
		// 0, each row ends up holding a single item.
		int lineWidth = 0, lineWidthMax = layout.getMeasuredWidth();

		Display display = context.getWindowManager().getDefaultDisplay();

		while (counter < questionSplit.length) {

			// A null row means start a new one, with the remaining width reset to the full width.
			if (line == null) {
				line = new LinearLayout(context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3.0f);
				lineParam.bottomMargin = textSize / 2;
				layout.addView(line, lineParam);
				line.measure(0, 0);
				lineWidth = lineWidthMax;
			}

			String active = questionSplit[counter];

			// Whole-token [x] tags only change the style of the words after them; unrecognised
			// tags are consumed without being displayed.
			if (active.matches("\\[(.+?)\\]")) {

				Pattern pattern = Pattern.compile("\\[(.+?)\\]");
				Matcher matcher = pattern.matcher(active);

				if (matcher.find()) {

					if (matcher.group(1).equals("b")) flag_bold = true;
					else if (matcher.group(1).equals("/b")) flag_bold = false;
					else if (matcher.group(1).equals("i")) flag_italic = true;
					else if (matcher.group(1).equals("/i")) flag_italic = false;
					else if (matcher.group(1).equals("u")) flag_underline = true;
					else if (matcher.group(1).equals("/u")) flag_underline = false;

				}
				counter++;

			}
			else if (active.matches("\\{\\{(.+?)\\}\\}")) {

				Pattern pattern = Pattern.compile("\\{\\{(.+?)\\}\\}");
				Matcher matcher = pattern.matcher(active);

				if (matcher.find()) {

					// The nth blank uses options.get(n) regardless of the text between the braces;
					// the option text is measured in a throwaway TextView and given six spacings
					// of slack, e.g. 200 px of text with space 25 gives a 350 px box.
					Option option = options.get(counterEdit);
					TextView part = new TextView(context);
					part.setText(Html.fromHtml(option.text));
					part.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textParam.rightMargin = space;
					line.addView(part, textParam);
					part.measure(display.getWidth(), display.getHeight());
					int width = part.getMeasuredWidth() + space  * 6;
					line.removeView(part);

					// An item is always placed on an empty row even if too wide, which stops the
					// same token being retried forever; otherwise a box that does not fit ends the
					// row and counter stays put.
					if (width < lineWidth || lineWidth == lineWidthMax) {

						LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
						editParam.rightMargin = space;
						final EditText text = (EditText)context.getLayoutInflater().inflate(R.layout.question_text, null);
						text.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Sound.click(context);
							}
						});
						text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						text.setOnEditorActionListener(new OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								return true;
							}
						});
						// Remembers the first box so focus and the keyboard land on it after
						// layout.
						if (first == null) first = text;
						line.addView(text, editParam);
						// Here width excludes the right margin, so the margin is subtracted
						// separately.
						lineWidth = lineWidth - width - space;
						counterEdit++;
						counter++;

					}
					else {
						line = null;
					}

				}

			}
			else {

				TextView part = new TextView(context);
				// Active style flags wrap the word in HTML tags, so words between [b] and [/b]
				// come out bold through Html.fromHtml.
				if (flag_bold) active = "<strong>" + active + "</strong>";
				if (flag_italic) active = "<i>" + active + "</i>";
				if (flag_underline) active = "<u>" + active + "</u>";
				part.setText(Html.fromHtml(active));
				part.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParam.rightMargin = space;
				line.addView(part, textParam);
				part.measure(display.getWidth(), display.getHeight());
				// Word width includes its right margin, e.g. 120 px of text with space 25 uses 145
				// px of the row.
				int partWidth = part.getMeasuredWidth() + space;

				// Same fit rule as for blanks; a word that does not fit is removed again and
				// retried on a new row.
				if (partWidth < lineWidth || lineWidth == lineWidthMax) {
					lineWidth = lineWidth - partWidth;
					counter++;
				}
				else {
					line.removeView(part);
					line = null;
				}
			}

		}

		// Focuses the first blank, asks for the soft keyboard and sets the window to keep it
		// visible.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (first != null) first.requestFocus();
		imm.showSoftInput(first, InputMethodManager.SHOW_IMPLICIT);

		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	@Override
	public void solve(LinearLayout layout, RelativeLayout feedbackView, ImageView liveLost, TextView lifeText, Activity context) {

		int number = 0;
		int textSize = (int) (((BaseActivity)context).screenHeight() / 4000.0f * 120.0f);

		// solved starts true and is ANDed per blank, so every blank must match and a question with
		// no blanks counts as correct.
		solved = true;

		// Rows are scanned in the order render added them, so the nth EditText found lines up with
		// the nth blank and therefore with options.get(n).
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof LinearLayout) {
				LinearLayout layoutSub = (LinearLayout)layout.getChildAt(i);
				for (int j = 0; j < layoutSub.getChildCount(); j++) {

					View part = layoutSub.getChildAt(j);

					if (part instanceof EditText) {

						EditText edit = (EditText)part;
						// Typographic right quotes become plain apostrophes on both sides, so
						// "don’t" equals "don't"; otherwise the comparison is exact and
						// case-sensitive.
						String ans = edit.getText().toString().replace('’', '\'');

						// The filter replaces any inserted text with nothing, so no new characters
						// can be typed into a graded box.
						InputFilter filter = new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								return "";
							}
						};
						edit.setFilters(new InputFilter[] { filter });
						edit.setTextColor(Color.parseColor("#828282"));
						edit.setBackgroundResource(R.drawable.textfield_inactive);

						Option opt = options.get(number);
						solved = solved && opt.text.replace('’', '\'').equals(ans);
						number++;

					}

				}
			}
		}

		/* Feedback */

		TextView quest = new TextView(context);
		quest.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		ImageView symbol = new ImageView(context);

		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3.0f);

		String feedback = null;
		if (solved) {
			feedback = "<b>Correct</b>";
			quest.setTextColor(Color.parseColor("#78a000"));
			line.setBackgroundColor(Color.parseColor("#f3fed6"));
			symbol.setBackgroundResource(R.drawable.question_correct);
		}
		else {
			// Lists the text of every option with correct == 1, joined by ", ", and the final
			// substring cuts the trailing separator.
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

			// A wrong answer plays the life-lost animation, takes one life from the game manager
			// and refreshes the life label; context must be a TestMain for these casts.
			Animation rotate = AnimationUtils.loadAnimation(context, R.anim.fadeout_live);
			liveLost.startAnimation(rotate);
			((TestMain)context).getGameManager().addLife(-1);
			lifeText.setText(((TestMain)context).getGameManager().getLifeToString());
		}

		// Padding is 2.5% of screen height and the icon a square of twice that, e.g. 50 px padding
		// and a 100 px icon on a 2000 px screen.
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
	 * Returns the flag stored by the last solve call.
	 */
	@Override
	public boolean solvedRight() {
		return solved;
	}

}
