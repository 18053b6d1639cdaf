/*
 * Bridges script calls from a PhoneGap web view to a single PracticeCardSetProvider kept in the
 * _provider field. Each action name becomes one provider call, and each provider result becomes a
 * PluginResult carrying JSON text. All actions share the field: view creates and constructs it
 * when none exists, the start, review and reset actions need it present, end reads the final
 * result and then frees and drops it, and free drops it without a result. A view is therefore
 * expected before start or startReview, and a view after end or free builds a fresh provider.
 * Failures come back as ERROR results with a user-facing message rather than as thrown exceptions.
 */
package com.nordetro.app.plugin;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.provider.PracticeCardSetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeCardSetPlugin extends Plugin{

    /**
     * Session state shared by every action; null means no card set is open. Only _view sets it,
     * and _end, _free or a failed Construct clear it.
     */
    private PracticeCardSetProvider _provider = null;
    
    /**
     * Matches the action name exactly and case-sensitively, and an unknown name gets
     * INVALID_ACTION. Arguments are read here, so a missing or mistyped entry in args throws a
     * JSON exception. The outer catch logs it and turns it into a bare ERROR with no message. The
     * callbackId is not used, and every result is returned synchronously.
     */
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result;
        try{
            // action
            if (action.equals("view")) {
                // view expects three strings in order (file name, root path and path), all handed
                // to Construct.
                String sFileName = args.getString(0);
                String sRootPath = args.getString(1);
                String sPath = args.getString(2);
                result = _view(sFileName, sRootPath, sPath);
            }
            
            else if(action.equals("startReview")){
                result = _startReview();
            }
            
            else if(action.equals("nextReview")){
                result = _nextReview();
            }
            
            else if(action.equals("summarize")){
                result = _summarize();
            }
            
            else if(action.equals("start")){
                result = _start();
            }
            
            else if(action.equals("next")){
                // next expects a JSON object at index 0, which is passed unchanged to the
                // provider.
                JSONObject joRequest = args.getJSONObject(0);
                result = _next(joRequest);
            }
            
            else if(action.equals("end")){
                // The whole argument array is handed on to _end.
                result = _end(args);
            }
            
            else if(action.equals("reset")){
                result = _reset();
            }
            
            else if(action.equals("free")){
                result = _free();
            }
            
            else {
                result = new PluginResult(PluginResult.Status.INVALID_ACTION);
            }
        }
        catch(Exception ex){
            NordeTroAppTemplateActivity.debug(getClass().toString(), ex.getMessage());
            ex.printStackTrace();
            result = new PluginResult(PluginResult.Status.ERROR);
        }
        
        return result;
    }

    /**
     * A provider is built only when the field is null. While one is open, the three arguments are
     * ignored and the existing set is viewed again, so end or free must run before another file
     * can be opened.
     */
    private PluginResult _view(String sFileName, String sRootPath, String sPath){
        PluginResult result = null;
        
        try{
            // init if provider is null
            if(_provider == null){
                _provider = new PracticeCardSetProvider();
                // Construct runs against the application context. When it returns false, the
                // half-built provider is discarded so the next view retries from scratch.
                if(!_provider.Construct(NordeTroAppTemplateActivity.eInstance.getApplicationContext(), sFileName, sRootPath, sPath)){
                	_provider = null;
                	return new PluginResult(PluginResult.Status.ERROR, "Sorry! Something is wrong with the test file. Please download it again.");
                }
            }
            
            // get result
            JSONObject joResult = _provider.view();
            if(joResult != null){
                result = new PluginResult(PluginResult.Status.OK, joResult.toString());
            }else{
                return new PluginResult(PluginResult.Status.ERROR, "Error! Cannot review the test. Please download it again.");
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	return new PluginResult(PluginResult.Status.ERROR, "Error! Cannot review the test. Please download it again.");
        }
    
        return result;
    }
    
    private PluginResult _summarize(){
        PluginResult result = null;
        
        try{
            JSONObject joResult = _provider.summarize();
            if(joResult != null){
                String sResult = joResult.toString();
                // Removes raw line feed characters from the serialized JSON so the string handed
                // back holds no line breaks; _nextReview, _next and _end do the same.
                sResult = sResult.replace("\n", "");
                result = new PluginResult(PluginResult.Status.OK, sResult);
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _startReview(){
        PluginResult result = null;
        try{
            // Unlike summarize or the next actions, start and startReview check the field first
            // and return the file error when no view has opened a set.
            if(_provider == null){
                return new PluginResult(PluginResult.Status.ERROR, "Sorry! Something is wrong with the test file. Please download it again.");
            }
        
            JSONObject joResult = _provider.startReview();
            if(joResult != null){
                result = new PluginResult(PluginResult.Status.OK, joResult.toString());
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Cannot start the test. Please download it again.");
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Cannot start the test. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _nextReview(){
        PluginResult result = null;
        
        try{
            JSONObject joResult = _provider.nextReview();
            if(joResult != null){
                String sResult = joResult.toString();
                sResult = sResult.replace("\n", "");
                result = new PluginResult(PluginResult.Status.OK, sResult);
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _start(){
        PluginResult result = null;
        try{
            if(_provider == null){
                return new PluginResult(PluginResult.Status.ERROR, "Sorry! Something is wrong with the test file. Please download it again.");
            }
        
            JSONObject joResult = _provider.start();
            if(joResult != null){
                result = new PluginResult(PluginResult.Status.OK, joResult.toString());
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Cannot start the test. Please download it again.");
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Cannot start the test. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _next(JSONObject joRequest){
        PluginResult result = null;
        
        try{
            JSONObject joResult = _provider.next(joRequest);
            if(joResult != null){
                String sResult = joResult.toString();
                sResult = sResult.replace("\n", "");
                result = new PluginResult(PluginResult.Status.OK, sResult);
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _reset(){
        PluginResult result = null;
        
        try{
            // With no open set this reports failure. Otherwise it resets the provider and returns
            // OK with no payload, leaving the provider open for further calls.
            if(_provider == null){
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to reset card set");
            }else{          
                _provider.reset();
                result = new PluginResult(PluginResult.Status.OK);
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _end(JSONArray args){
        PluginResult result = null;
        
        try{
            // The final result is taken before the provider is freed, because free and the null
            // assignment end the session and no later call could reach it.
            JSONObject joResult = _provider.end();
            // After this, the next view builds a new provider instead of reusing the old one.
            if(_provider != null){
                _provider.free();
                _provider = null;
            }
            
            if(joResult != null){
                String sResult = joResult.toString();
                sResult = sResult.replace("\n", "");
                result = new PluginResult(PluginResult.Status.OK, sResult);
            }else{
                result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to read the test file. Please download it again.");
        }
        
        return result;
    }
    
    private PluginResult _free(){
        PluginResult result = null;
        
        try{
            // Freeing is skipped when nothing is open, so calling free twice or before any view
            // still returns OK.
            if(_provider != null){
                _provider.free();
                _provider = null;
                NordeTroAppTemplateActivity.debug("TakeCardSet", "Provider is freed");
            }
            
            result = new PluginResult(PluginResult.Status.OK);
        }
        catch(Exception ex){
        	ex.printStackTrace();
            result = new PluginResult(PluginResult.Status.ERROR, "Error! Failed to free the resource");
        }
        
        return result;
    }
}
