/*
 * Extracts a zip archive into a destination directory on a background thread, optionally first
 * building that archive from sorted asset chunks, while a horizontal progress dialog on the UI
 * thread shows the percent done. Callers construct it with the activity, set the toast, dialog and
 * plugin-result options, then call execute with the archive path and the destination directory.
 * onPreExecute shows the dialog; doInBackground copies, extracts and deletes the archive;
 * onPostExecute closes the dialog and reports the Boolean outcome through a plugin callback, an
 * alert or a toast. The running flag and the progress dialog field are shared across these
 * callbacks.
 */
package com.nordetro.app.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.plugin.PackagePlugin;
import com.nordetro.app.plugin.PrepareDataPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class UnzipHelper extends AsyncTask<String, Integer, Boolean> implements DialogInterface.OnCancelListener {
	private static final String TAG = "UnzipHelper2";
	/**
	 * Set in onPreExecute and cleared on cancel or after onPostExecute; onProgressUpdate cancels
	 * the task once it is false.
	 */
	private volatile boolean running = true;
	private PhonegapActivity _ctx = null;
	private ProgressDialog _progressDialog = null;
	/**
	 * When true, doInBackground first writes the archive at the source path from the "data" asset
	 * chunks before extracting it.
	 */
	private boolean _shouldCopy = false;
	private boolean _shouldShowToast = false;
	private boolean _shouldShowDialog = false;
	private boolean _shouldReturnPluginResult = false;
	private Plugin _pluginReference = null;

	public UnzipHelper(PhonegapActivity ctx, boolean shouldCopy) {
		_ctx = ctx;
		_shouldCopy = shouldCopy;
	}

	public void shouldShowToast(boolean value) {
		_shouldShowToast = value;
	}

	public void shouldShowDialog(boolean value) {
		_shouldShowDialog = value;
	}

	public void shouldReturnPluginResult(boolean value, Plugin pluginReference) {
		// pluginReference is dereferenced here, so it must be non-null even when value is false.
		NordeTroAppTemplateActivity.debug(TAG, "Set shouldReturnPluginResult to true: " + pluginReference.toString());
		_shouldReturnPluginResult = value;
		_pluginReference = pluginReference;
	}

	@Override
	protected void onPreExecute() {

		// Dismisses a dialog left from an earlier run so only one progress dialog is ever held by
		// this task.
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
		_progressDialog = new ProgressDialog(_ctx);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setTitle("Message");
		_progressDialog.setMessage("Preparing data");
		// The dialog cannot be dismissed by the user, so its cancel listener only fires if it is
		// cancelled from code.
		_progressDialog.setCancelable(false);
		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.setMax(100);
		_progressDialog.setProgress(0);
		_progressDialog.setOnCancelListener(this);
		_progressDialog.show();
		running = true;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// execute must be given at least two strings: the archive path, then the destination
		// directory.
		String sSrcFile = params[0];
		String sDstDir = params[1];

		File src = new File(sSrcFile);
		boolean bInit = true;
		if (_shouldCopy) {
			boolean bCopyRes = _copyData(src);
			// A failed copy skips extraction entirely and the task returns false.
			if (!bCopyRes) {
				NordeTroAppTemplateActivity.debug(TAG, "Failed to copy file");
				bInit = false;
			}
		}

		if (bInit) {
			NordeTroAppTemplateActivity.debug(TAG, "unzipping " + sSrcFile + " to " + sDstDir);
			try {
				ZipFile zipfile = new ZipFile(src);
				int countTotalEntry = zipfile.size();
				int countEntry = 0;
				// Progress is published about every tenth of the entries; with fewer than ten
				// entries this is 0, so every entry publishes.
				int observeRate = countTotalEntry / 10;
				int savedCountEntry = 0;

				for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
					ZipEntry entry = e.nextElement();

					unzipEntry(zipfile, entry, sDstDir);
					countEntry++;
					int percent = (countEntry * 100) / countTotalEntry;
					// With 50 entries observeRate is 5, so progress is published after entries 6,
					// 12, 18 and so on, showing 12, 24, 36 percent.
					if (countEntry - savedCountEntry > observeRate) {
						this.publishProgress(percent);
						savedCountEntry = countEntry;
					}
				}
				zipfile.close();
				// The archive is deleted after a complete extraction whether or not it was copied
				// here; a failed delete is only logged and the result stays true.
				if (src.delete()) {
					NordeTroAppTemplateActivity.debug(TAG, "Archive file is deleted");
				} else {
					NordeTroAppTemplateActivity.debug(TAG, "Failed to delete archive file");
				}
			} catch (Exception e) {
				NordeTroAppTemplateActivity.debug(TAG, "Error while extracting file " + src);
				NordeTroAppTemplateActivity.reportBug(e, "ER:23", "", TAG);
				bInit = false;
			}
		}
		return bInit;
	}

	protected void onCancelled(Long result) {
		NordeTroAppTemplateActivity.debug("DownloadHelper", "CANCELLED result = " + result);
		_closeProgressDialog();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// A progress update after the dialog is closed or the run is stopped cancels the task
		// instead of touching the dialog.
		if (_progressDialog == null || !running) {
			NordeTroAppTemplateActivity.debug(TAG, "onProgressUpdate cancelled");
			this.cancel(true);
		} else {
			_progressDialog.setProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {

			this._closeProgressDialog();
			NordeTroAppTemplateActivity.debug(TAG, "Unzip RESULT = " + result.toString());
			// Each outcome can report up to three ways, each chosen by its own flag set before
			// execute.
			if (result.equals(true)) {
				if (_shouldReturnPluginResult && _pluginReference != null) {
					this.sendJavascriptNotification(true);
					// Cleared so the plugin is notified at most once for this task.
					_pluginReference = null;
				}

				if (this._shouldShowDialog) {
					this._showAlertDialog("Data is prepared successfully.", "Message", "OK");
				}

			} else {
				if (_shouldReturnPluginResult && _pluginReference != null) {
					this.sendJavascriptNotification(false);
					_pluginReference = null;
				}
				if (this._shouldShowDialog) {
					this._showAlertDialog("Failed to prepare data. Please ensure that the sdcard is mounted and still has free space", "Error", "OK");
				}
				if (this._shouldShowToast) {
					Toast.makeText(_ctx, "Failed to prepare data. Please ensure that the sdcard is mounted and still has free space.", Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {

		} finally {
			running = false;
		}

	}

	/**
	 * Unzip individual file.
	 */
	private void unzipEntry(ZipFile zipfile, ZipEntry entry, String destinationDirectory) throws IOException {

		// Resolved before any directory is created, so a rejected entry writes nothing.
		File outputFile = this.resolveEntryFile(destinationDirectory, entry);

		if (entry.isDirectory()) {
			this.createDir(outputFile);
			return;
		}
		// Parent directories are created here because an archive may list a file before, or
		// without, its directory entry.
		if (!outputFile.getParentFile().exists()) {
			this.createDir(outputFile.getParentFile());
		}

		Log.v(TAG, "Extracting: " + entry);

		BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

		// The streams are closed even when the copy fails; the IOException still propagates to
		// doInBackground.
		try {
			IOUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	/**
	 * Resolve the target file of an entry inside the destination directory.
	 */
	private File resolveEntryFile(String destinationDirectory, ZipEntry entry) throws IOException {
		// Both paths are made canonical so "." and ".." segments and symbolic links are resolved
		// before comparing.
		File outputFile = new File(destinationDirectory, entry.getName());
		String basePath = new File(destinationDirectory).getCanonicalPath();
		String outputPath = outputFile.getCanonicalPath();
		// The trailing separator stops a sibling such as /sdcard/dd/x from matching base
		// /sdcard/d; an entry "../x" under /sdcard/d resolves to /sdcard/x and is rejected.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!outputPath.equals(basePath) && !outputPath.startsWith(basePrefix)) {
			throw new IOException("Entry is outside of the target dir: " + entry.getName());
		}
		return outputFile;
	}

	/**
	 * Create a dir and all its parent dirs.
	 */
	private void createDir(File dir) {
		if (dir.exists()) {
			return;
		}
		Log.v(TAG, "Creating dir " + dir.getName());
		// Throws unchecked, which doInBackground's catch turns into a false result.
		if (!dir.mkdirs())
			throw new RuntimeException("Can not create dir " + dir);
	}

	@Override
	protected void onCancelled() {
		this.running = false;
	}

	public void onCancel(DialogInterface dialog) {
		NordeTroAppTemplateActivity.debug("DownloadHelper", "Cancelled on cancell");
		// Interrupts the background thread if it is still running.
		this.cancel(true);
	}

	/**
	 * Report the unzip status to the javascript callback of the referenced plugin.
	 */
	protected void sendJavascriptNotification(boolean status) {
		try {
			String callbackId = null;
			// Only these two plugin types are answered; for any other reference callbackId stays
			// null and just the log line below runs.
			if (_pluginReference instanceof PrepareDataPlugin) {
				callbackId = ((PrepareDataPlugin) _pluginReference).getCallbackId();
				NordeTroAppTemplateActivity.debug(TAG, "callbackId = " + callbackId);
				if (status) {
					JSONObject oStatus = new JSONObject();
					oStatus.put("status", "READY");
					oStatus.put("message", "Data is ready");
					PluginResult result = new PluginResult(PluginResult.Status.OK, oStatus.toString());
					// Not keeping the callback ends the JavaScript call with this single result.
					result.setKeepCallback(false);
					_pluginReference.success(result, callbackId);
				} else {
					JSONObject oStatus = new JSONObject();
					oStatus.put("status", "FAILED");
					oStatus.put("message", "Failed to extract data. Please ensure that, " +
							"your sdcard is mounted and writable. Also there is free space on sdcard.");
					PluginResult result = new PluginResult(PluginResult.Status.ERROR, oStatus.toString());
					result.setKeepCallback(false);
					_pluginReference.error(result, callbackId);
				}
				((PrepareDataPlugin) _pluginReference).resetCallbackId();
				_pluginReference = null;
			} else if (_pluginReference instanceof PackagePlugin) {
				callbackId = ((PackagePlugin) _pluginReference).getCallbackId();
				JSONObject oStatus = new JSONObject();
				if (status) {
					oStatus.put("status", "READY");
					oStatus.put("message", "Data is ready");
					PluginResult result = new PluginResult(PluginResult.Status.OK, oStatus.toString());
					result.setKeepCallback(false);
					_pluginReference.success(result, callbackId);
				} else {

					// This plugin reports failure with status "ERROR", whereas the other branch
					// uses "FAILED".
					oStatus.put("status", "ERROR");
					oStatus.put("message", "Failed to extract data. Please ensure that, " +
							"your sdcard is mounted and writable. Also there is free space on sdcard.");
					PluginResult result = new PluginResult(PluginResult.Status.ERROR, oStatus.toString());
					result.setKeepCallback(false);
					_pluginReference.error(result, callbackId);
				}
				((PackagePlugin) _pluginReference).resetCallbackId();
				_pluginReference = null;
			}
			if (callbackId == null) {
				NordeTroAppTemplateActivity.debug(TAG, "Failed to get callback id");
			}

		} catch (Exception e) {
			NordeTroAppTemplateActivity.reportBug(e, "ER:65", "Failed to send javascript notification", TAG);
		}

	}

	/**
	 * Show alert dialog
	 */
	protected void _showAlertDialog(String sMessage, String sTitle, String sAction) {
		try {
			// The alert is only built while the activity reports itself active; window token
			// errors and any other failure are silently ignored.
			if (NordeTroAppTemplateActivity.eInstance.isActive()) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this._ctx);
				dlg.setMessage(sMessage);
				dlg.setTitle(sTitle);
				dlg.setCancelable(false);
				dlg.setPositiveButton(sAction, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dlg.create();
				dlg.show();
			}
		} catch (WindowManager.BadTokenException e) {

		} catch (Exception e) {

		}

	}

	/**
	 * Close progress dialog
	 */
	protected void _closeProgressDialog() {
		if (this._progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	/**
	 * Concatenate the sorted archive chunks from the "data" assets folder into the given file
	 */
	private boolean _copyData(File zipFilePath) {
		boolean isCreated = false;
		try {
			AssetManager asset = this._ctx.getAssets();
			// Chunk names are sorted as strings, so concatenation order follows lexicographic
			// order of the file names under the "data" assets folder.
			String[] data = asset.list("data");
			NordeTroAppTemplateActivity.debug("NordeTroAppTemplateActivity", "Chunks = " + Arrays.toString(data));
			OutputStream output = new FileOutputStream(zipFilePath);
			zipFilePath.createNewFile();

			byte buff[] = new byte[1024];
			int len;
			Arrays.sort(data);

			for (int i = 0; i < data.length; i++) {
				InputStream input = asset.open("data/" + data[i]);
				// Each chunk is appended in 1024-byte reads to the same output stream, producing
				// one archive file.
				while ((len = input.read(buff)) != -1) {
					output.write(buff, 0, len);
				}
				input.close();
			}
			output.close();

			// Success is judged only by the file existing after the copy; any IOException is
			// reported and gives false.
			isCreated = zipFilePath.exists();
		} catch (IOException e1) {
			NordeTroAppTemplateActivity.reportBug(e1, "ER:24", "", TAG);
			isCreated = false;
		}
		return isCreated;
	}
}
