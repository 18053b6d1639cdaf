/*
 * Works with a card-set database file. It checks and stamps the schema version kept in the info
 * table, and counts how many cards sit at each level, either across the whole card table or for a
 * given list of row ids. Both counting methods return a five-slot array indexed by level, or null
 * when there is nothing to count.
 */
package com.nordetro.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

public class CardSetDatabaseHelper extends DatabaseHelper {


	private static final int DATABASE_VERSION = 2;
	
	public CardSetDatabaseHelper(Context context, String path) {
		super(context, path, 1);
	}
	
	/**
	 * Any readable version other than 2 is simply overwritten with 2 and no schema changes run;
	 * the result stays true even if the write touches no row.
	 */
	public synchronized boolean checkVersion() {
		boolean result = true;
		
		int version = _getSchemaVersion();
		if (version == -1) {
			result = false;
		}
		else if (version != DATABASE_VERSION) {
			//APPLY MODIFICATION TO HERE
			_updateSchemaVersion();
			result = true;
		}
		
		return result;
	}
	
	public int[] getLevels() {
		String[] columns = {"level"};
		Cursor cursorLevel = get("card", columns);
		if (cursorLevel == null)
			return null;
		
		// Card levels must lie in 0 to 4; for example, levels 0, 2, 2 give {1, 0, 2, 0, 0}.
		int[] arrLevel = new int[5];
		for(int i = 0; i < arrLevel.length; i++)
			arrLevel[i] = 0;
		
		// get has already moved to the first row and returns null for an empty table, so this only
		// repositions.
		if (!cursorLevel.moveToFirst())
			return null;
		
		do {
			int iLevel = cursorLevel.getInt(0);
			arrLevel[iLevel]++;
			
			cursorLevel.moveToNext();
		} while (!cursorLevel.isAfterLast());
		
		cursorLevel.close();
		return arrLevel;
	}

	public int[] getLevelsForCards(String[] strRowId) {
		String[] columns = {"level"};
		// One bound parameter per id; ids that match no card are not counted, and no match at all
		// returns null.
		Cursor cursorLevel = getWhereIn("card", columns, "rowid", strRowId, null, null);
		if (cursorLevel == null)
			return null;
		
		int[] arrLevel = new int[5];
		for(int i = 0; i < arrLevel.length; i++)
			arrLevel[i] = 0;
		
		if (!cursorLevel.moveToFirst()) {
			cursorLevel.close();
			return null;
		}
		
		do {
			int iLevel = cursorLevel.getInt(0);
			arrLevel[iLevel]++;
			
			cursorLevel.moveToNext();
		} while (!cursorLevel.isAfterLast());
		
		cursorLevel.close();
		return arrLevel;
	}
	
	private synchronized boolean _updateSchemaVersion() {
		boolean result = false;
		ContentValues data = new ContentValues();
		data.put("version", DATABASE_VERSION);

		int row = _db.update("info", data, null, null);
		if (row == 1) {
			result = true;
		}
		NordeTroAppTemplateActivity.debug("CardSetDatabaseHelper", "[_updateSchemaVersion] number of row effected = " + row);
		return result;
	}
	
	private synchronized int _getSchemaVersion() {
		int iVersion = -1;
		
		String[] columns = {"version"};
		Cursor cursor = get("info", columns);
		if (cursor == null) {
			if (NordeTroAppTemplateActivity.DEBUG == 1)
				NordeTroAppTemplateActivity.debug("CardSetDatabaseHelp", "[_getSchemaVersion] Failed to get version");
		}
		else {
			iVersion = cursor.getInt(0);
			cursor.close();
		}
		return iVersion;
	}
	
}
