/*
 * Makes sure the app's content data is unpacked on storage before the web view uses it, and can
 * wipe that data on request. check reports READY at once when a folder for the current package is
 * present. Otherwise it may record another found package as preferred, then starts extracting the
 * app's zip archive on the UI thread and keeps the script callback open. reset deletes the data
 * folder in the background in the same way. prepareDataCallbackId ties these deferred replies to
 * their request, and the helpers receive this plugin so the id stays reachable through
 * getCallbackId.
 */
package com.nordetro.app.plugin;

import com.phonegap.api.PluginResult;
import com.nordetro.app.NordeTroAppTemplateActivity;
import com.nordetro.app.helper.RemoveFolderHelper;
import com.nordetro.app.helper.UnzipHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrepareDataPlugin extends AbstractFilePlugin {

    private final static String TAG = "PrepareDataPlugin";
    
    /**
     * Callback id of the one check or reset whose reply is still pending; null when none is. check
     * refuses a new request while it is set, but reset overwrites it.
     */
    private String prepareDataCallbackId = null;
    
    
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result;
        
        // The id is stored before _check runs and kept only when the result keeps the callback
        // open, meaning the unzip reply comes later. A synchronous answer clears it at once.
        if(action.equals("check")){
            try {
                if(prepareDataCallbackId != null){
                    result = new PluginResult(PluginResult.Status.ERROR, "Data is being prepared");
                }else{
                    prepareDataCallbackId = callbackId;
                    result = _check();
                    if(!result.getKeepCallback()){
                        prepareDataCallbackId = null;
                    }
                }
            } catch(Exception ex) {
            	NordeTroAppTemplateActivity.reportBug(ex, "ER:60", "", "PrepareDataPlugin");
                result = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
            }
        }else if(action.equals("reset")){
            // The id must be saved before _resetData, which replies to it directly when there is
            // no folder. The NO_RESULT returned here only keeps the callback open.
            prepareDataCallbackId = callbackId;
            _resetData();
            result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
        }else{
            result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        return result;
    }
    
    public String getCallbackId(){
        return prepareDataCallbackId;
    }
    
    /**
     * Clearing the id lets check accept a new request.
     */
    public void resetCallbackId(){
        prepareDataCallbackId = null;
    }
    
    private PluginResult _check(){
        PluginResult pluginResult = null;
        try{
            NordeTroAppTemplateActivity.debug(TAG, "appIntId = " + Integer.toString(NordeTroAppTemplateActivity.appIntId));
            NordeTroAppTemplateActivity.debug(TAG, "appStringId = " + NordeTroAppTemplateActivity.appStringId);
            
            JSONObject oJson = new JSONObject();
            // Both app ids go into every check reply, whatever its status.
            oJson.put("appIntId", NordeTroAppTemplateActivity.appIntId);
            oJson.put("appStringId", NordeTroAppTemplateActivity.appStringId);
            
            if(AbstractFilePlugin.isRootDataFolderExist()){
                File rootFolder = getRootDataFolder(false);
                
                // check new package
                File[] packageDirs = _getFolderList(rootFolder, "package");
                if(packageDirs.length > 0){
                    // original data
                    String currentPackage = "package" + Integer.toString(NordeTroAppTemplateActivity.eInstance.getPackageId());
                    NordeTroAppTemplateActivity.debug(TAG, "current package = " + currentPackage);
                    
                    // check if package exists
                    boolean isPackageFound = false;
                    for(File packageDir : packageDirs){
                        NordeTroAppTemplateActivity.debug(TAG, "found " + packageDir.getName());
                        if(packageDir.getName().equals(currentPackage)){
                            isPackageFound = true;
                            break;
                        }
                    }
                    
                    // A matching folder means the data is in place, so READY is returned and no
                    // extraction runs.
                    if(isPackageFound){
                        oJson.put("status", "READY");
                        oJson.put("message","Data is ready");
                        pluginResult = new PluginResult(PluginResult.Status.OK, oJson.toString());
                        return pluginResult;
                    }else{
                        // fall back to the first package folder found
                        int packageId = _getPackageId(packageDirs[0].getName());
                        NordeTroAppTemplateActivity.debug(TAG, "Set to new packageId = " +  Integer.toString(packageId));
                        
                        if(!NordeTroAppTemplateActivity.eInstance.setPrefPackage(packageId)){
                            oJson.put("status", "ERROR");
                            oJson.put("message","Data is not ready. Can not find the content package in storage.");
                            pluginResult = new PluginResult(PluginResult.Status.OK, oJson.toString());
                            return pluginResult;
                        }
                    }
                }
            }
            
            // Reached when no data folder or package folder exists, or after switching package. A
            // null return here is reported as FAILED inside an ERROR result.
            final File dataFolder = AbstractFilePlugin.getRootDataFolder(true);
            if(dataFolder == null){
                NordeTroAppTemplateActivity.debug("NordeTroAppTemplateActivity", "Root folder not found");
                oJson.put("status", "FAILED");
                oJson.put("message","Failed to extract data. Please ensure that, your sdcard is mounted and writable. Also there is free space on sdcard.");
                pluginResult = new PluginResult(PluginResult.Status.ERROR, oJson.toString());
            }else{
                final PrepareDataPlugin plugin = this;
                Runnable runnable = new Runnable(){
                    public void run() {
                        UnzipHelper unzipHelper = new UnzipHelper(ctx, true);
                        unzipHelper.shouldReturnPluginResult(true, plugin);
                        // The archive path is the data folder plus appStringId and .zip, so
                        // appStringId abc gives <data folder>/abc.zip, and the archive is
                        // extracted into that same folder.
                        String sZipPath = dataFolder.getAbsolutePath() + File.separator + NordeTroAppTemplateActivity.appStringId + ".zip";
                        unzipHelper.execute(new String[] { sZipPath, dataFolder.getAbsolutePath() });
                    }               
                };
                // The helper is created and started on the UI thread. This method returns
                // NO_RESULT with keepCallback so the script waits for the reply the helper sends
                // through this plugin.
                this.ctx.runOnUiThread(runnable);
                pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
            }
            
        } catch(Exception ex){
        	NordeTroAppTemplateActivity.reportBug(ex, "ER:61", "", "PrepareDataPlugin");
            pluginResult = new PluginResult(PluginResult.Status.ERROR, "Error: " + ex);
        }
        return pluginResult;
    }
    
    private void _resetData(){
        
        NordeTroAppTemplateActivity.debug(TAG, "RESET DATA");
        
        final File dataFolder = AbstractFilePlugin.getRootDataFolder(false);
        // When no data folder exists there is nothing to remove, so READY is sent straight to the
        // saved callback and the id is cleared.
        if(!dataFolder.exists()){
            NordeTroAppTemplateActivity.debug(TAG, "Folder data not found");
            success(new PluginResult(PluginResult.Status.OK, "{\"status\":\"READY\",\"message\":\"Data is ready\"}"), prepareDataCallbackId);
            prepareDataCallbackId = null;
        }else{
            NordeTroAppTemplateActivity.debug(TAG,  "Removing folder = " + dataFolder);
            final PrepareDataPlugin plugin = this;
            Runnable runnable = new Runnable(){
                public void run() {
                    RemoveFolderHelper removeFolderHelper = new RemoveFolderHelper(ctx);
                    // The helper is set only to delete: no unzip afterwards and no dialog or
                    // toast, and it reports back through this plugin's callback.
                    removeFolderHelper.shouldRunUnzip(false);
                    removeFolderHelper.shouldShowDialog(false);
                    removeFolderHelper.shouldShowToast(false);
                    removeFolderHelper.shouldReturnPluginResult(true, plugin);
                    removeFolderHelper.execute(dataFolder);
                }               
            };  
            this.ctx.runOnUiThread(runnable);
        }
    }
    
}
