/*
 * Holds one card row read from a SQLite cursor. The constructor copies the id, the front and back
 * text and the level out of the cursor's current row, then closes the cursor; the getters expose
 * those values.
 */
package com.nordetro.app.datatype;

import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

public class Card {
    private int _countTaken;
	private int _id;
	private int _level;
	private String _frontContent;
	private String _backContent;
	
	private static final String TAG = "Card";
	private static final int ID_COLUMN_CARD_ROWID = 0;
	private static final int ID_COLUMN_CARD_TITLE = 1;
	private static final int ID_COLUMN_CARD_FRONT_CONTENT = 2;
	private static final int ID_COLUMN_CARD_BACK_CONTENT = 3; 
	private static final int ID_COLUMN_CARD_LEVEL = 4;
	private static final int ID_COLUMN_CARD_COUNT_TAKEN = 5;
	private static final int ID_COLUMN_CARD_LAST_TAKEN_DATE = 6;
	
	/**
	 * Columns are matched by name, so their order in the query does not matter; any of rowid,
	 * front_content, back_content or level that is absent leaves its field at 0 or null. The
	 * cursor must already sit on a row, and it is closed here, so the caller must not read from it
	 * afterwards.
	 */
	public Card(Cursor cursorCard) {
		for (int i = 0; i < cursorCard.getColumnCount(); i++) {
			if (cursorCard.getColumnName(i).equals("rowid")) {
				_id = cursorCard.getInt(i);
				NordeTroAppTemplateActivity.debug(TAG, "_id = " + Integer.toString(_id));	
			}
			else if (cursorCard.getColumnName(i).equals("front_content")) {
				_frontContent = cursorCard.getString(i);
				NordeTroAppTemplateActivity.debug(TAG, "frontContent = " + _frontContent);
			}
			else if (cursorCard.getColumnName(i).equals("back_content")) {
				_backContent = cursorCard.getString(i);
				NordeTroAppTemplateActivity.debug(TAG, "frontContent = " + _backContent);
			}
			else if (cursorCard.getColumnName(i).equals("level")) {
				_level = cursorCard.getInt(i);
				NordeTroAppTemplateActivity.debug(TAG, "level = " + _level);
			}
		}	
		cursorCard.close();
	}
	
	public int getId() {
		return _id;
	}
	
	public int getLevel() {
		return _level;
	}
	
	public String getFrontContent() {
		return _frontContent;
	}
	
	public String getBackContent() {
		return _backContent;
	}
	
	public int getCountTaken() {
		return _countTaken;
	}
	
	public void free() {
		
	}	
}
