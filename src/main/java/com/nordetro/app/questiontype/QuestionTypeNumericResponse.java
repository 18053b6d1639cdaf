/*
 * Renders a numeric-answer question from two database cursors and grades a submitted answer
 * against each stored option. Construct keeps the question and option cursors, and renderForTaking
 * walks the option rows to build the input form. At the same time it builds a review page in
 * _answerHtml containing #...# placeholders. check then walks the options again, tests the answers
 * with _checkContaining, fills those placeholders and returns a JSON result. check relies on
 * renderForTaking having already built the page and rewound the option cursor to its first row.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question type whose options are each a numeric comparison (equal within a tolerance, range,
 * inequality, or outside a range), selected by the option row's compare column.
 */
public class QuestionTypeNumericResponse extends QuestionType {
	/**
	 * Column positions in the question cursor; they must match the column order of the query that
	 * produced it.
	 */
	private static final int ID_COLUMN_QUESTION_ID = 0;
	private static final int ID_COLUMN_QUESTION_QUESTION = 1;
	private static final int ID_COLUMN_QUESTION_TITLE = 2;
	private static final int ID_COLUMN_QUESTION_HINT = 3;
	private static final int ID_COLUMN_QUESTION_SCORE = 4;
	private static final int ID_COLUMN_QUESTION_COUNT_OPTION = 5;
	private static final int ID_COLUMN_QUESTION_CORRECT_OPTION = 6;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_GENERAL = 7;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_CORRECT = 8;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT = 9;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_WRONG = 10;

	/**
	 * Column positions in the option cursor; TEXT1 and TEXT2 hold the numeric bounds as text.
	 */
	private static final int ID_COLUMN_OPTION_ROWID = 0;
	private static final int ID_COLUMN_OPTION_ID = 1;
	private static final int ID_COLUMN_OPTION_QUESTION_ID = 2;
	private static final int ID_COLUMN_OPTION_TEXT1 = 3;
	private static final int ID_COLUMN_OPTION_TEXT2 = 4;
	private static final int ID_COLUMN_OPTION_HINT = 5;
	private static final int ID_COLUMN_OPTION_EXPLANATION = 6;
	private static final int ID_COLUMN_OPTION_FRACTION = 7;
	private static final int ID_COLUMN_OPTION_COMPARE_OPTION = 8;

	private final static String TAG = "QuestionTypeNumericResponse";

	public QuestionTypeNumericResponse(String rootPath) {
		_rootPath = rootPath;
	}

	/**
	 * Stores both cursors without moving them, so the option cursor must already be on its first
	 * row for the walks in renderForTaking and check; this always returns true.
	 */
	@Override
	public boolean Construct(Cursor question, Cursor option) {
		this._cursorOption = option;
		this._cursorQuestion = question;
		this._id = question.getInt(ID_COLUMN_QUESTION_ID);
		this._type = "numeric-response";
		return true;
	}

