package com.nordetro.app.plugin;

import android.os.Environment;

import com.phonegap.api.Plugin;
import com.nordetro.app.NordeTroAppTemplateActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers locate the storage tree <external storage>/Android/data/<appStringId>/packageN.
 * Instance helpers list test folders and parse test and package folder names.
 */
public abstract class AbstractFilePlugin extends Plugin 
{
	private static final String TAG = "AbstractFilePlugin";
	public static final String 	ROOT_DIR_CONTAINER = "Android/data";
	
/** 
 * Get root folder
 */
public static File getRootFolder() 
{
	// Returns null unless external storage is mounted read-write; a read-only mount counts as
	// unavailable. The container folder is created when missing.
	File rootFolder = null;
	// Check SD card
	boolean   mExternalStorageAvailable = false;
	boolean   mExternalStorageWriteable = false;
	String state = Environment.getExternalStorageState();

	if ( Environment.MEDIA_MOUNTED.equals( state ) ) 
	{
	    // We can read and write the media
	    mExternalStorageAvailable = mExternalStorageWriteable = true;
	} 
	else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) 
	{
	    // We can only read the media
	    mExternalStorageAvailable = true;
	    mExternalStorageWriteable = false;
	} 
	else 
	{
	    // Something else is wrong. It may be one of many other states, but all we need
	    // to know is we can neither read nor write
	    mExternalStorageAvailable = false;
	    mExternalStorageWriteable = false;
	}
	
	if ( mExternalStorageAvailable && mExternalStorageWriteable ) 
	{
	    String sExStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
	    String sFolderPath = sExStorage  + File.separator + ROOT_DIR_CONTAINER;
	    rootFolder = new File(sFolderPath);
	    if (!rootFolder.exists())
	    {
	    	rootFolder.mkdirs();
	    	NordeTroAppTemplateActivity.debug(TAG, rootFolder.getAbsolutePath() + " created");
	    }
	}
	else
	{
		NordeTroAppTemplateActivity.debug(TAG, "External storage is not available " + NordeTroAppTemplateActivity.eInstance.getApplicationContext().getFilesDir());
	}
	
	return rootFolder;	
}

/** 
 * Check if root folder exists in external storage
 */
public static boolean isRootDataFolderExist() 
{
	// False when external storage is unavailable, since no root folder is returned.
	File rootFolder = AbstractFilePlugin.getRootFolder();
	boolean exists = false;
	if (rootFolder == null)
	{
		exists = false;
	}
	else 
	{
		File rootDataFolder = new File(rootFolder, NordeTroAppTemplateActivity.appStringId);
		exists  = rootDataFolder.exists();
	}
	return exists;
	
}

/**
 * Check if package with given id is already extraced or not
 */
public static boolean isRootPackageFolderExist(int packageId)
{
	boolean exists = false;
	// Passes false so that this check never creates the data folder.
	File rootFolder = AbstractFilePlugin.getRootDataFolder(false);
	if (rootFolder != null)
	{
		File rootPackageFolder= new File(rootFolder, "package" + Integer.toString(packageId));
		NordeTroAppTemplateActivity.debug(TAG, "[CHECK] rootPackageFolder = " + rootPackageFolder.getAbsolutePath());
		exists = rootPackageFolder.exists();
	}
	return exists;
}

/** 
 * Get root data folder, the folder which will contains all packages file named packageX
 */
public static File getRootDataFolder(boolean bCreateFolder)
{
	File rootFolder = AbstractFilePlugin.getRootFolder();
	File rootDataFolder = null;
	
	if (rootFolder == null)
	{
		rootDataFolder= null;
	}
	else
	{
		rootDataFolder= new File(rootFolder, NordeTroAppTemplateActivity.appStringId);
		if (!rootDataFolder.exists() && bCreateFolder) 
		{		
			rootDataFolder.mkdirs();
			NordeTroAppTemplateActivity.debug(TAG, rootDataFolder.getAbsolutePath() + " created");
		}
		NordeTroAppTemplateActivity.debug(TAG, "rootDataFolder = " + rootDataFolder.getAbsolutePath());
	}
	return rootDataFolder;
}

