/*
 * Runs flashcard practice sessions against a card-set database. Construct opens the file through
 * the helper. start then selects the cards that are due, inserts a session row and one
 * session_card_map row per card, and returns their levels. Each next call grades the card shown
 * before it, then loads the next card of the session that is not yet known, until none is left.
 * Grading moves the card's level between 0 and 4 and schedules its next_taken_date from that
 * level. end stamps the card set's last taken time. A separate review path (startReview,
 * nextReview) steps through cards by rowid without grading them. _sessionId, _savedCardObject and
 * _currentCardIndex carry state between these calls.
 */
package com.nordetro.app.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.datatype.Card;
import com.nordetro.app.helper.CardSetDatabaseHelper;
import com.nordetro.app.utils.MyDateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeCardSetProvider {

	private static final String TAG = "TakeCardSetProvider";

	private static final int ID_COLUMN_CARDSET_ID = 0;
	private static final int ID_COLUMN_CARDSET_TITLE = 1;
	private static final int ID_COLUMN_CARDSET_DESCRIPTION = 2;
	private static final int ID_COLUMN_CARDSET_CATEGORY_ID = 3;
	private static final int ID_COLUMN_CARDSET_CATEGORY_NAME = 4;
	private static final int ID_COLUMN_CARDSET_COUNT_CARD = 5;
	private static final int ID_COLUMN_CARDSET_CREATE_DATE = 6;
	private static final int ID_COLUMN_CARDSET_UPDATE_DATE = 7;

	/**
	 * Status values written to card.status and session_card_map.status. reset writes the
	 * unanswered value -1 into every card.
	 */
	private static final int STATUS_CARD_UNKNOWN = 0;
	private static final int STATUS_CARD_PARTILLY_KNOWN = 1;
	private static final int STATUS_CARD_KNOWN = 2;
	private static final int STATUS_CARD_UNANSWERED = -1;

	/**
	 * Answer codes expected in the "answer" field that next receives.
	 */
	private static final int ANSWER_KNOWN = 1;
	private static final int ANSWER_PARTIALLY_KNOWN = 0;
	private static final int ANSWER_UNKNOWN = -1;

	CardSetDatabaseHelper _dbHelper = null;
	private Cursor _cursorCardSet = null;

	private String _rootPath = "";
	
	private String _summary = "";

	private Card _savedCardObject = null;
	
	private int _sessionId;
	
	private int _countTotalCard;
	private int _maxCard;
	private int _countTakenCard = 0;
	private int _currentCardIndex = 0;
	
	private int _startSessionTimeStamp;
	
	public PracticeCardSetProvider() {
		
	}

	/**
	 * The filename argument is not used. The file opened is the one at filePath, and rootPath is
	 * only stored.
	 */
	public boolean Construct(Context oActivity, String filename, String rootPath, String filePath) {

		try{
			
			_rootPath = rootPath;
			File file = new File(filePath);
			if(!file.exists())
			{
				NordeTroAppTemplateActivity.debug(TAG, "File not found " + file.getAbsolutePath());
				return false;
			}
			else
			{	
				_dbHelper = new CardSetDatabaseHelper(oActivity, filePath);
				
				_dbHelper.openDatabase();
				
				if(_dbHelper==null){
					return false;
				}
				
				if(!_dbHelper.checkVersion()){
					free();
					return false;
				}
				
				NordeTroAppTemplateActivity.debug(TAG, "Database opened");
				
			}
			
		}catch(SQLException ex){
			free();
			ex.printStackTrace();
			NordeTroAppTemplateActivity.reportBug(ex, TAG+"/Construct", "Failed to create dbHelper", TAG);
			return false;
		}catch(Exception ex){
			free();
			ex.printStackTrace();
			NordeTroAppTemplateActivity.reportBug(ex, TAG+"/Construct", "", TAG);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads the card set's title and description and stores count_card in _maxCard. Returns null
	 * if any step throws, after closing the cursor.
	 */
	public JSONObject view() 
	{
		JSONObject oJsonData;
		try{
			
			// ---------------------------------------- FOR CARDSET META DATA ---------------------------------------------------- //
			String [] cardsetColumns = { "id, title, description, category_id, category_name, count_card, create_date, update_date" };
			_cursorCardSet = _dbHelper.get("cardset", cardsetColumns);
		
			oJsonData = new JSONObject();
			
			oJsonData.put("title", _cursorCardSet.getString(ID_COLUMN_CARDSET_TITLE));
			oJsonData.put("description", _cursorCardSet.getString(ID_COLUMN_CARDSET_DESCRIPTION));
			_maxCard = _cursorCardSet.getInt(ID_COLUMN_CARDSET_COUNT_CARD);
			
			_cursorCardSet.close();
			_cursorCardSet = null;
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			
			if(_cursorCardSet != null)
			{
				_cursorCardSet.close();
				_cursorCardSet = null;
			}
			
			return null;
		}
		
		
		return oJsonData;
	}
	
	/**
	 * startReview: Start a practice/review session
	 */
	public JSONObject startReview()
	{
		JSONObject jResult = new JSONObject();
		try{
			
			_currentCardIndex = 0;
			jResult.put("cardIndex", _currentCardIndex);
			
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		
		return jResult;
	}
	
	/**
	 * nextReview: Called to return next card during review
	 */
	public JSONObject nextReview()
	{
		JSONObject jResult;
		try{
			jResult = new JSONObject();
			JSONObject jData, jLevel = null;
			
			_freeCardObject();
			_savedCardObject = _createCardObjectForReview();
			
			if(_savedCardObject == null){
				jResult.put("status", "FINISHED");
			}else{
				jData = new JSONObject();
				jData.put("frontContent", _savedCardObject.getFrontContent());
				jData.put("backContent", _savedCardObject.getBackContent());
				
				jResult.put("status", "OK");
				jResult.put("data", jData);
				jResult.put("level", jLevel);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}

		return jResult;
	}
	
	/**
	 * start: Start a practice session
	 * Description: This will create a new session.
	 */
	public JSONObject start()
	{
		JSONObject jResult;
		try{
			jResult = new JSONObject();
			
			Cursor cursorCard = _getCardForSession();			
			if(cursorCard == null || cursorCard.getCount() == 0)
			{
				if(cursorCard != null)
					cursorCard.close();
				
				jResult.put("status", "FINISHED");
				
				return jResult;
			}
			
			// The count is taken before the cursor is closed; reading it afterwards would not be
			// possible.
			_countTotalCard = cursorCard.getCount();
			_currentCardIndex = 0;
			
			_startSessionTimeStamp = MyDateUtils.getCurrentTimeStamp();
			
			// collect the ids of the cards due for this session
			List<Integer> cardIds = new ArrayList<Integer>();
			// Two copies of the ids are kept: integers for the map insert and strings for the
			// level lookup.
			String[] sCardIds = new String[cursorCard.getCount()];
			int count = 0;
			do{
				cardIds.add(new Integer(cursorCard.getInt(0)));
				sCardIds[count] = Integer.toString(cursorCard.getInt(0));
				count++;
				cursorCard.moveToNext();
			}while(!cursorCard.isAfterLast());
			
			NordeTroAppTemplateActivity.debug(TAG, "cardIds = " + Arrays.toString(sCardIds));
			
			cursorCard.close();
			
			// Insert the details for this session
			_sessionId = _initPracticeSession();
			NordeTroAppTemplateActivity.debug(TAG, "sessionId = " + Integer.toString(_sessionId));
			_initPracticeSessionCard(_sessionId, cardIds);
			
			int[] arrLevel = _dbHelper.getLevelsForCards(sCardIds);
			if(arrLevel == null){
				NordeTroAppTemplateActivity.debug(TAG, "[start] Failed to get level array");
				return null;
			}
			
			JSONArray jArray = new JSONArray();
			for(int i=0; i<arrLevel.length; i++){
				jArray.put(arrLevel[i]);
			}
			
			jResult.put("status", "OK");
			jResult.put("level", jArray);

		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		
		return jResult;
	}
	
	/**
	 * Pass null on the first call of a session to get the first card without grading anything.
	 * Later calls need args with "answer" (1, 0 or -1); args without it return null. The current
	 * card must be graded before it is freed, because grading reads its id and level.
	 */
	public JSONObject next(JSONObject args)
	{
		JSONObject jResult;
		try{
			
			jResult = new JSONObject();
			JSONObject jData, jLevel = null;
			
			if(args != null){
				if(!args.has("answer")){
					return null;
				}
				
				// Counts every answer that is graded, including answer codes that match none of
				// the three branches.
				_countTakenCard++;
				int answer = args.getInt("answer");
				
				jLevel = _evaluateCurrentCard(answer);
			}
			
			_freeCardObject();
			_savedCardObject = _createCardObject();
			
			if(_savedCardObject == null){
				NordeTroAppTemplateActivity.debug(TAG, "FINISHED");
				
				jResult.put("status", "FINISHED");
				
			}else{
				jData = new JSONObject();
				jData.put("frontContent", _savedCardObject.getFrontContent());
				jData.put("backContent", _savedCardObject.getBackContent());
				
				jResult.put("status", "OK");
				jResult.put("data", jData);
				jResult.put("level", jLevel);
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		
		return jResult;
	}
	
	/**
	 * end: Finish a session
	 * Description: Update the last taken date of the card set
	 */
	public JSONObject end()
	{
		JSONObject result;
		try{
			
			_updateAfterEnd();		
			
			result = new JSONObject();
			result.put("status", "OK");
			
		}catch(JSONException ex){
			ex.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	public JSONObject summarize()
	{
		return null;
	}

	/**
	 * reset: Reset the take card set progress
	 * Description: Clears the level, count, date and status columns of every card
	 */
	public JSONObject reset() 
	{
		JSONObject result;
		try {
			result = new JSONObject();
			
			// Level 0 and next_taken_date 0 make every card due in the next start, and status -1
			// puts them first in its ordering.
			String sql = "UPDATE card SET level=0, count_taken=0, last_taken_date=0, next_taken_date=0, status=-1";
			_dbHelper.execSQL(sql);
			result.put("status", "OK");
			
		} catch (Exception ei) {
			ei.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	public void free() 
	{
	    try{
			if(_savedCardObject != null){
				_savedCardObject.free();
				_savedCardObject = null;
				NordeTroAppTemplateActivity.debug(TAG, "card object is freed");
			}
			
			if(_cursorCardSet != null){
				_cursorCardSet.close();
				_cursorCardSet = null;
				NordeTroAppTemplateActivity.debug(TAG, "cursorCardSet freed");
			}
			
	        if(_dbHelper != null){
	        	_dbHelper.close();
	        	_dbHelper = null;
	        	NordeTroAppTemplateActivity.debug(TAG, "database object freed");
	        }
	        NordeTroAppTemplateActivity.debug(TAG, "Provider object is freed");
	      } catch(Exception e){
	      }
	}
	
	/**
	 * Stores only the creation time. The value returned by insert is cast to int and becomes
	 * _sessionId, which every later session update and card lookup filters on.
	 */
	private int _initPracticeSession(){
		
		List<String> columns = new ArrayList<String>();
		columns.add("create_date");
		
		List<Object> values = new ArrayList<Object>();
		values.add(new Long(MyDateUtils.getCurrentTimeStamp()));
		
		return (int) _dbHelper.insert("session", columns, values);
	}
	
	private Cursor _getCardForSession(){
		
		int currentTimeStamp = MyDateUtils.getCurrentTimeStamp();
		
		// Selects cards whose next_taken_date is already in the past. Lower status comes first, so
		// unanswered (-1), then unknown, then partially known, then known; lower level breaks
		// ties. A card just graded unknown is due again 5 seconds later.
		String sql = "SELECT rowid FROM card WHERE next_taken_date < ? ORDER BY status ASC, level ASC";
		String[] args = {Integer.toString(currentTimeStamp)};
		
		Cursor cursorCard = _dbHelper.rawQuery(sql, args);
		cursorCard.moveToFirst();
		
		return cursorCard;
	}
	
	/**
	 * Adds one (session_id, card_id) row for each card id, in one bulkInsert call. The status
	 * column is not set here.
	 */
	private void _initPracticeSessionCard(int sessionId, List<Integer> cardIds){
		
		List<String> columns = new ArrayList<String>();
		columns.add("session_id");
		columns.add("card_id");

		List<List> values = new ArrayList<List>();
		
		for(Integer cardId : cardIds){
			List value = new ArrayList<Object>();
			value.add(new Integer(sessionId));
			value.add(cardId);
			
			values.add(value);
		}
		
		_dbHelper.bulkInsert("session_card_map", columns, values);
		return;
	}
	
	/**
	 * Worked example: a card at level 2 answered known moves to level 3. Answered partially known,
	 * it moves to level 1. Answered unknown, it goes to 0. Level stays within 0 to 4. An answer
	 * code outside the three constants leaves the level unchanged and writes nothing, but still
	 * returns from/to.
	 */
	private JSONObject _evaluateCurrentCard(int answer)
	{
		JSONObject jResult;
		if(_savedCardObject == null)
			return null;
		
		NordeTroAppTemplateActivity.debug(TAG, "[_evaluateCurrentCard] answer = " + answer);
		
		int currLevel = _savedCardObject.getLevel();
		int newLevel = currLevel;
		
		if(answer == ANSWER_KNOWN){
			
			if(currLevel < 4)
				newLevel = currLevel + 1;
			
			_updateCardAsKnown(_savedCardObject.getId(), newLevel);
		
		}else if(answer == ANSWER_PARTIALLY_KNOWN){
			
			if(currLevel > 0)
				newLevel = currLevel - 1;
			
			_updateCardAsPartiallyKnown(_savedCardObject.getId(), newLevel);

		}else if(answer == ANSWER_UNKNOWN){
		
			newLevel = 0;
			
			_updateCardAsUnknown(_savedCardObject.getId(), newLevel);
		}
		
		NordeTroAppTemplateActivity.debug(TAG, "CardId  = " + _savedCardObject.getId() + ", current level = " + currLevel + ", new level = " + newLevel);
		
		jResult = new JSONObject();
		try{
			jResult.put("from", currLevel);
			jResult.put("to", newLevel);
			
		} catch (JSONException e) {
			e.printStackTrace();
			NordeTroAppTemplateActivity.debug(TAG, "Failed to create result object");
			return null;
		}
		
		return jResult;
	}
	
	/**
	 * Writes three tables in order: the card's schedule, the session's count_known, and the map
	 * status 2. Once the map status is 2, _createCardObject no longer returns this card.
	 */
	private void _updateCardAsKnown(int cardId, int newLevel)
	{
		int currentTime = MyDateUtils.getCurrentTimeStamp();
		NordeTroAppTemplateActivity.debug(TAG, "LAST_TAKEN_DATE = " + Integer.toString(currentTime));
		NordeTroAppTemplateActivity.debug(TAG, "NEXT_TAKEN_DATE = " + Integer.toString(currentTime+_getReviewPeriodForLevel(newLevel, STATUS_CARD_KNOWN)));
		
		// Update status to KNOWN, count_taken +1, update last_taken_date, level and next_taken_date
		String sql = "UPDATE card SET status = 2, level = " + Integer.toString(newLevel) + ", count_taken = count_taken + 1, last_taken_date = " + Long.toString(currentTime) 
						+ ", next_taken_date = " + Integer.toString(currentTime+_getReviewPeriodForLevel(newLevel, STATUS_CARD_KNOWN)) 
						+ " WHERE rowid = " + Integer.toString(cardId);
		_dbHelper.execSQL(sql);
		
		// Update the session statistics, known +1
		sql = "UPDATE session SET count_known = count_known + 1 WHERE rowid = " + Integer.toString(_sessionId);
		_dbHelper.execSQL(sql);
		
		// update status
		sql = "UPDATE session_card_map SET status = 2 WHERE card_id = " + Integer.toString(cardId) + " AND session_id = " + Integer.toString(_sessionId);
		_dbHelper.execSQL(sql);
	}
	
	private void _updateCardAsPartiallyKnown(int cardId, int newLevel)
	{
		int currentTime = MyDateUtils.getCurrentTimeStamp();
		
		String sql = "UPDATE card SET status = 1, level = " + Integer.toString(newLevel) + ", last_taken_date = " + Integer.toString(currentTime) 
						+ ", count_taken = count_taken + 1"
						+ ", next_taken_date = " + Integer.toString(currentTime+_getReviewPeriodForLevel(newLevel, STATUS_CARD_PARTILLY_KNOWN)) 
						+ " WHERE rowid = " + Integer.toString(cardId);
		_dbHelper.execSQL(sql);
		
		// Update the session statistics, partially known +1
		sql = "UPDATE session SET count_partially_known = count_partially_known + 1 WHERE rowid = " + Integer.toString(_sessionId);
		_dbHelper.execSQL(sql);
				
		// update status
		sql = "UPDATE session_card_map SET status = 1 WHERE card_id = " + Integer.toString(cardId) + " AND session_id = " + Integer.toString(_sessionId);
		_dbHelper.execSQL(sql);		
	}
	
	private void _updateCardAsUnknown(int cardId, int newLevel)
	{
		int currentTime = MyDateUtils.getCurrentTimeStamp();
		
		// The level is always forced to 0 here, whatever newLevel holds, and the card is
		// rescheduled 5 seconds ahead.
		String sql = "UPDATE card SET status = 0, level = 0, last_taken_date = " + Integer.toString(currentTime)
						+ ", count_taken = count_taken + 1"
						+ ", next_taken_date = " + Integer.toString(currentTime+_getReviewPeriodForLevel(0, STATUS_CARD_UNKNOWN)) 
						+ " WHERE rowid = " + Integer.toString(cardId);
		_dbHelper.execSQL(sql);
		
		// Update the session statistics, unknown +1
		sql = "UPDATE session SET count_unknown = count_unknown + 1 WHERE rowid = " + Integer.toString(_sessionId);
		_dbHelper.execSQL(sql);
				
		// update status
		sql = "UPDATE session_card_map SET status = 0 WHERE card_id = " + Integer.toString(cardId) + " AND session_id = " + Integer.toString(_sessionId);
		_dbHelper.execSQL(sql);
		
	}
	
	/**
	 * Converts a level into seconds to add to the current timestamp. Level 0 gives 10 for
	 * partially known and 5 otherwise. Levels 1 to 4 give one day, three days, one week and about
	 * one month. Any other level gives 0.
	 */
	private int _getReviewPeriodForLevel(int level, int status)
	{
		int reviewPeriod = 0;
		
		switch(level){
		case 0:
			if(status==STATUS_CARD_PARTILLY_KNOWN){
				reviewPeriod = 10; // 10 secs
			}
			else{
				reviewPeriod = 5; // 5 secs
			}
			
			break;
			
		case 1:
			reviewPeriod = 86400; // 1 days
			break;
			
		case 2:
			reviewPeriod = 259200; // 3 days = 259200 secs
			break;
			
		case 3:
			reviewPeriod = 604800; // 1 week = 604800 secs
			break;
			
		case 4:
			reviewPeriod = 2629743; // 1 month = 2629743 secs
			break;
		}
		
		return reviewPeriod;
	}
	
	private Card _createCardObjectForReview()
	{
		// Incremented before the query, so the index doubles as the rowid: the first call after
		// startReview asks for rowid 1.
		_currentCardIndex++;
		NordeTroAppTemplateActivity.debug(TAG, "currentCardIndex = " + Integer.toString(_currentCardIndex));
		
		String cardSelection = "rowid = ?";
		String[] cardSelectionArgs = {Integer.toString(_currentCardIndex)};
		String[] cardColumns = { "rowid", "title", "front_content", "back_content", "level", "count_taken", "last_taken_date" };
		
		Cursor cursorCard = _dbHelper.getWhere("card", cardColumns, cardSelection, cardSelectionArgs, null, null, null, null);
		if(cursorCard == null || cursorCard.getCount() == 0){
			NordeTroAppTemplateActivity.debug(TAG, "CURSOR CARD = NULL");
			return null;
		}
		
		Card card = new Card(cursorCard);
		return card;
		
	}
	/**
	 * _createCardObject: Create the card object for the next card of this session
	 * Description: Picks the not yet known card with the earliest next taken date
	 */
	private Card _createCardObject()
	{
		_currentCardIndex++;
		NordeTroAppTemplateActivity.debug(TAG, "currentCardIndex = " + Integer.toString(_currentCardIndex));
					
		String sql = "SELECT session_card_map.card_id, card.rowid, card.title, card.front_content, card.back_content, card.level, card.count_taken, card.last_taken_date "
				+ "FROM session_card_map JOIN card ON (session_card_map.card_id = card.rowid) "
				+ "WHERE session_card_map.session_id = ? AND session_card_map.status <= ? "
				+ "ORDER BY card.next_taken_date ASC LIMIT 1";
		String[] cardSelectionArgs = {Integer.toString(_sessionId), Integer.toString(STATUS_CARD_PARTILLY_KNOWN)};
		
		Cursor cursorCard = _dbHelper.rawQuery(sql, cardSelectionArgs);
		if(cursorCard == null || cursorCard.getCount() == 0)
		{
			if (cursorCard!=null)
				cursorCard.close();
			
			return null;
		}
		cursorCard.moveToFirst();
		
		Card card = new Card(cursorCard);
		
		return card;
	}

	/**_updateAfterEnd(): Update the last taken date of the card set
	 */
	private void _updateAfterEnd()
	{
		try{
			
			List<String> columns = new ArrayList<String>();
			columns.add("last_taken_date");
			
			List<Object> values = new ArrayList<Object>();
			Date now = new Date();
			int time = (int) (now.getTime()/1000);
			values.add(new Integer(time));
			
			if(_dbHelper.update("cardset", columns, values, null, null))
				NordeTroAppTemplateActivity.debug(TAG, "[_updateOfflineFile] Last Taken Date is updated");
			else
				NordeTroAppTemplateActivity.debug(TAG, "[_updateOfflineFile] Failed to update data file");

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Releases the card before it is replaced, so only one card object is held at a time.
	 */
	private void _freeCardObject()
	{
		if(_savedCardObject != null){
			_savedCardObject.free();
			_savedCardObject = null;
		}
	}
}
