/*
 * Opens the VideoPlayer activity for a named video and reports the outcome to JavaScript. The
 * showVideo method returns an empty string on success or the exception text on failure, and
 * execute turns a non-empty text into an ERROR result.
 */
package com.nordetro.app.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.extras.VideoPlayer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plays a local video in the VideoPlayer activity.
 *
 */
public class LocalVideo extends Plugin {


	private static final String TAG = "LocalVideo";

	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		// An empty error means success. An unknown action skips the branch and returns OK with an
		// empty message.
		String error = "";
		PluginResult.Status status = PluginResult.Status.OK;
        PluginResult result = null;
		try 
		{
			if (action.equals("showVideo")) 
			{
                error = showVideo(args.getString(0));
                if(error.length() >0 )
                {
                	status = PluginResult.Status.ERROR;
                }
			}
			
	        return new PluginResult(status, error);
		} 
		catch (JSONException e) 
		{
			// This is reached when args has no first string. The bug is reported and
			// JSON_EXCEPTION is returned instead of a message.
			NordeTroAppTemplateActivity.reportBug(e,"ER:49","","LocalVideo");
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		
		return result;
				
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}

	@Override
	public void onDestroy() {
	}


	public String showVideo(String name)
	{
		try
		{
			NordeTroAppTemplateActivity.debug("AVideo","error here");
			// The video name travels to VideoPlayer as the "Name" extra. The ctx context is needed
			// both to build and to start the Intent.
			Intent nextScreen = new Intent().setClass(this.ctx, VideoPlayer.class);
            
            nextScreen.putExtra("Name", name);
            NordeTroAppTemplateActivity.debug("AVideo","let start intent");
            
            this.ctx.startActivity(nextScreen);
            return "";	
		}
		catch(ActivityNotFoundException ee)
		{
			NordeTroAppTemplateActivity.reportBug(ee,"ER:50","","LocalVideo");
			// Only ActivityNotFoundException is caught here; other exceptions propagate to the
			// caller.
			return ee.toString();
		}
	}


}