	/**
	 * Returns the HTML for answering and, as a side effect, appends the review template to
	 * _answerHtml, with #textN#, #iconN#, #feedback# and #feedback-general# left for check to
	 * fill.
	 */
	@Override
	public String renderForTaking() {
		String sHtml = "";
		String sQuestion = this._cursorQuestion.getString(ID_COLUMN_QUESTION_QUESTION);
		// Turns stored line breaks into HTML breaks so multi-line question text keeps its layout.
		sQuestion = sQuestion.replace("\n", "<br />");
		String sCorrectOption = this._cursorQuestion
				.getString(ID_COLUMN_QUESTION_CORRECT_OPTION);
		int iCompareOption = 0;
		double dValue1;
		double dValue2;
		String sValue1 = "";
		String sValue2 = "";
		String sExpl = "";
		String sHint;

		sHtml += "<div class=\"space\">";
		sHtml += "<span class=\"question-title\">" + sQuestion + "</span>";
		sHtml += "</div>";

		this._answerHtml += "<div class=\"question-container\">";
		this._answerHtml += "<div class=\"space\">";
		this._answerHtml += "<span class=\"question-title\">" + sQuestion + "</span>";
		this._answerHtml += "</div>";
		sHtml += "<div class=\"space\">";
		this._answerHtml += "<div class=\"space\">";
		// Unless the correct-option mode is "all", this flag limits the form to a single input
		// box, placed in the first option's row; in "all" mode every option gets its own box.
		boolean bAddControl = true;
		// options are numbered from 1
		for (int i = 1; !this._cursorOption.isAfterLast(); i++) {
			sValue1 = this._cursorOption.getString(ID_COLUMN_OPTION_TEXT1);
			sValue2 = this._cursorOption.getString(ID_COLUMN_OPTION_TEXT2);
			// Empty bounds become Double.MIN_VALUE, the smallest positive double, not zero, so a
			// blank tolerance still reaches the "±" branch below.
			dValue1 = (!sValue1.equals("")) ? Double.parseDouble(sValue1) : Double.MIN_VALUE;
			dValue2 = (!sValue2.equals("")) ? Double.parseDouble(sValue2) : Double.MIN_VALUE;
			iCompareOption = this._cursorOption.getInt(ID_COLUMN_OPTION_COMPARE_OPTION);
			sExpl = this._cursorOption.getString(ID_COLUMN_OPTION_EXPLANATION);
			sHtml += "<div class=\"option-space\">";
			if (sCorrectOption.equals("all") || bAddControl) {
				sHtml += "<input type=\"text\" name=\"answer[]\" size=\"10\">";

				sHint = this._cursorOption.getString(ID_COLUMN_OPTION_HINT);
				if (sHint.trim().length() > 0) {
					// Escaping double quotes keeps the hint text from ending the data attribute
					// early.
					sHint = sHint.replace("\"", "&quot;");
					sHtml += "<img class=\"hint-image\" border=\"0\" id=\"imgHint" + Integer.toString(i) + "\" alt=\"Hint\" data=\"" + sHint + "\">";
				}
				bAddControl = false;
			}
			sHtml += "</div>";

			this._answerHtml += "<div class=\"option-space\">";
			// The display form follows _checkContaining's rules; for example, compare 0 with TEXT1
			// "5" and TEXT2 "0.5" shows "Solution 1: 5 ± 0.5".
			switch (iCompareOption) {
			case 0: // equal
				this._answerHtml += "<div class=\"option-space\">";
				this._answerHtml += "Solution " + Integer.toString(i) + ": " + sValue1;
				if (dValue2 != 0.0) {
					this._answerHtml += " &plusmn; " + sValue2;
				}
				// The placeholders are numbered with the same 1-based i that check rebuilds as i +
				// 1, so option rows must come in the same order in both walks.
				this._answerHtml += ". #text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				if (!"".equals(sExpl)) {
					this._answerHtml += "<strong>Explanation</strong>:" + sExpl;
				}
				this._answerHtml += "</div>";
				break;
			case 1: // Containing
				this._answerHtml += "<div class=\"option-space\">";
				this._answerHtml += "Answer " + Integer.toString(i) + ": " + sValue1 + " &le; x &le; " + sValue2;
				this._answerHtml += "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				if (!"".equals(sExpl)) {
					this._answerHtml += "<strong>Explanation</strong>:" + sExpl;
				}
				this._answerHtml += "</div>";
				break;
			case 2: // >
				this._answerHtml += "<div class=\"option-space\">";
				this._answerHtml += "Solution " + Integer.toString(i) + ": x > " + sValue1;
				this._answerHtml += "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				if (!"".equals(sExpl)) {
					this._answerHtml += "<strong>Explanation</strong>:" + sExpl + "";
				}
				this._answerHtml += "</div>";
				break;
			case 3: // >=
				this._answerHtml += "<div class=\"option-space\">";
				this._answerHtml += "Solution " + Integer.toString(i) + ": x &ge; " + sValue1;
				this._answerHtml += "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				if (!"".equals(sExpl)) {
					this._answerHtml += "<strong>Explanation</strong>:" + sExpl + "";
				}
				this._answerHtml += "</div>";
				break;
			case 4: // <
				this._answerHtml += "<div class=\"option-space\">";
				this._answerHtml += "Solution " + Integer.toString(i) + ": x < " + sValue1;
				this._answerHtml += "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				if (!"".equals(sExpl)) {
					this._answerHtml += "<strong>Explanation</strong>:" + sExpl + "";
				}
				this._answerHtml += "</div>";
				break;
			case 5: // <=
				this._answerHtml += "<div class=\"option-space\">";
				this._answerHtml += "Solution " + Integer.toString(i) + ": x &le; " + sValue1;
				this._answerHtml += "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				if (!"".equals(sExpl)) {
					this._answerHtml += "<strong>Explanation</strong>:" + sExpl + "";
				}
				this._answerHtml += "</div>";
				break;
			case 6: // !=
				this._answerHtml += "<div class=\"option-space\">";
				this._answerHtml += "Solution " + Integer.toString(i) + ": x &ne; " + sValue1;
				this._answerHtml += "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				if (!"".equals(sExpl)) {
					this._answerHtml += "<strong>Explanation</strong>:" + sExpl + "";
				}
				this._answerHtml += "</div>";
				break;
			case 7: // outside range
				this._answerHtml += "<div class=\"option-space\">";
				// The two bounds may be stored in either order; for TEXT1 10 and TEXT2 2 the first
				// branch shows "x > 10, x < 2", matching answers above 10 or below 2.
				if (dValue1 > dValue2) {
					this._answerHtml += "Solution " + Integer.toString(i) + ": x > " + sValue1 + ", x < " + sValue2;
				} else {
					this._answerHtml += "Solution " + Integer.toString(i) + ": x > " + sValue2 + ", x < " + sValue1;
				}
				this._answerHtml += "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
				this._answerHtml += "</div>";
				break;
			default:
				break;
			}
			// The outside-range case adds its explanation here, after its option div has closed,
			// unlike the other cases.
			if (iCompareOption == 7 && !"".equals(sExpl)) {
				this._answerHtml += "<strong>Explanation</strong>:" + sExpl;
			}

			this._answerHtml += "</div>";
			this._cursorOption.moveToNext();
		}

		sHtml += "</div>";
		this._answerHtml += "</div>";
		this._answerHtml += "<div class=\"space\">#feedback#</div>";
		this._answerHtml += "#feedback-general#";
		this._answerHtml += "</div>";
		// Rewinds the option cursor so check can walk the options from the start again.
		this._cursorOption.moveToFirst();

		return sHtml;
	}

	/**
	 * Grades the answer array against every option and returns {status, option:[{id, answer,
	 * status}]}, or null if any step throws; it also fills in the placeholders in _answerHtml and
	 * adds to _countCorrectOption.
	 */
	public JSONObject check(JSONArray answer) {
		double dValue1, dValue2;
		boolean haveCorrectAnswer = false;
		boolean haveWrongAnswer = false;
		String sCorrectOption = this._cursorQuestion
				.getString(ID_COLUMN_QUESTION_CORRECT_OPTION);
		// Each option gets status 21 when matched, 11 when unmatched in "all" mode, and 12 when
		// unmatched otherwise.
		int optionID, optionStatus = 12, iCompareOption;
		// In "all" mode every option counts toward the total correct; otherwise one matching
		// option is enough.
		if (sCorrectOption.equals("all")) {
			this._countTotalCorrectOption = this._cursorOption.getCount();
		} else {
			this._countTotalCorrectOption = 1;
		}
		JSONArray jsonOption = new JSONArray();
		JSONObject jsonQuestion = null;
		try {
			for (int i = 0; !this._cursorOption.isAfterLast(); i++) {
				optionID = this._cursorOption.getInt(ID_COLUMN_OPTION_ROWID);
				String sValue1 = this._cursorOption.getString(ID_COLUMN_OPTION_TEXT1);
				String sValue2 = this._cursorOption.getString(ID_COLUMN_OPTION_TEXT2);
				dValue1 = (sValue1.equals("")) ? Double.MIN_VALUE : Double.parseDouble(sValue1);
				dValue2 = (sValue2.equals("")) ? Double.MIN_VALUE : Double.parseDouble(sValue2);
				iCompareOption = this._cursorOption
						.getInt(ID_COLUMN_OPTION_COMPARE_OPTION);
				JSONObject jsonItem = new JSONObject();
				jsonItem.put("id", optionID);
				// The whole answer array is tested against this option, so one matching value is
				// enough; for example, [3, 7] matches a "> 5" option.
				if (this._checkContaining(dValue1, dValue2, answer, iCompareOption)) {
					jsonItem.put("answer", answer);
					optionStatus = 21;
					haveCorrectAnswer = true;
					this._countCorrectOption++;

					// A matched option clears its text slot and gets the correct icon class; an
					// unmatched option clears both slots, so no #...# markers remain visible.
					String original = "#text" + Integer.toString(i + 1) + "#";
					String replace = "";
					this._answerHtml = this._answerHtml.replace(original, replace);
					original = "#icon" + Integer.toString(i + 1) + "#";
					replace = "icon-option-correct";
					this._answerHtml = this._answerHtml.replace(original, replace);
				} else {
					jsonItem.put("answer", "");
					// Only in "all" mode does a miss count as a wrong answer; otherwise missed
					// options are ignored when grading.
					if (sCorrectOption.equals("all")) {
						optionStatus = 11;
						haveWrongAnswer = true;
					} else {
						optionStatus = 12;
					}

					String original = "#text" + Integer.toString(i + 1) + "#";
					String replace = "";
					this._answerHtml = this._answerHtml.replace(original, replace);
					original = "#icon" + Integer.toString(i + 1) + "#";
					replace = "";
					this._answerHtml = this._answerHtml.replace(original, replace);
				}

				jsonItem.put("status", optionStatus);
				jsonOption.put(jsonItem);
				this._cursorOption.moveToNext();
			}

			// General feedback is wrapped in a div only when it is non-empty; otherwise the
			// placeholder is simply removed.
			String original = "#feedback-general#";
			String sTemp = this._cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_GENERAL);
			String replace;
			if (!sTemp.equals("")) {
				replace = "<div class=\"general-feedback\">" + sTemp + "</div>";
			} else {
				replace = "";
			}
			this._answerHtml = this._answerHtml.replace(original, replace);

			// Status is 2 if some options matched and none were wrong, 1 if both happened, and 0
			// if none matched; the matching feedback column fills #feedback#.
			if (haveCorrectAnswer) {
				if (haveWrongAnswer) {
					this._status = 1;
					// partially correct
					original = "#feedback#";
					sTemp = this._cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT);
					if (!sTemp.equals("")) {
						replace = "<span class=\"feedback-pcorrect\">" + sTemp + "</span>";
					} else {
						replace = "";
					}
					this._answerHtml = this._answerHtml.replace(original, replace);
				} else {
					this._status = 2;
					// correct
					original = "#feedback#";
					sTemp = this._cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_CORRECT);
					if (!sTemp.equals("")) {
						replace = "<span class=\"feedback-correct\">" + sTemp + "</span>";
					} else {
						replace = "";
					}
					this._answerHtml = this._answerHtml.replace(original, replace);
				}
			} else {
				this._status = 0;
				original = "#feedback#";
				// wrong
				sTemp = this._cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_WRONG);
				if (!sTemp.equals("")) {
					replace = "<span class=\"feedback-wrong\">" + sTemp + "</span>";
				} else {
					replace = "";
				}
				this._answerHtml = this._answerHtml.replace(original, replace);
			}

			// The question icon is correct only for status 2, and every other outcome gets the
			// wrong icon.
			if (!haveWrongAnswer && haveCorrectAnswer) {
				replace = "icon-correct";
			} else {
				replace = "icon-wrong";
			}
			original = "#icon-question#";
			this._answerHtml = this._answerHtml.replace(original, replace);
			jsonQuestion = new JSONObject();
			jsonQuestion.put("status", this._status);
			jsonQuestion.put("option", jsonOption);
		} catch (Exception e) {
			HashMap<String, String> message = new HashMap<String, String>();
			message.put("rootPath", this._rootPath);
			message.put("questionId", Integer.toString(this._id));
			message.put("answer", answer.toString());
			NordeTroAppTemplateActivity.reportBug(e, "ER:28", message, TAG);
			jsonQuestion = null;
		}

		return jsonQuestion;
	}

	@Override
	public String getAnswerHTML() {
		return this._answerHtml;
	}

	@Override
	public int getCountCorrectOption() {
		return this._countCorrectOption;
	}

	/**
	 * Reads the score column from the current question row.
	 */
	public int getMaxScore() {
		return this._cursorQuestion.getInt(ID_COLUMN_QUESTION_SCORE);
	}

	/**
	 * Counts all option rows, whatever the cursor position.
	 */
	public int getCountOption() {
		return this._cursorOption.getCount();
	}

	/**
	 * Returns true if any value in the answer array meets this option's rule, and false for an
	 * empty array or an unknown compare code.
	 */
	private boolean _checkContaining(double dValue1, double dValue2, JSONArray answer, int compareOption) {
		boolean found = false;
		try {
			for (int k = 0; k < answer.length(); k++) {
				// getDouble throws JSONException for an element it cannot read as a number, which
				// ends the loop with the result found so far.
				double dAnswer = answer.getDouble(k);
				switch (compareOption) {
				case 0: // equal
					// TEXT2 acts as a tolerance: with TEXT1 5 and TEXT2 0.5, an answer of 5.3
					// passes because |5.3 − 5| = 0.3 ≤ 0.5; a blank TEXT2 leaves only a tiny
					// tolerance.
					if (Math.abs(dAnswer - dValue1) <= dValue2) {
						found = true;
					}
					break;
				case 1: // containing
					if ((dValue1 <= dAnswer) && (dAnswer <= dValue2)) {
						found = true;
					}
					break;
				case 2: // >
					if (dAnswer > dValue1) {
						found = true;
					}
					break;
				case 3: // >=
					if (dAnswer >= dValue1) {
						found = true;
					}
					break;
				case 4: // <
					if (dAnswer < dValue1) {
						found = true;
					}
					break;
				case 5: // <=
					if (dAnswer <= dValue1) {
						found = true;
					}
					break;
				case 6: // !=
					if (dValue1 != dAnswer) {
						found = true;
					}
					break;
				case 7: // outside range
					// The smaller bound is worked out from either order, so only values strictly
					// outside the closed interval pass; both endpoints fail.
					if (dValue1 > dValue2) {
						if ((dAnswer > dValue1) || (dAnswer < dValue2)) {
							found = true;
						}
					} else {
						if ((dAnswer > dValue2) || (dAnswer < dValue1)) {
							found = true;
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			// The error is reported here and not rethrown, so check still receives a boolean
			// result.
			NordeTroAppTemplateActivity.reportBug(e, "ER:29", Utils.readStackTrace(e), TAG);
		}
		return found;
	}
}
