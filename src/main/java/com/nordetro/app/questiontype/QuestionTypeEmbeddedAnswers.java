/*
 * Turns an embedded-answers question, whose text holds markers such as {#1}, into an HTML form for
 * answering and an HTML review, then grades the reply. Construct stores the question cursor and
 * the option cursor. renderForTaking walks the option rows, grouped by embedded id, and builds
 * input widgets for each marker. It also builds a parallel review fragment full of #textN# and
 * #iconN# placeholders, appends that review to _answerHtml and rewinds the option cursor. check
 * must run afterwards: it walks the same rows again, fills or clears those placeholders from the
 * reply, and returns per-option and overall status as JSON.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;
import android.text.TextUtils;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/* Question Type: Embedded Answers
 */
public class QuestionTypeEmbeddedAnswers extends QuestionType {
	/**
	 * Column positions in the question cursor, read by index, so the query behind that cursor must
	 * select its columns in exactly this order.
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
	private static final int ID_COLUMN_QUESTION_FEEDBACK_WRONG = 9;
	private static final int ID_COLUMN_QUESTION_STATUS = 10;
	
	/**
	 * Column positions in the option cursor, where each row is one option of one embedded answer;
	 * the same ordering rule holds.
	 */
	private static final int ID_COLUMN_OPTION_ID = 0;
	private static final int ID_COLUMN_OPTION_QUESTIONID = 1;
	private static final int ID_COLUMN_OPTION_EMBEDDED_ID = 2;
	private static final int ID_COLUMN_OPTION_EMBEDDED_TYPE = 3;
	private static final int ID_COLUMN_OPTION_TEXT = 4;
	private static final int ID_COLUMN_OPTION_HINT = 5;
	private static final int ID_COLUMN_OPTION_EXPLANATION = 6;
	private static final int ID_COLUMN_OPTION_FRACTION = 7;
	private static final int ID_COLUMN_OPTION_CORRECT = 8;
    private static final int ID_COLUMN_OPTION_ANSWER = 9;
    private static final int ID_COLUMN_OPTION_STATUS = 10;
	
    private static final String TAG = "QuestionTypeEmbeddedAnswers";
    
	/**
	 * Keeps the root path in the inherited field; the cursors and id are set only by Construct.
	 */
	public QuestionTypeEmbeddedAnswers(String rootPath) {
		_rootPath = rootPath;
	}
	
	/**
	 * Only stores the two cursors and reads the question id, so the question cursor must already
	 * sit on its row. The option cursor is read later by renderForTaking and check, starting from
	 * wherever it is positioned. Always returns true.
	 */
	@Override
	public boolean Construct(final Cursor cursorForQuestion, final Cursor cursorForOption) {
		_cursorOption = cursorForOption;
		_cursorQuestion = cursorForQuestion;
		_id = cursorForQuestion.getInt(ID_COLUMN_QUESTION_ID);
		_type = "embedded-answers";
		
		return true;
	}

