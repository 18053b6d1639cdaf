/*
 * Brings the app database's schema up to version 3 on demand. checkVersion reads the stored
 * version from the info table, runs each upgrade step from that version upward in order, and then
 * writes 3 back into info. The steps fall through, so a version-1 database gets both the cardset
 * table and the three new info columns in one call.
 */
package com.nordetro.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

public class AppDatabaseHelper extends DatabaseHelper {
	private static final String TAG = "AppDatabaseHelper";
	private static final int DATABASE_VERSION = 3;

	public AppDatabaseHelper(Context context, String path) {
		// The version given to the base helper is fixed at 1; the schema version this class
		// manages lives in the info table instead.
		super(context, path, 1);
	}
	
	/**
	 * Returns false when the version cannot be read or any step throws; a database already at 3
	 * returns true without writing. _db must already be open.
	 */
	public synchronized boolean checkVersion() {
		boolean result = true;
		try {
			int version = _getSchemaVersion();
			NordeTroAppTemplateActivity.debug(TAG, "Version = " + version);
			
			if (version == -1) {
				result = false;
			}
			else if (version != DATABASE_VERSION) {
				int upgradeVersion = version;
				if (upgradeVersion == 1) {
					// update package version 1 to version 2
					String sqlCreateTable = "CREATE TABLE IF NOT EXISTS cardset ( "
							+ "title TEXT NOT NULL , "
							+ "description TEXT, "
							+ "count_card INTEGER NOT NULL DEFAULT 0, "
							+ "count_taken INTEGER NOT NULL  DEFAULT 0, "
							+ "last_taken_date INTEGER DEFAULT 0)";
					
					_db.execSQL(sqlCreateTable);
					upgradeVersion = 2;
					
					NordeTroAppTemplateActivity.debug(TAG, "AppDatabase updated to version = " + Integer.toString(upgradeVersion));
				}
				// A plain if rather than else-if, so a database that started at 1 continues
				// straight on to 3.
				if (upgradeVersion == 2) {
					// update package version 2 to version 3
					_db.execSQL("ALTER TABLE info ADD COLUMN magic1 TEXT");
					_db.execSQL("ALTER TABLE info ADD COLUMN magic2_android TEXT");
					_db.execSQL("ALTER TABLE info ADD COLUMN magic3_android TEXT");
					upgradeVersion = 3;
					
					NordeTroAppTemplateActivity.debug(TAG, "AppDatabase updated to version = " + Integer.toString(upgradeVersion));
				}
				
				// Runs whenever the stored version differs from 3; a stored version above 3 skips
				// both steps but is still rewritten to 3.
				_updateSchemaVersion();
			}
		} catch (Exception ex) {
			NordeTroAppTemplateActivity.reportBug(ex, "ER:172", "Failed to update package database version", TAG);
			result = false;
		}
		return result;
	}
	
	private synchronized boolean _updateSchemaVersion() {
		boolean result = false;
		ContentValues data = new ContentValues();
		data.put("version", DATABASE_VERSION);

		int row = _db.update("info", data, null, null);
		if (row == 1) {
			result = true;
		}
		NordeTroAppTemplateActivity.debug(TAG, "[_updateSchemaVersion] number of row effected = " + row);
		return result;
	}
	
	private synchronized int _getSchemaVersion() {
		int iVersion = -1;
		
		String[] columns = {"version"};
		Cursor cursor = get("info", columns);
		if (cursor == null) {
			NordeTroAppTemplateActivity.debug(TAG, "[_getSchemaVersion] Failed to get version");
		}
		else {
			iVersion = cursor.getInt(0);
			cursor.close();
		}
		return iVersion;
	}	
}
