/*
 * Downloads one URL into a named file in a destination folder on a background thread while a
 * horizontal progress dialog shows the percent complete. Afterwards it can show a toast, unzip the
 * file and answer a JavaScript callback. Callers construct it, set the should* flags, then call
 * execute with the URL as the first parameter. onPreExecute builds the dialog, doInBackground
 * calls _download, which publishes progress, and onPostExecute decides what follows from the
 * returned byte count. The volatile running flag is shared between the UI thread, which clears it
 * on dialog cancel or completion, and the download loop, which stops reading once it is false.
 */
package com.nordetro.app.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.plugin.PackagePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownloadHelper extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {
	private final static String TAG = "DownloadHelper";
	/**
	 * Written on the UI thread and read by the download loop on the worker thread, hence volatile;
	 * false makes the loop stop after its current read.
	 */
	private volatile boolean running = true;
	private PhonegapActivity _ctx = null;
	private ProgressDialog _progressDialog = null;
	private String _title = null;
	private String _fileName = null;
	private File _destinationFolder = null;
	private boolean _shouldRunUnzip = false;
	private boolean _shouldShowToast = false;
	private boolean _shouldShowDialog = false;
	private boolean _shouldReturnPluginResult = false;
	private Plugin _pluginReference = null;
	
	public DownloadHelper(String title, String fileName, File destinationFolder, PhonegapActivity ctx) {
		_ctx = ctx;
		_fileName = fileName;
		_destinationFolder = destinationFolder;
		_title = title;
	}
	
	public void shouldRunUnzip(boolean runUnzip) {
		_shouldRunUnzip = runUnzip;
	}
	
	public void shouldShowToast(boolean showToast) {
		_shouldShowToast = showToast;
	}
	
	public void shouldShowDialog(boolean showDialog) {
		_shouldShowDialog = showDialog;
	}
	
	/**
	 * pluginReference must not be null, since toString is called on it for the log. The reference
	 * is kept so onPostExecute can hand it to UnzipHelper or answer the callback itself.
	 */
	public void shouldReturnPluginResult(boolean returnPluginResult, Plugin pluginReference) {
		NordeTroAppTemplateActivity.debug(TAG, "Set shouldReturnPluginResult to true: " + pluginReference.toString());
		_shouldReturnPluginResult = returnPluginResult;
		_pluginReference = pluginReference;
	}
	
	@Override
	protected void onPreExecute() {
		// Drops a dialog left over from an earlier call so only one is showing.
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
		
		_progressDialog = new ProgressDialog(_ctx);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setTitle("Downloading");
		_progressDialog.setMessage(_title);
		// Cancelable lets the back key cancel the download through onCancel, while touches outside
		// are ignored so a stray tap does not abort it.
		_progressDialog.setCancelable(true);
		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.setMax(100);
		_progressDialog.setProgress(0);
		_progressDialog.setOnCancelListener(this);
		
		_progressDialog.show();
		
		running = true;
	}

	@Override
	protected Long doInBackground(String... sUrl) {
		Long total = null;
		try {
			File destination = new File(_destinationFolder, _fileName);
			// Only the first URL is used. The byte count becomes the task result, and a null
			// result marks failure for onPostExecute.
			total = _download(sUrl[0], destination);			
		} catch (Exception ex) {
			ex.printStackTrace();
			NordeTroAppTemplateActivity.debug(TAG, "Failed to download test file from " + sUrl[0] + " to " + _destinationFolder.getAbsolutePath());
			total = null;
			// Any exception, such as a connection or file error, leaves total null, so
			// onPostExecute shows the failure toast instead of unzipping.
			_closeProgressDialog();
		}
		return total;
	}
	
	protected void onCancelled(Long result) {
		NordeTroAppTemplateActivity.debug(TAG, "CANCELLED result = " + result);
		_closeProgressDialog();
	}
	
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	// Progress that arrives after the dialog is gone or after running was cleared means the
    	// user cancelled, so the task is cancelled instead of updated.
    	if (_progressDialog != null && running) {
    		NordeTroAppTemplateActivity.debug(TAG, "UPDATED progess = " + progress[0]);
    		_progressDialog.setProgress(progress[0]);
    	} else {
    		NordeTroAppTemplateActivity.debug(TAG, "onProgressUpdate cancelled");
    		this.cancel(true);
    	}
	}
	
    @Override
    protected void onPostExecute(Long result) {
    	try {
    		_closeProgressDialog();
    	} catch (Exception ex) {
    	}
    	
    	running = false;
    	
    	// A non-null result means _download returned normally with the number of bytes written.
    	if (result != null) {
    		if (_shouldShowToast) {
    			Toast.makeText(_ctx, "Content package has been downloaded successfully.", Toast.LENGTH_SHORT).show();
    		}
    		
    		if (_shouldRunUnzip) {
    			// helper is captured so the Runnable can read this task's plugin fields.
    			final DownloadHelper helper = this;
        		Runnable runnable = new Runnable() {
        		    public void run() {
        		    	UnzipHelper unzip = new UnzipHelper(_ctx, false);
        		    	
        		    	// The plugin callback is passed on to UnzipHelper, so JavaScript is
        		    	// answered after unzipping rather than here.
        		    	if (helper._shouldReturnPluginResult && helper._pluginReference != null) {
        		    		unzip.shouldReturnPluginResult(helper._shouldReturnPluginResult, helper._pluginReference);
        		    	}
        		    	
        		    	File destination = new File(_destinationFolder, _fileName);
        		    	unzip.execute(new String[] {destination.getAbsolutePath(), _destinationFolder.getAbsolutePath()});
        		    }
        		};
        		// Posted to the UI thread, where AsyncTask.execute must be called.
        		_ctx.runOnUiThread(runnable);
        	} else if (_shouldReturnPluginResult && _pluginReference != null){
        		_sendJavascriptNotification();
        		// Cleared so this helper answers the callback at most once.
        		_pluginReference = null;
        	}
    	} else {
    		if (_shouldShowToast) {
    			Toast.makeText(_ctx, "Failed to download package content. Please try again later.", Toast.LENGTH_LONG).show();
    		}
    	}
	}
    
    @Override
    protected void onCancelled() {
    	running = false;
    }
    
	@Override
	public void onCancel(DialogInterface dialog) {
		NordeTroAppTemplateActivity.debug(TAG, "Cancelled on cancell");
		// Clearing running first makes the read loop in _download break at its next chunk, and
		// cancel(true) also interrupts the worker thread. AsyncTask then calls onCancelled instead
		// of onPostExecute.
		running = false;
		this.cancel(true);
	}
	
	protected void _closeProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

    protected void _showAlertDialog(final String message, String title, String buttonLabel) {
    	try {
    		// Skips the dialog unless the app's activity reports itself active, since a dialog
    		// needs a live window.
    		if (NordeTroAppTemplateActivity.eInstance.isActive()) {
	    		AlertDialog.Builder dlg = new AlertDialog.Builder(_ctx);
		    	dlg.setMessage(message);
		    	dlg.setTitle(title);
		    	dlg.setCancelable(false);
		    	dlg.setPositiveButton(buttonLabel, new AlertDialog.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
		    	});
		   
		    	dlg.create();
		    	dlg.show();
    		}
    	} catch (WindowManager.BadTokenException wmbte) {
    		// The activity window is no longer valid; the dialog is skipped
    	} catch (Exception ex) {
    	}
    }

    protected long _download(final String sUrl, final File destination) throws IOException {
    	NordeTroAppTemplateActivity.debug(TAG, "Start download from url " + sUrl);
    	NordeTroAppTemplateActivity.debug(TAG, "Save to " + destination.getAbsolutePath());
    	HttpURLConnection urlConnection = (HttpURLConnection) new URL(sUrl).openConnection();
    	
    	urlConnection.setRequestMethod("GET");
    	urlConnection.setDoOutput(false);
    	urlConnection.setUseCaches(false);
    	// A connection attempt gives up after 4500 ms with an exception, which doInBackground
    	// turns into a null result.
    	urlConnection.setConnectTimeout(4500);
    	
    	// The content length from the response header drives both the percent and the update
    	// threshold.
    	int lengthOfFile = urlConnection.getContentLength();
    	NordeTroAppTemplateActivity.debug(TAG, "length of File = " + lengthOfFile);
    	
    	InputStream input = urlConnection.getInputStream();
        FileOutputStream output = new FileOutputStream(destination);
    	byte[] data = new byte[1024 * 1024];
    	long total = 0;
    	
    	int count;
    	int percent;
    	long savedTotal = 0;
    	
    	_progressDialog.setProgress(0);
    	// Progress is published only after more than a tenth of the file has arrived since the
    	// last update. For a 5,000,000-byte file the threshold is 500,000, so a first read of
    	// 1,048,576 bytes publishes (1,048,576 × 100) / 5,000,000 = 20 percent after integer
    	// division.
    	int threshold = lengthOfFile / 10;
    	while ((count = input.read(data)) != -1) {
    		// Checked after each read, so a cancel drops the chunk just read and leaves a partial
    		// file; the bytes written so far are returned.
    		if (!running) {
    			break;
    		}
    		
			total += count;
			percent = (int)((total * 100) / lengthOfFile) ;
    		
			if (total - savedTotal > threshold) {
    			publishProgress(percent);
    			savedTotal = total;
    		}
    		output.write(data, 0, count);
    	}
    	
    	NordeTroAppTemplateActivity.debug(TAG, "downloaded total = " + total);
    	output.flush();
    	output.close();
    	input.close();
    	
    	return total;
	}
    
    protected void _sendJavascriptNotification() {
    	try {
			NordeTroAppTemplateActivity.debug(TAG, "sendJavascriptNotification called");
			String callbackId = null;
			
			// Only a PackagePlugin supplies a callback id; any other plugin type gets no reply,
			// and that is logged below.
			if (_pluginReference instanceof PackagePlugin) {
				callbackId = ((PackagePlugin)_pluginReference).getCallbackId();
				
				JSONObject oStatus = new JSONObject();
				oStatus.put("status", "READY");
				oStatus.put("message", "Data is ready");

				// Status OK with keepCallback false delivers the READY JSON string once and ends
				// the JavaScript callback.
				PluginResult result = new PluginResult(PluginResult.Status.OK, oStatus.toString());
				result.setKeepCallback(false);

				_pluginReference.success(result, callbackId);
			}
			
			if (callbackId == null) {
				NordeTroAppTemplateActivity.debug(TAG, "Failed to get callback id");
			}
		} catch (Exception ex) {
			// JSON or plugin errors are reported here rather than thrown back into onPostExecute.
			NordeTroAppTemplateActivity.reportBug(ex, "ER:65", "Failed to send javascript notification", TAG);
		}
	}
}
