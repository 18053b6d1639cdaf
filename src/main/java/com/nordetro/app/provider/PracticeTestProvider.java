/*
 * Runs a practice test stored in a SQLite file: it opens the file, reads the test header, draws a
 * random set of question rowids and splits them by group, then walks the taker through group
 * headers and questions one call at a time. Each answer is graded only when the next item is
 * requested. The walk is driven by counters that startTest resets and getQuestion advances, and
 * the question object built by _getQuestionInfo stays in _pQuestionSaved until _evaluateAnswers
 * grades and frees it. Grading writes answers, statuses and statistics back to the database and
 * appends HTML to _summary, whose #...# placeholders endTest fills once the percent is known.
 * Callers need Construct, viewTest, startTest, repeated getQuestion calls, then endTest, and free
 * to close the database.
 */
package com.nordetro.app.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.helper.TestDatabaseHelper;
import com.nordetro.app.questiontype.QuestionType;
import com.nordetro.app.questiontype.QuestionTypeEmbeddedAnswers;
import com.nordetro.app.questiontype.QuestionTypeFillTheBlank;
import com.nordetro.app.questiontype.QuestionTypeMatching;
import com.nordetro.app.questiontype.QuestionTypeMultipleChoice;
import com.nordetro.app.questiontype.QuestionTypeMultipleResponse;
import com.nordetro.app.questiontype.QuestionTypeNumericResponse;
import com.nordetro.app.questiontype.QuestionTypeSequence;
import com.nordetro.app.questiontype.QuestionTypeTextResponse;
import com.nordetro.app.utils.MyDateUtils;
import com.nordetro.app.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeTestProvider {
	/**
	 * Tag passed to most debug and bug-report calls made by this class.
	 */
	private static final String TAG = "TakeTestProvider";
	
	// status
	static private final int STATUS_QUESTION_UNANSWER = -1;
	/**
	 * These values match question.status in the database and the getStatus results of the question
	 * objects; the statistics methods map -1..2 to array slots 0..3.
	 */
	static private final int STATUS_QUESTION_WRONG = 0;
	static private final int STATUS_QUESTION_PARTIALLY_CORRECT = 1;
	static private final int STATUS_QUESTION_CORRECT = 2;
	
	/**
	 * Positions of the columns in a message query that selects rowid, name, message, value_from
	 * and value_to in that order.
	 */
	private static final int ID_COLUMN_MESSAGE_ROWID = 0;
	private static final int ID_COLUMN_MESSAGE_NAME = 1;
	private static final int ID_COLUMN_MESSAGE_MESSAGE = 2;
	private static final int ID_COLUMN_MESSAGE_FROM = 3;
	private static final int ID_COLUMN_MESSAGE_TO = 4;
	
	/**
	 * Positions of the columns in the comma-joined list built in viewTest, so the two must change
	 * together.
	 */
	private static final int ID_COLUMN_TEST_ID = 0;
	private static final int ID_COLUMN_TEST_TITLE = 1;
	private static final int ID_COLUMN_TEST_DESCRIPTION = 2;
	private static final int ID_COLUMN_TEST_START_MESSAGE = 3;
	private static final int ID_COLUMN_TEST_DURING_MESSAGE = 4;
	private static final int ID_COLUMN_TEST_END_MESSAGE = 5;
	private static final int ID_COLUMN_TEST_COUNT_GROUP = 6;
	private static final int ID_COLUMN_TEST_COUNT_QUESTION = 7;
	private static final int ID_COLUMN_TEST_SCORE_TYPE = 8;
	private static final int ID_COLUMN_TEST_MAX_TIME = 9;
	private static final int ID_COLUMN_TEST_FINISHED = 10;
	private static final int ID_COLUMN_TEST_SCORE = 11;
	
	/**
	 * Positions of the columns in a group query that selects name, intro, message and
	 * count_question in that order.
	 */
	private static final int ID_COLUMN_GROUP_NAME = 0;
	private static final int ID_COLUMN_GROUP_INTRODUCTION = 1;
	private static final int ID_COLUMN_GROUP_MESSAGE = 2;
	private static final int ID_COLUMN_GROUP_COUNT_QUESTION = 3;
	
	/**
	 * Set by Construct and used by every query here; free closes it and sets it back to null.
	 */
	TestDatabaseHelper _dbHelper = null;
	/**
	 * Fetched lazily by _updateAppContentTestData the first time a score is saved.
	 */
	AppContentProvider _appContentProvider = null;

	// for test
	private int _testId;
	/**
	 * Test header values cached by viewTest and used later by startTest and endTest.
	 */
	private String _testTitle;
	private String _testStartMessage;
	private String _testDuringMessage;
	private String _testEndMessage;
	private String _testScoreType;
	private int _testMaxTime;
	private int _testCountGroup;
	/**
	 * Number of questions in the test, read by viewTest; _createSession draws rowids from 1 up to
	 * this value.
	 */
	private int _maxTestQuestion;
	
	// for test taking
	private int _countCorrectOption;	// correct options of the answered questions
	/**
	 * Each graded question adds questionScore times its correct options divided by its total
	 * correct options; this sum is the numerator for the "option" score type.
	 */
	private double _countOptionScore; 	// score by options
	/**
	 * Question number shown to the taker; it rises on each header and each question and drops by
	 * one at the end of a group, so after the test it equals the number of questions shown.
	 */
	private int  _countQuestionId;		// global counter
	/**
	 * Position inside the current group: 0 means the next call returns the group header, and n > 0
	 * means the header and n - 1 questions have been shown.
	 */
	private int _countQuestion;
	/**
	 * 1-based index into _sessionGroupId; once it passes _maxGroup, getQuestion returns the end
	 * message.
	 */
	private int _countGroup;
	/**
	 * Number of questions requested in startTest, used as the "of m" part of every question label.
	 */
	private int _maxQuestion;
	/**
	 * Number of session questions in the current group, set by _getGroupInfo from the session
	 * list.
	 */
	private int _maxGroupQuestion;
	/**
	 * Number of groups in this session, set by _createSession.
	 */
	private int _maxGroup;
	/**
	 * Sum of getMaxScore of every graded question; the denominator for both score types in
	 * endTest.
	 */
	private double _countTotalScore; 		// all of possible score
	/**
	 * Sum of the maximum scores of fully correct questions only; partially correct questions add
	 * nothing here.
	 */
	private double _countQuestionScore; // score by corrected questions
	/**
	 * Sum of getCountTotalCorrectOption over graded questions; endTest treats zero as a 0% option
	 * score.
	 */
	private int _countTotalCorrectOption;
	/**
	 * Summed over all graded questions, not per question.
	 */
	private int _countTotalOption;		// count total options of a question(all questions)
	/**
	 * Stored as count_question in test_statistics.
	 */
	private int _countCorrectQuestion;	// count correct questions
	/**
	 * Results page HTML built up through the session; holds #level-...# and #icon-questionN#
	 * placeholders until they are replaced.
	 */
	private String _summary = "";
	/**
	 * One inner list of question rowids per group, in group_id order, each shuffled; index with a
	 * 0-based question and a 1-based group through _getQuestionIdFromIndex.
	 */
	private ArrayList< ArrayList<Integer> > _sessionQuestionId = null; //store all of ids of question in a group
	/**
	 * Group ids in the same order as the lists in _sessionQuestionId.
	 */
	private ArrayList<Integer> _sessionGroupId = null; 			//store all groupId
	/**
	 * Question object currently shown to the taker, graded and freed on the next getQuestion call.
	 */
	private QuestionType _pQuestionSaved = null;
	/**
	 * Type string read from the question table for the question now shown.
	 */
	private String _currQuestionType; 			//type of the current question
	
	// path
	private String _rootPath = ""; 
	/**
	 * Database file path, also included in most bug reports.
	 */
	private String _filePath = "";
	/**
	 * Kept from Construct.
	 */
	private Context _context;
	
	/**
	 * Stores both paths, opens the database at filePath and checks its version. It returns false
	 * when the file is missing, when the version check fails or on any exception; in the last two
	 * cases free releases the helper first. rootPath is handed to question objects and media
	 * rendering.
	 */
	public boolean Construct(Context context, String rootPath, String filePath)
	{
		try
		{
			_rootPath = rootPath;
			_filePath = filePath;
			
			// The existence check runs before the helper is built, so a missing file returns false
			// without opening anything.
			File temp = new File(filePath);
			if(!temp.exists())
			{
				NordeTroAppTemplateActivity.debug(TAG, "File not found " + temp.getAbsolutePath());
				return false;
			}
			
			_context = context;
			_dbHelper = new TestDatabaseHelper(context, filePath);
			_dbHelper.openDatabase();
			if(_dbHelper == null)
			{
				return false;
			}
			// A failed version check frees the helper so no open database is left behind.
			if(!_dbHelper.checkVersion())
			{
				free();
				return false;
			}
		}
		catch(SQLException e)
		{
			free();
			// Bug reports carry the file path and whether the file exists at the time of the
			// failure.
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:11", message, TAG);
			return false;
		}
		catch(Exception e)
		{
			free();
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));

			NordeTroAppTemplateActivity.reportBug(e, "ER:12", message, TAG);
			return false;
		}	
		
		return true;
	}
	
	// ------------------------------------------------------------------------
	//                     PUBLIC API
	// ------------------------------------------------------------------------
	
	/**
	* View test
	* @param testId: test id
	* @return {String/JSONObject} returns test header
	*/
	public JSONObject viewTest(int testId)
	{
		// Reads the test row, caches title, messages, score type and question count for the
		// session methods, and returns title, description and count_question. It returns null when
		// the query gives no cursor or anything throws.
		Cursor cursorTest = null;
		JSONObject oJsonData;
		
		try
		{
			String columns[] = new String[1];
			// The columns go as one comma-joined string, so the ID_COLUMN_TEST_* positions follow
			// this order.
			columns[0] = "id, title, description, start_message, during_message, end_message, count_group, count_question, score_type, max_time, finished, score";
			cursorTest = this._dbHelper.get("test", columns);
			
			if(cursorTest != null)
			{
				// startTest, _createSession and endTest depend on these cached values, so viewTest
				// must run before startTest.
				_maxTestQuestion = cursorTest.getInt(ID_COLUMN_TEST_COUNT_QUESTION);
				_testTitle = cursorTest.getString(ID_COLUMN_TEST_TITLE);
				_testStartMessage = cursorTest.getString(ID_COLUMN_TEST_START_MESSAGE);
				_testDuringMessage = cursorTest.getString(ID_COLUMN_TEST_DURING_MESSAGE);
				_testEndMessage = cursorTest.getString(ID_COLUMN_TEST_END_MESSAGE);
				_testScoreType = cursorTest.getString(ID_COLUMN_TEST_SCORE_TYPE);
				// testId is stored only for _updateAppContentTestData; the query reads the test
				// table without filtering by it.
				_testId = testId;
				
				oJsonData = new JSONObject();
				oJsonData.put("title", cursorTest.getString(ID_COLUMN_TEST_TITLE));
				oJsonData.put("description", cursorTest.getString(ID_COLUMN_TEST_DESCRIPTION));
				oJsonData.put("count_question", _maxTestQuestion);
				
				cursorTest.close();
			}
			else
			{
				// A null cursor gives a null result and leaves the cached fields unchanged.
				oJsonData = null;
			}
		}
		catch(Exception e)
		{
			// On any failure the cursor is closed and null is returned after reporting.
			if(cursorTest != null)
			{
				cursorTest.close();
			}
		
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));

			NordeTroAppTemplateActivity.reportBug(e, "ER:2", message, TAG);
			return null;
		} 
		
		return oJsonData;
	}
	
	/**
	* Get taking statistics
	* @return {String/JSONObject} returns taking statistics 
	*/
	public JSONObject getStatistics()
	{
		// Local positions for the two columns of the status query below.
		final int ID_COLUMN_STATUS = 0;
		final int ID_COLUMN_COUNT = 1;
		
		String columns[] = new String[1];
		// Grouping by status yields one row per distinct status together with its question count.
		columns[0] = "status, COUNT(rowid)";
		
		String groupBy = "status";
		
		// status of all questions
		Cursor cursorStatistics = this._dbHelper.getWhere("question", columns, null, null, groupBy, null, null, null);
		// Null when the query gives no cursor.
		if(cursorStatistics == null)
		{
			return null;
		}
		
		JSONObject oJsonData = new JSONObject();
		// The do-while reads the first row before it checks isAfterLast.
		cursorStatistics.moveToFirst();
		
		// question status
		int[] arrStatistics = new int[4];
		// Slots are 0 unanswered, 1 wrong, 2 partially correct, 3 correct, and statuses outside
		// -1..2 are ignored; rows (-1, 3) and (2, 5) give [3, 0, 0, 5].
		for(int i = 0; i < 4; i++)
		{
			arrStatistics[i] = 0;
		}
		do
		{
			int nCurrentStatus = cursorStatistics.getInt(ID_COLUMN_STATUS);
			int nCount = cursorStatistics.getInt(ID_COLUMN_COUNT);
			
			switch(nCurrentStatus)
			{
			case STATUS_QUESTION_CORRECT:
				arrStatistics[3] += nCount;
				break;
			case STATUS_QUESTION_PARTIALLY_CORRECT:
				arrStatistics[2] += nCount;
				break;
			case STATUS_QUESTION_WRONG:
				arrStatistics[1] += nCount;
				break;
			case STATUS_QUESTION_UNANSWER:
				arrStatistics[0] += nCount;
				break;
			default:
				break;
			}
			
			cursorStatistics.moveToNext();
		}while(!cursorStatistics.isAfterLast());
		
		JSONArray questionStatus = new JSONArray();
		for(int i = 0; i < 4; i++)
		{
			questionStatus.put(arrStatistics[i]);
		}
		try 
		{
			// Result key is question_status, an array of four counts in slot order.
			oJsonData.put("question_status", questionStatus);
		}
		catch(JSONException e)
		{
			cursorStatistics.close();
			
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:3", message, TAG);
			return null;
		}
		
		cursorStatistics.close();
		return oJsonData;
	}
	
	/**
	* Get detail statistics
	* @return {String/JSONObject} returns detai statistics of test and question
	*/
	public JSONObject getDetailStatistics()
	{
		
		// Same status tally as getStatistics plus the test title and description; score and
		// last_taken_date are selected but not put in the result.
		String columnTest[] = new String[1];
		columnTest[0] = "title, description, score, last_taken_date";
		
		Cursor cursorTest = this._dbHelper.get("test", columnTest);
		if(cursorTest == null)
			return null;
		
		String columns[] = new String[1];
		columns[0] = "status, COUNT(rowid)";
		
		String groupBy = "status";
		
		// status of all questions		
		Cursor cursorStatistics = this._dbHelper.getWhere("question", columns, null, null, groupBy, null, null, null);
		if(cursorStatistics == null)
		{
			// The test cursor is already open here, so it is closed before returning.
			cursorTest.close();
			return null;
		}
		
		JSONObject oJsonData = new JSONObject();
		cursorStatistics.moveToFirst();
		
		// question status
		int[] arrStatistics = new int[4];
		for(int i = 0; i < 4; i++)
		{
			arrStatistics[i] = 0;
		}
		do
		{
			int nCurrentStatus = cursorStatistics.getInt(0);
			int nCount = cursorStatistics.getInt(1);
			
			switch(nCurrentStatus)
			{
			case STATUS_QUESTION_CORRECT:
				arrStatistics[3] += nCount;
				break;
			case STATUS_QUESTION_PARTIALLY_CORRECT:
				arrStatistics[2] += nCount;
				break;
			case STATUS_QUESTION_WRONG:
				arrStatistics[1] += nCount;
				break;
			case STATUS_QUESTION_UNANSWER:
				arrStatistics[0] += nCount;
				break;
			default:
				break;
			}
			
			cursorStatistics.moveToNext();
		}while(!cursorStatistics.isAfterLast());
		
		JSONArray questionStatus = new JSONArray();
		for(int i = 0; i < 4; i++)
		{
			questionStatus.put(arrStatistics[i]);
		}
		try 
		{
			// Title and description are read by position 0 and 1 of the column list above.
			oJsonData.put("title", cursorTest.getString(0));
			oJsonData.put("description", cursorTest.getString(1));
			// This key is questionStatus, while getStatistics uses question_status for the same
			// array.
			oJsonData.put("questionStatus", questionStatus);
		}
		catch(JSONException e)
		{
			cursorTest.close();
			cursorStatistics.close();
			
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:4", message, TAG);
			return null;
		}
		
		cursorTest.close();
		cursorStatistics.close();
		return oJsonData;
	}
	
	/**
	* Get taken sessions
	* @return {String/JSONObject} returns all of taken sesions(if any) 
	*/
	public JSONObject getTakenSession() throws JSONException
	{
		// Lists past sessions from test_statistics, newest first. When the query gives no cursor,
		// the result holds only countSession = 0 and no data key.
		JSONObject oJsonResult = new JSONObject();
		String columnStatistics[] = new String[1];
		columnStatistics[0] = "taken_date, duration, total_score, count_score, total_question, count_question";
		
		// Sorting by taken_date DESC puts the latest session first in the data array.
		String sortOrder = "taken_date DESC";
		Cursor cursorStatistics = this._dbHelper.getWhere("test_statistics", columnStatistics, null, null, null, null, sortOrder, null);
		
		if(cursorStatistics == null)
		{
			oJsonResult.put("countSession", new Integer(0));
		}
		else
		{
			JSONObject oJsonData;
			JSONArray oJsonTakenSession = new JSONArray();
			Date now = new Date();
			
			long time =  now.getTime();
			do
			{
				oJsonData = new JSONObject();
				// taken_date is stored in seconds, as _addTestStatistics writes it, so it is
				// multiplied by 1000L into milliseconds as a long; 1,000,000,000 seconds times
				// 1000 would overflow an int.
				String sTakenDate = DateUtils.getRelativeTimeSpanString(cursorStatistics.getInt(0)*1000L, time, 0L).toString();
				
				oJsonData.put("takenDate", sTakenDate);
				oJsonData.put("duration", cursorStatistics.getInt(1));
				oJsonData.put("totalScore", cursorStatistics.getInt(2));
				oJsonData.put("countScore", cursorStatistics.getInt(3));
				oJsonData.put("totalQuestion", cursorStatistics.getInt(4));
				oJsonData.put("countQuestion", cursorStatistics.getInt(5));
				
				oJsonTakenSession.put(oJsonData);
				
				
				cursorStatistics.moveToNext();
			}while(!cursorStatistics.isAfterLast());
			
			cursorStatistics.close();
			// countSession equals the number of rows read, the same as the length of data.
			oJsonResult.put("countSession", new Integer(oJsonTakenSession.length()));
			oJsonResult.put("data", oJsonTakenSession);
		}
		
		return oJsonResult;
	}
			 
	/**
	* Start test
	* @param numberOfQuestion: number of question 
	* @return {String/JSONObject} returns test messag(if any) 
	*/
	public JSONObject startTest(int numberOfQuestion)
	{
		// Builds a new session, resets every running counter and the summary, and returns the
		// start page data. It returns null when _createSession fails or anything throws.
		JSONObject jsonResult, oJsonData;
		
		try 
		{
			// create the questionId list for the current session
			if(!_createSession(numberOfQuestion))
			{
				return null;
			}
			
			// The counters are reset after _createSession, which sets _maxQuestion and _maxGroup
			// itself, so a repeated run starts from zero.
			_countQuestionId = 0;
			_countQuestion = 0;
			_countGroup = 0;
			_countCorrectOption = 0;
			_countTotalCorrectOption = 0;
			_countCorrectQuestion = 0;
			_countTotalOption = 0;
			_countTotalScore = 0;
			_countQuestionScore = 0;
			_countOptionScore = 0;
			// After clearing, _countGroup is set to 1 so getQuestion starts at the first group
			// header, and the summary gets its header whose #level-...# placeholders endTest
			// fills.
			_summary = "";
			
			// the very first question of the very first group for collecting the summary
			_countGroup = 1;
			
			// scoring summary
			_summary +=	"<div class=\"level-holder\">\n";
			_summary +=	"<div class=\"#level-style#\">\n";
			_summary +=	"<div class=\"level\">#level-score#</div>\n";
			_summary += "<div class=\"message\">#level-message#</div>\n";
			_summary +=	"<div class=\"score\">#level-score-summary#</div>\n";
			_summary +=	"</div>\n";
			_summary +=	"</div>\n";			

			oJsonData = new JSONObject();
			oJsonData.put("title", _testTitle);
			// An empty or null start message falls back to a fixed prompt.
			if(TextUtils.isEmpty(_testStartMessage))
			{
				_testStartMessage = "Press START to continue";
			}
			oJsonData.put("start_message", _testStartMessage);
			
			NordeTroAppTemplateActivity.debug(TAG, "during test message = " + _testDuringMessage);
			
			// An empty or null during message is sent as an empty string.
			if(TextUtils.isEmpty(_testDuringMessage))
			{
				_testDuringMessage = "";
			}
			oJsonData.put("during_message", _testDuringMessage);
			
			jsonResult = new JSONObject();
			// The caller routes the result by infoArea and infoType; testData carries title and
			// both messages.
			jsonResult.put("status", new String("OK"));
			jsonResult.put("infoArea", new String("test"));
			jsonResult.put("infoType", new String("start_message"));
			jsonResult.put("testData", oJsonData);
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:5", message, TAG);
			return null;
		}
		
		return jsonResult;
	}  
	
	 
	/**
	* Create taking session
	* @param numberOfQuestion: number of question of the session 
	* @return {boolean} returns true if the creating is success, otherwise false 
	*/
	private boolean _createSession(int numberOfQuestion)
	{
		// Draws numberOfQuestion distinct rowids, loads their group_id ordered by group, and
		// splits them into one list per group with the group ids kept in matching order.
		// numberOfQuestion above _maxTestQuestion makes the draw throw, so the method reports and
		// returns false.
		Cursor cursorQuestionId;
		
		try
		{	
			// reset the session lists
			if(_sessionQuestionId == null)
			{
				_sessionQuestionId = new ArrayList<ArrayList<Integer>>();
			}
			else{
				
				for(int i = 0; i < _sessionQuestionId.size(); i++)
				{
					_sessionQuestionId.get(i).clear();
				}
				_sessionQuestionId.clear();
			}
			
			if(_sessionGroupId == null)
			{
				_sessionGroupId = new ArrayList<Integer>();
			}
			else
			{
				_sessionGroupId.clear();
			}
			
			// Candidates run from 1 to _maxTestQuestion; with 5 questions and numberOfQuestion 3
			// the draw could be [4, 1, 5].
			ArrayList<Integer> questionIdList = _generateRandomCollection(numberOfQuestion, 0, _maxTestQuestion);
			String[] arrQuestionId = new String[numberOfQuestion];
			for(int i = 0; i < questionIdList.size(); i++)
			{
				arrQuestionId[i] = questionIdList.get(i).toString();
			}
			
			// load the group of each selected question, ordered by group
			String[] columns = new String[2];
			columns[0] = "rowid";
			columns[1] = "group_id";
			
			// The last argument orders the rows by group_id; the loop below needs the rows of one
			// group to be adjacent.
			cursorQuestionId = this._dbHelper.getWhereIn("question", columns, "rowid", arrQuestionId, null, "group_id");
			
			cursorQuestionId.moveToFirst();
			// -1 makes the first row always count as a group change.
			int last_group_id = -1;
			
			// _sessionQuestion will be used by all other functions
			ArrayList<Integer> group = null;
			int current_group_id;
			int questionId;
			do
			{
				questionId = cursorQuestionId.getInt(0);
				current_group_id = cursorQuestionId.getInt(1);
				
				// On a change of group the finished list is saved with its id; rows (4, g2), (1,
				// g2), (5, g7) give lists [[4, 1], [5]] and ids [2, 7].
				if(last_group_id != current_group_id)
				{
					if(group != null)
					{
						_sessionGroupId.add(last_group_id); // save group id
						_sessionQuestionId.add(group);
					}
					group = new ArrayList<Integer>();
					
					last_group_id = current_group_id;
				}
				
				group.add(new Integer(questionId));
				
				cursorQuestionId.moveToNext();
			}while(!cursorQuestionId.isAfterLast());
			
			// The loop saves a group only when a new one starts, so the last group is added here.
			_sessionGroupId.add(current_group_id); // save the last group id
			_sessionQuestionId.add(group);
			
			// _maxGroup is the number of distinct groups among the drawn questions.
			_maxQuestion = numberOfQuestion;
			_maxGroup = _sessionGroupId.size();
			
			// Questions are shuffled only inside each group, so groups are still visited in
			// group_id order.
			for(ArrayList<Integer> list : _sessionQuestionId)
			{
				Collections.shuffle(list);
			}
			
			cursorQuestionId.close();
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:6", message, TAG);
			return false;
		}
		
		return true;
	}
	
	/**
	* Evaluate answers
	* @param answer: user answer
	* @param questionId: question ID (rowid) of the answered question 
	* @return {void} 
	*/
	private void _evaluateAnswers(JSONArray answer, int questionId)
	{	
		// Grades answer against _pQuestionSaved, writes answers and status to the database, adds
		// to the running totals and appends the question's block to _summary. The finally block
		// frees the question object on every path.
		int status = STATUS_QUESTION_UNANSWER;
		int nQuestionIndex;
		double questionScore;
		double actualQuestionScore;
		String originalVal, replaceVal;
		JSONObject jsonQuestion;
		
		// Without a saved question nothing is graded, counted or written.
		if( _pQuestionSaved == null)
		{
			NordeTroAppTemplateActivity.debug(getClass().getName(), "QuestionType = Null");
			return;
		}
		try
		{
			String sQuestionType = _pQuestionSaved.getType();
			
			questionScore = 0.0f;
			// When _countQuestion is 0, getQuestion has just closed a group and undone the header
			// increment, so _countQuestionId is the graded question's number; otherwise it already
			// points one past it.
			if(_countQuestion == 0)
			{
				nQuestionIndex = _countQuestionId;
			}
			else
			{
				nQuestionIndex = _countQuestionId - 1;
			}
			_summary += "<div class=\"space\">\n";
			// The #icon-questionN# placeholder is replaced with a correct or wrong icon class once
			// the status is known.
			_summary += "<span class=\"question-index #icon-question"+ nQuestionIndex +"#\"> Question "+ nQuestionIndex+ "/" + _maxQuestion + "</span>\n";
			_summary += "</div>\n";
			
			// evaluate the answer
			if(sQuestionType.equals("multiple-choice"))
			{
				int answerValue = -1;
				if(answer.length() > 0)
				{
					answerValue = answer.getInt(0);
				}
				QuestionTypeMultipleChoice pQuestionSavedMC = (QuestionTypeMultipleChoice) _pQuestionSaved;
				jsonQuestion = pQuestionSavedMC.check(answerValue);
				// Each branch writes option answers and question status through
				// _updateAnswerForOption using its own question and option tables.
				this._updateAnswerForOption("questionmc", "optionmc", questionId, jsonQuestion);
				_summary += pQuestionSavedMC.getAnswerHTML();
				_countTotalOption += pQuestionSavedMC.getCountOption();
				_countCorrectOption += pQuestionSavedMC.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedMC.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedMC .getMaxScore();
				// get status
				status = pQuestionSavedMC.getStatus();
				
				// Only a fully correct status gets the correct icon; partially correct and
				// unanswered show as wrong.
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			else if(sQuestionType.equals("multiple-response"))
			{
				// Same steps as the multiple-choice branch, except the whole answer array is
				// passed to check.
				QuestionTypeMultipleResponse pQuestionSavedMR =  (QuestionTypeMultipleResponse) _pQuestionSaved;
				jsonQuestion = pQuestionSavedMR.check(answer);
				this._updateAnswerForOption("questionmr", "optionmr", questionId, jsonQuestion);
				_summary += pQuestionSavedMR.getAnswerHTML();
				
				_countTotalOption += pQuestionSavedMR.getCountOption();
				_countCorrectOption += pQuestionSavedMR.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedMR.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedMR.getMaxScore();
				
				// get status
				status = pQuestionSavedMR.getStatus();
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			else if(sQuestionType.equals("fill-the-blank"))
			{
				QuestionTypeFillTheBlank pQuestionSavedFTB = (QuestionTypeFillTheBlank) _pQuestionSaved;
				jsonQuestion = pQuestionSavedFTB.check(answer);
				this._updateAnswerForOption("questionftb", "optionftb", questionId, jsonQuestion);
				_summary += pQuestionSavedFTB.getAnswerHTML();
				
				_countTotalOption += pQuestionSavedFTB.getCountOption();
				_countCorrectOption += pQuestionSavedFTB.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedFTB.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedFTB.getMaxScore();
				
				// get status
				status = pQuestionSavedFTB.getStatus();
				
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			else if(sQuestionType == "sequence")
			{
				QuestionTypeSequence pQuestionSavedS = (QuestionTypeSequence) _pQuestionSaved;
				
				jsonQuestion = pQuestionSavedS.check(answer);
				// Sequence questions use the tables named questions and options.
				this._updateAnswerForOption("questions", "options", questionId, jsonQuestion);
				_summary += pQuestionSavedS.getAnswerHTML();
				
				_countTotalOption += pQuestionSavedS.getCountOption();
				_countCorrectOption += pQuestionSavedS.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedS.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedS.getMaxScore();
				status = pQuestionSavedS.getStatus();
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			else if(sQuestionType == "matching")
			{
				QuestionTypeMatching pQuestionSavedM = (QuestionTypeMatching) _pQuestionSaved;
				jsonQuestion = pQuestionSavedM.check(answer);
				this._updateAnswerForOption("questionm", "optionm", questionId, jsonQuestion);
				_summary += pQuestionSavedM.getAnswerHTML();
				
				_countTotalOption += pQuestionSavedM.getCountOption();
				_countCorrectOption += pQuestionSavedM.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedM.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedM.getMaxScore();
				
				status = pQuestionSavedM.getStatus();
			
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			else if(sQuestionType == "text-response")
			{
				QuestionTypeTextResponse pQuestionSavedTR = (QuestionTypeTextResponse) _pQuestionSaved;
				jsonQuestion = pQuestionSavedTR.check(answer);
				this._updateAnswerForOption("questiontr", "optiontr", questionId, jsonQuestion);
				_summary += pQuestionSavedTR.getAnswerHTML();
				
				_countTotalOption += pQuestionSavedTR.getCountOption();
				_countCorrectOption += pQuestionSavedTR.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedTR.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedTR.getMaxScore();
				
				status = pQuestionSavedTR.getStatus(); 
				
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			else if(sQuestionType == "numeric-response")
			{
				QuestionTypeNumericResponse pQuestionSavedNR = (QuestionTypeNumericResponse) _pQuestionSaved;
				jsonQuestion = pQuestionSavedNR.check(answer);
				this._updateAnswerForOption("questionnr", "optionnr", questionId, jsonQuestion);
				_summary += pQuestionSavedNR.getAnswerHTML();
				
				_countTotalOption += pQuestionSavedNR.getCountOption();
				_countCorrectOption += pQuestionSavedNR.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedNR.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedNR.getMaxScore();
				
				status = pQuestionSavedNR.getStatus();
				
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			else if(sQuestionType == "embedded-answers")
			{
				QuestionTypeEmbeddedAnswers pQuestionSavedEA = (QuestionTypeEmbeddedAnswers) _pQuestionSaved;
				jsonQuestion = pQuestionSavedEA.check(answer);
				// Embedded-answer option rows are updated by embedded_id rather than rowid.
				this._updateAnswerForOption("questionea", "optionea", questionId, jsonQuestion);
				_summary += pQuestionSavedEA.getAnswerHTML();
				
				_countTotalOption += pQuestionSavedEA.getCountOption();
				_countCorrectOption += pQuestionSavedEA.getCountCorrectOption();
				_countTotalCorrectOption += pQuestionSavedEA.getCountTotalCorrectOption();
				
				questionScore = pQuestionSavedEA.getMaxScore();
				status = pQuestionSavedEA.getStatus();
				String strVal = (status == STATUS_QUESTION_CORRECT) ? "icon-question-correct" : "icon-question-wrong";
				
				originalVal = "#icon-question" + Integer.toString(nQuestionIndex) + "#";
				replaceVal =  strVal;
				_summary = _summary.replace(originalVal, replaceVal);
			}
			// If no branch matched, questionScore stays 0 and adds nothing to the total.
			_countTotalScore += questionScore;

			// render for scoring
			_summary += "<p class=\"scroll-top\"><a href=\"#\" onclick=\"scrollToTop();\">go to top</a></p>";
			_summary += "<hr class=\"separator\"/>\n";
			
			// Option score for this question: questionScore 4 with 2 of 3 correct options adds 4 *
			// 2 / 3 = 2.67; no correct options adds 0 without dividing.
			double data = _pQuestionSaved.getCountCorrectOption() * questionScore;
			if(_pQuestionSaved.getCountCorrectOption() == 0)
			{
				data = 0;
			}
			else
			{
				data /= _pQuestionSaved.getCountTotalCorrectOption();
			}
			_countOptionScore +=  data;
			
			// Only a fully correct question adds its full score to _countQuestionScore and counts
			// as correct.
			if(status == STATUS_QUESTION_CORRECT)
			{
				_countQuestionScore += questionScore;
				_countCorrectQuestion++;
			}
			
			// Same ratio as the option score, stored per question; 0 / 0 gives NaN and a positive
			// count over 0 gives Infinity, both reset to 0.
			actualQuestionScore = (_pQuestionSaved.getCountCorrectOption() * questionScore) / _pQuestionSaved.getCountTotalCorrectOption();
			
			if(Double.isNaN(actualQuestionScore) || Double.isInfinite(actualQuestionScore))
			{
				actualQuestionScore = 0;
			}
			
			this._updateQuestionStatistics(questionId, actualQuestionScore);
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			message.put("questionId", Integer.toString(questionId));
			// The report also carries the question rowid and the raw answer array.
			message.put("answer", answer.toString());
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:7", message, TAG);
		}
		finally
		{
			// free question object
			this._freeQuestionObject();
		}
	}
	
	/**
	 * Loads name, intro and message of the countGroup-th session group (1-based), sets
	 * _maxGroupQuestion for that group, and appends a collapsible header to _summary. It returns
	 * the group data as JSON, or null when the query gives no cursor or anything throws.
	 */
	private JSONObject _getGroupInfo(int countGroup)
	{
		JSONObject jsonResult;
		
		try
		{	
			jsonResult = new JSONObject();
			// get group info
			int groupId = _sessionGroupId.get(countGroup - 1);
			
			String columns[] = new String[4];
			columns[0] = "name";
			columns[1] = "intro";
			columns[2] = "message";
			columns[3] = "count_question";
			
			String selection = "rowid = ?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = Integer.toString(groupId);
			
			Cursor result = this._dbHelper.getWhere("qgroup", columns, selection, selectionArgs, null, null, null, null);
			if(result == null)
			{
				NordeTroAppTemplateActivity.debug(this.getClass().toString(), "result question = null");
				return null;
			}
			
			String groupName = result.getString(0);
			String groupIntro = result.getString(1);
			String groupMessage = result.getString(2);
			
			// The count comes from the session list, not the count_question column: a group with
			// 10 questions in the file but 3 drawn gives 3.
			_maxGroupQuestion = _sessionQuestionId.get(countGroup - 1).size();
			
			// A null name, intro or message makes the equals calls below throw, and the catch
			// returns null.
			result.close();
			
			// collapse header
			if(!(groupName.equals("default")) && !(groupIntro.equals("")) && !(groupMessage.equals("")))
			{
				// The header is written only for a non-default group whose intro and message are
				// both non-empty.
				_summary += "<div data-role=\"collapsible\" data-collapsed=\"false\">\n";
				_summary += "<h3>" + groupName + "</h3>";
			
				// collapse content
				if((groupIntro != "") || (groupMessage != ""))
				{
					_summary += "<p>";
					if(groupIntro != "")
					{
						_summary += "<div id=\"group_intro\">" + groupIntro +"</div>";
					}
					if(groupMessage != "")
					{
						_summary += "<hr class=\"sub\"><div id=\"group_message\">" + groupMessage +"</div>";
					}
					
					_summary += "</p>";
				}
				
				_summary += "</div>\n";
			}
			
			// groupIndex is the 1-based session position, not the database id.
			jsonResult.put("groupIndex", countGroup);
			jsonResult.put("groupName", groupName);
			jsonResult.put("groupIntro", groupIntro);
			jsonResult.put("groupMessage", groupMessage);
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:8", message, TAG);
			return null;
		}
		
		return jsonResult;
	}
	
	/**
	* Create a QuestionType object with the specified question ID
	* @param questionType: question type
	* @param questionId: global question ID
	* @return {QuestionType} 
	*/
	private QuestionType _createQuestionObject(String questionType, int questionId)
	{
		// Picks the option and question tables for questionType, queries the options by
		// question_id and the question row by id, and passes both cursors to the new object's
		// Construct. It returns null for an unknown type, a null cursor or a failed Construct; the
		// cursors are not closed here.
		Cursor question = null;
		Cursor answer;
		QuestionType pQuestion = null;
		
		String table = "";
		// Both filters take the same questionId: options match on question_id and the question row
		// on id.
		String whereClause = "question_id = ?";
		String selection = "id = ?";
		String[] selectionArgs = null;
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(questionId);
		
		selectionArgs = new String[1];
		selectionArgs[0] = Integer.toString(questionId);
				
		if(questionType.equals("multiple-choice"))
		{
			table = "optionmc";	
			pQuestion = new QuestionTypeMultipleChoice(_rootPath);
			
			String[] arrTempOption = new String[7];
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "id";
			arrTempOption[2] = "question_id";
			arrTempOption[3] = "text";
			arrTempOption[4] = "hint";
			arrTempOption[5] = "explanation";
			arrTempOption[6] = "fraction";
			
			// data: rowid(0), id(1), question_id(2), text(3), hint(4), explanation(5), fraction(6)
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
			
			// Question
			table = "questionmc";
			
			arrTempOption = new String[10];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "feedback_general";
			arrTempOption[7] = "feedback_correct";
			arrTempOption[8] = "feedback_partially_correct";
			arrTempOption[9] = "feedback_wrong";
			
			//data: id(0), question(1), title(2), hint(3), score(4), count_option(5), feedback_general(6), feedback_correct(7),
			// feedback_partially_correct(8), feedback_wrong(9)
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else if(questionType.equals("multiple-response"))
		{
			table = "optionmr";	
			pQuestion = new QuestionTypeMultipleResponse(_rootPath);
			
			String[] arrTempOption = new String[7];
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "id";
			arrTempOption[2] = "question_id";
			arrTempOption[3] = "text";
			arrTempOption[4] = "hint";
			arrTempOption[5] = "explanation";
			arrTempOption[6] = "fraction";
			
			// data: rowid(0), id(1), question_id(2), text(3), hint(4), explanation(5), fraction(6)
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
			
			// Question
			table = "questionmr";
			
			arrTempOption = new String[10];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "feedback_general";
			arrTempOption[7] = "feedback_correct";
			arrTempOption[8] = "feedback_partially_correct";
			arrTempOption[9] = "feedback_wrong";
			
			//data: id(0), question(1), title(2), hint(3), score(4), count_option(5), feedback_general(6), feedback_correct(7),
			// feedback_partially_correct(8), feedback_wrong(9)
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else if(questionType.equals("fill-the-blank"))
		{
			table = "optionftb";	
			pQuestion = new QuestionTypeFillTheBlank(_rootPath);
			
			String[] arrTempOption = new String[7];
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "id";
			arrTempOption[2] = "question_id";
			arrTempOption[3] = "text";
			arrTempOption[4] = "hint";
			arrTempOption[5] = "explanation";
			arrTempOption[6] = "fraction";
			
			// data: rowid(0), id(1), question_id(2), text(3), hint(4), explanation(5), fraction(6)
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
			
			// Question
			table = "questionftb";
			
			arrTempOption = new String[10];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "feedback_general";
			arrTempOption[7] = "feedback_correct";
			arrTempOption[8] = "feedback_partially_correct";
			arrTempOption[9] = "feedback_wrong";
			
			//data: id(0), question(1), title(2), hint(3), score(4), count_option(5), feedback_general(6), feedback_correct(7),
			// feedback_partially_correct(8), feedback_wrong(9)
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else if(questionType.equals("text-response"))
		{
			// Option
			table = "optiontr";	
			// Text-response options add case_sensitivity, and the question row adds correct_option
			// before the feedback columns.
			pQuestion = new QuestionTypeTextResponse(_rootPath);
			
			// data: rowid(0), id(1), question_id(2), text(3), hint(4), explanation(5), fraction(6), case_sensitivity(7)
			String[] arrTempOption = new String[8];
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "id";
			arrTempOption[2] = "question_id";
			arrTempOption[3] = "text";
			arrTempOption[4] = "hint";
			arrTempOption[5] = "explanation";
			arrTempOption[6] = "fraction";
			arrTempOption[7] = "case_sensitivity";
			
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
				
			// Question
			table = "questiontr";
			
			//data: id(0), question(1), title(2), hint(3), score(4), count_option(5), correct_option(6), feedback_general(7), feedback_correct(8),
			// feedback_partially_correct(9), feedback_wrong(10)
			arrTempOption = new String[11];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "correct_option";
			arrTempOption[7] = "feedback_general";
			arrTempOption[8] = "feedback_correct";
			arrTempOption[9] = "feedback_partially_correct";
			arrTempOption[10] = "feedback_wrong";
			
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else if(questionType.equals("numeric-response"))
		{
			// Numeric-response options carry two text values plus compare_option.
			table = "optionnr";	
			pQuestion = new QuestionTypeNumericResponse(_rootPath);
			
			// data: rowid(0), id(1), question_id(2), text1(3), text2(4), hint(5), explanation(6), fraction(7), compare_option(8)
			String[] arrTempOption = new String[9];
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "id";
			arrTempOption[2] = "question_id";
			arrTempOption[3] = "text1";
			arrTempOption[4] = "text2";
			arrTempOption[5] = "hint";
			arrTempOption[6] = "explanation";
			arrTempOption[7] = "fraction";
			arrTempOption[8] = "compare_option";
			
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
			
			// QuestionType
			table = "questionnr";
			
			//data: id(0), question(1), title(2), hint(3), score(4), count_option(5), correct_option(6), feedback_general(7), feedback_correct(8),
			// feedback_partially_correct(9), feedback_wrong(10)
			arrTempOption = new String[11];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "correct_option";
			arrTempOption[7] = "feedback_general";
			arrTempOption[8] = "feedback_correct";
			arrTempOption[9] = "feedback_partially_correct";
			arrTempOption[10] = "feedback_wrong";
			
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else if(questionType.equals("sequence"))
		{
			// Sequence questions use the tables named options and questions.
			table = "options";	
			pQuestion = new QuestionTypeSequence(_rootPath);
			
			String[] arrTempOption = new String[7];
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "id";
			arrTempOption[2] = "question_id";
			arrTempOption[3] = "text";
			arrTempOption[4] = "hint";
			arrTempOption[5] = "explanation";
			arrTempOption[6] = "fraction";
			
			// data: rowid(0), id(1), question_id(2), text(3), hint(4), explanation(5), fraction(6)
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
			
			// QuestionType
			table = "questions";
			
			arrTempOption = new String[10];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "feedback_general";
			arrTempOption[7] = "feedback_correct";
			arrTempOption[8] = "feedback_partially_correct";
			arrTempOption[9] =  "feedback_wrong";
			
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else if(questionType.equals("matching"))
		{
			table = "optionm";	
			pQuestion = new QuestionTypeMatching(_rootPath);
			
			// data: rowid(0), id(1), question_id(2), text1(3), text2(4), hint(5), explanation(6), fraction(7)
			String[] arrTempOption = new String[8];
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "id";
			arrTempOption[2] = "question_id";
			arrTempOption[3] = "text1";
			arrTempOption[4] = "text2";
			arrTempOption[5] = "hint";
			arrTempOption[6] = "explanation";
			arrTempOption[7] = "fraction";
			
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
			
			// QuestionType
			table = "questionm";
			
			arrTempOption = new String[10];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "feedback_general";
			arrTempOption[7] = "feedback_correct";
			arrTempOption[8] = "feedback_partially_correct";
			arrTempOption[9] = "feedback_wrong";
			
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else if(questionType.equals("embedded-answers"))
		{
			table = "optionea";	
			pQuestion = new QuestionTypeEmbeddedAnswers(_rootPath);
			
			// data: rowid(0), question_id(1), embedded_id(2), embedded_type(3), text(4), hint(5), explanation(6), fraction(7), correct(8)
			String[] arrTempOption = new String[9];
			// Embedded-answer option rows have no id column; they carry embedded_id and
			// embedded_type, and _updateAnswerForOption keys them by embedded_id.
			arrTempOption[0] = "rowid";
			arrTempOption[1] = "question_id";
			arrTempOption[2] = "embedded_id";
			arrTempOption[3] = "embedded_type";
			arrTempOption[4] = "text";
			arrTempOption[5] = "hint";
			arrTempOption[6] = "explanation";
			arrTempOption[7] = "fraction";
			arrTempOption[8] = "correct";
			
			answer = this._dbHelper.getWhere(table, arrTempOption, whereClause, whereArgs, null, null, null, null);
			
			// QuestionType
			table = "questionea";
			
			arrTempOption = new String[10];
			arrTempOption[0] = "id";
			arrTempOption[1] = "question";
			arrTempOption[2] = "title";
			arrTempOption[3] = "hint";
			arrTempOption[4] = "score"; 
			arrTempOption[5] = "count_option";
			arrTempOption[6] = "feedback_general";
			arrTempOption[7] = "feedback_correct";
			arrTempOption[8] = "feedback_partially_correct";
			arrTempOption[9] = "feedback_wrong";
			
			question = this._dbHelper.getWhere(table, arrTempOption, selection,	selectionArgs, null, null, null, null);
		}
		else
		{
			// An unknown type leaves answer null and so returns null below.
			answer = null;
		}
		
		// Each failure path logs and gives null, so callers only need a null check.
		if(answer == null)
		{
			NordeTroAppTemplateActivity.debug(this.getClass().getName(), "Can not get options");
			pQuestion = null;
		}
		else if(question == null)
		{
			NordeTroAppTemplateActivity.debug(this.getClass().getName(), "Can not get question");
			pQuestion = null;
		}
		else
		{
			// Construct question object
			if(pQuestion == null)
			{
				NordeTroAppTemplateActivity.debug(this.getClass().getName(), "Can not get options");
				pQuestion = null;
			}
			else
			{
				// A false from Construct also gives null.
				if(pQuestion.Construct(question, answer) == false)
				{
					NordeTroAppTemplateActivity.debug(this.getClass().getName(), "Can not construct a new question object");
					pQuestion = null;
				}
			}
		}
		
		return pQuestion;
	}
	
	private void _freeQuestionObject()
	{
		// Frees and clears the saved question; calling it again does nothing.
		if(_pQuestionSaved != null)
		{
			_pQuestionSaved.free();
			_pQuestionSaved = null;
		}
	}
	
	/**
	* Get the specified quetsion
	* @param countQuestionId: global index of the question
	* @param questionId: question ID (rowid)
	* @param groupId: group of the question
	* @return {JSONObject} if the process success. Otherwise, null
	*/
	private JSONObject _getQuestionInfo(int countQuestionId, int questionId, int groupId)
	{
		// Reads the question type with rowid and group_id both matching, builds the question
		// object into _pQuestionSaved and returns its taking HTML with media rendered and a
		// question label in front. Only JSONException is handled here; other exceptions reach the
		// catch in getQuestion.
		JSONObject jsonResult;
		
		try
		{	
			jsonResult = new JSONObject();
			
			String columns[] = new String[1];
			columns[0] = "type";
			
			String selection = "rowid = ? AND group_id = ?";
			String[] selectionArgs = new String[2];
			selectionArgs[0] = Integer.toString(questionId);
			selectionArgs[1] = Integer.toString(groupId);
			
			Cursor result = this._dbHelper.getWhere("question", columns, selection, selectionArgs, null, null, null, null);
			if(result == null)
			{
				NordeTroAppTemplateActivity.debug(this.getClass().toString(), "result question = null");
				return null;
			}
			
			// The type is cached in _currQuestionType and also returned as questionType.
			_currQuestionType = result.getString(0); // question type for the current question for rendering
			
			//  Create question object for the specified questionId
			_pQuestionSaved = this._createQuestionObject(_currQuestionType, questionId);
			if(_pQuestionSaved == null)
			{
				NordeTroAppTemplateActivity.debug(TAG, "Failed to construct  the question object");
				result.close();
				
				return null;
			}
			
			result.close();
			String html = "";
			html = _pQuestionSaved.renderForTaking();
			if(html == "")
			{
				NordeTroAppTemplateActivity.debug(this.getClass().toString(), "html = null");
				return null;
			}
			
			NordeTroAppTemplateActivity.debug(TAG, "CALL RENDER MEDIA");
			// Media references in the HTML are resolved against _rootPath.
			html = Utils.renderMedia(html, this._rootPath);

			// countQuestionId 3 with _maxQuestion 10 prefixes "Question 3 of 10".
			String sIndex = "<div class=\"question-index space\">Question " + Integer.toString(countQuestionId) + " of " + Integer.toString(_maxQuestion) + "</div>";
			html = sIndex + html; 
			
			jsonResult.put("questionId", countQuestionId);
			jsonResult.put("questionType", _currQuestionType);
			jsonResult.put("text", html);
		}
		catch(JSONException e)
		{
			// The report carries the root path, question and group ids, and whether the root path
			// exists.
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("rootPath", _rootPath);
			message.put("questionId", Integer.toString(questionId));
			message.put("groupId:", Integer.toString(groupId));
			message.put("isFileExits:", Boolean.toString(new File(_rootPath).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:9", message, TAG);
			return null;
		}
		
		return jsonResult;
	}
	
	/**
	* Get next question
	* @param answer: user answer
	* @return {JSONObject} if the process success. Otherwise, null
	*/
	public JSONObject getQuestion(JSONArray answer)
	{
		// Each call grades the answer to the question shown by the previous call and returns the
		// next item: a group header when _countQuestion is 0, a question otherwise, or the end
		// message once _countGroup passes _maxGroup. With groups of sizes 1 and 2, the calls
		// return header 1, Q1, header 2, Q2, Q3, end, and grade Q1 on the third call, Q2 on the
		// fifth and Q3 on the sixth.
		JSONObject jsonResult = new JSONObject();
		int questionId = 0, groupId = 0;
		
		try
		{
			// Within range the call returns a header or a question; otherwise it returns the end
			// message.
			if(_countGroup <= _maxGroup)
			{
				// For groups after the first, the last question of the previous group is graded
				// here, and _maxGroupQuestion still holds that group's size until _getGroupInfo
				// below replaces it.
				if(_countQuestion == 0) // group header
				{
					// the first group doesn't need to evaluate the answer
					if(_countGroup > 1)
					{
						// get the previous created question object from _getQuestionInfo
						questionId = _getQuestionIdFromIndex(_maxGroupQuestion - 1, _countGroup - 1);
						// groupId is only used in the error report.
						groupId = _getGroupIdFromIndex(_countGroup - 1);

						// evaluate answer from the previous question
						_evaluateAnswers(answer, questionId);
					}
					
					jsonResult.put("status", "OK");
					jsonResult.put("infoArea", "group");
					jsonResult.put("infoType", "group_data"); 
					
					JSONObject jsonGroupInfo = this._getGroupInfo(_countGroup);
					if(jsonGroupInfo == null)
					{
						// A failed group lookup returns null without advancing the counters.
						jsonResult = null;
					}
					else
					{
						jsonResult.put("groupData", jsonGroupInfo);
						// The header step also raises _countQuestionId; the group-end step below
						// takes one back off, so the number shown stays in line with the
						// questions.
						_countQuestion++;
						_countQuestionId++;
					}
				}
				else // question data
				{
					// the next question of the group
					questionId = _getQuestionIdFromIndex(_countQuestion - 1, _countGroup);
					// Because 1 stands for "header shown", _countQuestion - 1 is the question to
					// show now and _countQuestion - 2 the one just answered.
					groupId = _getGroupIdFromIndex(_countGroup);
					
					// evaluate answer from the previous question
					if(_countQuestion > 1) //_countQuestion = 1 is about group header
					{
						// From the second question of a group on, the previous question of the
						// same group is graded before the next one is built.
						_evaluateAnswers(answer, _getQuestionIdFromIndex(_countQuestion - 2, _countGroup));
					}
					
					if(_countQuestion <= _maxGroupQuestion)
					{
						JSONObject jsonQuestionInfo = _getQuestionInfo(_countQuestionId, questionId, groupId);
						if(jsonQuestionInfo == null)
						{
							jsonResult = null;
						}
						else
						{
							jsonResult.put("status", "OK");
							jsonResult.put("infoArea", "question");
							jsonResult.put("infoType", "question_data"); 
							jsonResult.put("questionData", jsonQuestionInfo);
							_countQuestion++;
							_countQuestionId++;
							
							// After the group's last question the state returns to "header next":
							// _countQuestion goes back to 0, the extra header count is undone and
							// the group advances, so the next call grades this question and shows
							// the next header or the end.
							if(_countQuestion > _maxGroupQuestion)
							{
								_countQuestion = 0;
								_countQuestionId--;
								_countGroup++;
							}
						}	
					}
				}
			}
			else // end of test
			{
				// _countGroup is already one past the last group, so _countGroup - 1 selects the
				// last group and _maxGroupQuestion - 1 its final question.
				questionId = _getQuestionIdFromIndex(_maxGroupQuestion - 1, _countGroup - 1);
				groupId = _getGroupIdFromIndex(_countGroup - 1);
				_evaluateAnswers(answer, questionId);
				
				jsonResult.put("status", "OK");
				jsonResult.put("infoArea", "test");
				jsonResult.put("infoType", "end_message");
				
				JSONObject oJson = new JSONObject();
				oJson.put("end_message", _testEndMessage);
				jsonResult.put("testData", oJson);
				
				// _countGroup moves further past _maxGroup.
				_countQuestion = 0;
				_countGroup++;
			}
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			message.put("questionId", Integer.toString(questionId));
			message.put("groupId", Integer.toString(groupId));
			NordeTroAppTemplateActivity.reportBug(e, "ER:10", message, TAG);
			return null;
		}
		
		return jsonResult;
	}
	
	/**
	* End test
	* @param args: for taking optimizations
	* @return {JSONObject} result
	*/
	public JSONObject endTest(JSONArray args)
	{
		// Turns the running totals into a percent by _testScoreType, fills the summary
		// placeholders, stores the score and a statistics row, and returns the summary HTML. It
		// returns null for an unknown score type or any failure.
		JSONObject jsonResult;
		double percent = 0.0;
		double dblTemp = 0.0;
		
		try
		{
			jsonResult = new JSONObject();
			// args must hold an object at index 0; duration in it is optional and defaults to 0.
			JSONObject obj = args.getJSONObject(0);
			int duration = 0;
			
			if(obj.has("duration"))
			{
				duration = obj.getInt("duration");
			}
			
			NordeTroAppTemplateActivity.debug(TAG, "_countCorrectOption = " + _countCorrectOption +  ", " +
					"_countTotalOption=" + _countTotalOption + 
					", _countTotalCorrectOption=" + _countTotalCorrectOption + 
					",  _countQuestionScore = " + _countQuestionScore + ", " +
					"_countOptionScore = " + _countOptionScore + ", " +
					"_countTotalScore = " +  _countTotalScore);
			
			// Option type: 6.5 option points out of a total of 10 gives 65.0; no correct options
			// anywhere gives 0.
			if(_testScoreType.equals("option"))
			{
				if(_countTotalCorrectOption == 0)
				{
					dblTemp =  0;
				}
				else
				{
					dblTemp = (_countOptionScore / _countTotalScore);
				}
				
				percent = dblTemp * 100;
			}
			else if(_testScoreType.equals("question"))
			{
				// Question type: three fully correct questions worth 2 each out of a total of 10
				// gives 60.0; 0 when no question was shown.
				if(_countQuestionId == 0)
				{
					dblTemp = 0;
				}
				else
				{
					dblTemp = (_countQuestionScore / _countTotalScore) ;
				}
				
				percent = dblTemp * 100;

			}
			else
			{
				// Any other score type returns before anything is written to the database.
				NordeTroAppTemplateActivity.debug(getClass().getName(), "Score type is invalid: " + _testScoreType);
				return null;
			}
			
			// The message lookup supplies the formatted score, score line, style class and level
			// message for the four placeholders.
			JSONObject jMessage = _showAfterTestMessage(percent);
			if(jMessage != null)
			{
				_summary = _summary.replace("#level-score#", jMessage.getString("score"));
				_summary = _summary.replace("#level-score-summary#", jMessage.getString("summary"));
				_summary = _summary.replace("#level-style#", jMessage.getString("style"));
				_summary = _summary.replace("#level-message#", jMessage.getString("message"));
			}
			else
			{
				// Without messages the raw percent is shown unformatted with the passed style and
				// empty texts.
				_summary = _summary.replace("#level-score#", String.valueOf(percent));
				_summary = _summary.replace("#level-score-summary#", "");
				_summary = _summary.replace("#level-style#", "passed");
				_summary = _summary.replace("#level-message#", "");
			}
			
			// The test row is updated before the statistics row is inserted; each reports its own
			// failures and neither stops the other.
			_updateTestScore(percent);
			
			// save test statistics for later reference
			_addTestStatistics(duration, percent);
			
			JSONObject jsonSummary = new JSONObject();
			jsonSummary.put("summary", _summary);
			
			jsonResult.put("status", "OK");
			jsonResult.put("infoArea", "summary");
			jsonResult.put("summaryData", jsonSummary);
		}
		catch(Exception e)
		{
			NordeTroAppTemplateActivity.debug(TAG, "[endTest] Failed to end the taking session");
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			message.put("args", args.toString());
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:11", message, TAG);
			return null;
		}
		
		return jsonResult;
	}
	
	/**
	* Show message after test
	* @param percent: total corrected score in percent
	* @return {JSONObject} result
	*/
	private JSONObject _showAfterTestMessage(double percent)
	{
		// Scans the message rows in query order for the first whose value_from..value_to range
		// holds percent. The first row gives style failed, the last gives passed, and any other
		// gives middle. It returns null when the query gives no cursor or anything throws.
		String sMessage, sScore, sPercent, sStyle, message, name;
		JSONObject jResult;

		try
		{
			message = "";
			sStyle = "";
			name = "";
			
			String columns[] = new String[1];
			columns[0] = "rowid, name, message, value_from, value_to";
			
			Cursor cursorMessage = this._dbHelper.get("message", columns);
			if(cursorMessage != null)
			{
				name = "";
				message = "";
				sStyle = "middle";
				
				while(!cursorMessage.isAfterLast())
				{
					name = cursorMessage.getString(1);
					message = cursorMessage.getString(2);
					
					double from = cursorMessage.getDouble(3);
					double to = cursorMessage.getDouble(4);
					
					// Both ends are inclusive: rows 0-49 and 50-100 put 50 in the second row,
					// while 49.5 matches none, leaving the last row's name and message with style
					// middle.
					if(from <= percent && percent <= to)
					{
						sMessage = "<div class=\"level-summary\">" + name + "</div>";
						sMessage += "<div class=\"message-summary\">" + message + "</div>";
						
						// The position of the matched row picks the style, so the rows' order in
						// the table matters.
						if(cursorMessage.isFirst())
						{
							sStyle = "failed";
						}
						else if(cursorMessage.isLast())
						{
							sStyle = "passed";
						}
						else
						{
							sStyle = "middle";
						}
						
						break;
					} 
					cursorMessage.moveToNext();
				}
				cursorMessage.close();
				// The pattern gives two decimals, so 65.4321 shows as 65.43%, followed by the
				// level name.
				DecimalFormat df = new DecimalFormat("#0.00");
				
				sPercent = df.format(percent) + "%";
				sPercent += "<br />";
				sPercent += name;
				
				// The "Your score" figure is always _countQuestionScore, whichever score type
				// endTest used.
				sScore = "Total score: <strong>" +  Double.toString(_countTotalScore) +"</strong> - Your score: <strong>" + Double.toString( _countQuestionScore) + "</strong>";
				
				jResult = new JSONObject();
				jResult.put("score", sPercent);
				jResult.put("summary", sScore);
				jResult.put("style", sStyle);
				jResult.put("message", message);
			}
			else
			{
				NordeTroAppTemplateActivity.debug(this.getClass().getName(), "Failed to get messages");
				return null;
			}
		}
		catch(Exception e)
		{
			NordeTroAppTemplateActivity.reportBug(e, "ER:12", Utils.readStackTrace(e), TAG);
			return null;
		}
		
		return jResult;
	}
	
	/**
	* update answer for option according to question type
	* @param questionTable: question table of the given question type
	* @param optionTable: option table of the given question type
	* @param questionId: question id (rowid)
	* @param jsonQuestion: answer in JSONObject of the given queston
	* @return {boolean} if success. Otherwise, false
	*/
	private boolean _updateAnswerForOption(String questionTable, String optionTable, int questionId, JSONObject jsonQuestion)
	{
		// Writes each option's answer and status from jsonQuestion's option array into
		// optionTable, then the question's status into the question table row with rowid
		// questionId. It stops at the first failed update and returns false; questionTable only
		// selects the option key column.
		try
		{
			String where;
			String[] whereArgs;
			
			// Embedded-answer options are matched by embedded_id and all others by rowid, each
			// taking the option's id value.
			if (questionTable.equals("questionea"))
			{
				where = "embedded_id = ?";
			}
			else
			{
				where = "rowid = ?";
			}
			
			List<String> columns = new ArrayList<String>();
			columns.add("answer");
			columns.add("status");
			List<Object> values = new ArrayList<Object>();
			JSONArray jsonOption = jsonQuestion.getJSONArray("option");
			
			for(int i =0; i < jsonOption.length(); i++)
			{
				// The column list stays fixed while the values are rebuilt for each option.
				values.clear();
				
				JSONObject option = (JSONObject) jsonOption.get(i);
				values.add(option.get("answer"));
				values.add(option.getInt("status"));
				
				whereArgs = new String[1];
				whereArgs[0] = Integer.toString(option.getInt("id"));
				
				if(!_dbHelper.update(optionTable, columns, values, where, whereArgs))
				{
					NordeTroAppTemplateActivity.debug(getClass().getName(), "Failed to update option table");
					return false;
				}
			}
			
			where = "rowid = ?";
			// The question status goes to the shared question table, the one getStatistics
			// tallies.
			whereArgs = new String[1];
			whereArgs[0] = Integer.toString(questionId);
			
			// update question info for database
			columns.clear();
			values.clear();
			
			columns.add("status");
			values.add(jsonQuestion.getInt("status"));
			
			// A failed update logs and returns false; option rows written earlier stay updated.
			if(!_dbHelper.update("question", columns, values, where, whereArgs))
			{
				NordeTroAppTemplateActivity.debug(getClass().getName(), "Failed to update question table");
				return false;
			}
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			message.put("questionTable", questionTable);
			message.put("optionTable", optionTable);
			message.put("questionId", Integer.toString(questionId));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:13", message, TAG);
			return false;
		}
		
		return true;
	}
	
	/**
	* update test score to database
	* @param percent: total corrected score
	* @return {void}
	*/
	private void _updateTestScore(double percent)
	{
		// Marks the test finished, sets score to percent, adds percent to count_score, adds one to
		// count_taken and stamps last_taken_date, then mirrors time and score to the app content
		// provider. With no WHERE clause every row of the test table is updated.
		try
		{
			int time = MyDateUtils.getCurrentTimeStamp();
			
			String sql = "UPDATE test SET ";
			sql += "finished=1"; 
			sql += ", score=" + Double.toString(percent);
			// count_score accumulates across sessions: 50.0 then 70.0 gives 120.0.
			sql += ", count_score=count_score+" + Double.toString(percent);
			sql += ", count_taken=count_taken+1";
			sql += ", last_taken_date=" + Integer.toString(time); 
			
			this._dbHelper.execSQL(sql);
			
			// Reached only when execSQL does not throw.
			_updateAppContentTestData(time, percent);
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:14", message, TAG);
		}
	}
	
	/**
	* update question score to database
	* @param questionId: question ID (rowid)
	* @param score: corrected score for the given question
	* @return {void}
	*/
	private void _updateQuestionStatistics(int questionId, double score)
	{
		// Adds one to the question's count_taken, adds score to its count_score and stamps
		// last_taken_date.
		try
		{
			Date now = new Date();
			// The timestamp is in seconds, the unit the test_statistics reader converts from.
			int time = (int) (now.getTime() / 1000);
			
			String sql = "UPDATE question SET ";
			sql += "count_taken = " + "count_taken + 1";
			sql += ", count_score = " + "count_score + " + Double.toString(score);
			sql += ", last_taken_date = " + Integer.toString(time);
			sql += " WHERE ";
			sql += "rowid = " + Integer.toString(questionId);
			
			_dbHelper.execSQL(sql);
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:15", message, TAG);
		}
	}
	
	/**
	* save test to appcontent
	* @param time: updated time 
	* @param score: total corrected score
	* @return {void}
	*/
	private void _updateAppContentTestData(int time, double score)
	{
		// The provider is fetched once and kept; when none is available the update is skipped
		// without error.
		if(_appContentProvider == null)
		{
			_appContentProvider = NordeTroAppTemplateActivity.eInstance.getAppContentProvider();
			if(_appContentProvider == null)
			{
				// do nothing
				return;
			}
		}

		_appContentProvider.updateAppContentTestData(time, score, _testId);
	}
	
	/**
	* free provider
	* @return {void}
	*/
	public void free()
	{
		// Frees the saved question, then closes and clears the database helper; calling it again
		// finds the helper null and only logs.
		try
		{
			this._freeQuestionObject();
			if(_dbHelper !=null)
			{
				_dbHelper.close();
				_dbHelper = null;
			}
			
			NordeTroAppTemplateActivity.debug(TAG, "Provider object is freed");
		}
		catch(Exception e)
		{
			NordeTroAppTemplateActivity.reportBug(e, "ER:TakeTestProvider.free", "", TAG);
		}
	}

	private void _addTestStatistics(int duration, double score)
	{
		try
		{
			// The columns and the values below must stay in the same order.
			List<String> columns = new ArrayList<String>();
			columns.add("taken_date");
			columns.add("duration");
			columns.add("total_score");
			columns.add("count_score");
			columns.add("total_question");
			columns.add("count_question");
			
			List<Object> values = new ArrayList<Object>();
			Date now =new Date();
			// Seconds since the epoch; getTakenSession multiplies by 1000 to format it.
			int time = (int) (now.getTime() / 1000);
			values.add(new Integer(time));
			values.add(new Integer(duration));
			values.add(new Double(_countTotalScore));
			values.add(new Double(_countQuestionScore));
			// total_question is the number of questions shown and count_question the number fully
			// correct.
			values.add(new Integer(_countQuestionId));
			values.add(new Integer(_countCorrectQuestion));
			
			long r = _dbHelper.insert("test_statistics", columns, values);
			// A non-positive insert result only logs; endTest still returns the summary.
			if( r <= 0 )
			{
				NordeTroAppTemplateActivity.debug("TakeTestProvider/_addTestStatistics", "Failed to add test stsatistics");
			}
			else
			{
				NordeTroAppTemplateActivity.debug("TakeTestProvider/_addTestStatistics", "Test statistics is added successfully.");
			}
		}
		catch(Exception e)
		{
			HashMap<String, String> message  = new HashMap<String, String>();
			message.put("filePath", _filePath);
			message.put("isFilePathExits", Boolean.toString((new File(_filePath)).exists()));
			
			NordeTroAppTemplateActivity.reportBug(e, "ER:16", message, TAG);
		}
	}
	
	// ------------------------------------------------------------------------
	//                     HELPER FUNCTIONS
	// ------------------------------------------------------------------------
	private ArrayList<Integer> _generateRandomCollection(int number, int min, int max)
	{
		// Picks number distinct values from min + 1 through max by removing each picked value from
		// the template. With min 0 and max 5 the template is [1, 2, 3, 4, 5]; number above max -
		// min empties it, and nextInt(0) throws.
		ArrayList<Integer> items = new ArrayList<Integer>();
		List<Integer> template = new ArrayList<Integer>();
		int r;
		
		// Template values start at min + 1, not min.
		for(int i = 0; i < (max - min); i++)
		{
			template.add(new Integer(min+i+1));
		}
		
		Random random = new Random();
		for(int i = 0; i < number; i++)
		{
			// Removing the picked entry keeps later picks from repeating a value.
			r = random.nextInt(template.size());
			items.add(template.get(r));
			template.remove(r);
		}
		
		NordeTroAppTemplateActivity.debug("TakeTestProvider", "List of questionId = " + items.toString());
		return items;
	}
	
	
	/**
	 * countQuestion is 0-based within the group and countGroup is 1-based: (0, 1) is the first
	 * question of the first session group.
	 */
	private int _getQuestionIdFromIndex(int countQuestion, int countGroup)
	{
		return _sessionQuestionId.get(countGroup - 1).get(countQuestion);
	}
	
	/**
	 * countGroup is 1-based, so 1 returns the first session group id.
	 */
	private int _getGroupIdFromIndex(int countGroup)
	{
		return _sessionGroupId.get(countGroup - 1);
	}
}
