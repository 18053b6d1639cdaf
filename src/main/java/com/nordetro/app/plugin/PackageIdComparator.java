/*
 * Orders files by the id that PackagePlugin._getPackageId derives from each file name. For
 * example, ids 3 and 10 give -1, so the id-3 file sorts first. If the lookup throws, the bug is
 * reported and 0 is returned, so both files are treated as equal.
 */
package com.nordetro.app.plugin;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.io.File;
import java.util.Comparator;

class PackageIdComparator implements Comparator<File> 
{
	final PackagePlugin plugin;
	
	PackageIdComparator(PackagePlugin plugin){ 
		this.plugin = plugin;
	}
	
	@Override
	public int compare(File one, File two) 
	{
		int iResult = 0;
        try
        {
        	int id1 = plugin._getPackageId(one.getName());
        	int id2 = plugin._getPackageId(two.getName()); 
        	
        	if (id1 > id2) {
        		iResult = 1;
        	}
        	else
        	if (id1 < id2) {
        		iResult = -1;
        	}
        	else {
        		iResult = 0;
        	}
        }
        catch (Exception e)
        {
        	NordeTroAppTemplateActivity.reportBug(e, "ER:44", "", "PackagePlugin");
        }
        
        return iResult;
    }
}
