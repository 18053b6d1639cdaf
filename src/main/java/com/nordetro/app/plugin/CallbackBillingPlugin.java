/*
 * Bridges JavaScript billing actions to the app activity, reached through the static
 * NordeTroAppTemplateActivity.eInstance. The execute method picks a branch by action name, and
 * purchase requests are handed to the activity together with this plugin. The field _callbackId is
 * the only state. It holds the callback of the one purchase that may be pending. Until
 * resetCallbackId clears it, each further requestPurchase call is answered with an ERROR.
 */
package com.nordetro.app.plugin;

import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackBillingPlugin extends Plugin
{
    private static final String TAG = "CallbackBillingPlugin";

    /**
     * Null means no purchase is pending. It is set only by a successful requestPurchase branch and
     * cleared only by resetCallbackId.
     */
    private String _callbackId = null;
    
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) 
	{
	    Log.d(TAG,"CallbackBillingPlugin CALLED");     
	    PluginResult result = null;
        
	    try 
	    {
    		if(action.equals("checkBillingSupport"))
    		{
                // The boolean from the activity maps straight to a bare OK or ERROR status with no
                // message, so JavaScript can only tell supported from unsupported.
                if (NordeTroAppTemplateActivity.eInstance.checkSupportBilling() == true) {
                    result = new PluginResult(PluginResult.Status.OK);
                }
                else {
                    result = new PluginResult(PluginResult.Status.ERROR);
                }
    		}
    		else if(action.equals("requestPurchase"))
    		{
                String productId = args.getString(0);
                Log.d(TAG,"productId = " + productId);
                Log.d(TAG,"callbackId = " + _callbackId);
                // A pending purchase blocks a new one. The new callbackId is not stored, so the
                // earlier request keeps its slot.
                if (_callbackId != null) {
                    Log.d(TAG,"Last purchase is not finished");
                    result = new PluginResult(PluginResult.Status.ERROR,"Please wait until the last purchase finishs");
                }
                else {
                    // keep this callback for next operation
                    _callbackId = callbackId;
                    // request purchase
                    result = _requestPurchase(productId);
                }
    		}
    		else if(action.equals("getPurchasedItems"))
    		{
    		    Log.d(TAG,"get purchased items");
    		    result = _getPurchasedItems();
    		}
    		else if( action.equals("refund"))
    		{
 
    			String PRODUCT_ID = args.getString(0);
    			NordeTroAppTemplateActivity.debug(TAG,"[REFUND] PRODCUT_ID = " +PRODUCT_ID );
    			result = _refundPackage(PRODUCT_ID);	
    		}
    		else
    		{
    			result = new PluginResult(PluginResult.Status.INVALID_ACTION);
    		}
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
            result=new PluginResult(PluginResult.Status.ERROR);
	    }
	    return result;
	}
	/**
	 * Returns the callback of the pending purchase, or null when none is pending.
	 */
	public String getCallbackId() {
	    return _callbackId;
	}
	
	public void resetCallbackId() {
	    Log.d(TAG,"reset callback id");
	    _callbackId = null;
	}
	
	private PluginResult _requestPurchase(String productId)
	{
	    PluginResult result = null;	
        try
        {
        	Log.d(TAG, "Request Purchase: " + productId);
        	NordeTroAppTemplateActivity.eInstance.startRequestingPurchase(productId, this);
        	// NO_RESULT with keepCallback leaves the JavaScript callback open, so a later result
        	// can still be sent on the stored id.
        	result = new PluginResult(PluginResult.Status.NO_RESULT);
        	result.setKeepCallback(true);
        } 
        catch (Exception e) 
        {
            result=new PluginResult(PluginResult.Status.ERROR,"Failed to start the purchase process");
        }
        return result;
	}
	private PluginResult _refundPackage(String productId){
		
		PluginResult result = null;	
        try
        {
        	Log.d(TAG, "Request Refunding: " + productId);
        	NordeTroAppTemplateActivity.eInstance.startRequestingPurchase(productId, this);
        	result = new PluginResult(PluginResult.Status.NO_RESULT);
        	result.setKeepCallback(true);
        } 
        catch (Exception e) 
        {
            result=new PluginResult(PluginResult.Status.ERROR,"Failed to start the purchase process");
        }
        return result;	
	}

	private PluginResult _getPurchasedItems() 
	{
	    PluginResult result = null;
	    JSONObject jsonResult = new JSONObject();
	    try 
	    {
	        JSONArray array = NordeTroAppTemplateActivity.eInstance.getPurchasedItems();
	        // A null array still yields Status.OK, but the payload is {"status":"NO_RESULT"} with
	        // no "result" key. Callers must check the status field, not just success.
	        if (array != null) {
                jsonResult.put("status","OK");
                jsonResult.put("result", array); 
	            result = new PluginResult(PluginResult.Status.OK,jsonResult.toString());
	        }
	        else {
                jsonResult.put("status","NO_RESULT");
                result = new PluginResult(PluginResult.Status.OK,jsonResult.toString());
	        }
	    } 
	    catch (Exception e) 
	    {
	        result=new PluginResult(PluginResult.Status.ERROR,"Failed to get owned item list");
	    }
	    return result;
	}
	
	
}