/** 
 * Get root package folder packageX for the given id, created if missing
 */
public static File getRootPackageFolder(int id)
{
	File rootPackageFolder = null;
	// The data folder is not requested here, but mkdirs on the package folder still creates it as
	// a missing parent.
	File rootDataFolder = AbstractFilePlugin.getRootDataFolder(false);
	if (rootDataFolder == null)
	{
		rootPackageFolder = null;
	}
	else
	{
		rootPackageFolder= new File(rootDataFolder, "package" + Integer.toString(id));
		if (!rootPackageFolder.exists())
		{
			rootPackageFolder.mkdirs();
			NordeTroAppTemplateActivity.debug(TAG, rootPackageFolder.getAbsolutePath() + " created");
		}
		NordeTroAppTemplateActivity.debug(TAG, "rootPackageFolder = " + rootPackageFolder.getAbsolutePath());
	}
	return rootPackageFolder;
}

/**
 * Get folder list in given folder which starts with parameter or prefix
 */
protected File[] _getFolderList(File root, final String startWith)
{
	// Returns null when root is missing or listing fails. If listFiles returns null, the sort
	// throws, which is caught and also gives null.
	File[] arrFiles = null;
	try
	{
		if (!root.exists())
		{
			NordeTroAppTemplateActivity.debug("FileListPlugin", "Directory not found!");
		}
		else
		{
			arrFiles = root.listFiles(new FileFilter() 
			{           
				public boolean accept(File pathname) 
				{              
					return (pathname.isDirectory() && pathname.getName().startsWith(startWith));
				}
			});
			
			// Ordered by numeric test id, so test2 precedes test10. Names without the "test"
			// prefix get -1 and sort first, whatever startWith was.
			Arrays.sort(arrFiles, new Comparator<File>() {
				public int compare(File o1, File o2) {
					int result = 0;
					try
					{
						int id1 = _getTestId(o1.getName());
						int id2 = _getTestId(o2.getName());
						result = id1 > id2 ? 1 : ( id1 < id2 ? -1 : 0); 
					}
					catch (Exception e)
					{
						NordeTroAppTemplateActivity.reportBug(e, "ER:391", "", TAG);
					}
					return result;
				}
			});
		}
	}
	catch (Exception e)
	{
		NordeTroAppTemplateActivity.reportBug(e, "ER:38", "", TAG);
		arrFiles = null;
	}
	
	return arrFiles;
}

/**
 * Get absolute root path
 */
protected String _getAbsoluteRootPath(File file) 
{
	return file.getAbsolutePath() + File.separator;
}

/**
 * Get absolute file path
 */
protected String _getAbsolutePath(File file) 
{
	// For folder /x/test3 this gives /x/test3/test3.tes.
	return file.getAbsolutePath() + File.separator + file.getName() + ".tes";
}

/**
 * Get test id from directory name
 */
protected int _getTestId(String sFolderName)
{
	int testId = -1;
	try
	{
		// "test12" gives 12; "test" or "testA" fail to parse and give -1 after a bug report.
		if (!sFolderName.startsWith("test"))
		{
			testId = -1;
		}
		else
		{
			String sId = sFolderName.substring("test".length(), sFolderName.length());
			testId = Integer.parseInt(sId);
		}
	}
	catch (Exception e)
	{
		NordeTroAppTemplateActivity.reportBug(e, "ER:391", "", TAG);
		testId = -1;
	}
	return testId;
}

/**
 * Get package id from directory name
 */
protected int _getPackageId(String sFolderName)
{
	int packageId = -1;
	try
	{
		// "package7" gives 7; a missing or non-numeric suffix gives -1 after a bug report.
		if (!sFolderName.startsWith("package"))
		{
			packageId = -1;
		}
		else
		{
			NordeTroAppTemplateActivity.debug(TAG, sFolderName);
			String sId = sFolderName.substring("package".length(), sFolderName.length());
			NordeTroAppTemplateActivity.debug(TAG, sId);
			packageId = Integer.parseInt(sId);
		}
	}
	catch (Exception e)
	{
		NordeTroAppTemplateActivity.reportBug(e, "ER:392", "", TAG);
		packageId = -1;
	}
	return packageId;
}

}
