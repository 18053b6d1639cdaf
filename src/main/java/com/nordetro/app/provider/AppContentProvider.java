/*
 * Opens a SQLite content database file kept under a root folder and turns its rows into JSON
 * objects for the app. Construct must succeed first: it opens the file through a helper stored in
 * _dbHelper, which every query and update then uses, and free closes that helper and clears the
 * field. The list methods walk a cursor into a JSONArray under "data" beside a "num_records"
 * count, while the single-row methods return one flat object. On any exception a method reports it
 * with an error code and a small map of context, and then returns null. Test and card set entries
 * also carry folder and file paths derived from their row id.
 */
package com.nordetro.app.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.format.DateUtils;

import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.helper.AppDatabaseHelper;
import com.nordetro.app.plugin.AbstractFilePlugin;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContentProvider {
    /**
     * Joined to the root folder in Construct to give the full path of the database file.
     */
    private static final String DATABASE_NAME = "content.app";
    private static final String TAG = "AppContentProvider";

    // column index
    private static final int ID_COLUMN_TEST_ID          = 0;
    /**
     * Each index is the position of that column in the columns array that getAllTest passes to the
     * helper, starting with rowid at 0, so reordering that array means renumbering these
     * constants.
     */
    private static final int ID_COLUMN_TEST_TITLE       = 1;
    private static final int ID_COLUMN_TEST_DESCRIPTION = 2;
    private static final int ID_COLUMN_TEST_COUNT_SCORE = 3;
    private static final int ID_COLUMN_TEST_COUNT_TAKEN = 4;
    private static final int ID_COLUMN_TEST_LAST_TAKEN_DATE = 5;

    /**
     * Used by getAllArticle and matching the order of its {"rowid", "title", "name"} columns
     * array.
     */
    private static final int ID_COLUMN_CONTENT_ID    = 0;
    private static final int ID_COLUMN_CONTENT_TITLE = 1;
    private static final int ID_COLUMN_CONTENT_NAME  = 2;
    private static final int ID_COLUMN_CONTENT_LAST_VIEW_DATE = 3;

    /**
     * Set by Construct even when opening fails. It is the base folder for the database file and
     * for the test and card set paths built in getAllTest and getAllCardSet, and getRandomTest
     * reuses it to reopen the database.
     */
    private String _rootPath;
    
    /**
     * Null until Construct succeeds and again after free. The query methods call it without a null
     * check, except getRandomTest, so calling one of them first raises an exception that its catch
     * block reports before it returns null.
     */
    AppDatabaseHelper _dbHelper = null;
    Context _context = null;
    
    /////////////////////////////////////////////////////
    // constructor
    /////////////////////////////////////////////////////
    public AppContentProvider() {
    }
    
    /**
     * Returns true only when the file exists, the helper opens it and checkVersion passes. A
     * failed version check or any exception calls free, so _dbHelper ends up null. The context and
     * root path are stored before any check so that getRandomTest can retry with them later.
     */
    public boolean Construct(Context context, String rootPath) {
        NordeTroAppTemplateActivity.debug(TAG, "rootPath = " + rootPath);
        _rootPath = rootPath;
        _context = context;

        // For example, rootPath "/data/pkg" gives "/data/pkg/content.app" when the separator is
        // "/".
        String filePath = _rootPath + File.separator + DATABASE_NAME;
        boolean bResult;
        
        try {
            File temp = new File(filePath);
            // A missing file returns false before the old helper is touched, so a database opened
            // by an earlier call stays open and in use.
            if( !temp.exists() ) {
                NordeTroAppTemplateActivity.debug(TAG, "File not found " + temp.getAbsolutePath());
                return false;
            }
            
            // Calling Construct again closes the previous connection before it replaces the
            // helper, so the old database handle is not left open.
            if( _dbHelper != null ) {
                _dbHelper.close();
                _dbHelper = null;
            }
            
            _dbHelper = new AppDatabaseHelper(context, filePath);
            _dbHelper.openDatabase();
            if (_dbHelper == null) {
                bResult = false;
            } else if(_dbHelper.checkVersion() == false) {
                free();
                bResult = false;
            } else {
                bResult = true;
            }
        } catch (SQLException e) {
            // Closes any helper that was partly opened before the failure is reported, so a failed
            // Construct leaves no open database behind.
            free();
                    
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("filePath", filePath);
            // Checks the file again at report time, so the report shows whether the file was still
            // there when the error happened.
            message.put("isFilePathExists", Boolean.toString((new File(filePath)).exists()));
            message.put("dbHelper", Boolean.toString(_dbHelper != null));
            
            NordeTroAppTemplateActivity.reportBug(e, "ER:171", message, TAG);
            bResult = false;
        } catch (Exception e) {
            free();

            HashMap<String, String> message = new HashMap<String, String>();
            message.put("filePath", filePath);
            message.put("isFilePathExists", Boolean.toString((new File(filePath)).exists()));
            message.put("dbHelper", Boolean.toString(_dbHelper != null));
            
            NordeTroAppTemplateActivity.reportBug(e, "ER:172", message, TAG);
            bResult = false;
        }

        return bResult;
    }
    
    /**
     * Lists the articles linked to one test through the test_article_map join table. The result is
     * {"num_records": n, "data": [{"id", "title", "name"}, ...]}, or just {"num_records": 0} with
     * no "data" key when nothing matches. It returns null after an error.
     */
    public JSONObject getTestArticle(int testId) {
        Cursor cursorArticle = null;
        JSONObject oResult = new JSONObject();

        try {
            // setting up sql query
            String sql = "";
            sql += "SELECT article.rowid, article.title, article.name ";
            sql += "FROM test_article_map ";
            sql += "INNER JOIN article ON article.rowid = test_article_map.article_id ";
            sql += "WHERE test_article_map.test_id=?";
            // The test id is bound as a query argument instead of being pasted into the SQL text.
            String[] selectionArgs = {Integer.toString(testId)};

            // execute sql query
            cursorArticle = _dbHelper.rawQuery(sql, selectionArgs);

            // The count check is needed because the do-while below reads the first row before it
            // tests isAfterLast, and on an empty cursor that read would fail.
            if( cursorArticle != null && cursorArticle.getCount() != 0) {
                cursorArticle.moveToFirst();
                JSONArray oData = new JSONArray();

                // loop selected data
                do {
                    int articleId;
                    String articleTitle;
                    String articleFileName;

                    // get data from cursor
                    articleId = cursorArticle.getInt(0);
                    articleTitle = cursorArticle.getString(1);
                    articleFileName = cursorArticle.getString(2);

                    // put data into JSONObject
                    JSONObject oEntry = new JSONObject();
                    oEntry.put("id",    articleId);
                    oEntry.put("title", articleTitle);
                    oEntry.put("name",  articleFileName);

                    // put entry into JSON Data
                    oData.put(oEntry);

                    cursorArticle.moveToNext();
                } while(!cursorArticle.isAfterLast());
                
                cursorArticle.close();
                // Setting the cursor to null after closing it keeps the catch block from closing
                // it a second time if a later put throws.
                cursorArticle = null;

                oResult.put("num_records", oData.length());
                oResult.put("data", oData);
            } else {
                if (cursorArticle != null) {
                    cursorArticle.close();
                    cursorArticle = null;
                }
                // The empty case adds no "data" key, so callers have to check num_records before
                // they read the array.
                oResult.put("num_records", new Integer(0));
            }
        } catch(Exception e) {
            if (cursorArticle != null) {
                cursorArticle.close();
            }

            HashMap<String, String> message = new HashMap<String, String>();
            message.put("rootPath", _rootPath);
            message.put("isRootDataFolderExists",
                    Boolean.toString(AbstractFilePlugin.isRootDataFolderExist()));
            
            NordeTroAppTemplateActivity.reportBug(e, "ER:181", message, TAG);

            // Null marks a failure, which callers can tell apart from an empty result with a zero
            // count.
            oResult = null;
        }

        return oResult;
    }
    
    /**
     * The reverse of getTestArticle: it lists the tests linked to one article. Each test's paths
     * are built under the package folder for the activity's current package id, not under
     * _rootPath.
     */
    public JSONObject getArticleTest(int articleId) {
        Cursor cursorTest = null;
        JSONObject oResult = new JSONObject();

        try {
            // setting up sql query
            String sql = "";
            sql += "SELECT test.rowid, test.title ";
            sql += "FROM test_article_map ";
            sql += "INNER JOIN test ON test.rowid = test_article_map.test_id ";
            sql += "WHERE test_article_map.article_id=?";
            String[] selectionArgs = {Integer.toString(articleId)};

            // execute sql query
            cursorTest = _dbHelper.rawQuery(sql, selectionArgs);

            if( cursorTest != null && cursorTest.getCount() != 0) {
                cursorTest.moveToFirst();
                JSONArray oData = new JSONArray();

                // The folder is looked up once before the loop because it is the same for every
                // row.
                File packageFolder = AbstractFilePlugin.getRootPackageFolder(
                        NordeTroAppTemplateActivity.eInstance.getPackageId());
                
                // loop selected data
                do {
                    int testId;
                    String testTitle, fileName, filePath, rootPath;

                    // get data from cursor
                    testId    = cursorTest.getInt(0);
                    testTitle = cursorTest.getString(1);
                    
                    // building test path
                    fileName = "test" + Integer.toString(testId) + ".tes";
                    rootPath = packageFolder.getAbsolutePath() +
                            File.separator + "test" + Integer.toString(testId);
                    filePath = rootPath + File.separator + fileName;

                    // put data into JSONObject
                    JSONObject oEntry = new JSONObject();
                    oEntry.put("id",    testId);
                    oEntry.put("title", testTitle);
                    oEntry.put("fileName",  fileName);
                    oEntry.put("rootPath",  rootPath);
                    oEntry.put("filePath",  filePath);

                    // put entry into JSON Data
                    oData.put(oEntry);

                    cursorTest.moveToNext();
                } while(!cursorTest.isAfterLast());
                
                cursorTest.close();
                cursorTest = null;

                oResult.put("num_records", oData.length());
                oResult.put("data", oData);
            } else {
                if (cursorTest != null) {
                    cursorTest.close();
                    cursorTest = null;
                }
                oResult.put("num_records", new Integer(0));
            }
        } catch(Exception e) {
            if (cursorTest != null) {
                cursorTest.close();
            }

            HashMap<String, String> message = new HashMap<String, String>();
            // The report records the package id and whether its folder exists, since a missing
            // folder is one way the path building above can fail.
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            
            NordeTroAppTemplateActivity.reportBug(e, "ER:182", message, TAG);

            oResult = null;
        }

        return oResult;
    }

    /**
     * Returns every row of the article table in the same {"num_records", "data"} shape that
     * getTestArticle uses. It reads values through the ID_COLUMN_CONTENT constants.
     */
    public JSONObject getAllArticle() {
        NordeTroAppTemplateActivity.debug(TAG, "[getAllArticle] rootPath = " + _rootPath);

        JSONObject oResult = new JSONObject();
        Cursor cursorArticle = null;
        
        try {
            String[] columns = {"rowid", "title", "name"};
            // The index constants assume that the cursor's columns follow the order of this array.
            cursorArticle = _dbHelper.get("article", columns);

            if( cursorArticle != null && cursorArticle.getCount() != 0) {
                cursorArticle.moveToFirst();
                JSONArray oData = new JSONArray();

                // loop selected data
                do {
                    int articleId;
                    String articleTitle, articleName;

                    // get data from cursor
                    articleId    = cursorArticle.getInt(ID_COLUMN_CONTENT_ID);
                    articleTitle = cursorArticle.getString(ID_COLUMN_CONTENT_TITLE);
                    articleName  = cursorArticle.getString(ID_COLUMN_CONTENT_NAME);

                    // put data into JSONObject
                    JSONObject oEntry = new JSONObject();
                    oEntry.put("id",    articleId);
                    oEntry.put("title", articleTitle);
                    oEntry.put("name",  articleName);

                    // put entry into JSON Data
                    oData.put(oEntry);

                    cursorArticle.moveToNext();
                } while(!cursorArticle.isAfterLast());

                cursorArticle.close();
                cursorArticle = null;

                oResult.put("num_records", oData.length());
                oResult.put("data", oData);
            } else {
                if( cursorArticle != null ) {
                    cursorArticle.close();
                    cursorArticle = null;
                }
                oResult.put("num_records", new Integer(0));
            }
        } catch(Exception e) {
            if( cursorArticle != null ) {
                cursorArticle.close();
            }
            
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            NordeTroAppTemplateActivity.reportBug(e, "ER:19", message, TAG);

            oResult = null;
        }

        return oResult;
    }
    
    /**
     * Returns every test with its statistics, a relative "last taken" phrase and paths. Unlike
     * getArticleTest, it builds the paths under _rootPath.
     */
    public JSONObject getAllTest() {
        JSONObject oResult = new JSONObject();
        Cursor cursorTest = null;

        try {
            NordeTroAppTemplateActivity.debug(TAG, "Root Data Folder: " + _rootPath);

            String[] columns = {
                    "rowid", "title",          "description", "count_score",
                    "count_taken", "last_taken_date"
                    };
            
            cursorTest = _dbHelper.get("test", columns);

            if( cursorTest != null && cursorTest.getCount() != 0) {
                cursorTest.moveToFirst();
                JSONArray oData = new JSONArray();
                // One timestamp is taken for all rows, so every relative phrase in a single result
                // is measured from the same moment.
                Date now = new Date();
                long nowTimeStamp = now.getTime();

                // loop selected data
                do {
                    int testId;
                    int countTaken;
                    String testTitle, testDescription, testFilePath;
                    String testRootPath;
                    long testLastTakenDate;
                    double countScore;
                    
                    // get data from cursor
                    testId         = cursorTest.getInt(ID_COLUMN_TEST_ID);
                    testTitle      = cursorTest.getString(ID_COLUMN_TEST_TITLE);
                    testDescription  = cursorTest.getString(ID_COLUMN_TEST_DESCRIPTION);
                    countScore     = cursorTest.getDouble(ID_COLUMN_TEST_COUNT_SCORE);
                    countTaken     = cursorTest.getInt(ID_COLUMN_TEST_COUNT_TAKEN);
                    // For test id 3 this gives "<root>/test3" and "<root>/test3/test3.tes".
                    testRootPath   = _rootPath + File.separator + "test" + Integer.toString(testId);
                    testFilePath   = testRootPath + File.separator + "test" + Integer.toString(testId) + ".tes";
                    // The column holds seconds, as written by updateAppContentTestData, and the
                    // value is turned into milliseconds. The 1000L makes this a long
                    // multiplication: 1,700,000,000 × 1000 would overflow an int, but as a long it
                    // gives 1,700,000,000,000.
                    testLastTakenDate = cursorTest.getInt(ID_COLUMN_TEST_LAST_TAKEN_DATE) * 1000L;

                    // put data into JSONObject
                    JSONObject oEntry = new JSONObject();
                    oEntry.put("id", testId);
                    oEntry.put("title", testTitle);
                    oEntry.put("description", testDescription);
                    oEntry.put("count_score", countScore);
                    oEntry.put("count_taken", countTaken);
                    // getRelativeTimeSpanString compares the stored time with nowTimeStamp and
                    // produces a phrase such as "3 days ago". A minimum resolution of 0 lets it
                    // use its finest unit.
                    oEntry.put("last_taken_date_formatted", 
                            DateUtils.getRelativeTimeSpanString(
                                    testLastTakenDate, nowTimeStamp, 0).toString());
                    oEntry.put("rootPath",  testRootPath);
                    oEntry.put("filePath",  testFilePath);

                    // put entry into JSON Data
                    oData.put(oEntry);

                    cursorTest.moveToNext();
                } while( !cursorTest.isAfterLast() );
                
                cursorTest.close();
                cursorTest = null;

                oResult.put("num_records", oData.length());
                oResult.put("data", oData);
            } else {
                if( cursorTest != null ) {
                    cursorTest.close();
                    cursorTest = null;
                }
                oResult.put("num_records", new Integer(0));
            }
        } catch(Exception e) {
            if( cursorTest != null ) {
                cursorTest.close();
            }

            HashMap<String, String> message = new HashMap<String, String>();
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            NordeTroAppTemplateActivity.reportBug(e, "ER:201", message, TAG);

            oResult = null;
        }

        return oResult;
    }

    /**
     * Returns every card set with its title, description and paths built under _rootPath. The
     * entries follow the same {"num_records", "data"} shape as the test list.
     */
    public JSONObject getAllCardSet() {
        JSONObject oResult = new JSONObject();
        Cursor cursorTest = null;

        try {
            NordeTroAppTemplateActivity.debug(TAG, "Root Data Folder: " + _rootPath);

            String[] columns = { "rowid", "title", "description", "last_taken_date" };
            
            cursorTest = _dbHelper.get("cardset", columns);

            if( cursorTest != null && cursorTest.getCount() != 0) {
                cursorTest.moveToFirst();
                JSONArray oData = new JSONArray();

                // These are declared outside the loop and keep their values across rows. A field
                // that the name match below does not set keeps the value from the previous row.
                int rowid = 0;
                String title = "";
                String description = "";
                String rootPath;
                String filePath;
                int columnCount = 0;
                
                // loop selected data
                do {
                    // get data from cursor
                    columnCount = cursorTest.getColumnCount();
                    // Each column name is checked, but the value is read from the fixed positions
                    // 0, 1 and 2 of the requested columns array.
                    for(int i = 0; i < columnCount; ++i) {
                        if( cursorTest.getColumnName(i).equals("rowid") ) {
                            rowid = cursorTest.getInt(0);
                        } else if( cursorTest.getColumnName(i).equals("title") ) {
                            title = cursorTest.getString(1);
                        } else if( cursorTest.getColumnName(i).equals("description") ) {
                            description = cursorTest.getString(2);
                        }
                    }
                    
                    // For rowid 4 this gives "<root>/cardset4" and "<root>/cardset4/cardset4.car".
                    rootPath   = _rootPath + File.separator
                            + "cardset" + Integer.toString(rowid);
                    filePath   = rootPath + File.separator
                            + "cardset" + Integer.toString(rowid) + ".car";

                    // put data into JSONObject
                    JSONObject oEntry = new JSONObject();
                    oEntry.put("id", rowid);
                    oEntry.put("title", title);
                    oEntry.put("description", description);
                    oEntry.put("rootPath",  rootPath);
                    oEntry.put("filePath",  filePath);

                    // put entry into JSON Data
                    oData.put(oEntry);

                    cursorTest.moveToNext();
                } while( !cursorTest.isAfterLast() );
                
                cursorTest.close();
                cursorTest = null;

                oResult.put("num_records", oData.length());
                oResult.put("data", oData);
            } else {
                if( cursorTest != null ) {
                    cursorTest.close();
                    cursorTest = null;
                }
                oResult.put("num_records", new Integer(0));
            }
        } catch(Exception e) {
            if( cursorTest != null ) {
                cursorTest.close();
            }

            HashMap<String, String> message = new HashMap<String, String>();
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            NordeTroAppTemplateActivity.reportBug(e, "ER:201", message, TAG);

            oResult = null;
        }

        return oResult;
    }
    
    /**
     * Picks one test at random and returns {"name", "type": "test", "rootPath", "filePath"}, with
     * the paths under the package folder. It is the only method that reopens the database when
     * _dbHelper is null. It returns null when reopening fails, when the table is empty or when an
     * error occurs.
     */
    public JSONObject getRandomTest() {
        Cursor cursorTest = null;
        JSONObject oJson;
        
        try {
            if( _dbHelper == null ) {
                // Reopening uses the context and root path saved by the last Construct call. If
                // that fails, the method returns before any query is run.
                if( Construct(_context, _rootPath) == false ) {
                    return null;
                }
            }
            
            // setting up sql query
            String sql = "";
            sql += "SELECT rowid, title, description, count_score, count_taken, last_taken_date ";
            sql += "FROM test ";
            // SQLite's RANDOM() orders the rows randomly and LIMIT 1 keeps one of them, so each
            // call can return a different test.
            sql += "ORDER BY RANDOM() ";
            sql += "LIMIT 1";

            // execute sql query
            cursorTest = _dbHelper.rawQuery(sql, null);

            if( cursorTest != null && cursorTest.getCount() != 0) {
                cursorTest.moveToFirst();
                
                // get data from cursor
                int testId    = cursorTest.getInt(0);
                
                File filesDir = 
                        AbstractFilePlugin.getRootPackageFolder(NordeTroAppTemplateActivity.eInstance.getPackageId());
                String fileName = "test" + Integer.toString(testId) + ".tes";
                String rootPath = filesDir.getAbsolutePath() +
                        File.separator + "test" + Integer.toString(testId);
                String filePath = rootPath + File.separator + fileName;

                // put data into JSONObject
                oJson = new JSONObject();
                oJson.put("name", fileName);
                oJson.put("type", "test");
                oJson.put("rootPath", rootPath);
                oJson.put("filePath", filePath);
                
                // close cursor
                cursorTest.close();
            } else {
                if (cursorTest != null) {
                    cursorTest.close();
                }
                
                // An empty test table gives null here, while the list methods return a count of
                // zero in that case.
                oJson = null;
            }
        } catch(Exception e) {
            if (cursorTest != null) {
                cursorTest.close();
            }
            
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            NordeTroAppTemplateActivity.reportBug(e, "ER:202", message, TAG);

            oJson = null;
        }

        return oJson;
    }
    
    /**
     * Reads only the first row of the package table and stores its "id" column under the key
     * "realId". Because the loop matches columns by name and reads them at index i, the result
     * does not depend on column order. It returns null when the table has no rows or an error
     * occurs.
     */
    public JSONObject getPackage() {
        Cursor cursorPackage = null;
        JSONObject oEntry;

        try {
            String[] columns = {"id", "title", "description"};
            cursorPackage = _dbHelper.get("package", columns);

            if( cursorPackage != null && cursorPackage.getCount() != 0) {
                cursorPackage.moveToFirst();

                // put data into JSONObject
                oEntry = new JSONObject();
                for(int i = 0; i < cursorPackage.getColumnCount(); i++) {
                    if( cursorPackage.getColumnName(i).equals("id") ) {
                        oEntry.put("realId", cursorPackage.getInt(i));
                    } else if( cursorPackage.getColumnName(i).equals("title") ) {
                        oEntry.put("title", cursorPackage.getString(i));
                    } else if( cursorPackage.getColumnName(i).equals("description") ) {
                        oEntry.put("description", cursorPackage.getString(i));
                    }
                }

                cursorPackage.close();
            } else {
                if( cursorPackage != null ) {
                    cursorPackage.close();
                }
                oEntry = null;
            }
        } catch(Exception e) {
            if( cursorPackage != null ) {
                cursorPackage.close();
            }
            
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            NordeTroAppTemplateActivity.reportBug(e, "ER:19", message, TAG);

            oEntry = null;
        }

        return oEntry;
    }
    
    /**
     * Reads the first row of the info table into {"magic1", "magic2", "magic3"}, dropping the
     * "_android" suffix from the last two column names. A null column becomes an empty string, so
     * all three keys are present whenever a row is found. It returns null when there is no row or
     * an error occurs.
     */
    public JSONObject getMagic() {
        Cursor cursorMagic = null;
        JSONObject oEntry;
        
        try {
            String[] columns = {"magic1", "magic2_android", "magic3_android"};
            cursorMagic = _dbHelper.get("info", columns);

            if( cursorMagic != null && cursorMagic.getCount() != 0) {
                cursorMagic.moveToFirst();
                
                // put data into JSONObject
                oEntry = new JSONObject();
                for( int i = 0; i < cursorMagic.getColumnCount(); i++ ) {
                    String tmpStr;
                    
                    if( cursorMagic.getColumnName(i).equals("magic1") ) {
                        tmpStr = cursorMagic.getString(i);
                        if( tmpStr == null ) {
                            tmpStr = "";
                        }
                        oEntry.put("magic1", tmpStr);
                    } else if( cursorMagic.getColumnName(i).equals("magic2_android")) {
                        tmpStr = cursorMagic.getString(i);
                        if( tmpStr == null ) {
                            tmpStr = "";
                        }
                        oEntry.put("magic2", tmpStr);
                    } else if( cursorMagic.getColumnName(i).equals("magic3_android")) {
                        tmpStr = cursorMagic.getString(i);
                        if( tmpStr == null ) {
                            tmpStr = "";
                        }
                        oEntry.put("magic3", tmpStr);
                    }
                }

                cursorMagic.close();
                cursorMagic = null;
                
                NordeTroAppTemplateActivity.debug(TAG, oEntry.toString());
            } else {
                if( cursorMagic != null ) {
                    cursorMagic.close();
                }
                oEntry = null;
            }
        } catch(Exception e) {
            if( cursorMagic != null ) {
                cursorMagic.close();
            }

            HashMap<String, String> message = new HashMap<String, String>();
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            // This report uses the class and method name as its code instead of an "ER:" code.
            NordeTroAppTemplateActivity.reportBug(e, "AppContentProvider:getMagic", message, TAG);

            oEntry = null;
        }

        return oEntry;
    }
    
    // update
    public void updateAppContentTestData(int time, double score, int testId) {
        // Adds score to the running count_score, increments count_taken and sets last_taken_date
        // to time in seconds, which getAllTest later multiplies by 1000. For example, a score of
        // 0.75 on a row holding 2.5 and 3 leaves 3.25 and 4. Errors are reported but not rethrown,
        // so the caller cannot tell whether the update succeeded.
        try {
            String sql = "UPDATE test SET "
                + "count_score=count_score+" + Double.toString(score) + ", "
                + "last_taken_date=" + Integer.toString(time) + ", "
                + "count_taken=count_taken+1 WHERE rowid=" + Integer.toString(testId);
            
            // The numbers reach the SQL through toString, so 0.75 is written as the literal 0.75.
            _dbHelper.execSQL(sql);
            
            NordeTroAppTemplateActivity.debug(
                    TAG, "Data of practicing session is updated successfully");
        } catch(Exception e) {
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("errorPackageId",
                    Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId()));
            message.put("errorPackageFolder",
                    Boolean.toString(AbstractFilePlugin.isRootPackageFolderExist(
                            NordeTroAppTemplateActivity.eInstance.getPackageId())));
            NordeTroAppTemplateActivity.reportBug(e, "ER:21", message, TAG);
        }
    }
    
    /**
     * Overwrites all three values in every row of the info table, because the statement has no
     * WHERE clause. It has no try block, so a null _dbHelper or a database error propagates to the
     * caller instead of being reported. A null argument is escaped to null, and string
     * concatenation then writes the text 'null' into the column.
     */
    public void updateMagic(String magic1, String magic2, String magic3) {
        String sql = "UPDATE info SET magic1 = '" + escapeSqlLiteral(magic1) + "', "
            + "magic2_android = '" + escapeSqlLiteral(magic2) + "', "
            + "magic3_android = '" + escapeSqlLiteral(magic3) + "'";

        _dbHelper.execSQL(sql);
    }
    
    // doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSqlLiteral(String value) {
        // For example, it's becomes it''s, which SQLite reads back as it's, and null is passed
        // through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Returns the folder given to the most recent Construct call, even if that call returned
     * false.
     */
    public String getRootPath() {
        return _rootPath;
    }
    
    /**
     * Closes the helper and clears _dbHelper. After that, only getRandomTest reopens the database
     * on its own, and every other method needs a new Construct call first. A repeated call finds
     * the field null and only logs. Any exception thrown by close is swallowed.
     */
    public void free() {
        try {
            if( _dbHelper != null ) {
                _dbHelper.close();
                _dbHelper = null;
            }
            NordeTroAppTemplateActivity.debug(TAG, "Provider object is freed");
        } catch(Exception e) {
            
        }
    }
    
}
