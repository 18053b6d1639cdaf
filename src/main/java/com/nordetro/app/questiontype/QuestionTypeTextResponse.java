/*
 * Renders a free-text question and grades typed answers against the option rows; each row is an
 * accepted answer text with its own case-sensitivity flag. The question's correct-option column
 * sets the mode. With "all", every option gets its own input and each one must be matched;
 * otherwise one input is shown and matching any single option is enough. Construct attaches the
 * cursors, renderForTaking appends a review template with 1-based #textI# and #iconI# placeholders
 * to _answerHtml, and check fills those placeholders and builds the JSON result. The option cursor
 * is rewound after rendering but not after checking.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTypeTextResponse extends QuestionType {

	private static final String TAG = "QuestionTypeTextResponse";

	/**
	 * Question cursor columns. Here the correct-option mode sits at 6, so each feedback column is
	 * one position later than in the sequence type.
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
	 * Option cursor columns; column 7 holds the case-sensitivity flag, read as an int.
	 */
	private static final int ID_COLUMN_OPTION_ROWID = 0;
	private static final int ID_COLUMN_OPTION_ID = 1;
	private static final int ID_COLUMN_OPTION_QUESTION_ID = 2;
	private static final int ID_COLUMN_OPTION_TEXT = 3;
	private static final int ID_COLUMN_OPTION_HINT = 4;
	private static final int ID_COLUMN_OPTION_EXPLANATION = 5;
	private static final int ID_COLUMN_OPTION_FRACTION = 6;
	private static final int ID_COLUMN_OPTION_CASE_SENSITIVITY = 7;

	public QuestionTypeTextResponse(String rootPath) {
		_rootPath = rootPath;
	}
	
	/**
	 * The question cursor must already be on the question row; always returns true.
	 */
	public boolean Construct(Cursor question, Cursor option){
		_cursorOption = option;
		_cursorQuestion = question;
		_id = question.getInt(ID_COLUMN_QUESTION_ID);
		_type = "text-response";
		return true;
	}

	/**
	 * Appends to _answerHtml rather than replacing it, so each call adds another review block.
	 */
	public String renderForTaking() {
		String sHtml = "";
		// get question
		String sQuestion = _cursorQuestion.getString(ID_COLUMN_QUESTION_QUESTION);
		sQuestion = sQuestion.replace("\n", "<br />");
		String sCorrectOption = _cursorQuestion.getString(ID_COLUMN_QUESTION_CORRECT_OPTION);
		sHtml += "<div class=\"space\">";
		sHtml += "<span class=\"question-title\">" + sQuestion + "</span>";
		sHtml += "</div>";

		// answer (for review)
		_answerHtml += "<div class=\"question-container\">";
		_answerHtml += "<div class=\"space\">";
		_answerHtml += "<span class=\"question-title\">" + sQuestion + "</span>";
		_answerHtml += "</div>";

		sHtml += "<div class=\"space\">";
		_answerHtml += "<div class=\"space\">";
		String sOption, sExpl;
		int i = 0;
		// Cleared after the first option, so unless the mode is "all" only the first option gets
		// an input and hint. For example, with 3 options in single mode the page shows one input
		// and three option divs.
		boolean bAddControl = true;
		while (!_cursorOption.isAfterLast()) {
			i++;
			sOption = _cursorOption.getString(ID_COLUMN_OPTION_TEXT);
			// A null text is treated as empty so the replace below does not throw.
			if (sOption == null){
				NordeTroAppTemplateActivity.debug(getClass().getName(), "Optioin text = null");
				sOption = "";
			}
			sOption = sOption.replace("\n", "<br />");
			sExpl = _cursorOption.getString(ID_COLUMN_OPTION_EXPLANATION);
			sHtml += "<div class=\"option-space\">";
			if (sCorrectOption.equals("all") || bAddControl) {
				sHtml += "<input type=\"text\" name=\"answer[]\" size=\"10\">";
				// add hint image
				String sHint = _cursorOption.getString(ID_COLUMN_OPTION_HINT);
				// Whitespace-only hints are skipped, and quotes are escaped for the double-quoted
				// data attribute.
				if (sHint.trim().length() > 0) {
					sHint = sHint.replace("\"", "&quot;");
					sHtml += "<img class=\"hint-image\" border=\"0\" id=\"imgHint"
							+ Integer.toString(i)
							+ "\" alt=\"Hint\" data=\"" + sHint + "\">";
				}
				bAddControl = false;
			}
			sHtml += "</div>";

			// answer (for review)
			_answerHtml += "<div class=\"option-space\">";
			// The placeholders use the 1-based i, which check matches by incrementing iOption
			// before using it.
			_answerHtml += "Answer " + Integer.toString(i) + ": " + sOption + "#text" + Integer.toString(i) + "#<span class=\"#icon" + Integer.toString(i) + "#\"></span><br />";
			if (!"".equals(sExpl)) {
				_answerHtml += "<strong>Explanation</strong>:" + sExpl;
			}
			_answerHtml += "</div>";
			_cursorOption.moveToNext();
		}
		sHtml += "</div>"; // end of div .space

		// answer (for review)
		_answerHtml += "</div>";
		_answerHtml += "<div class=\"space\">#feedback#</div>";
		_answerHtml += "#feedback-general#";
		_answerHtml += "</div>";
		// Rewinds the cursor so check starts from the first option.
		_cursorOption.moveToFirst();

		return sHtml;
	}

	/**
	 * answer is the array of typed strings, and each option is compared with all of them. Returns
	 * {status, option:[...]}, or null after reporting any exception.
	 */
	public JSONObject check(JSONArray answer) {
		int iOption = 0; // index of option
		int optionId; // id of option
		int iCaseSensitivity;

		// result
		JSONObject jsonQuestion;
		int optionStatus;
		JSONArray jsonOption;
		JSONObject jsonItem;
		boolean haveCorrectAnswer = false;
		boolean haveWrongAnswer = false;
		String sTemp;
		// correct option type: all or only one option is correct
		String sCorrectOption = _cursorQuestion.getString(ID_COLUMN_QUESTION_CORRECT_OPTION);	
		// In "all" mode every option is a required answer; otherwise a single match is the whole
		// total.
		if (sCorrectOption.equals("all")){
			// user must type correct answer for all option
			_countTotalCorrectOption = _cursorOption.getCount();
		}else{
			_countTotalCorrectOption = 1;
		}
		
		String sOption;
		jsonOption = new JSONArray();
		try {
			while (!_cursorOption.isAfterLast()) {
				iOption++;
				optionId = _cursorOption.getInt(ID_COLUMN_OPTION_ROWID);
				sOption = _cursorOption.getString(ID_COLUMN_OPTION_TEXT);
				iCaseSensitivity = _cursorOption.getInt(ID_COLUMN_OPTION_CASE_SENSITIVITY);

				jsonItem = new JSONObject();
				jsonItem.put("id", optionId);
				
				// Option text is compared with every typed answer, so the order of the inputs does
				// not matter: with options "cat" and "dog" and answers ["dog","cat"], both options
				// match.
				if (_checkContaining(sOption, answer, iCaseSensitivity)) {
					// Stores the whole typed array, not only the matching entry.
					jsonItem.put("answer", answer);
					optionStatus = 21;
					haveCorrectAnswer = true;
					_countCorrectOption++;
					_answerHtml = _answerHtml.replace("#text" + Integer.toString(iOption) + "#", "");
					_answerHtml = _answerHtml.replace("#icon"
							+ Integer.toString(iOption) + "#",
							"icon-option-correct");
				} else {
					jsonItem.put("answer", "");
					// Only in "all" mode does a missed option count as wrong (status 11). In
					// single mode an unmatched option gets status 12 and does not affect the
					// question result, so one match gives status 2.
					if (sCorrectOption.equals("all")){
						optionStatus = 11;
						haveWrongAnswer = true;
					}else{
						optionStatus = 12;
					}
					_answerHtml = _answerHtml.replace("#text" + Integer.toString(iOption) + "#", "");
					_answerHtml = _answerHtml.replace("#icon"
							+ Integer.toString(iOption) + "#", "");
				}
				jsonItem.put("status", optionStatus);
				jsonOption.put(jsonItem);
				_cursorOption.moveToNext();
			}
			
			// get general feedback
			sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_GENERAL);
			sTemp = !sTemp.equals("") ? "<div class=\"general-feedback\">" + sTemp + "</div>" : "";
			_answerHtml = _answerHtml.replace("#feedback-general#", sTemp);
			
			// ------------------------------
			// set status of question
			if (haveCorrectAnswer){
				if (haveWrongAnswer){
					_status = 1;
					// partially correct
					sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT);
					sTemp = !sTemp.equals("") ? "<span class=\"feedback-pcorrect\">" + sTemp + "</span>" : "";
					_answerHtml = _answerHtml.replace("#feedback#", sTemp);
				}else{
					_status = 2;
					// corect
					sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_CORRECT);	
					sTemp = !sTemp.equals("") ? "<span class=\"feedback-correct\">" + sTemp + "</span>" : "";
					_answerHtml = _answerHtml.replace("#feedback#", sTemp);
				}
			}else{
				_status = 0;
				// wrong
				sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_WRONG);		
				sTemp = !sTemp.equals("") ? "<span class=\"feedback-wrong\">" + sTemp + "</span>" : "";
				_answerHtml = _answerHtml.replace("#feedback#", sTemp);
			}
			// #icon-question# only changes if _answerHtml already holds it.
			if (haveWrongAnswer || !haveCorrectAnswer) {
				_answerHtml = _answerHtml.replace("#icon-question#",
						"icon-wrong");
			} else {
				_answerHtml = _answerHtml.replace("#icon-question#",
						"icon-correct");
			}
			// ---------------------------------
			jsonQuestion = new JSONObject();
			jsonQuestion.put("status", _status);
			jsonQuestion.put("option", jsonOption);
		} catch (Exception e) {
			HashMap<String, String> message = new HashMap<String, String>();
			message.put("rootPath", this._rootPath);
			message.put("questionId", Integer.toString(_id));
			message.put("answer", answer.toString());
			NordeTroAppTemplateActivity.reportBug(e, "ER:25", message, "QuestionTypeTextResponse");
			jsonQuestion = null;
		}
		return jsonQuestion;
	}

	public String getAnswerHTML() {
		return _answerHtml;
	}

	public int getCountCorrectOption() {
		return _countCorrectOption;
	}

	public int getMaxScore() {
		return _cursorQuestion.getInt(ID_COLUMN_QUESTION_SCORE);
	}

	public int getCountOption() {
		return _cursorOption.getCount();
	}

	
	/**
	 * Returns true as soon as any answer entry equals s. A caseSensitivity of 1 means an exact
	 * match; any other value ignores case. An empty array gives false, and a JSONException is
	 * reported as ER:26 and also gives false.
	 */
	private boolean _checkContaining(String s, JSONArray answer, int caseSensitivity) {
		try {
			for(int k=0; k<answer.length(); k++) {
				if (caseSensitivity == 1){
					if (answer.getString(k).equals(s)) {
						NordeTroAppTemplateActivity.debug(getClass().getName(), "Found Correct answer " + s);
						return true;
					}	
				}else{
					if (answer.getString(k).equalsIgnoreCase(s)) {
						NordeTroAppTemplateActivity.debug(getClass().getName(), "Found Correct answer "	+ s);
						return true;
					}
				}
			}
		} catch (JSONException e) {
			HashMap<String, String> message = new HashMap<String, String>();
			message.put("rootPath", this._rootPath);
			message.put("questionId", Integer.toString(_id));
			message.put("answer", answer.toString());
			NordeTroAppTemplateActivity.reportBug(e, "ER:26", message, "QuestionTypeTextResponse");
		}
		return false;
	}

}
