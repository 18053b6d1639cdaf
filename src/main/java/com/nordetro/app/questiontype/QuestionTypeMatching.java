/*
 * Renders a matching question from a question row and its option rows as two HTML strings, the
 * form the user fills in and a result template holding placeholder tokens, then grades the user's
 * picks and fills those tokens. Construct must come first and keeps both cursors. renderForTaking
 * walks the option cursor from its current row, records a shuffled display order in _order and
 * rewinds the cursor. check walks the rows again and maps each row to its answer through that
 * order, while both methods build up the shared _answerHtml that getAnswerHTML returns.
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

public class QuestionTypeMatching extends QuestionType
{

	private static final String TAG = "QuestionTypeMatching";

	// Question rowid: 0
	private static final int ID_COLUMN_QUESTION_ID=0;
	// Question data: question
	private static final int ID_COLUMN_QUESTION_QUESTION=1;
	// Question data: title
	private static final int ID_COLUMN_QUESTION_TITLE=2;
	// Question data: hint
	private static final int ID_COLUMN_QUESTION_HINT=3;
	// Question data: score
	private static final int ID_COLUMN_QUESTION_SCORE=4;
	// Question data: count_option
	private static final int ID_COLUMN_QUESTION_COUNT_OPTION=5;
	// Question data: feedback_general
	private static final int ID_COLUMN_QUESTION_FEEDBACK_GENERAL=6;
	// Question data: feedback_correct
	private static final int ID_COLUMN_QUESTION_FEEDBACK_CORRECT=7;
	// Question data: feedback_partially_correct
	private static final int ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT=8;
	// Question data: feedback_wrong
	private static final int ID_COLUMN_QUESTION_FEEDBACK_WRONG=9;
	
	// Option rowid
	private static final int ID_COLUMN_OPTION_ROWID=0;
	// Option data: id
	private static final int ID_COLUMN_OPTION_ID=1;
	// Option data: question_id
	private static final int ID_COLUMN_OPTION_QUESTION_ID=2;
	// Option data: text1
	private static final int ID_COLUMN_OPTION_TEXT1=3;
	// Option data: text2
	private static final int ID_COLUMN_OPTION_TEXT2=4;
	// Option data: hint
	private static final int ID_COLUMN_OPTION_HINT=5;
	// Option data: explanation
	private static final int ID_COLUMN_OPTION_EXPLANATION=6;
	// Option data: fraction
	private static final int ID_COLUMN_OPTION_FRACTION=7;
	// Option data: order
	private static final int ID_COLUMN_OPTION_ORDER=8;

	/**
	 * Row index (0-based) of the option shown at each display position after the shuffle.
	 * renderForTaking fills and shuffles it and check reads it, so check needs a prior render on
	 * the same object. For example, [2, 0, 1] puts row 2's dropdown first.
	 */
	private List<Integer> _order = new ArrayList<Integer>();


	public QuestionTypeMatching(String sRootPath){
		_rootPath = sRootPath;
	}

	/**
	 * Only keeps both cursors and reads the question id from column 0, so the question cursor must
	 * already sit on its row and the option cursor on its first row; it always returns true.
	 */
	public boolean Construct(Cursor cursorQuestion, Cursor cursorOption){
		this._cursorOption = cursorOption;
		this._cursorQuestion = cursorQuestion;
		this._id = cursorQuestion.getInt(ID_COLUMN_QUESTION_ID);
		this._type = "matching";

		return true;
	}
	
	public String renderForTaking(){
		String sHtml = "";
		String sQuestion = _cursorQuestion.getString(ID_COLUMN_QUESTION_QUESTION);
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
		
		// Make option array
		List<String> options = new ArrayList<String>();

		// i counts rows from 1 and numbers the text2 list shown to the user, while i-1 is the row
		// index used in the result placeholders and in _order.
		int i=0;
		while(_cursorOption.isAfterLast() == false){
			i++;
			String sOption1 = _cursorOption.getString(ID_COLUMN_OPTION_TEXT1);
			String sOption2 = _cursorOption.getString(ID_COLUMN_OPTION_TEXT2);
			sOption1 = sOption1.replace("\n", "<br />");
			sOption2 = (sOption2 == null) ? "" : sOption2.replace("\n", "<br />");
			String sExpl = _cursorOption.getString(ID_COLUMN_OPTION_EXPLANATION);
			String sTemp = "<div class=\"option-space\">";
			sTemp += "<select name=\"answer[]\" id=\"answer" + Integer.toString(_id) + Integer.toString(i) + "\">";
			// Each dropdown gets one entry per option row. Value j is 0-based and label j+1
			// matches the numbers printed beside the text2 entries. The first entry is
			// preselected, so an untouched dropdown answers 0.
			for(int j=0;j<_cursorOption.getCount();j++){
				if( j == 0 ){
					sTemp += "<option value=\"" + Integer.toString(j) + "\" selected>" + Integer.toString(j+1) + "</option>";
				}else{
					sTemp += "<option value=\"" + Integer.toString(j) + "\">" + Integer.toString(j+1) + "</option>";
				}
			}
			sTemp += "</select>";
			sTemp += " <label for=\"answer" + Integer.toString(_id) + Integer.toString(i) + "\">" + sOption1 + "</label>";
			// The numbered text2 lines go straight into sHtml in row order, while each dropdown
			// with its text1 label waits in options so it can be written in shuffled order after
			// the loop.
			sHtml += "<div class=\"option-space\">";
			sHtml += Integer.toString(i) + ". " + sOption2;
			sHtml += "</div>";

			String sHint = _cursorOption.getString(ID_COLUMN_OPTION_HINT);
			if( sHint != null && sHint.length() > 0 ){
				// Double quotes are escaped so the hint text cannot end the data attribute early.
				sHint = sHint.replace("\"", "&quot;");
				sTemp += "<img class=\"hint-image\" id=\"imgHint" + Integer.toString(i) + "\" src=\"/Res/Bitmap/questionmark.png\" alt=\"Hint\" data=\"" + sHint + "\">";
			}


			sTemp += "</div>";
			options.add(sTemp);

			_order.add(i-1);
			
			_answerHtml += "<div class=\"option-space\">";
			// The placeholders #iconN#, #textN# and #optionN-status-style# use the 0-based row
			// index N, and check replaces them once that row is graded.
			_answerHtml += "<div>" + Integer.toString(i) + ". <span class=\"#icon" + Integer.toString(i-1) + "#\">#text" + Integer.toString(i-1) + "#</span></div>";
			_answerHtml += "<div class=\"matching-text2\">" + sOption2 + "</div>";
			_answerHtml += "<div class=\"#option" + Integer.toString(i-1) + "-status-style#\">" + sOption1 + "</div>";
			if( !sExpl.equals("") ){
				_answerHtml += "<strong>Explanation</strong>:" + sExpl;
			}
			_answerHtml += "</div>";
			
			_cursorOption.moveToNext();
		}
		
		// Shuffle option
		Collections.shuffle(_order);

		// Write shuffled option to screen
		for(i=0;i<_order.size();i++){
			// _order now maps display position to row. With three rows shuffled to [1, 2, 0], the
			// first dropdown written belongs to row 1.
			int index = _order.get(i); 
			String sTemp = options.get(index);
			sHtml += sTemp;
		}
	
		sHtml += "</div>";
		_answerHtml += "</div>";
		// #feedback# and #feedback-general# stay in the template until check chooses the feedback
		// text.
		_answerHtml += "<div class=\"space\">#feedback#</div>";
		_answerHtml += "#feedback-general#";
		_answerHtml += "</div>";
		
		// Rewinds the option cursor so check can walk the rows again from the first one.
		_cursorOption.moveToFirst();

		return sHtml;
	}
	
	/**
	 * Grades the dropdown values, which arrive in display order, and returns {status, option:[{id,
	 * answer, status}]}. If anything throws, such as fewer answers than rows, it reports the
	 * failure and returns null. It expects renderForTaking to have run, so _order is filled and
	 * the cursor is on its first row, and it leaves the cursor past the last row.
	 */
	public JSONObject check(JSONArray jsonAnswer){
		// input is array of order user press
		// output is option id and it's status (correct or wrong)
		JSONObject jsonQuestion;
		
		boolean haveCorrectAnswer = false;
		boolean haveWrongAnswer = false;
		int iStatus;
		int index = 0;
		int iAnswer, iOption, iPosition;

		// Every row of a matching question has one right answer, so the total number of correct
		// options is the row count.
		_countTotalCorrectOption = _cursorOption.getCount();

		JSONArray jsonOption = new JSONArray();
		JSONObject jsonItem; 
		
		try{
			
			while(_cursorOption.isAfterLast() == false){
				iOption = _cursorOption.getInt(ID_COLUMN_OPTION_ROWID);
				// _order.indexOf(index) finds where row index was displayed, so the answer is read
				// by display position. With _order [1, 2, 0], row 0 was shown third and its answer
				// is jsonAnswer[2].
				iAnswer = jsonAnswer.getInt(_order.indexOf(index));
				iPosition = index;
			
				jsonItem = new JSONObject();
				jsonItem.put("id", iOption);
				jsonItem.put("answer", iAnswer);
				
				// A row is right when its dropdown holds its own row index, meaning the user
				// picked number index+1, the number printed beside that row's text2. 21 marks
				// right and 22 marks wrong.
				if( iPosition == iAnswer ){
					// User answer correct
					iStatus = 21;
					haveCorrectAnswer = true;
					_countCorrectOption++;

					_answerHtml = _answerHtml.replace("#text" + Integer.toString(index) + "#", "");
					_answerHtml = _answerHtml.replace("#icon" + Integer.toString(index) + "#", "icon-option-correct");
                    _answerHtml = _answerHtml.replace("#option" + Integer.toString(index) + "-status-style#", "matching-text1-correct");
            	}else{
					// User answer wrong
					iStatus = 22;

					 haveWrongAnswer = true;
					
					_answerHtml = _answerHtml.replace("#icon" + Integer.toString(index) + "#", "icon-option-wrong");

                    // Shows the wrong pick 1-based, as the dropdown labels do, so value 2 prints
                    // as (your answer: 3).
                    _answerHtml = _answerHtml.replace("#text" + Integer.toString(index) + "#", "(your answer: " + Integer.toString(iAnswer + 1) + ")");
                    _answerHtml = _answerHtml.replace("#option" + Integer.toString(index) + "-status-style#", "matching-text1-wrong");

				}
				
				jsonItem.put("status", iStatus);
				jsonOption.put(jsonItem);
				
				index++;
				_cursorOption.moveToNext();
			}

			String sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_GENERAL);
			sTemp = sTemp.equals("")? "" : "<div class=\"general-feedback\">" + sTemp + "</div>";
            _answerHtml = _answerHtml.replace("#feedback-general#", sTemp);
		
			// Status is 2 when every row is right, 1 when some are, and 0 when none are, including
			// when there are no rows.
			if( haveCorrectAnswer ){
				if( haveWrongAnswer ){
					_status = 1;
                    sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT);
                    sTemp = sTemp.equals("")? "" : "<span class=\"feedback-pcorrect\">" + sTemp + "</span>";
                    
                    _answerHtml = _answerHtml.replace("#feedback#", sTemp);
					
				}else{
					_status = 2;
                    sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_CORRECT);
                    sTemp = sTemp.equals("")? "" : "<span class=\"feedback-correct\">" + sTemp + "</span>";
                    _answerHtml = _answerHtml.replace("#feedback#", sTemp);
					
				}
			}else{
				_status = 0;
                sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_WRONG);
                sTemp = sTemp.equals("")? "" : "<span class=\"feedback-wrong\">" + sTemp + "</span>";
                _answerHtml = _answerHtml.replace("#feedback#", sTemp);
				
			}
			
			String status = ( !haveWrongAnswer && haveCorrectAnswer )? "icon-correct" : "icon-wrong";
			_answerHtml = _answerHtml.replace("#icon-question#", status);

			jsonQuestion = new JSONObject();
			jsonQuestion.put("status", _status);
			jsonQuestion.put("option", jsonOption);
		}catch(Exception e){
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("rootPath", _rootPath);
			hm.put("questionId", Integer.toString(_id));
			hm.put("answer", jsonAnswer.toString());
			// The report carries the root path, the question id and the raw answer array under tag
			// ER:33.
			NordeTroAppTemplateActivity.reportBug(e, "ER:33", hm, TAG);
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
	
	/**
	 * Reads the score column of the question row as an int.
	 */
	public int getMaxScore(){
		return _cursorQuestion.getInt(ID_COLUMN_QUESTION_SCORE);
	}
	
	public int getCountOption(){
		return _cursorOption.getCount();
	}
	
	/**
	 * Returns the list itself, not a copy, so a caller's changes alter how check reads the
	 * answers.
	 */
	public List<Integer> getOrder(){
		return _order;
	}
	
	/**
	 * Moves the shared option cursor to its first row to read the row id and leaves it there, so a
	 * following check still starts from the first row.
	 */
	public int getFirstOptionId(){
		_cursorOption.moveToFirst();
		int id = _cursorOption.getInt(ID_COLUMN_OPTION_ROWID);
		_cursorOption.moveToFirst(); // Restoration
		return id;
	}

}
