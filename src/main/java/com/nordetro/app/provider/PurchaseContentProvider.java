/*
 * Sends a purchase record (order id, product id, purchase time and the fixed platform "android")
 * to the "package/purchase" endpoint. A reply with status "OK" has its download token stored, and
 * the download starts. That download is posted to the UI thread of the shared activity instance,
 * fetches "package/download?token=..." into temp.zip under the root data folder, and unzips it. A
 * "REQUEST_DENIED" reply is only logged, and transport failures go to reportBug.
 */
package com.nordetro.app.provider;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.phonegap.api.PhonegapActivity;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.helper.DownloadHelper;
import com.nordetro.app.helper.RestfulHelper;
import com.nordetro.app.plugin.AbstractFilePlugin;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseContentProvider {
	private static final String TAG = "PurchaseContentProvider";
	private static final String REQUEST_PLATFORM = "android";
	
	/**
	 * Written by the success callback and read again when the Runnable runs, not when it is built,
	 * so the URL uses whatever token is stored at that moment.
	 */
	private String _token = null;
	private String _filename = null;

	public void requestContent(String orderId, String productId, long purchaseTime)	{
		Log.d(TAG, "requestContent called");
		Log.d(TAG, "orderId = " + orderId);
		Log.d(TAG, "productId = " + productId);		
		Log.d(TAG, "purchaseDate = " + Long.toString(purchaseTime));
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("productId", productId);
		params.put("purchaseDate", Long.toString(purchaseTime));		
		params.put("platform", REQUEST_PLATFORM);
		RestfulHelper.get("package/purchase", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject response){ 
				NordeTroAppTemplateActivity.debug(TAG, "Get download token successfully");
				try {
					String status = response.getString("status");
					NordeTroAppTemplateActivity.debug(TAG, "status = " + status);
					// Any other status value is ignored; a missing "status", "result" or
					// "downloadToken" key throws JSONException, which is only printed.
					if (status.equals("OK")) {
						JSONObject result = response.getJSONObject("result");
						_token = result.getString("downloadToken");
						NordeTroAppTemplateActivity.debug(TAG, "download token received");
						_downloadContent(_token);
					}
					else if (status.equals("REQUEST_DENIED")) {
						NordeTroAppTemplateActivity.debug(TAG, "Download request is denied: " + response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(Throwable error) {
				NordeTroAppTemplateActivity.debug(TAG, "Failed to download the purchased content");
	        	NordeTroAppTemplateActivity.reportBug((Exception)error, "[PurchaseContentProvider:requestContent]", "", TAG);
			}
	     });
	}

	/**
	 * Checks the _token field rather than the argument; returns true once the download is queued,
	 * not when it finishes.
	 */
	private boolean _downloadContent(String token) {
		if (_token == null) {
			return false;
		}
		
		final File rootDataDir = AbstractFilePlugin.getRootDataFolder(true);
		if (rootDataDir == null) {
			return false;
		}

		final PhonegapActivity ctx = NordeTroAppTemplateActivity.eInstance;
		
		// DownloadHelper is created and executed inside the Runnable, so both happen on the UI
		// thread.
		Runnable r = new Runnable() {
	  		 public void run() {
	  			 
		        DownloadHelper browserHelper = new DownloadHelper("Package", "temp.zip", rootDataDir, ctx);
		        browserHelper.shouldRunUnzip(true);
		        browserHelper.execute(new String[]{RestfulHelper.getAbsoluteUrl("package/download?token=" + _token)});
	  		 }
	  	};
	  	
	  	NordeTroAppTemplateActivity.eInstance.runOnUiThread(r);
	  	
		return true;
	}	
	
}
