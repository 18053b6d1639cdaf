/*
 * Forwards JavaScript analytics events to FlurryAgent. The first argument is a JSON object with an
 * optional "event" string and an optional "parameter" array of name/value objects. These become a
 * string map passed to logEvent. When NordeTroAppTemplateActivity.DEBUG is 1, the event name and
 * each pair are also written to the debug log.
 */
package com.nordetro.app.plugin;

import com.flurry.android.FlurryAgent;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlurryGapPlugin extends Plugin
{
	private static final String EVENT_NONE = "NONE";
	
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId)
    {
        String event;
        JSONArray param;
       
        try 
        {
            // Only logEvent does anything. Any other action falls through and still returns OK.
            if (action.equals("logEvent")) 
            {
                JSONObject obj = args.getJSONObject(0);
                if (obj.has("event")) 
                {
                        event = obj.getString("event");
                } 
                else 
                {
                        // Without an "event" key the event is logged under the name "NONE".
                        event = EVENT_NONE;
                }
               if (obj.has("parameter")) 
               {
            	   param = obj.getJSONArray("parameter");
    
               }
               else
               {
            	   	param = null;
               }
                // collect the event parameters as name/value pairs
                HashMap<String, String> values = new HashMap<String, String>();
                // Each entry needs both "name" and "value". If either is missing, a JSONException
                // skips the logEvent call entirely. A repeated name keeps the last value.
                if (param != null) {
                        for (int i = 0; i < param.length(); i++) {
                                String name = param.getJSONObject(i).getString("name");
                                String value = param.getJSONObject(i).getString("value");
                                values.put(name, value);
                        }
                }
                FlurryAgent.logEvent(event, values);
        		if(NordeTroAppTemplateActivity.DEBUG == 1)
        		{
        			NordeTroAppTemplateActivity.debug("FlurryGap", "Log event : " + event);
        			printHashMap(values);
        		}
    
            }
        }
        catch (Exception e) 
        {
		} 
		return new PluginResult(PluginResult.Status.OK);
    }
	
	/**
	 * Logs each pair in HashMap iteration order, which is not the order the parameters arrived in.
	 */
	private void printHashMap(HashMap<String, String> map)
	{
		for (Iterator<String> i = map.keySet().iterator(); i.hasNext();) 
		{
			String key = i.next().toString();
			String value = map.get(key).toString();
			NordeTroAppTemplateActivity.debug("FlurryGap", key +": " + value);
		}
	}

}
