/*
 * Opens a package database file named "content.app" inside a given folder and reads its package
 * rows as JSON. Construct must return true before getPackage is called, because getPackage reads
 * through the helper that Construct opens. free closes that helper, and Construct also calls it
 * when it fails after the helper has been created. Problems are reported through the activity's
 * reportBug with an error code and a map of debug values, and the method then returns false or
 * null.
 */
package com.nordetro.app.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.helper.AppDatabaseHelper;
import com.nordetro.app.plugin.AbstractFilePlugin;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageProvider {

	private static final String TAG = "PackageProvider";

	/**
	 * Indexes into the cursor row; they follow the order of the columns array in getPackage, so
	 * the two must change together.
	 */
	private static final int ID_COLUMN_PACKAGE_ID = 0;
	private static final int ID_COLUMN_PACKAGE_TITLE = 1;
	private static final int ID_COLUMN_PACKAGE_DESCRIPTION = 2;
	private static final int ID_COLUMN_PACKAGE_COUNT_TEST = 3;
	private static final int ID_COLUMN_PACKAGE_CREATE_DATE = 4;
	private static final int ID_COLUMN_PACKAGE_UPDATE_DATE = 5;

	private static final String DATABASE_NAME = "content.app";

	private String _rootPath;
	
	AppDatabaseHelper _dbHelper = null;
	
	public PackageProvider(Context oContext) {
		
		
	}
	
	/**
	 * Returns false when the file is missing, when the helper's version check fails, or when
	 * opening throws. Returns true only when the database is open and ready for getPackage.
	 */
	public boolean Construct(Context oContext, String rootPath) {

		NordeTroAppTemplateActivity.debug(TAG, "rootPath = " + rootPath);

		_rootPath = rootPath;
		
		// For example, a rootPath of "/data/pkg" gives "/data/pkg/content.app" on a system whose
		// separator is "/".
		String filePath = _rootPath + File.separator + DATABASE_NAME;
		
		try{
			File file = new File(filePath);
			if(!file.exists())
			{
				NordeTroAppTemplateActivity.debug(TAG, "File not found " + file.getAbsolutePath());
				return false;
			}
			else
			{
				_dbHelper = new AppDatabaseHelper(oContext, filePath);
				
				_dbHelper.openDatabase();
				
				if(_dbHelper==null){
					return false;
				}
				
				// If the version doesn't match current version
				if(!_dbHelper.checkVersion())
				{
					// Closes the database that was just opened, so a rejected file does not stay
					// open.
					free();
					return false;
				}
			}
		
		}catch(SQLException ex){
			free();
			HashMap<String, String> debugParam = new HashMap<String, String>();
			debugParam.put("filePath", filePath);
			// Checks the file again at the time of the failure, so the report shows whether it
			// still exists.
			debugParam.put("isFileExits", Boolean.toString(new File(filePath).exists()));
			NordeTroAppTemplateActivity.reportBug(ex, "ER:171", debugParam, TAG);
			return false;
		}catch(Exception ex){
			free();
			HashMap<String, String> debugParam = new HashMap<String, String>();
			debugParam.put("filePath", filePath);
			debugParam.put("isFileExits", Boolean.toString(new File(filePath).exists()));
			NordeTroAppTemplateActivity.reportBug(ex, "ER:172", debugParam, TAG);
			return false;
		}
		
		return true;
	}
	
	/**
	 * On success the result holds num_records and a data array of {id, title, description}. When
	 * there are no rows it holds only num_records = 0 with no data key. It returns null after any
	 * exception.
	 */
	public JSONObject getPackage() 
	{
		JSONObject oResult = new JSONObject();
		Cursor oCursor = null;
		
		try{
			
			String [] columns = { "real_id", "title" , "description", "count_test", "create_date", "update_date"};
			oCursor = _dbHelper.get("package", columns);
			if(oCursor==null || oCursor.getCount()==0){
				if(oCursor!=null){
					oCursor.close();
					oCursor = null;
				}
				oResult.put("num_records", new Integer(0));
				return oResult;
			}
			// A count above zero guarantees a first row, so the do-while body can read it before
			// testing isAfterLast.
			oCursor.moveToFirst();
			
			JSONArray oData = new JSONArray();
			do{
				// Only the first three selected columns are copied into the JSON. count_test and
				// the two dates are fetched but not output.
				int iPackageID = oCursor.getInt(ID_COLUMN_PACKAGE_ID);
				String sPackageTitle = oCursor.getString(ID_COLUMN_PACKAGE_TITLE);
				String sPackageDesc = oCursor.getString(ID_COLUMN_PACKAGE_DESCRIPTION);

				JSONObject oEntry = new JSONObject();
				oEntry.put("id", iPackageID);
				oEntry.put("title", sPackageTitle);
				oEntry.put("description", sPackageDesc);

				oData.put(oEntry);
				
				oCursor.moveToNext();
			}while(!oCursor.isAfterLast());
			
			oCursor.close();
			oCursor = null;
			
			// the result to return
			oResult.put("num_records", oData.length());		
			oResult.put("data", oData);
			
		}catch(Exception ex){
			if(oCursor!=null){
				oCursor.close();
			}
			
			HashMap<String, String> debugParam = new HashMap<String, String>();
			debugParam.put("errorPackageId", Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
			debugParam.put("errorPackageFolder", Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(NordeTroAppTemplateActivity.eInstance.getPackageId())));
			NordeTroAppTemplateActivity.reportBug(ex, "ER:19", debugParam, TAG);
			return null;
		}
		
		return oResult;
	}
	
	/**
	 * Can be called repeatedly, because the helper is nulled after closing. Any exception raised
	 * while closing is swallowed.
	 */
	public void free() 
	{
		try{

			if (_dbHelper != null) {
				_dbHelper.close();
				_dbHelper = null;
			}
			NordeTroAppTemplateActivity.debug(TAG, "Provider object is freed");

	      } catch(Exception e){
	      }
	}
}
