/*
 * Base class for the app's SQLite helpers. It keeps one database handle in _db, which openDatabase
 * opens from a file path and closeDatabase or close releases, and offers synchronized insert,
 * query, update and raw SQL helpers over it. Callers must open the database before any other call,
 * since every helper uses _db directly. get and getWhere build queries with SQLiteQueryBuilder and
 * hand back a cursor already on its first row, or null when nothing matched; getWhereIn builds an
 * IN query by hand. Values passed as lists are mapped onto ContentValues by their runtime type.
 */
package com.nordetro.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	
	protected SQLiteDatabase _db = null;
	protected String _path = null;
	
	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		
		_path = name;
	}

	public void openDatabase() throws SQLException {
		// Opens the file at _path directly instead of through the SQLiteOpenHelper lifecycle, so
		// onCreate and onUpgrade do not run for this handle; it opens read-write without localized
		// collators.
		_db = SQLiteDatabase.openDatabase(_path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {	
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		NordeTroAppTemplateActivity.debug(TAG, "Update database from " + oldVersion + " to " + newVersion);
	}
	
	/**
	 * Returns the new row id, or -1 when the lists differ in length or the insert fails. Values of
	 * any type other than Integer, Long, Double or String are left out of the row.
	 */
	public synchronized long insert(String tbName, List columns, List values) {
		long row = -1;
		
		ContentValues data = new ContentValues();
		if (columns.size() != values.size()) {
			return row;
		}
		
		for (int i = 0; i < columns.size(); i++) {
			Object obj = values.get(i);
			if (obj instanceof Integer) {
				data.put((String) columns.get(i), (Integer) obj);
			}
			
			if (obj instanceof Long) {
				data.put((String) columns.get(i), (Long) obj);
			}
			else if (obj instanceof Double) {
				data.put((String) columns.get(i), (Double) obj);
			}
			else if (obj instanceof String) {
				data.put((String) columns.get(i), (String) obj);
			}
		}
		
		row = _db.insert(tbName, null, data);
		return row;
	}
	
	/**
	 * All rows go in one transaction, and an SQLException ends it without marking success, so none
	 * of the rows are kept. SQLiteDatabase.insert returns -1 on failure rather than throwing, so
	 * one failed row does not by itself roll back the others.
	 */
	public synchronized void bulkInsert(String tbName, List<String> columns, List<List> listValue) {
		try {
			_db.beginTransaction();
			
			for (List values : listValue) {
				insert(tbName, columns, values);
			}
			
			_db.setTransactionSuccessful();
		} catch (SQLException ex) {
			// transaction is not marked successful, so it is rolled back
		} finally {
			_db.endTransaction();
		}
	}
	
	public synchronized Cursor get(String tbName, String[] columns)
	{
		// Selects the given columns from every row.
		return getWhere(tbName, columns, "", null, null, null, null, null);
	}
	
	public synchronized Cursor getWhere(String tbName, String[] columns, String selection, String[] selectionArgs,
																		String groupBy, String having, String sortOrder, String limit) {
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(tbName);
		
		cursor = builder.query(_db, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
		if (NordeTroAppTemplateActivity.DEBUG == 1) {
			String sQuery = builder.buildQuery(columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
			NordeTroAppTemplateActivity.debug(TAG, "query = " + sQuery);
			if (selectionArgs != null) {
				NordeTroAppTemplateActivity.debug(TAG, "args = " + Arrays.toString(selectionArgs));
			}
		}
		if (cursor != null) {
			// An empty result is closed and reported as null, so callers test for null instead of
			// calling moveToFirst; a non-null cursor already sits on its first row.
			if (!cursor.moveToFirst()) {
				NordeTroAppTemplateActivity.debug(TAG, "cursor movetofirst = false");
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}

	/**
	 * Builds SELECT cols FROM table WHERE col IN (...) with one placeholder per entry of whereIns
	 * and binds those values as arguments; for example, three ids give IN (?, ?, ?). Unlike
	 * getWhere, the cursor is returned as it is, neither moved nor replaced by null when empty.
	 */
	public synchronized Cursor getWhereIn(String tbName, String[] selectColumns, String whereColumn, String[] whereIns,
																		String groupBy, String orderBy) {
		String sql = "SELECT ";
		String sColumn = "";
		for (String strColumn : selectColumns) {
			if (sColumn.equals("")) {
				sColumn += strColumn;
			}
			else {
				sColumn += ", " + strColumn;
			}
		}
		sql += sColumn + 
				" FROM " + tbName + " ";
	
		// one placeholder per value in the IN list
		String sSelection = "(";
		for (String s : whereIns) {
			if (sSelection.equals("(")) {
				sSelection += "?";
			}
			else {
				sSelection += ", ?";
			}
		}
		sSelection += ")";
		
		sql += "WHERE " + whereColumn + " IN " + sSelection + " ";
		
		if (groupBy != null && !groupBy.equals("")) {
			sql += "GROUP BY " + groupBy + " ";
		}
		
		if (orderBy != null && !orderBy.equals("")) {
			sql += "ORDER BY " + orderBy + " ";
		}
		
		return rawQuery(sql, whereIns);
	}
	
	/**
	 * Runs a single-value query and closes the compiled statement even when it throws, for example
	 * when the query returns no row.
	 */
	public synchronized long simpleQueryForLong(String sql) {
		SQLiteStatement statement = _db.compileStatement(sql);
		try {
			return statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}
	
	public synchronized String simpleQueryForString(String sql) {
		SQLiteStatement statement = _db.compileStatement(sql);
		try {
			return statement.simpleQueryForString();
		} finally {
			statement.close();
		}
	}
	
	public synchronized Cursor rawQuery(String sql, String[] args) {
		NordeTroAppTemplateActivity.debug(TAG, "sql = " + sql);
		return _db.rawQuery(sql, args);
	}
	
	/**
	 * Failures are reported and swallowed rather than rethrown, so callers get no signal that the
	 * statement failed; the checks before it only log.
	 */
	public synchronized void execSQL(String sql) {
		try {
			NordeTroAppTemplateActivity.debug(TAG, sql);
			if (_db == null) {
				NordeTroAppTemplateActivity.debug(TAG, "_db = null");
			}
			if (!_db.isOpen()) {
				NordeTroAppTemplateActivity.debug(TAG, "_db is not opened");
			}
			if (_db.isReadOnly()) {
				NordeTroAppTemplateActivity.debug(TAG, "_db is ready only");
			}
			_db.execSQL(sql);
		} catch (Exception ex) {
			HashMap<String, String> msg = new HashMap<String, String>();
			msg.put("_db != null:", Boolean.toString(_db != null));
			msg.put("_db.isOpen", Boolean.toString(_db.isOpen()));
			msg.put("_db.isReadOnly", Boolean.toString(_db.isReadOnly()));
			msg.put("_db.isDbLockedByCurrentThread", Boolean.toString(_db.isDbLockedByCurrentThread()));
			msg.put("_db.isDbLockedByOtherThreads", Boolean.toString(_db.isDbLockedByOtherThreads()));
			NordeTroAppTemplateActivity.reportBug(ex, "DatabaseHelper.execSQL", msg, TAG);
		}
	}
	
	public synchronized boolean update(String tbName, List columns, List values, String where, String[] whereArgs) {
		boolean result = false;
		
		try {
			NordeTroAppTemplateActivity.debug(TAG, "UPDATE table = " + tbName);
			NordeTroAppTemplateActivity.debug(TAG, "UPDATE columns = " + columns.toString());
			NordeTroAppTemplateActivity.debug(TAG, "UPDATE values = " + values.toString());
			NordeTroAppTemplateActivity.debug(TAG, "UPDATE where = " + where);
			NordeTroAppTemplateActivity.debug(TAG, "UPDATE whereArgs = " + Arrays.toString(whereArgs));
		
			ContentValues data = new ContentValues();
			// Lists of different lengths return false without touching the table.
			if (columns.size() != values.size()) {
				return result;
			}
			
			for (int i = 0; i < columns.size(); i++) {
				Object value = values.get(i);
				if (value instanceof Integer) {
					data.put((String) columns.get(i), (Integer) value);
				}
				else if (value instanceof Long) {
					data.put((String) columns.get(i), (Long) value);
				}
				else if (value instanceof Double) {
					data.put((String) columns.get(i), (Double) value);
				}
				else if (value instanceof String) {
					data.put((String) columns.get(i), (String) value);
				}
			}
			
			// CONFLICT_IGNORE skips a row that would break a constraint; the method returns true
			// only when at least one row changed.
			int row = _db.updateWithOnConflict(tbName, data, where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
					
			NordeTroAppTemplateActivity.debug(TAG, "number of rows affected = " + Integer.toString(row));
			if (row > 0) {
				result = true;
			}
		} catch (Exception ex) {
			HashMap<String, String> msg = new HashMap<String, String>();
			msg.put("_db != null:", Boolean.toString(_db != null));
			msg.put("_db.isOpen", Boolean.toString(_db.isOpen()));
			msg.put("_db.isReadOnly", Boolean.toString(_db.isReadOnly()));
			msg.put("_db.isDbLockedByCurrentThread", Boolean.toString(_db.isDbLockedByCurrentThread()));
			msg.put("_db.isDbLockedByOtherThreads", Boolean.toString(_db.isDbLockedByOtherThreads()));
			NordeTroAppTemplateActivity.reportBug(ex, "DatabaseHelper.update", msg, TAG);
		}
		return result;
	}
	
	public void closeDatabase() {
		if (_db != null) {
			_db.close();
			_db = null;
		}
	}
	
	@Override
	public void close() {
		// Releases the handle from openDatabase before letting the base helper close any database
		// it holds.
		if (_db != null) {
			_db.close();
			_db = null;
		}
		
		super.close();
	}
}
