/*
 * Brings the schema of the database's test table up to version 2, reading the stored version from
 * the info table and writing it back after migration. checkVersion is the entry point. A -1 from
 * _getSchemaVersion means the version could not be read, and checkVersion returns false. Any
 * version other than 2 runs its matching migration step, if one exists, and then stores 2.
 */
package com.nordetro.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

public class TestDatabaseHelper extends DatabaseHelper {
	private static final String TAG = "TestDatabaseHelper";
	/**
	 * This is the schema version that checkVersion migrates to and writes into info.
	 */
	private static final int DATABASE_VERSION = 2;
	
	public TestDatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, 1);
	}
	
	public synchronized boolean checkVersion() {
		boolean success = false;
		int version = _getSchemaVersion();
		NordeTroAppTemplateActivity.debug(TAG, "Version = " + version);
		if (version == -1) {
			// Failed to get version
		} else if (version == DATABASE_VERSION) {
			success = true;
		} else {
			// Only version 1 has a migration: it adds last_taken_date, filled with 0 for existing
			// rows. Other versions are stamped as 2 without changes.
			switch (version) {
				case 1:
					_db.execSQL("ALTER TABLE test ADD COLUMN last_taken_date INTEGER NOT NULL DEFAULT 0");
					break;
				default:
					break;
			}
			
			_updateSchemaVersion();
			success = true;
		}
		
		return success;
	}
	
	private synchronized boolean _updateSchemaVersion() {
		boolean success = false;
		ContentValues data = new ContentValues();
		data.put("version", DATABASE_VERSION);
		
		// A null where clause updates every row of info; success means exactly one row changed.
		int row = _db.update("info", data, null, null);
		NordeTroAppTemplateActivity.debug(TAG, "[_updateSchemaVersion] number of row effected = " + row);
		
		if (row == 1) {
			success = true;
		}
			
    	return success;
    }
	
    private synchronized int _getSchemaVersion() {
    	int iVersion = -1;
    	String[] columns = {"version"};
    	
    	Cursor cursor = this.get("info", columns);
    	
    	if (cursor == null) {
    		NordeTroAppTemplateActivity.debug(TAG, "[_getSchemaVersion] Failed to get version");
    	} else {
    		// Reads column 0, the only column requested, at whatever position the cursor has after
    		// get.
    		iVersion = cursor.getInt(0);
    		cursor.close();
    	}
    	
    	return iVersion;
    }
}
