package com.nordetro.app.plugin;

import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.provider.AppContentProvider;
import com.nordetro.app.provider.PracticeTestProvider;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves app content to the web layer as JSON text. Each action goes to one private handler, and
 * every handler returns a PluginResult rather than throwing.
 */
public class AppContentPlugin extends AbstractFilePlugin
{
    @SuppressWarnings("unused")
	private static final String TAG = "AppContentPlugin";
    
    private AppContentProvider _provider = null;
    
	/**
	 * Arguments are read by position. A missing or non-numeric argument throws here and falls
	 * through to the generic ERROR below, which has no message.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) 
	{		
	    PluginResult result = null;
        
	    try 
	    {
    		if(action.equals("getAllTest"))
    		{
               result=_getAllTest();     
    		}
			else if(action.equals("getRandomTest"))
			{
				result=_getRandomTest();
			}
    		else if(action.equals("getTestArticle"))
    		{
    		    int testId=args.getInt(0);
               result=_getTestArticle(testId);     
    		}
    		else if(action.equals("getArticleTest"))
    		{
                int articleId=args.getInt(0);
                result=_getArticleTest(articleId);    
    		}
    		else if(action.equals("getAllArticle"))
    		{
                result=_getAllArticle();    
    		}
    		else if(action.equals("getAllCardSet"))
    		{
                result=_getAllCardSet();    
    		}
    		else if(action.equals("getAllStatistics"))
    		{
                result=_getAllStatistics();    
    		}
    		else if(action.equals("getDetailStatistics"))
    		{
                String rootPath = args.getString(0);
                String filePath = args.getString(1);
    		    result=_getDetailStatistics(rootPath, filePath); 
    		}
    		else
    		{
    		    // An unknown action gets INVALID_ACTION rather than ERROR.
    		    result=new PluginResult(PluginResult.Status.INVALID_ACTION);
    		}
	    } 
	    catch (Exception e) 
	    {
            NordeTroAppTemplateActivity.reportBug(e,"ER:40","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR);
	    }
		return result;
	}
	
	/**
	 * The provider is fetched again on every call and stored in _provider. A null provider and
	 * null data both give ERROR with a message, and OK carries the JSON as a string.
	 */
	private PluginResult _getAllTest()
	{
		PluginResult result=null;	
        try
        {
            // Because this is re-read each time, a provider the activity sets later is picked up
            // on the next call.
            _provider = NordeTroAppTemplateActivity.eInstance.getAppContentProvider();
            if (_provider == null)
            {
                result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
            }
            else
            {
                JSONObject oJsonData = _provider.getAllTest();
                if (oJsonData != null) {
                    result=new PluginResult(PluginResult.Status.OK,oJsonData.toString());
                }
                else {
                    result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
                }
            }
        } 
        catch (Exception e) 
        {
            NordeTroAppTemplateActivity.reportBug(e,"ER:411","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of test.");
        }
        return result;     
	}

	/**
	 * Follows the same pattern as _getAllTest, using the provider's random test.
	 */
	private PluginResult _getRandomTest()
	{
		PluginResult result=null;
		try
		{
			_provider = NordeTroAppTemplateActivity.eInstance.getAppContentProvider();
			if (_provider == null)
			{
				result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
			}
			else
			{
				JSONObject oJsonData = _provider.getRandomTest();
				if (oJsonData != null) {
					result=new PluginResult(PluginResult.Status.OK,oJsonData.toString());
				}
				else {
					result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
				}
			}
		}
		catch (Exception e)
		{
			NordeTroAppTemplateActivity.reportBug(e,"ER:411","","AppContentPlugin");
			result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of test.");
		}
		return result;
	}
	
