/*
 * Renders a single-answer multiple-choice question as HTML, grades the chosen option and fills a
 * result template. Construct copies the known columns of the question row and of every option row
 * into _question and _option and closes both cursors, so later calls work only on those maps.
 * renderForTaking builds the answer form and adds placeholders to the shared _answerHtml template.
 * check replaces those placeholders for the chosen option, and an option with a fraction of 100
 * counts as right.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionTypeMultipleChoice extends QuestionType {

	private static final String TAG = "QuestionTypeMultipleChoice";

	public QuestionTypeMultipleChoice(String sRootPath) {
		_rootPath = sRootPath;
	}

	/**
	 * Only the listed column names are copied, and any other column is dropped. The option cursor
	 * is read from its current row, so it must start on the first row, and the id column must be
	 * present because _id is unboxed from it at the end.
	 */
	public boolean Construct(Cursor cursorQuestion, Cursor cursorOption) {

		_question = new HashMap<String, Object>();
		_option = new ArrayList<HashMap<String, Object>>();

		// Transfer question
		NordeTroAppTemplateActivity.debug(TAG, "Copy QUESTION");
		for (int i = 0; i < cursorQuestion.getColumnCount(); i++) {
			String sColumnName = cursorQuestion.getColumnName(i);
			NordeTroAppTemplateActivity.debug(TAG, "columnName = " + sColumnName);
			if (sColumnName.equals("id")) {
				_question.put(sColumnName, new Integer(cursorQuestion.getInt(i)));
			} else if (sColumnName.equals("question")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			} else if (sColumnName.equals("title")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			} else if (sColumnName.equals("hint")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			} else if (sColumnName.equals("score")) {
				// The score is stored as a Double because getMaxScore casts it back to one.
				_question.put(sColumnName, new Double(cursorQuestion.getDouble(i)));
			} else if (sColumnName.equals("count_option")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			} else if (sColumnName.equals("feedback_general")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			} else if (sColumnName.equals("feedback_correct")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			} else if (sColumnName.equals("feedback_wrong")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			} else if (sColumnName.equals("feedback_partially_correct")) {
				_question.put(sColumnName, cursorQuestion.getString(i));
			}
		}
		// Closing here means the caller cannot reuse either cursor after Construct.
		cursorQuestion.close();

		HashMap<String, Object> hm;

		// cursorOption transfer options
		NordeTroAppTemplateActivity.debug(TAG, "Copy OPTION");
		while (cursorOption.isAfterLast() == false) {
			hm = new HashMap<String, Object>();
			for (int i = 0; i < cursorOption.getColumnCount(); i++) {
				String sColumnName = cursorOption.getColumnName(i);
				NordeTroAppTemplateActivity.debug(TAG, "columnName = " + sColumnName);

				// rowid becomes the option id in check's JSON, and fraction decides whether an
				// option is right.
				if (sColumnName.equals("rowid")) {
					hm.put(sColumnName, new Integer(cursorOption.getInt(i)));
				} else if (sColumnName.equals("id")) {
					hm.put(sColumnName, new Integer(cursorOption.getInt(i)));
				} else if (sColumnName.equals("question_id")) {
					hm.put(sColumnName, new Integer(cursorOption.getInt(i)));
				} else if (sColumnName.equals("text")) {
					hm.put(sColumnName, cursorOption.getString(i));
				} else if (sColumnName.equals("hint")) {
					hm.put(sColumnName, cursorOption.getString(i));
				} else if (sColumnName.equals("explanation")) {
					hm.put(sColumnName, cursorOption.getString(i));
				} else if (sColumnName.equals("fraction")) {
					hm.put(sColumnName, new Integer(cursorOption.getInt(i)));
				}
			}

			_option.add(hm);

			cursorOption.moveToNext();
		}
		cursorOption.close();

		// Unboxing fails if the question cursor had no id column.
		_id = (Integer) _question.get("id");
		_type = "multiple-choice";

		return true;
	}

	public String renderForTaking() {
		// Display question as HTML

		String sHtml = "";
		String sQuestion = (String) _question.get("question");
		sQuestion = StringEscapeUtils.unescapeHtml(sQuestion); // Convert HTML entities such as &lt; &gt; to characters
		sQuestion = sQuestion.replace("\n", "<br />");


		sHtml += "<div class=\"space\">";
		sHtml += "<span class=\"question-title\">" + sQuestion + "</span>";
		sHtml += "</div>";

		_answerHtml += "<div class=\"question-container\">";

		_answerHtml += "<div class=\"space\">";
		_answerHtml += "<span class=\"question-title\">" + sQuestion + "</span>";
		_answerHtml += "</div>";

		sHtml += "<div class=\"space\">";

		_answerHtml += "<div class=\"space\">";

		HashMap<String, Object> hm;

		String sTemp, sExpl, sHint;
		int i = 0, intFraction;
		Iterator<HashMap<String, Object>> iterator = _option.iterator();
		while (iterator.hasNext()) {
			// i is the 1-based option number used for the radio value and the placeholders, and
			// check's index counts the same way.
			i++;
			hm = iterator.next();
			sTemp = (String) hm.get("text");
			if ( sTemp == null ) {
				NordeTroAppTemplateActivity.debug(TAG, "Option text = null");
				sTemp = "";
			}
			sTemp = sTemp.replace("\n", "<br />");
			sExpl = (String) hm.get("explanation");

			intFraction = ((Integer) hm.get("fraction")).intValue();
			sHtml += "<div class=\"option-space\">";
			// The radio value is i, so the submitted answer is the option's 1-based position in
			// _option.
			sHtml += "<input type=\"radio\" name=\"answer[]\" id=\"answer" + Integer.toString(_id) + Integer.toString(i)
					+ "\" value=\"" + Integer.toString(i) + "\" /> ";
			sHtml += "<label for=\"answer" + Integer.toString(_id) + Integer.toString(i) + "\">" + sTemp + "</label>";

			sHint = (String) hm.get("hint");
			if (sHint != null && sHint.length() > 0) {
				sHint = sHint.replace("\"", "&quot;");
				sHtml += "<img class=\"hint-image\" id=\"imgHint" + Integer.toString(i)
						+ "\" src=\"/Res/Bitmap/questionmark.png\" alt=\"Hint\" data=\"" + sHint + "\">";
			}

			sHtml += "</div>";

			// Only a fraction of exactly 100 counts as right. Such options appear pre-checked and
			// styled option-correct in the result, and any other fraction appears unchecked.
			if (intFraction == 100) {
				_answerHtml += "<div class=\"option-space\">";
				// onclick returning false keeps the result radios from being toggled.
				_answerHtml += "<input type=\"radio\" checked=\"checked\" onclick=\"return false;\" /> <span class=\"option-correct\"> " + sTemp
						+ "</span> <span class=\"#icon" + Integer.toString(i) + "#\">#text" + Integer.toString(i) + "#</span><br />";
				if (sExpl != null && !sExpl.equals("")) {
					_answerHtml += "<strong>Explanation</strong>:" + sExpl;
				}
				_answerHtml += "</div>";
			} else {
				_answerHtml += "<div class=\"option-space\">";
				_answerHtml += "<input type=\"radio\" onclick=\"return false;\" /> " + sTemp + " <span class=\"#icon" + Integer.toString(i)
						+ "#\">#text" + Integer.toString(i) + "#</span><br />";
				if (sExpl != null && !sExpl.equals("")) {
					_answerHtml += "<strong>Explanation</strong>:" + sExpl;
				}
				_answerHtml += "</div>";
			}

		}

		sHtml += "</div>";
		_answerHtml += "</div>";
		_answerHtml += "<div class=\"space\">#feedback#</div>";
		_answerHtml += "#feedback-general#";
		_answerHtml += "</div>";

		return sHtml;
	}

	/**
	 * Returns {status, option:[{id, answer, status}]}, where answer is 1 for the chosen option, or
	 * null after reporting if anything throws. It needs renderForTaking first, because it edits
	 * the placeholders that call put into _answerHtml.
	 */
	public JSONObject check(int intAnswer) {
		// input is the number of the option the user chose
		// output is option id and it's status (correct or wrong)
		JSONObject jsonQuestion;

		boolean haveCorrectAnswer = false;
		boolean haveWrongAnswer = false;
		int iStatus;
		int intOption, intFraction;
		String sTemp;
		int index = 0;

		// Counts every option with fraction 100, chosen or not.
		_countTotalCorrectOption = 0;

		JSONArray jsonOption = new JSONArray();
		JSONObject jsonItem;

		try {

			HashMap<String, Object> hm;
			Iterator<HashMap<String, Object>> iterator = _option.iterator();
			while (iterator.hasNext()) {
				index++;
				hm = iterator.next();
				intOption = ((Integer) hm.get("rowid")).intValue();
				intFraction = ((Integer) hm.get("fraction")).intValue();
				
				jsonItem = new JSONObject();
				jsonItem.put("id", intOption);
				// For example, intAnswer 2 with the second option right gives status 21,
				// icon-option-correct and (your answer) beside it. A value that matches no option,
				// such as 0, leaves every option unchosen and ends with status 0.
				if (index == intAnswer) {
					// User choose this
					jsonItem.put("answer", 1);
					_answerHtml = _answerHtml.replace("#text" + Integer.toString(index) + "#", "(your answer)");
					if (intFraction == 100) {
						// correct answer
						iStatus = 21;
						haveCorrectAnswer = true;
						_countCorrectOption++;
						_countTotalCorrectOption++;

						_answerHtml = _answerHtml.replace("#icon" + Integer.toString(index) + "#", "icon-option-correct");
					} else {
						// Wrong answer
						iStatus = 22;

						haveWrongAnswer = true;
						_answerHtml = _answerHtml.replace("#icon" + Integer.toString(index) + "#", "icon-option-wrong");
					}
				} else {
					// User doesn't choose this
					jsonItem.put("answer", 0);
					if (intFraction == 100) {
						// 11 marks an unchosen right option and 12 an unchosen wrong one.
						iStatus = 11;
						_countTotalCorrectOption++;
					} else {
						iStatus = 12;
					}

					// Hide <span class="#icon1#"></span>
					_answerHtml = _answerHtml.replace("<span class=\"#icon" + Integer.toString(index) + "#\">#text" + Integer.toString(index)
							+ "#</span>", "");
				}

				jsonItem.put("status", iStatus);

				jsonOption.put(jsonItem);
			}

			sTemp = (String) _question.get("feedback_general");
			sTemp = sTemp.equals("") ? "" : "<div class=\"general-feedback\">" + sTemp + "</div>";
			_answerHtml = _answerHtml.replace("#feedback-general#", sTemp);

			// Status is 2 when the chosen option is right, and 0 when it is wrong or no option
			// matched intAnswer.
			if (haveCorrectAnswer) {
				if (haveWrongAnswer) {
					_status = 1;
					sTemp = (String) _question.get("feedback_partially_correct");
					// A missing feedback text is treated like an empty one, so no span is added.
					sTemp = (sTemp == null || sTemp.equals("")) ? "" : "<span class=\"feedback-pcorrect\">" + sTemp + "</span>";
					_answerHtml = _answerHtml.replace("#feedback#", sTemp);
				} else {
					_status = 2;
					sTemp = (String) _question.get("feedback_correct");
					sTemp = (sTemp == null || sTemp.equals("")) ? "" : "<span class=\"feedback-correct\">" + sTemp + "</span>";
					_answerHtml = _answerHtml.replace("#feedback#", sTemp);
				}
			} else {
				_status = 0;
				sTemp = (String) _question.get("feedback_wrong");
				sTemp = (sTemp == null || sTemp.equals("")) ? "" : "<span class=\"feedback-wrong\">" + sTemp + "</span>";
				_answerHtml = _answerHtml.replace("#feedback#", sTemp);
			}

			String status = (!haveWrongAnswer && haveCorrectAnswer) ? "icon-correct" : "icon-wrong";
			_answerHtml = _answerHtml.replace("#icon-question#", status);

			jsonQuestion = new JSONObject();
			jsonQuestion.put("status", _status);
			jsonQuestion.put("option", jsonOption);
		} catch (Exception e) {
			String sDebugInfo = "rootPath:" + _rootPath;
			sDebugInfo += " answer:" + Integer.toString(intAnswer);
			// The report carries the root path and the chosen answer under tag ER:32.
			NordeTroAppTemplateActivity.reportBug(e, "ER:32", sDebugInfo, TAG);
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

	/**
	 * Gives 0 before Construct has filled _question, and otherwise the stored score.
	 */
	public double getMaxScore() {
		double dbTemp;
		if (_question == null) {
			dbTemp = 0;
		} else {
			dbTemp = (Double) _question.get("score");
		}
		return dbTemp;
	}

	/**
	 * Gives 0 before Construct has filled _option, and otherwise the number of copied option rows.
	 */
	public int getCountOption() {

		int iTemp;
		if (_option == null) {
			iTemp = 0;
		} else {
			iTemp = _option.size();
		}
		return iTemp;
	}

}