	/**
	 * Reads rows from the option cursor's current position in a do-while, so the cursor must sit
	 * on the first of at least one row. Rows of one embedded answer must be adjacent: a group ends
	 * only when embeddedId changes between consecutive rows, and marker {#N} is replaced once,
	 * when group N is closed.
	 */
	@Override
	public String renderForTaking() {
		String sHtml = "";
		String sQuestion;
		
		int optionId;
		String sOption;
		
		// Embedded Answer
		int embeddedId;
		// -1 marks that no group is open yet, so the first row doesn't try to close one.
		int savedEmbeddedId = -1;
		// 1-based position of the row inside its group; it is also the radio, checkbox and
		// dropdown value sent back in the reply. Example: embedded ids 1,1,2 give positions 1,2,1.
		int embeddedOptionId = 0;
		
		String type;
		String savedType="";
		// sEmbedded collects the input widgets of the open group; sForScript collects its review
		// fragment, whose placeholders check fills later.
		String sEmbedded = "";
		
		String sForScript = "";
		String sExpl;
		int intFraction;
		
		// Question
		sQuestion = _cursorQuestion.getString(ID_COLUMN_QUESTION_QUESTION);
		// Line breaks become <br /> before the text is copied, so both copies keep them.
		sQuestion = sQuestion.replace("\n", "<br />");
		// shownQuestion receives the widgets and savedQuestion the review fragments; both start
		// from the same text with the same markers.
		String shownQuestion = sQuestion;
		String savedQuestion = sQuestion;
		
		// Process the options to replace the embedded sign by html codes
		do{
			embeddedOptionId++;
			// Get all values
			optionId = _cursorOption.getInt(ID_COLUMN_OPTION_ID);
			sOption = _cursorOption.getString(ID_COLUMN_OPTION_TEXT);
			sOption = sOption.replace("\n", "<br />");
			embeddedId = _cursorOption.getInt(ID_COLUMN_OPTION_EMBEDDED_ID);
			
			type = _cursorOption.getString(ID_COLUMN_OPTION_EMBEDDED_TYPE);
			sExpl = _cursorOption.getString(ID_COLUMN_OPTION_EXPLANATION);
			intFraction = _cursorOption.getInt(ID_COLUMN_OPTION_FRACTION);
			
			// A new embedded id closes the previous group. Collected dropdown options are wrapped
			// in a select, and a text answer gets its closing parenthesis plus one #textN#/#iconN#
			// pair keyed by the embedded id. Marker {#N} is then replaced in both copies before
			// the buffers are cleared.
			if (savedEmbeddedId != embeddedId){
				if (savedEmbeddedId != -1){
					if (savedType.equals("multichoice-dropdown")){
						sEmbedded = "<select id=\"answer" + Integer.toString(savedEmbeddedId) + "\" name=\"answer" + Integer.toString(savedEmbeddedId) + "\" embeddedtype=\"" + savedType + "\" embeddedid=\"" + Integer.toString(savedEmbeddedId) + "\">" + sEmbedded + "</select>";
					} else if (savedType.equals("shortanswer") || savedType.equals("numerical")){
						sForScript += ")";
						sForScript += "#text" + Integer.toString(savedEmbeddedId) + "#" + "<span class=\"#icon" + Integer.toString(savedEmbeddedId) + "#\"></span>";
					}
					
					String original = "{#" + Integer.toString(savedEmbeddedId) + "}";
					shownQuestion = shownQuestion.replace(original, sEmbedded);
					savedQuestion = savedQuestion.replace(original, sForScript);
					sEmbedded = "";
					sForScript = "";
					// Reset to 1, not 0, because the current row was already counted as the first
					// of the new group.
					embeddedOptionId = 1;
				}
			}

			// Radio choices carry placeholders keyed by option id, one pair per option, while
			// dropdown, short answer and numerical use one pair keyed by embedded id; check looks
			// them up the same way.
			if (type.startsWith("multichoice", 0)){
				if (type.equals("multichoice") || type.equals("multichoice-vertical") || type.equals("multichoice-horizontal")){
					sEmbedded += "<div class=\"option-space\">";
					sEmbedded += "<input type=\"radio\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
					"_" + Integer.toString(embeddedOptionId) + "\" value=\"" + Integer.toString(embeddedOptionId) + "\" data-embeddedtype=\"" + type + "\" data-embeddedid=\""
					+ Integer.toString(embeddedId) + "\">";
                    sEmbedded += "<label for=\"answer" + Integer.toString(embeddedId) + "[]\">" + sOption + "</label>";
                    sEmbedded += "</div>";
					
					// The review shows options with fraction exactly 100 as checked and marked
					// correct, and its inputs are locked by an onclick that returns false.
					if (intFraction == 100) {
                        sForScript += "<div class=\"option-space\">\n";
						sForScript += "<input type=\"radio\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
						"_" + Integer.toString(embeddedOptionId) + "\" value=\"" + Integer.toString(embeddedOptionId) + "\" onclick=\"return false;\" checked=\"checked\">";
                        sForScript += "<label class=\"option-correct\" for=\"answer" + Integer.toString(embeddedId) + "[]\">" + sOption + "</label>" + " #text" + Integer.toString(optionId) + "#" + "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>\n";
						if (sExpl != null && !sExpl.equals("")) sForScript += "<br /><strong>Explanation</strong>:" + sExpl;
						sForScript += "</div>\n";
					} else {
						sForScript += "<div class=\"option-space\">\n";
						sForScript += "<input type=\"radio\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
						"_" + Integer.toString(embeddedOptionId) + "\" value=\"" + Integer.toString(embeddedOptionId) + "\" onclick=\"return false;\">";
                        sForScript += "<label for=\"answer" + Integer.toString(embeddedId) + "[]\">" + sOption + "</label>" + " #text" + Integer.toString(optionId) + "#" + "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>\n";
						if (sExpl != null && !sExpl.equals("")) sForScript += "<br /><strong>Explanation</strong>:" + sExpl;
						sForScript += "</div>\n";
					}					
				} else if (type.equals("multichoice-dropdown")){
					// Dropdown options only add an <option>; the review lists just the options
					// with fraction 100, each followed by the group's placeholders.
					sEmbedded += "<option value=\"" + Integer.toString(embeddedOptionId) +"\">" + sOption + "</option>";
					if (intFraction == 100){
						sForScript += "<strong>" + sOption + "</strong>" + " #text" + Integer.toString(embeddedId) + "#" + "<span class=\"#icon" + Integer.toString(embeddedId) + "#\"></span>\n";
					}
				}
			} else if (type.equals("multiresponse")) {
				// Same layout as the radio choices but with checkboxes, so several positions can
				// be sent back.
				sEmbedded += "<div class=\"option-space\">";
				sEmbedded += "<input type=\"checkbox\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
				"_" + Integer.toString(embeddedOptionId) + "\" value=\"" + Integer.toString(embeddedOptionId) + "\" data-embeddedtype=\"" + type + "\" data-embeddedid=\""
				+ Integer.toString(embeddedId) + "\">";
                sEmbedded += "<label for=\"answer" + Integer.toString(embeddedId) + "[]\">" + sOption + "</label>";
                sEmbedded += "</div>";
				
				if (intFraction == 100){
					sForScript += "<div class=\"option-space\">\n";
					sForScript += "<input type=\"checkbox\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
					"_" + Integer.toString(embeddedOptionId) + "\" value=\"" + Integer.toString(embeddedOptionId) + "\" onclick=\"return false;\" checked=\"checked\">";
					sForScript += "<label class=\"option-correct\" for=\"answer" + Integer.toString(embeddedId) + "[]\">" + sOption + "</label>" + " #text" + Integer.toString(optionId) + "#" + "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>\n";
					if (sExpl != null && !sExpl.equals("")) sForScript += "<br /><strong>Explanation</strong>:" + sExpl;
					sForScript += "</div>\n";
				}else{
					sForScript += "<div class=\"option-space\">\n";
					sForScript += "<input type=\"checkbox\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
					"_" + Integer.toString(embeddedOptionId) + "\" value=\"" + Integer.toString(embeddedOptionId) + "\" onclick=\"return false;\">";
                    sForScript += "<label for=\"answer" + Integer.toString(embeddedId) + "[]\">" + sOption + "</label>" + " #text" + Integer.toString(optionId) + "#" + "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>\n";
					if (sExpl != null && !sExpl.equals("")) sForScript += "<br /><strong>Explanation</strong>:" + sExpl;
					sForScript += "</div>\n";
				}				
			} else if (type.equals("shortanswer")) {
				// Only the first row of a group adds the text box, so each short answer has one
				// input however many accepted answers it has.
				if (savedEmbeddedId != embeddedId){
					sEmbedded += "<input type=\"text\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
					"_" + Integer.toString(embeddedOptionId) + "\" embeddedtype=\"" + type + "\" embeddedid=\"" + Integer.toString(embeddedId) +"\">";
				}
				// An option text of exactly "*" is left out of the listed answers; the others
				// build a list such as "(a, b", and closing the group adds ")" and the
				// placeholders.
				if (!sOption.equals("*")){
					if (!sForScript.equals("")) {sForScript += ", ";}
					else {sForScript +="(";}
					sForScript += "<strong>" + sOption + "</strong>";
				}
			} else if (type.equals("numerical")) {
				if (savedEmbeddedId != embeddedId){
					sEmbedded += "<input type=\"text\" name=\"answer" + Integer.toString(embeddedId) + "[]\" id=\"answer_" + Integer.toString(embeddedId) + "_" + Integer.toString(_id) + 
					"_" + Integer.toString(embeddedOptionId) + "\" embeddedtype=\"" + type + "\" embeddedid=\"" + Integer.toString(embeddedId) +"\">";
				}
				
				// Numerical options are all listed; the first one opens the list with "(".
				if (!sForScript.equals("")) {sForScript += ", ";}
				else {sForScript +="(";}
				sForScript += "<strong>" + sOption + "</strong>";
			}
			
			// The saved values let the next row see whether it starts a new group and how to close
			// this one.
			savedEmbeddedId = embeddedId;
			savedType = type;
		}while(_cursorOption.moveToNext());
		
		// For type drop down list box
		if (savedType.equals("multichoice-dropdown")){
			// The loop never closes the last group, so it is closed after the loop: this wraps its
			// dropdown options, and the else branch adds the closing parenthesis and placeholders
			// for a text answer.
			sEmbedded = "<select name=\"answer" + Integer.toString(embeddedId) + "\" embeddedtype=\"" + savedType + "\" embeddedid=\"" + Integer.toString(savedEmbeddedId) + "\">" + sEmbedded + "</select>";
		} else if (savedType.equals("shortanswer") || savedType.equals("numerical")){
			sForScript += ")";
			sForScript += "#text" + Integer.toString(savedEmbeddedId) + "#" + "<span class=\"#icon" + Integer.toString(savedEmbeddedId) + "#\"></span>";
		}
		
		String original = "{#" + Integer.toString(savedEmbeddedId) + "}";
		shownQuestion = shownQuestion.replace(original, sEmbedded);
		// A marker {#N} with no rows of embedded id N stays as it is in both copies.
		savedQuestion = savedQuestion.replace(original, sForScript);

		// Render for question type
		sHtml += "<form methode=\"post\" id=\"frmQuestion\" name=\"frmQuestion\">";
        sHtml += "<div class=\"space\">";
		sHtml += "<span class=\"question-title\">"+"</span>"+shownQuestion;

		sHtml += "</div>";
		sHtml	+= "</form>";
		
		savedQuestion.replace(original, savedQuestion);
		// _answerHtml is appended to, not reset, here and carries #feedback# and
		// #feedback-general# for check to fill.
		_answerHtml += "<div class=\"question-container\">\n";
		_answerHtml += savedQuestion;

        sHtml += "<div class=\"space\">";
		sHtml += "</div>";
		_answerHtml += "<div class=\"space\">#feedback#</div>";
		_answerHtml += "<div class=\"general-feedback\">#feedback-general#</div>";
		_answerHtml += "</div>";
		
		// Rewinds the option cursor so check can read the rows again from the first one; check
		// does not rewind it afterwards.
		_cursorOption.moveToFirst();
		
		return sHtml;
	}

