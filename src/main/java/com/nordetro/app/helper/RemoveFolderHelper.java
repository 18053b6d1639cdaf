/*
 * Deletes one file or folder, or a list of them, recursively on a background thread behind a
 * spinner dialog. It then reports the outcome by toast, alert dialog and JavaScript callback, and
 * can start unzipping the app's package archive into the data root. execute takes either a File or
 * a List<File> as its first parameter, and doInBackground calls recursiveDelete on each, stopping
 * at the first failure. The result is an integer code, 0 for success. recursiveDelete records the
 * path that failed in errorFile, which onPostExecute and sendJavascriptNotification use to build
 * their messages.
 */
package com.nordetro.app.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.plugin.AbstractFilePlugin;
import com.nordetro.app.plugin.PackagePlugin;
import com.nordetro.app.plugin.PrepareDataPlugin;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class RemoveFolderHelper extends AsyncTask<Object, Integer, Integer> implements DialogInterface.OnCancelListener {
    private final static String TAG = "RemoveFolderHelper";
    /**
     * These are the result codes returned by recursiveDelete and doInBackground. Any value above 0
     * is a failure and ends the deletion.
     */
    private static final int success = 0;
	private static final int err_deleting_folder = 1;
	private static final int err_deleting_child_file = 2;
	private static final int err_deleting_file = 3;
	private volatile boolean running = true;
    private PhonegapActivity _ctx = null;
    private ProgressDialog _progressDialog = null;
    private boolean _shouldRunUnzip = false;
    private boolean _shouldShowToast = false;
    private boolean _shouldShowDialog = false;
    private boolean _shouldReturnPluginResult = false;
    private Plugin _pluginReference = null;
    /**
     * Stays null unless a deletion failed; the callback's READY or FAILED status depends on it.
     */
    private File errorFile;
    
    public RemoveFolderHelper(PhonegapActivity ctx) {
    	_ctx = ctx;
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

    public void shouldReturnPluginResult(boolean returnPluginResult, Plugin pluginReference) {
    	NordeTroAppTemplateActivity.debug(TAG, "Set shouldReturnPluginResult to true");
        _shouldReturnPluginResult = returnPluginResult;
        _pluginReference = pluginReference;
    }

    @Override
    protected void onPreExecute() {
    	if (_progressDialog != null) {
    		_progressDialog.dismiss();
    		_progressDialog = null;
    	}
    	
    	_progressDialog = new ProgressDialog(_ctx);
    	_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	_progressDialog.setTitle("Message");
    	_progressDialog.setMessage("Preparing data");
    	// The back key can cancel through onCancel; taps outside the dialog do not.
    	_progressDialog.setCancelable(true);
    	_progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.setOnCancelListener(this);
    	
    	_progressDialog.show();
        
        running = true;
    }

    /**
     * Deletes depth-first, removing children before their folder, and returns at the first
     * failure. Earlier siblings may therefore already be gone when an error is reported.
     */
    private int recursiveDelete(File file) {
        int result = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the folder cannot be listed. The folder itself is then
            // deleted directly, which succeeds only if it is empty.
            if (files == null) {
                if (!file.delete()) {
                    result = err_deleting_folder;
                    errorFile = file;
                }

                return result;
            }

            for (File child : files) {
                if (child.isDirectory()) {
                    // A failing subfolder ends the whole walk with its own code and errorFile.
                    result = recursiveDelete(child);
                    if (result > 0) {
                        return result;
                    }
                } else {    //this is a file, simply delete it
                    if (!child.delete()) {
                        result = err_deleting_child_file;
                        errorFile = child;
                        return result;
                    }
                }
            }
            // now delete empty folder
            if (!file.delete()) {
                result = err_deleting_folder;
                errorFile = file;
            }
        } else {    //this is a file, simply delete it
            // For a path that is not a directory, a failed delete gives err_deleting_file when the
            // path is still a regular file and err_deleting_folder otherwise. A path that does not
            // exist, for example, fails delete and isFile, so it gets code 1.
            if (file.delete()) {
                result = 0;
            } else {
                result = file.isFile() ? err_deleting_file : err_deleting_folder;
                errorFile = file;
            }
        }
        return result;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        Object arg = params[0];
        // A List is treated as files and folders to delete in order; any other argument is cast to
        // a single File.
        if (arg instanceof List) {
            // this is a list of file/folders
            for (File file : (List<File>) arg) {
                int result = recursiveDelete(file);
                if (result > 0) {
                    return result;
                }
            }
            return success;
        } else {
            return recursiveDelete((File)arg);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // onPostExecute runs on the UI thread, so the dialog can be dismissed and toasts shown
        // here.
        _closeProgressDialog();

        if (_shouldShowToast) {
            // Each error code picks a message naming the path that failed; errorFile is set
            // whenever the code is not 0.
            switch (result) {
                case success:
                    Toast.makeText(_ctx, "Folder deleted", Toast.LENGTH_SHORT).show();
                    break;
                case err_deleting_folder:
                    Toast.makeText(_ctx, "Failed to delete folder" + errorFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    break;
                case err_deleting_file:
                    Toast.makeText(_ctx, "Failed to delete file" + errorFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    break;
                case err_deleting_child_file:
                    Toast.makeText(_ctx, "Failed to delete files in" + errorFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

        // The alert appears only on success; failures are shown only through toasts, when those
        // are enabled.
        if (_shouldShowDialog && result == success) {
        	_showAlertDialog("Package is removed successfully.", "Message", "OK");
        }
        NordeTroAppTemplateActivity.debug(TAG, "Check if we have to send result");
        // Sent whatever the result; the JSON status is FAILED when errorFile is set.
        if (_shouldReturnPluginResult && _pluginReference != null){
        	sendJavascriptNotification();
        }
        
        if (_shouldRunUnzip) {
        	// Unzipping runs even when deletion failed. It expands the archive named by
        	// appStringId plus .zip from the data root into that same folder.
        	final File dataFolder = AbstractFilePlugin.getRootFolder();
        	
        	Runnable runnable = new Runnable() {
    		    public void run() {
			         UnzipHelper unzip = new UnzipHelper(_ctx, true);
			         String source = dataFolder.getAbsolutePath() + File.separator + NordeTroAppTemplateActivity.appStringId + ".zip";
			     
			         unzip.execute(new String[] {source, dataFolder.getAbsolutePath()});
    		    }
    		};
    		
    		// Posted to the UI thread, where the unzip task is executed.
    		_ctx.runOnUiThread(runnable);
        }
    }
    
    protected void onCancelled(Long result) {
    	_closeProgressDialog();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	// recursiveDelete publishes no progress. If progress does arrive with no dialog or after
    	// running is cleared, the task is cancelled.
    	if (_progressDialog != null && running) {
    		_progressDialog.setProgress(progress[0]);
    	} else {
    		this.cancel(true);
    	}
    }

    @Override
    protected void onCancelled() {
    	running = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	NordeTroAppTemplateActivity.debug("DownloadHelper", "Cancelled on cancell");
    	// recursiveDelete does not read running, so deletion carries on. AsyncTask then calls
    	// onCancelled instead of onPostExecute, so no toast, alert or callback follows.
    	this.cancel(true);
    }

    protected void _closeProgressDialog() {
    	// Dismiss errors are printed and ignored so onPostExecute goes on to the notifications.
    	try {
    		if (_progressDialog != null) {
    			_progressDialog.dismiss();
    			_progressDialog = null;
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /**
     * Shows a non-cancelable one-button alert without first checking that the activity is active.
     */
    protected void _showAlertDialog(final String message, String title, String buttonLabel) {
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
    
    protected void sendJavascriptNotification() {
    	try {
			NordeTroAppTemplateActivity.debug(TAG, "sendJavascriptNotification called: " + _pluginReference.toString());
			String callbackId = null;
			
			// PrepareDataPlugin and PackagePlugin are answered the same way. Any other plugin type
			// gets no reply, and the missing callback id is logged below.
			if (_pluginReference instanceof PrepareDataPlugin) {
				callbackId = ((PrepareDataPlugin)_pluginReference).getCallbackId();
				NordeTroAppTemplateActivity.debug(TAG, "callbackId = " + callbackId);
				JSONObject oStatus = new JSONObject();
				oStatus.put("status", errorFile == null ? "READY" : "FAILED");
				oStatus.put("message", errorFile == null ? "Data is ready" : "Failed to delete " + errorFile.getAbsolutePath());
	
				// Status is OK even when the JSON says FAILED, so the JavaScript side must read
				// the status field; keepCallback false ends the callback.
				PluginResult result = new PluginResult(PluginResult.Status.OK, oStatus.toString());
				result.setKeepCallback(false);
	
				_pluginReference.success(result, callbackId);
				((PrepareDataPlugin)_pluginReference).resetCallbackId();
				// Resetting the plugin's callback id and dropping the reference means this result
				// is delivered at most once.
				_pluginReference = null;
			} else if (_pluginReference instanceof PackagePlugin) {
				callbackId = ((PackagePlugin)_pluginReference).getCallbackId();
				NordeTroAppTemplateActivity.debug(TAG, "callbackId = " + callbackId);
				JSONObject oStatus = new JSONObject();
				oStatus.put("status", errorFile == null ? "READY" : "FAILED");
				oStatus.put("message", errorFile == null ? "Data is ready" : "Failed to delete " + errorFile.getAbsolutePath());
	
				PluginResult result = new PluginResult(PluginResult.Status.OK, oStatus.toString());
				result.setKeepCallback(false);
	
				_pluginReference.success(result, callbackId);
				((PackagePlugin)_pluginReference).resetCallbackId();
				_pluginReference = null;
			}
			
			if (callbackId == null) {
				NordeTroAppTemplateActivity.debug(TAG, "Failed to get callback id");
			}
		} catch (Exception ex) {
			// Errors are reported here instead of propagating into onPostExecute, which would
			// otherwise skip the unzip step that follows.
			NordeTroAppTemplateActivity.reportBug(ex, "ER:65", "Failed to send javascript notification", TAG);
		}
	}
}
