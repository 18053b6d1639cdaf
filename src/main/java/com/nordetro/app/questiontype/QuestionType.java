/*
 * Abstract base for question kinds: a subclass fills the question map and option list in Construct
 * from two database cursors, and builds its HTML in renderForTaking. It also sets the type,
 * status, answer HTML and correct-option counters that the getters expose.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class QuestionType {
	
	int _id;
	int _status;
	String _type;
	String _answerHtml;
	protected String _rootPath;
	
	Cursor _cursorQuestion;
	Cursor _cursorOption;
	Map<String, Object> _question;
	ArrayList<HashMap<String, Object>> _option;
	
	int _countCorrectOption;
	int _countOption;
	int _countTotalCorrectOption;
	
	public QuestionType() {
		_answerHtml = "";
		_question = null; 	// a dictionary
		_option = null; 	// an array of dictionary 
	}

	public abstract boolean Construct(Cursor aQuestion, Cursor aOption);
	public abstract String renderForTaking();
	public String getType() { return _type; }
	public int getStatus()  { return _status; }
	public String getAnswerHTML() { return _answerHtml; }
	public int getCountCorrectOption() { return _countCorrectOption; }
	public int getCountTotalCorrectOption() {return _countTotalCorrectOption; }
	
	/**
	 * Closes and clears each held cursor; a second call finds nulls and does nothing.
	 */
	public void free() {
		if (_cursorOption != null) {
			_cursorOption.close();
			_cursorOption = null;
		}
		if (_cursorQuestion != null) {
			_cursorQuestion.close();
			_cursorQuestion = null;
		}
	}
}