	/**
	 * Grades a reply in which element k answers embedded id k+1. The element is an int position
	 * for a choice, a pipe-separated string of positions for multiresponse, or text for short and
	 * numerical answers. Example: [2, "1|3", "cat"] answers embedded ids 1, 2 and 3.
	 * renderForTaking must have run first, both for the placeholders and for the rewound cursor.
	 */
	@Override
	public JSONObject check(JSONArray answer) {
		JSONObject jsonQuestion;
		
		try{
			// Options
			int countOption = 0;
			
			// Embedded Answer
			int embeddedId;
			// -1 marks that no group is open yet, as in renderForTaking.
			int savedEmbeddedId = -1;
			int embeddedOptionId = 0;
			
			int optionId;
			String optionText;
			int intFraction;
			
			// These two flags span the whole question; the embeddedHas flags below cover only the
			// current text group.
			boolean haveCorrectAnswer = false;
			boolean haveWrongAnswer = false;
			String replace = "";
			String original = "";
			
			String type;
			String sSavedType = "";
			
			
			JSONArray jsonOption = new JSONArray();
			JSONObject jsonItem = null;
			
			_countTotalCorrectOption = 0;
			
			// For embedded
			boolean embeddedHasCorrectOption = false;
			boolean embeddedHasWrongOption = false;
			int iEmbeddedAnswer = -1;
			double dEmbeddedAnswer = -1;
			String sEmbeddedAnswer ="";
			String[] aEmbeddedAnswer = null;
			
            // Per-row status: 21 for chosen with full fraction, 22 for chosen without it, 11 for
            // full fraction but not chosen, 12 for neither. A row of any other type keeps the
            // previous value.
            int status = 12; // Default val
			
			do{
				countOption ++;
				
				optionId = _cursorOption.getInt(ID_COLUMN_OPTION_ID);
				optionText = _cursorOption.getString(ID_COLUMN_OPTION_TEXT);
				embeddedId = _cursorOption.getInt(ID_COLUMN_OPTION_EMBEDDED_ID);
				type = _cursorOption.getString(ID_COLUMN_OPTION_EMBEDDED_TYPE);
				intFraction = _cursorOption.getInt(ID_COLUMN_OPTION_FRACTION);
				
				embeddedOptionId ++;
				
				// On the first row of a new group, the previous text group's placeholders are
				// filled from its flags, the group flags reset, and the reply for this embedded id
				// is read once.
				if (embeddedId != savedEmbeddedId){
					if (savedEmbeddedId != -1){
						if (sSavedType.equals("shortanswer") || sSavedType.equals("numerical")){
							// Any matching full-fraction option wins. With accepted answers cat
							// and dog and a reply of dog, the cat row sets the wrong flag but the
							// dog row sets the correct flag, so the group shows as correct. Only a
							// wrong flag with no correct flag shows the reply and a wrong icon.
							if (embeddedHasWrongOption && !embeddedHasCorrectOption){
								original = "#text" + Integer.toString(savedEmbeddedId) + "#";
								replace = "<span class=\"your-answer\">(your answer: " + TextUtils.htmlEncode(sEmbeddedAnswer) + ")</span>";
								_answerHtml = _answerHtml.replace(original, replace);	

								original = "#icon" + Integer.toString(savedEmbeddedId) + "#";
								replace = "icon-option-wrong";
								_answerHtml = _answerHtml.replace(original, replace);
							} else if (embeddedHasCorrectOption) {
								original = "#text" + Integer.toString(savedEmbeddedId) + "#";
								replace = "";
								_answerHtml = _answerHtml.replace(original, replace);	

								original = "#icon" + Integer.toString(savedEmbeddedId) + "#";
								replace = "icon-option-correct";
								_answerHtml = _answerHtml.replace(original, replace);
							} else {
								original = "#text" + Integer.toString(savedEmbeddedId) + "#";
								replace = "";
								_answerHtml = _answerHtml.replace(original, replace);	

								original = "#icon" + Integer.toString(savedEmbeddedId) + "#";
								replace = "icon-option-wrong";
								_answerHtml = _answerHtml.replace(original, replace);
							}
						}
					}
					embeddedOptionId = 1;
					embeddedHasCorrectOption = false;
					embeddedHasWrongOption = false;

					// One JSON item per group, carrying the id of its first row. It is appended to
					// jsonOption once per row, so a three-option group puts the same object in
					// three times, and its status is that of the last row.
					jsonItem = new JSONObject();
					jsonItem.put("id", optionId);
					
					if (type.startsWith("multichoice", 0)){
						// Embedded ids are 1-based; an id beyond the reply's length throws, and
						// check returns null.
						iEmbeddedAnswer = answer.getInt(embeddedId - 1);
						jsonItem.put("answer", iEmbeddedAnswer);
					}else if (type.equals("multiresponse")) {
						sEmbeddedAnswer = answer.getString(embeddedId - 1);
						aEmbeddedAnswer = sEmbeddedAnswer.split("\\|");
						jsonItem.put("answer", sEmbeddedAnswer);
					}else if (type.equals("shortanswer")) {
						sEmbeddedAnswer = answer.getString(embeddedId - 1);
						jsonItem.put("answer", sEmbeddedAnswer);
					}else if (type.equals("numerical")) {
						sEmbeddedAnswer = answer.getString(embeddedId - 1);
						// An unparsable numerical reply becomes NaN, which equals no option value,
						// so it never matches.
						try {
							dEmbeddedAnswer = Double.parseDouble(sEmbeddedAnswer);
						} catch (NumberFormatException e) {
							dEmbeddedAnswer = Double.NaN;
						}
						jsonItem.put("answer", sEmbeddedAnswer);
					}
				}
				
				if (type.startsWith("multichoice", 0)){
					// embeddedOptionId is this row's position in its group, the same value the
					// rendered widget sent, so equality means this option was picked.
					if (embeddedOptionId == iEmbeddedAnswer) {
						// Dropdowns show the picked text struck out at the group placeholder;
						// radio choices mark the option's own placeholder.
						if (type.equals("multichoice-dropdown")){
							original = "#text" + Integer.toString(embeddedId) + "#";
							replace = "<span class=\"your-answer\">(your answer: <strike>" + optionText + "</strike>)</span>";
						}else{
							original = "#text" + Integer.toString(optionId) + "#";
							replace = "<span class='your answer'>(your answer)</span>";
						}
						_answerHtml = _answerHtml.replace(original, replace);
						if (intFraction == 100){
							haveCorrectAnswer = true;
							_countCorrectOption ++;
							_countTotalCorrectOption ++;
 
							status = 21;									
							if (type.equals("multichoice-dropdown")){
								original = "#icon" + Integer.toString(embeddedId) + "#";
								replace = "icon-option-correct";
							}else{
								original = "#icon" + Integer.toString(optionId) + "#";
								replace = "icon-option-correct";
							}
							_answerHtml = _answerHtml.replace(original, replace);
						}else{
							status = 22;
							haveWrongAnswer = true;
							
							original = "#icon" + Integer.toString(optionId) + "#";
							replace = "icon-option-wrong";
							_answerHtml = _answerHtml.replace(original, replace);								
						}
					} else { // Not chosen
						// A full-fraction option left unpicked counts as a wrong answer for the
						// question and, for a dropdown, marks the group icon wrong.
						if (intFraction == 100) {
							status = 11;
							haveWrongAnswer = true;
							_countTotalCorrectOption ++;
							
							if (type.equals("multichoice-dropdown")){
								original = "#icon" + Integer.toString(embeddedId) + "#";
								replace = "icon-option-wrong";
								_answerHtml = _answerHtml.replace(original, replace);
							}
						} else {
                            status = 12;
						}

						// Radio options that were not picked lose both their placeholder text and
						// their empty icon span, so no unpicked radio option shows a note or an
						// icon.
						if (type.equals("multichoice") || type.equals("multichoice-vertical") || type.equals("multichoice-horizontal")){
							original = "#text" + Integer.toString(optionId) + "#";
							replace = "";
							_answerHtml = _answerHtml.replace(original, replace);

							original = "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>";
							_answerHtml = _answerHtml.replace(original, replace);
						}					
					}
				}else if (type.equals("multiresponse")) {
					if (intFraction == 100){
						// Positions are matched against the split reply; see _checkAnswerInArray
						// for what a non-numeric part does.
						if (_checkAnswerInArray(embeddedOptionId, aEmbeddedAnswer)) {
							original = "#text" + Integer.toString(optionId) + "#";
							replace = "<span class='your answer'>(your answer)</span>";
							_answerHtml = _answerHtml.replace(original, replace);	

							status = 21;
							haveCorrectAnswer = true;
							_countCorrectOption ++;	
							_countTotalCorrectOption ++;

							original = "#icon" + Integer.toString(optionId) + "#";
							replace = "icon-option-correct";
							_answerHtml = _answerHtml.replace(original, replace);
						} else {
							// A full-fraction box left unticked loses its placeholder span
							// entirely and counts as a wrong answer for the question.
							status = 11;
							original = "#text" + Integer.toString(optionId) + "#" + "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>";
							replace = "";
							_answerHtml = _answerHtml.replace(original, replace);
							
							haveWrongAnswer = true;
							_countTotalCorrectOption ++;
							original = "#text" + Integer.toString(optionId) + "#" + "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>";
							replace = "";
							_answerHtml = _answerHtml.replace(original, replace);
						}						
					}else{
						if (_checkAnswerInArray(embeddedOptionId, aEmbeddedAnswer)) {
							original = "#text" + Integer.toString(optionId) + "#";
							replace = "<span class='your answer'>(your answer)</span>";
							_answerHtml = _answerHtml.replace(original, replace);

							status = 22;
							haveWrongAnswer = true;
							
							original = "#icon" + Integer.toString(optionId) + "#";
							replace = "icon-option-wrong";
							_answerHtml = _answerHtml.replace(original, replace);	
						}else{
							status = 12;

							original = "#text" + Integer.toString(optionId) + "#" + "<span class=\"#icon" + Integer.toString(optionId) + "#\"></span>";
							replace = "";
							_answerHtml = _answerHtml.replace(original, replace);
						}						
					}
				}else if (type.equals("shortanswer")) {
					// Short answers match by exact, case-sensitive String.equals, with no
					// trimming.
					if (sEmbeddedAnswer.equals(optionText)){
						if (intFraction == 100) {
							status = 21;
							haveCorrectAnswer = true;
							embeddedHasCorrectOption = true;
							_countCorrectOption ++;	
							_countTotalCorrectOption ++;
						} else {
							status = 22;																		
							haveWrongAnswer = true;
							embeddedHasWrongOption = true;
							_countTotalCorrectOption ++;
						}
					}else{
						// An unmatched accepted answer only sets the group's wrong flag. For short
						// and numerical answers, haveWrongAnswer is set only when the reply
						// matches an option without full fraction.
						if (intFraction == 100){
							status = 11;
							embeddedHasWrongOption = true;
						}else{
                            status = 12;
						}
					}
				}else if (type.equals("numerical")) {
					boolean isConvertOk = true;
					double dblOption;
					
					// A non-numeric option text makes parseDouble throw, which ends in the catch
					// and a null result.
					dblOption = Double.parseDouble(optionText);
					
					if (isConvertOk){
						// Exact double equality: a reply of 3.0 matches option text 3, and the
						// review then shows 3.0.
						if (dEmbeddedAnswer == dblOption){
							original = "#text" + Integer.toString(optionId) + "#";
							replace = "<span class=\"your-answer\">(your answer: " + Double.toString(dEmbeddedAnswer) + ")</span>";
							_answerHtml = _answerHtml.replace(original, replace);
							
							if (intFraction == 100) {
								status = 21;
								haveCorrectAnswer = true;
								embeddedHasCorrectOption = true;
								
								_countCorrectOption ++;	
								_countTotalCorrectOption ++;
							} else {
								status = 22;
								haveWrongAnswer = true;
								embeddedHasWrongOption = true;
							}
						}else{
							if (intFraction == 100){
								status = 11;
								embeddedHasWrongOption = true;
							}else{
								status = 12;
							}
						}						
					}
				}

				jsonItem.put("status", status);
				jsonOption.put(jsonItem);
				
				savedEmbeddedId = embeddedId;
				sSavedType = type;
			}while(_cursorOption.moveToNext());
			
			//Check last embedding type
			if (sSavedType.equals("shortanswer") || sSavedType.equals("numerical")){
				// The last text group is closed here, after the loop. A wrong reply is shown
				// struck out without the your-answer label, and an empty reply shows nothing.
				if (embeddedHasWrongOption && !embeddedHasCorrectOption){
					original = "#text" + Integer.toString(savedEmbeddedId) + "#";
					replace = sEmbeddedAnswer.equals("") ? "" : "<em><strike>" + TextUtils.htmlEncode(sEmbeddedAnswer) + "</strike></em>";
					_answerHtml = _answerHtml.replace(original, replace);	

					original = "#icon" + Integer.toString(savedEmbeddedId) + "#";
					replace = "icon-option-wrong";
					_answerHtml = _answerHtml.replace(original, replace);
				} else if (embeddedHasCorrectOption) {
					original = "#text" + Integer.toString(savedEmbeddedId) + "#";
					replace = "";
					_answerHtml = _answerHtml.replace(original, replace);	

					original = "#icon" + Integer.toString(savedEmbeddedId) + "#";
					replace = "icon-option-correct";
					_answerHtml = _answerHtml.replace(original, replace);
				} else {
					original = "#text" + Integer.toString(savedEmbeddedId) + "#";
					replace = "";
					_answerHtml = _answerHtml.replace(original, replace);	

					original = "#icon" + Integer.toString(savedEmbeddedId) + "#";
					replace = "icon-option-wrong";
					_answerHtml = _answerHtml.replace(original, replace);
				}
			}
			
			// General feedback
			original = "#feedback-general#";
			// Non-empty general feedback is wrapped in its own div; empty text clears the
			// placeholder.
			String sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_GENERAL);
			
			if (!sTemp.equals("")){
				replace = "<div class=\"general-feedback\">" + sTemp + "</div>";
			}else{
				replace = "";
			}
			_answerHtml = _answerHtml.replace(original, replace);	

			// Result feedback: partially correct, correct or wrong
			if (haveCorrectAnswer){
				if (haveWrongAnswer){
					_status = 1;
					original = "#feedback#";
					sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT);
					
					if (!sTemp.equals("")){
						replace = "<span class=\"feedback-pcorrect\">" + sTemp + "</span>";
					}else{
						replace = "";
					}
					_answerHtml = _answerHtml.replace(original, replace);						
				}else{
					_status = 2;
					
					original = "#feedback#";
					sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_CORRECT);

					if (!sTemp.equals("")){
						replace = "<span class=\"feedback-correct\">" + sTemp + "</span>";
					}else{
						replace = "";
					}
					_answerHtml = _answerHtml.replace(original, replace);
				}
			}else{
				_status = 0;

				original = "#feedback#";
				sTemp = _cursorQuestion.getString(ID_COLUMN_QUESTION_FEEDBACK_WRONG);
				
				if (!sTemp.equals("")){
					replace = "<span class=\"feedback-wrong\">" + sTemp + "</span>";
				}else{
					replace = "";
				}
				_answerHtml = _answerHtml.replace(original, replace);
			}
					
			// Question status
			if (!haveWrongAnswer && haveCorrectAnswer){
				replace = "icon-correct";
			}else{
				replace = "icon-wrong";
			}
			original = "#icon-question#";
			_answerHtml = _answerHtml.replace(original, replace);
			
			jsonQuestion = new JSONObject();
			jsonQuestion.put("status", _status);
			jsonQuestion.put("option", jsonOption);
		} catch (Exception e) {
			// The question id and raw reply go with the error report, and the caller receives null
			// instead of a status.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("questionId", Integer.toString(_id));
			map.put("answer", answer.toString());
			NordeTroAppTemplateActivity.reportBug(e,"ER:35", map, "QuestionTypeEmbeddedAnswers");
			return null;
		}
		return jsonQuestion;
	}
	
	/**
	 * Counts every option row across all embedded answers, not the number of markers.
	 */
	public int getCountOption(){
		return _cursorOption.getCount();
	}

	/**
	 * Reads the score column from the row the question cursor sits on.
	 */
	public int getMaxScore(){
		return _cursorQuestion.getInt(ID_COLUMN_QUESTION_SCORE);
	}
	
	/**
	 * Returns true when value equals any pipe-separated part of the reply, e.g. 3 in ["1","3"].
	 * Parts are parsed until a match, so a non-numeric part before the match throws
	 * NumberFormatException into check's catch. That includes the single empty part an empty reply
	 * splits into.
	 */
	private boolean _checkAnswerInArray(int value, String[] answer){
		int convertedAnswer;
		boolean find = false;
		
		for(int i=0;i<answer.length;i++){
			convertedAnswer = Integer.parseInt(answer[i]);
			if (value == convertedAnswer) {
				find = true;
				break;
			}
		}
		return find;
	}
}