	/**
	 * Follows the same pattern as _getAllTest, for the articles of one test id.
	 */
	private PluginResult _getTestArticle(int testId)
	{
		PluginResult result=null;	
        try
        {
            _provider = NordeTroAppTemplateActivity.eInstance.getAppContentProvider();
            if (_provider == null)
            {
                result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
            }
            else
            {
                JSONObject oJsonData = _provider.getTestArticle(testId);
                if (oJsonData != null) {
                    result=new PluginResult(PluginResult.Status.OK,oJsonData.toString());
                }
                else {
                    result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
                }
            }
        } 
        catch (Exception e) 
        {
            NordeTroAppTemplateActivity.reportBug(e,"ER:41","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
        }
        return result;     
	}
	
    /**
     * Follows the same pattern as _getAllTest, for the tests of one article id.
     */
    private PluginResult _getArticleTest(int articleId)
    {
        PluginResult result=null;   
        try
        {
            _provider = NordeTroAppTemplateActivity.eInstance.getAppContentProvider();
            if (_provider == null)
            {
                result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
            }
            else
            {
                JSONObject oJsonData = _provider.getArticleTest(articleId);
                if (oJsonData != null) {
                    result=new PluginResult(PluginResult.Status.OK,oJsonData.toString());
                }
                else {
                    result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
                }
            }
        } 
        catch (Exception e) 
        {
            NordeTroAppTemplateActivity.reportBug(e,"ER:41","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
        }
        return result;     
    }
    
    /**
     * Follows the same pattern as _getAllTest, for all articles.
     */
    private PluginResult _getAllArticle()
    {
        PluginResult result=null;   
        try
        {
            _provider = NordeTroAppTemplateActivity.eInstance.getAppContentProvider();
            if (_provider == null)
            {
                result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
            }
            else
            {
                JSONObject oJsonData = _provider.getAllArticle();
                if (oJsonData != null) {
                    result=new PluginResult(PluginResult.Status.OK,oJsonData.toString());
                }
                else {
                    result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
                }
            }
        } 
        catch (Exception e) 
        {
            NordeTroAppTemplateActivity.reportBug(e,"ER:42","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of articles.");
        }
        return result;     
    }
    
    /**
     * Follows the same pattern as _getAllTest, for card sets.
     */
    private PluginResult _getAllCardSet()
    {
        PluginResult result=null;   
        try
        {
            _provider = NordeTroAppTemplateActivity.eInstance.getAppContentProvider();
            if (_provider == null)
            {
                result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of card sets.");
            }
            else
            {
                JSONObject oJsonData = _provider.getAllCardSet();
                if (oJsonData != null) {
                    result=new PluginResult(PluginResult.Status.OK,oJsonData.toString());
                }
                else {
                    result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of card sets.");
                }
            }
        } 
        catch (Exception e) 
        {
            NordeTroAppTemplateActivity.reportBug(e,"ER:42","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get list of card sets.");
        }
        return result;     
    }
    
    /**
     * Builds {"numRecords": n, "data": [...]} with one statistics object per test file. A file
     * whose provider fails to construct, or returns no statistics, is skipped without an error. So
     * numRecords counts only readable files: with 3 files and one failing, numRecords is 2. A
     * missing package root gives ERROR.
     */
    private PluginResult _getAllStatistics()
    {
        PluginResult result=null;      
        try
        {
            File root = AbstractFilePlugin.getRootPackageFolder(NordeTroAppTemplateActivity.eInstance.getPackageId());
            if (root == null)
            {
                result=new PluginResult(PluginResult.Status.ERROR,"Error! Data folder is not found. Please try to reinstall the app.");
            }
            else
            {
                File[] arrFiles = _getFolderList(root,"test"); 
                JSONArray oAllStatistics = new JSONArray();
                 
                for (int i = 0; i < arrFiles.length;i++)
                {
                	String filePath = _getAbsolutePath(arrFiles[i]);
                	String rootPath = _getAbsoluteRootPath(arrFiles[i]);
                	NordeTroAppTemplateActivity.debug("PracticeTestPlugin", "File = " + filePath);
                	// Each file gets its own provider, and free() is called after every file
                	// whether or not Construct succeeded.
                	PracticeTestProvider provider = new PracticeTestProvider();
                	if (provider.Construct(NordeTroAppTemplateActivity.eInstance.getApplicationContext(),rootPath, filePath)) {
                        JSONObject oJsonData = provider.getDetailStatistics();
                        if (oJsonData != null) {
                        	// Both paths are attached so the page can pass them back to
                        	// getDetailStatistics for this file.
                        	oJsonData.put("rootPath", rootPath);
                        	oJsonData.put("filePath", filePath);
                        	
                        	oAllStatistics.put(oJsonData);
                        }
                	}   
                	provider.free();
                }
                
                JSONObject oResult = new JSONObject();
                oResult.put("numRecords", oAllStatistics.length());
                oResult.put("data", oAllStatistics);
                
                String sResult = oResult.toString().replace("\n","");
                NordeTroAppTemplateActivity.debug("AppContentPlugin", "send back result: " + sResult);
                result=new PluginResult(PluginResult.Status.OK,sResult);
            }
        } 
        catch (Exception e) 
        {
            NordeTroAppTemplateActivity.reportBug(e,"ER:59","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to read the test file. Please download it again.");
        }
        return result;     
    }
    
    /**
     * Returns {"statistics": ..., "session": ...} for one test file. Statistics are required, and
     * a null there gives ERROR. Once the provider has been built, it is freed on each path below.
     */
    private PluginResult _getDetailStatistics(String rootPath, String filePath)
    {
    	PracticeTestProvider provider = null;
        PluginResult result=null;   
        try
        {
        	provider = new PracticeTestProvider();       
        	if (!provider.Construct(NordeTroAppTemplateActivity.eInstance.getApplicationContext(), rootPath, filePath)) {
                result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get statistics");
        	}
        	else {
        		JSONObject oStatistics = provider.getDetailStatistics();
        		if (oStatistics == null) {
        			provider.free();
                    result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get statistics");
        		}
        		else {
        			// The session is read before free(). Nothing is read from the provider after
        			// it is freed.
        			JSONObject oTakenSession = provider.getTakenSession();
        			provider.free();
                    
                    JSONObject oResult = new JSONObject();
                    oResult.put("statistics", oStatistics);
                    // org.json drops a key whose value is null, so "session" is absent from the
                    // result when no session was taken.
                    oResult.put("session", oTakenSession);
                    
                    String sResult = oResult.toString().replace("\n","");
            		result=new PluginResult(PluginResult.Status.OK,sResult);
        		}
        	}
        } 
        catch (Exception e) 
        {
        	if (provider != null) {
        		provider.free();
        	}
            NordeTroAppTemplateActivity.reportBug(e,"ER:58","","AppContentPlugin");
            result=new PluginResult(PluginResult.Status.ERROR,"Error! Failed to get statistics");
        }
        return result;     
    }
    


}
