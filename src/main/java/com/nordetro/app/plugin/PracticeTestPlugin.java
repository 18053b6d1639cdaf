/*
 * Serves practice-test actions from the web view by driving one PracticeTestProvider held in
 * _provider and returning its JSON results as PluginResult strings. view always replaces any open
 * provider with a freshly constructed one and returns the test description. start, next and
 * getStatistics then work on that provider, while summarize ends the test and cancel drops it,
 * both freeing and clearing the field. Every failure is reported through reportBug with a code
 * unique to its method and returned as an ERROR result with a message.
 */
package com.nordetro.app.plugin;

import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.provider.PracticeTestProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeTestPlugin extends AbstractFilePlugin{

    private final static String TAG = "PracticeTestPlugin";
    
    /**
     * Session state shared by all actions; null when no test is open. view replaces it, and
     * summarize and cancel clear it.
     */
    private PracticeTestProvider _provider = null;
    
    /**
     * Logs the action and raw arguments before dispatch. Arguments for view and start are read
     * here, so a missing index or a non-numeric count throws and the outer catch returns a plain
     * ERROR.
     */
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result;
        
        try{
            NordeTroAppTemplateActivity.debug("PraticeTestPlugin/execute", "action = " +  action);
            NordeTroAppTemplateActivity.debug("PraticeTestPlugin/execute", "args = " + args.toString());
            
            if (action.equals("view")) {
                // view takes three strings, then an integer at index 3 that viewTest receives as
                // its filter.
                String sFileName = args.getString(0);
                String sRootPath = args.getString(1);
                String sPath = args.getString(2);
                int filterTestId = args.getInt(3);
                result = _view(sFileName, sRootPath, sPath, filterTestId);
            }else if(action.equals("start")){
                // start expects the question count as an integer at index 0.
                int numberOfQuestions = args.getInt(0);
                result = _start(numberOfQuestions);
            }else if(action.equals("next")){
                result = _next(args);
            }else if(action.equals("summarize")){
                result = _summarize(args);
            }else if(action.equals("cancel")){
                result = _cancel(args);
            }else if(action.equals("getStatistics")){
                result = _getStatistics(args);
            }else{
                result = new PluginResult(PluginResult.Status.INVALID_ACTION);
            }
        }
        catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:51", "", "PracticeTestPlugin");
            result = new PluginResult(PluginResult.Status.ERROR);
        }
        return result;
    }
    
    private PluginResult _view(String sFileName, String sRootPath, String sPath, int filterTestId){
    	PluginResult result = null;
        
        try{
            // Any open provider is freed first, so each view starts a new session against the
            // given paths.
            if(_provider != null){
                _provider.free();
                _provider = null;
            }
            
            _provider = new PracticeTestProvider();
            // Construct uses the application context with the root path and path. A false return
            // gives the same error message as a null viewTest result.
            if(!_provider.Construct(NordeTroAppTemplateActivity.eInstance.getApplicationContext(), sRootPath, sPath)){
            	return new PluginResult(PluginResult.Status.ERROR, "Error! Failed to get information.");
            }
            
            JSONObject joResult = _provider.viewTest(filterTestId);
            if(joResult != null){
            	result = new PluginResult(PluginResult.Status.OK, joResult.toString());
            } else {
            	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to get information.");
            }
            
        } catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:52", "", "PracticeTestPlugin");
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to get information.");
        }
        
        return result;
    }
    
    private PluginResult _start(int numberOfQuestions){
        PluginResult result;
        
        try{
            // Without a prior successful view there is nothing to start, so the same error as a
            // failed startTest is returned.
            if(_provider == null){
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to start learning session. Please ensure that your sdcard is mounted and writable.");
            }else{
                JSONObject joResult = _provider.startTest(numberOfQuestions);
                if(joResult != null){
                    result = new PluginResult(PluginResult.Status.OK, joResult.toString());
                }else{
                    result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to start learning session. Please ensure that your sdcard is mounted and writable.");
                }
            }
        }
        catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:53", "", "PracticeTestPlugin");
            result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to start learning session. Please ensure that your sdcard is mounted and writable.");
        }
        
        return result;
    }
    
    private PluginResult _next(JSONArray args){
        PluginResult result;
        
        try{
            NordeTroAppTemplateActivity.debug(TAG, args.toString());
            // The full argument array goes to getQuestion unchanged, so its layout is whatever the
            // provider expects.
            JSONObject joResult = _provider.getQuestion(args);
            if(joResult != null){
                String sResult = _cleanResultString(joResult);
                result = new PluginResult(PluginResult.Status.OK, sResult);
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to get next question. Please ensure that your sdcard is mounted and writable.");
            }
        }
        catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:54", "", "PracticeTestPlugin");
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to get next question. Please ensure that your sdcard is mounted and writable.");
        }
        
        return result;
    }
    
    private PluginResult _summarize(JSONArray args){
        PluginResult result;
        
        try{
            // endTest runs before the provider is freed, so its summary is read while the session
            // still exists. After this, start needs a new view.
            JSONObject joResult = _provider.endTest(args);
            if(_provider != null){
                _provider.free();
                _provider = null;
            }
            
            if(joResult != null){
                String sResult = joResult.toString();
                sResult = sResult.replace("\n", "");
                result = new PluginResult(PluginResult.Status.OK, sResult);
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again. Please ensure that your sdcard is mounted and writable.");
            }
        }
        catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:55", "", "PracticeTestPlugin");
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again. Please ensure that your sdcard is mounted and writable.");
        }
        
        return result;
    }
    
    private PluginResult _cancel(JSONArray args){
        PluginResult result;
        
        try{
            // Cancel does not read args, and it still succeeds when no test is open.
            if(_provider != null){
                _provider.free();
                _provider = null;
            }
            
            result = new PluginResult(PluginResult.Status.OK);
        }
        catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:56", "", "PracticeTestPlugin");
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _getStatistics(JSONArray args){
        PluginResult result;
        try{
            // getStatistics leaves the provider open, so it can be called between view and
            // summarize without ending the session.
            if(_provider == null){
                result = new PluginResult(PluginResult.Status.ERROR, "Provider is not initialized.");
            }else{
                JSONObject joResult = _provider.getStatistics();
                if(joResult != null){
                    String sResult = joResult.toString();
                    sResult = sResult.replace("\n", "");
                    result = new PluginResult(PluginResult.Status.OK, sResult);
                }else{
                    result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to get statistics.");
                }
            }
        }
        catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:57", "", "PracticeTestPlugin");
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
        }
        
        return result;
    }
    
    /**
     * Serializes the result and strips raw line feeds. Only _next uses this helper; the other
     * actions do the same replace inline.
     */
    private String _cleanResultString(JSONObject joResult){
        String sResult = joResult.toString();
        sResult = sResult.replace("\n", "");
        return sResult;
    }
}
