/*
 * Renders a sequencing question as HTML in which each option gets a dropdown of positions 1..n,
 * with the options shown in shuffled order, and grades the chosen positions against the options'
 * cursor order. Construct attaches the question and option cursors first. renderForTaking then
 * fills _order and appends a review template with #textK#, #iconK#, #feedback# and
 * #feedback-general# placeholders to _answerHtml. check uses _order to map each answer back to its
 * option and fills those placeholders. The option cursor should sit on its first row when
 * renderForTaking or check begins, and renderForTaking rewinds it before returning.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionTypeSequence extends QuestionType{
	
	private static final String TAG = "QuestionTypeSequence";
	/**
	 * Column positions in the question cursor; they must match the column order of the query that
	 * produced the cursor.
	 */
	private static final int ID_COLUMN_QUESTION_ID = 0;
	private static final int ID_COLUMN_QUESTION_QUESTION = 1;
	private static final int ID_COLUMN_QUESTION_TITLE = 2;
	private static final int ID_COLUMN_QUESTION_HINT = 3;
	private static final int ID_COLUMN_QUESTION_SCORE = 4;
	private static final int ID_COLUMN_QUESTION_COUNT_OPTION = 5;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_GENERAL = 6;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_CORRECT = 7;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT = 8;
	private static final int ID_COLUMN_QUESTION_FEEDBACK_WRONG= 9;
		
	/**
	 * Column positions in the option cursor, on the same terms as the question columns.
	 */
	private static final int ID_COLUMN_OPTION_ROWID	= 0;	
	private static final int ID_COLUMN_OPTION_ID = 1;
	private static final int ID_COLUMN_OPTION_QUESTION_ID = 2;
	private static final int ID_COLUMN_OPTION_TEXT = 3;
	private static final int ID_COLUMN_OPTION_HINT = 4;
	private static final int ID_COLUMN_OPTION_EXPLANATION = 5;
	private static final int ID_COLUMN_OPTION_FRACTION = 6;
	private static final int ID_COLUMN_OPTION_ORDER = 7;
	/**
	 * Display order: the entry at position p is the 0-based cursor index of the option shown p-th.
	 * renderForTaking fills and shuffles it, and check reads it through indexOf.
	 */
	private List<Integer> _order = new ArrayList<Integer>();
	

	public QuestionTypeSequence(String rootPath) {
		_rootPath = rootPath;
	}
	
	/**
	 * Keeps the cursors themselves, so later methods read their current rows. The question cursor
	 * must already be on the question's row because the id is read here. Always returns true.
	 */
	public boolean Construct(Cursor question, Cursor option){
		_cursorOption = option;
		_cursorQuestion = question;
		_id = question.getInt(ID_COLUMN_QUESTION_ID);
		_type = "sequence";
		return true;
	}

	
	/**
	 * Besides returning the taking HTML, appends the review template to _answerHtml and adds one
	 * entry per option to _order; a second call appends to both again.
	 */
	public String renderForTaking(){
		NordeTroAppTemplateActivity.debug(getClass().getName(), "renderForTaking called");
		String sHtml = "";
		int i = 0;

		// get question
		String sQuestion = _cursorQuestion.getString(ID_COLUMN_QUESTION_QUESTION);
		sQuestion = sQuestion.replace("\n", "<br />");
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
		String sOption;
		String sExpl;
		List<String> options = new ArrayList<String>();
		// Walks the option cursor from its current row to the end. i is 1-based here, while _order
		// and the review placeholders use i-1.
		while(!_cursorOption.isAfterLast()){
			i++;
			sOption = _cursorOption.getString(ID_COLUMN_OPTION_TEXT);
			sOption = sOption.replace("\n", "<br />");
			sExpl = _cursorOption.getString(ID_COLUMN_OPTION_EXPLANATION);
			String sTemp = "";
			sTemp += "<div class=\"option-space\">";
			// Each dropdown lists every position: with 3 options the values are 0,1,2, labelled
			// 1,2,3, and value 0 is preselected. The element id joins the question id and i with
			// no separator.
			sTemp += "<select name=\"answer[]\" id=\"answer" + Integer.toString(_id) + Integer.toString(i) + "\">";
			for (int j = 0; j< _cursorOption.getCount(); j++){
				if (j == 0){
					sTemp += "<option value=\"" + Integer.toString(j) + "\" selected>" + Integer.toString(j+1) + "</option>";
				}else{
					sTemp += "<option value=\"" + Integer.toString(j) + "\">" + Integer.toString(j+1) + "</option>";
				}
			}
			sTemp += "</select>";
			sTemp += " <label for=\"answer" + Integer.toString(_id) + Integer.toString(i) + "\">" + sOption + "</label>";
			// add hint image
			String sHint = _cursorOption.getString(ID_COLUMN_OPTION_HINT);
			// Double quotes are escaped because the hint is placed inside a double-quoted data
			// attribute.
			if (sHint.length() > 0){
				sHint = sHint.replace("\"", "&quot;");
				sTemp += "<img class=\"hint-image\" id=\"imgHint" + Integer.toString(i) + "\" src=\"/Res/Bitmap/questionmark.png\" alt=\"Hint\" data=\"" + sHint + "\">";
			}
			sTemp += "</div>";
			options.add(sTemp);
			// Before the shuffle, _order is 0,1,...,n-1, which matches the indexes into options.
			_order.add(i-1);
			
			// answer (for review)
			_answerHtml += "<div class=\"option-space\">";
			// #textK# and #iconK# are left for check, which fills them with the user's wrong
			// position (or nothing) and a correct or wrong icon class.
			_answerHtml += Integer.toString(i) + ". " + sOption + "#text" + Integer.toString(i-1) +"#<span class=\"#icon"+Integer.toString(i-1)+"#\"></span><br />";
			if (!sExpl.equals("")){
				_answerHtml += "<strong>Explanation</strong>:" + sExpl;
			}
			_answerHtml += "</div>";
			_cursorOption.moveToNext();
		}
		// randomize order of option
		Collections.shuffle(_order);
		String sTemp;
		// Example: with _order [2,0,1], the option at cursor index 2 is shown first, then 0, then
		// 1.
		for (i = 0; i < _order.size(); i++){
			int index = _order.get(i);
			NordeTroAppTemplateActivity.debug(getClass().getName(), "option " + index + " at position " + i);
			sTemp = options.get(index);
			sHtml += sTemp;
		}
		sHtml += "</div>";

		// answer (for review)
		_answerHtml += "</div>";
		_answerHtml += "<div class=\"space\">#feedback#</div>";
		_answerHtml += "#feedback-general#";
		_answerHtml += "</div>";
		// Rewinds the cursor so check and the getters start again from the first option.
		_cursorOption.moveToFirst();
	    
		return sHtml;
	}
	
	/**
	 * answer holds the selected dropdown value for each displayed position, in display order.
	 * Returns {status, option:[{id, answer, status}]}, or null after reporting the error if
	 * anything throws.
	 */
	public JSONObject check(JSONArray answer){
		NordeTroAppTemplateActivity.debug(getClass().getName(), "check sequence, answer = " + answer.toString());
		int iOption = 0; // index of option
		int iAnswer; // user's answer
		int optionId; // id of option
		JSONObject jsonQuestion;
		int iPosition;
		int optionStatus;
		JSONObject jsonItem;
		boolean haveCorrectAnswer = false;
		boolean haveWrongAnswer = false;
		// Every option counts toward the total, since each option has exactly one correct
		// position.
		_countTotalCorrectOption = _cursorOption.getCount();
		JSONArray jsonOption = new JSONArray();
		try {
			while(!_cursorOption.isAfterLast()){
				optionId = _cursorOption.getInt(ID_COLUMN_OPTION_ROWID);
				// Maps the option back to its displayed slot. Trace with _order [2,0,1] and answer
				// [2,0,1]: option 0 is at slot 1 and the answer there is 0, so it is correct;
				// option 2 is at slot 0 and the answer there is 2, also correct. With an empty
				// _order, indexOf gives -1, getInt throws and the method returns null.
				iAnswer = answer.getInt(_order.indexOf(iOption));
				iPosition = iOption;
				jsonItem = new JSONObject();
				jsonItem.put("id", optionId);
				jsonItem.put("answer", iAnswer);
				// An option is right only when its chosen 0-based position equals its cursor
				// index; 21 marks a right option and 22 a wrong one.
				if (iPosition == iAnswer){
					optionStatus = 21;
					haveCorrectAnswer = true;
					_countCorrectOption++;
					_answerHtml = _answerHtml.replace("#text" + Integer.toString(iOption) + "#", "");			
					_answerHtml = _answerHtml.replace("#icon" + Integer.toString(iOption) + "#", "icon-option-correct");			
				}else{
					optionStatus = 22;
					haveWrongAnswer = true;
					_answerHtml = _answerHtml.replace("#icon" + Integer.toString(iOption) + "#", "icon-option-wrong");			
					// Shows the wrong choice 1-based, matching the dropdown labels.
					_answerHtml = _answerHtml.replace("#text" + Integer.toString(iOption) + "#", "<em>(your answer: " + Integer.toString(iAnswer + 1) + ")</em>");			
				}
				jsonItem.put("status", optionStatus);
				jsonOption.put(jsonItem);
				iOption++;
				_cursorOption.moveToNext();
			}
			String sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_GENERAL);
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
			
			// renderForTaking does not add #icon-question#, so this only takes effect if
			// _answerHtml already holds it. Anything short of all right gets icon-wrong.
			if (haveWrongAnswer || !haveCorrectAnswer){
				_answerHtml = _answerHtml.replace("#icon-question#", "icon-wrong");			
			}else{
				_answerHtml = _answerHtml.replace("#icon-question#", "icon-correct");			
			}
			//---------------------------------
			
			
			jsonQuestion = new JSONObject();
			jsonQuestion.put("status", _status);
			jsonQuestion.put("option", jsonOption);
		} catch (Exception e) {
			HashMap<String, String> message = new HashMap<String, String>();
			message.put("rootPath", this._rootPath);
			message.put("questionId", Integer.toString(_id));
			message.put("answer", answer.toString());
			NordeTroAppTemplateActivity.reportBug(e, "ER:27", message, "QuestionTypeSequence");
			jsonQuestion = null;
		}
		return jsonQuestion;
	}
	
	public String getAnswerHTML(){
		return _answerHtml;
	}
	
	public int getCountCorrectOption(){
		return _countCorrectOption;
	}
	
	public int getMaxScore(){
		return _cursorQuestion.getInt(ID_COLUMN_QUESTION_SCORE);
	}
	
	public int getCountOption(){
		return _cursorOption.getCount();
	}
	
	/**
	 * Returns the list itself, so a caller's changes to it alter how check maps answers.
	 */
	public List<Integer> getOrder(){
		return _order;
	}
			
	/**
	 * Reads the first row's id and leaves the cursor on the first row.
	 */
	public int getFirstOptionId(){
		_cursorOption.moveToFirst();
		int optionId = _cursorOption.getInt(ID_COLUMN_OPTION_ROWID);
		_cursorOption.moveToFirst();
		return optionId;
	}

}
