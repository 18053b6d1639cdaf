/*
 * Fill-in-the-blank question: Construct copies one question row and all option rows into maps.
 * renderForTaking swaps each placeholder {{#n}} for a text input and builds a parallel answer HTML
 * holding marker tokens. check fills those markers by comparing user answers with option text.
 * Calls must follow that order, since check edits the _answerHtml that renderForTaking built.
 * _answerHtml is appended to, never reset, so rendering twice duplicates it.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;
import android.text.TextUtils;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionTypeFillTheBlank extends QuestionType {
	private static final String TAG = "QuestionTypeFillTheBlank";
	
	public QuestionTypeFillTheBlank(String rootPath)	{
		_rootPath = rootPath;
	}
	
	
	/***************************************************************
	 * Method Name		: Construct
	 * Desctiption		: To construct a question object from two cursors
	 ***************************************************************/
	@Override
	public boolean Construct(Cursor aQuestion, Cursor aOption) {
		String columnName;
		HashMap<String, Object> hm;

		_question = new HashMap<String, Object>();
		_option = new ArrayList<HashMap<String, Object>>();
		
		// copy the data from question cursor object
		NordeTroAppTemplateActivity.debug(TAG, "Copy QUESTION");
		// Reads the question cursor at its current row without moving it, so the caller must
		// position it first; columns not listed below are skipped, and count_option is kept as a
		// String.
		for (int i = 0; i < aQuestion.getColumnCount(); i++) {
			columnName = aQuestion.getColumnName(i);
			NordeTroAppTemplateActivity.debug(TAG, "columnName = " + columnName);

			if (columnName.equals("id")) {
				_question.put(columnName, new Integer(aQuestion.getInt(i)));
			} else if (columnName.equals("question")) {
				_question.put(columnName, aQuestion.getString(i));
			} else if (columnName.equals("title")) {
				_question.put(columnName, aQuestion.getString(i));
			} else if (columnName.equals("hint")) {
				_question.put(columnName, aQuestion.getString(i));
			} else if (columnName.equals("score")) {
				_question.put(columnName, new Double(aQuestion.getDouble(i)));
			} else if (columnName.equals("count_option")) {
				_question.put(columnName, aQuestion.getString(i));
			} else if (columnName.equals("feedback_general")) {
				_question.put(columnName, aQuestion.getString(i));
			} else if (columnName.equals("feedback_correct")) {
				_question.put(columnName, aQuestion.getString(i));
			} else if (columnName.equals("feedback_wrong")) {
				_question.put(columnName, aQuestion.getString(i));
			} else if (columnName.equals("feedback_partially_correct")) {
				_question.put(columnName, aQuestion.getString(i));
			}
		}
		// Both cursors are closed inside Construct and never stored in the base fields, so free()
		// has nothing to close for them.
		aQuestion.close();
		
		// copy the data from option cursor object
		NordeTroAppTemplateActivity.debug(TAG, "Copy OPTION");
		// Reads from the current row to the end; the cursor must already sit on its first row,
		// because a cursor still before the first row is not after-last and getInt would fail.
		while(aOption.isAfterLast() == false) {
			hm = new HashMap<String, Object>();
			for (int i = 0; i < aOption.getColumnCount(); i++) {
				columnName = aOption.getColumnName(i);
				NordeTroAppTemplateActivity.debug(TAG, "columnName = " + columnName);

				if (columnName.equals("rowid")) {
					hm.put(columnName, new Integer(aOption.getInt(i)));
				} else if (columnName.equals("id")) {
					hm.put(columnName, new Integer(aOption.getInt(i)));
				} else if (columnName.equals("question_id")) {
					hm.put(columnName, new Integer(aOption.getInt(i)));
				} else if (columnName.equals("text")) {
					hm.put(columnName, aOption.getString(i));
				} else if (columnName.equals("hint")) {
					hm.put(columnName, aOption.getString(i));
				} else if (columnName.equals("explanation")) {
					hm.put(columnName, aOption.getString(i));
				} else if (columnName.equals("fraction")) {
					// check treats a fraction of exactly 100 as a correct option; any other value
					// is a non-correct one.
					hm.put(columnName, new Integer(aOption.getInt(i)));
				}
			}
			_option.add(hm);
			aOption.moveToNext();
		}
		aOption.close();
		
		// Unboxing throws NullPointerException if the question cursor had no "id" column.
		_id = (Integer)(_question.get("id"));
		_type = "fill-the-blank";

		return true;
	}

	
	@Override
	public String renderForTaking() {
		String sHtml = "";
		String sQuestion = (String) _question.get("question");
		// Newlines become line breaks before any substitution, so both the taking HTML and the
		// answer HTML inherit them.
		sQuestion = sQuestion.replace("\n", "<br />");
		
		String sOption, sExplanationHtml = "";
		
		// question HTML with input fields, shown while taking
		String answerHtml = sQuestion;
		int counter = 0;

		// question HTML with the correct answers, shown on answer display
		String answer = sQuestion;

		for (HashMap<String, Object> hm : _option) {
			counter++;
			sOption = (String) hm.get("text");
			if (sOption == null) {
				NordeTroAppTemplateActivity.debug(getClass().getName(), "Optioin text = null");
				sOption = "";
			}
			sOption = sOption.replace("\n", "<br />");
			String sExplanation = (String) hm.get("explanation");

			// the input component for fill-the-blank question
			String sInput = "<input type=\"text\" name=\"answer[]\" size=\"10\">";
			
			// Add hint when it exists
			String hint = (String) hm.get("hint");
			if (hint != null && hint.length() > 0) {
				// Only double quotes are escaped so the hint fits in the data attribute; other
				// characters are inserted unchanged.
				hint = hint.replace("\"", "&quot;");
				sInput += "<img class=\"hint-image\" border=\"0\" id=\"imgHint" + Integer.toString(counter) + "\" alt=\"Hint\" data=\"" + hint + "\">";
			}

			// the answer
			String sTemp = "<strong>" + sOption + "</strong> <span class=\"#icon" + Integer.toString(counter) + "#\">#text" + Integer.toString(counter) + "#</span>";
			
			// replace the blank placeholder
			String key = "{{#" + Integer.toString(counter) + "}}";
			// String.replace swaps every occurrence, so a placeholder repeated in the text gets an
			// input each time.
			answerHtml = answerHtml.replace(key, sInput);
			answer = answer.replace(key, sTemp);

			// consolidate explanation
			if (sExplanation != null && sExplanation.trim().length() > 0) {
				sExplanationHtml += "<div class=\"space\">";
				sExplanationHtml += "<strong>Explanation " + Integer.toString(counter) + ":</strong> " + sExplanation;
				sExplanationHtml += "</div>";
			}
		}
		
		// the question with its input fields is returned; answers and explanations go to '_answerHtml'
		sHtml += "<div class=\"space\">";
		sHtml += answerHtml;
		sHtml += "</div>";

		// Appends to the existing value instead of assigning it.
		_answerHtml += "<div class=\"space\">";
		_answerHtml += answer;
		_answerHtml += "</div>";
		_answerHtml += sExplanationHtml;

		// add place-holder for feedback
		_answerHtml += "<div class=\"space\">#feedback#</div>";

		// add place-holder for feedback-general
		_answerHtml += "#feedback-general#";
		
		return sHtml;
	}
	
	
	/**
	 * Compares the nth answer with option n's text exactly, so case and spacing matter. Per-option
	 * status is 21 for a matched correct option, 22 for matched text on a non-correct option, 11
	 * for a missed correct option and 12 for a missed non-correct one. Example: options "cat"(100)
	 * and "dog"(100) with answers ["cat","Dog"] give 21 and 11, question status 1, and two total
	 * correct options.
	 */
	public JSONObject check(JSONArray answer) {

		JSONObject jsonQuestion, jsonItem;
		JSONArray jsonOption = new JSONArray();
		boolean haveCorrectAnswer = false;
		boolean haveWrongAnswer = false;
		int counter = 0;
		int optionStatus;
		int optionId;
		int iFraction;
		String sTemp = "";
		String oldstr = "";
		String newstr = "";
		String mytext = "";
		String sAnswer, sOption, key;

		// Only the total is reset here; _countCorrectOption keeps counting across repeated calls.
		_countTotalCorrectOption = 0;

		try {
			for (HashMap<String, Object> hm : _option) {
				counter++;
				// Uses "rowid", not "id"; a column missing from the option query makes the cast or
				// unboxing throw, which the catch below handles.
				optionId = (Integer) hm.get("rowid");
				sOption = (String) hm.get("text");
				iFraction = (Integer) hm.get("fraction");
				
				// A missing answer entry is treated as an empty string.
				if (answer.length() >= counter)
					sAnswer = answer.getString(counter - 1);
				else
					sAnswer = "";

				jsonItem = new JSONObject();
				jsonItem.put("id", optionId);
				if (sOption.equals(sAnswer)) {
					// user answers right answer
					jsonItem.put("answer", sAnswer);
					oldstr = "#text" + Integer.toString(counter) + "#";
					newstr = "";
					// On a match the #textN# marker is cleared, so the blank shows only the option
					// text.
					_answerHtml = _answerHtml.replace(oldstr, newstr);
					if (iFraction == 100) {
						optionStatus = 21;
						haveCorrectAnswer = true;
						_countCorrectOption++;
						_countTotalCorrectOption++;
						
						// change the icon to 'correct icon'
						oldstr = "#icon" + Integer.toString(counter) + "#";
						newstr = "icon-option-correct";
						_answerHtml = _answerHtml.replace(oldstr, newstr);
					} else {
						optionStatus = 22;
						haveWrongAnswer = true;
						
						// change the icon to 'wrong icon'
						oldstr = "#icon" + Integer.toString(counter) + "#";
						newstr = "icon-option-wrong";
						_answerHtml = _answerHtml.replace(oldstr, newstr);
					}
				} else {
					// user doesn't answer right answer
					jsonItem.put("answer", ""); // remove input
					if (iFraction == 100) {
						optionStatus = 11;
						_countTotalCorrectOption++;
					} else {
						optionStatus = 12;
					}
					oldstr = "#text" + Integer.toString(counter) + "#";
					// On a mismatch the user's text is HTML-encoded and shown struck through, and
					// the icon is set to wrong even for a non-correct option (status 12).
					newstr = "<del>" + TextUtils.htmlEncode(sAnswer) + "</del>";
					_answerHtml = _answerHtml.replace(oldstr, newstr);

					// change the icon to 'wrong icon'
					oldstr = "#icon" + Integer.toString(counter) + "#";
					newstr = "icon-option-wrong";
					_answerHtml = _answerHtml.replace(oldstr, newstr);

					// Any unmatched option, including a non-correct one, counts as a wrong answer
					// for the question status.
					haveWrongAnswer = true;
				}

				// append status
				jsonItem.put("status", optionStatus);
				jsonOption.put(jsonItem);
				
			} // for
			
			// consolidate general feedback for questions
			oldstr = "#feedback-general#";
			sTemp = (String) _question.get("feedback_general");
			if (sTemp != null && !sTemp.equals("")) {
				newstr = "<div class=\"general-feedback\">" + sTemp + "</div>";
			} else {
				newstr = "";
			}
			_answerHtml = _answerHtml.replace(oldstr, newstr);
			
			// consolidate feedback for questions
			if (haveCorrectAnswer) {
				if (haveWrongAnswer) {
					_status = 1;
					key = "#feedback#";
					sTemp = (String) _question.get("feedback_partially_correct");
					if (sTemp != null && !sTemp.equals("")) {
						mytext = "<span class=\"feedback-pcorrect\">" + sTemp
								+ "</span>";
					} else {
						mytext = "";
					}
					_answerHtml = _answerHtml.replace(key, mytext);
				} else {
					_status = 2;
					key = "#feedback#";
					sTemp = (String) _question.get("feedback_correct");
					if (sTemp != null && !sTemp.equals("")) {
						mytext = "<span class=\"feedback-correct\">" + sTemp + "</span>";
					} else {
						mytext = "";
					}
					_answerHtml = _answerHtml.replace(key, mytext);
				}
			} else {
				_status = 0;
				key = "#feedback#";
				sTemp = (String) _question.get("feedback_wrong");
				if (sTemp != null && !sTemp.equals("")) {
					mytext = "<span class=\"feedback-wrong\">" + sTemp
							+ "</span>";
				} else {
					mytext = "";
				}
				_answerHtml = _answerHtml.replace(key, mytext);
			}
			
			// With no options both flags are false, so the wrong icon is chosen; renderForTaking
			// emits no #icon-question# marker, so this replace only affects text that contains
			// one.
			if (haveWrongAnswer == false && haveCorrectAnswer) {
				// all right
				// change the icon to 'correct icon'
				mytext = "icon-correct";
			} else {
				// there are some totally wrong, change the icon to 'wrong icon'
				mytext = "icon-wrong";
			}
			key = "#icon-question#";
			_answerHtml = _answerHtml.replace(key, mytext);

			jsonQuestion = new JSONObject();
			jsonQuestion.put("status", _status);
			jsonQuestion.put("option", jsonOption);
		} catch (Exception e) {
			jsonQuestion = null;

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("rootPath", _rootPath);
			data.put("questionId", Integer.toString(_id));
			data.put("answer", answer.toString());
			NordeTroAppTemplateActivity.reportBug(e, "ER:34", data, "QuestionTypeFillTheBlank");
		}

		return jsonQuestion;
	}
	
	
	public String getAnswerHTML() {
		return _answerHtml;
	}
	
	public int getCountCorrectOption() {
		return _countCorrectOption;
	}
	
	/**
	 * Unboxes the stored score, so it throws if the question cursor had no "score" column.
	 */
	public double getMaxScore() {
		if (_question == null)
			return 0;
		
		return (Double)_question.get("score");
	}
	
	/**
	 * Returns 0 before Construct has run.
	 */
	public int getCountOption() {
		if (_option == null)
			return 0;
		
		return _option.size();
	}
}
