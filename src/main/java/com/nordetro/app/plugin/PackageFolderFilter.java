/*
 * Accepts only directories whose name starts with "package".
 */
package com.nordetro.app.plugin;

import java.io.File;
import java.io.FileFilter;

class PackageFolderFilter implements FileFilter 
{
	final PackagePlugin plugin;
	
	PackageFolderFilter(PackagePlugin plugin){ 
		this.plugin = plugin;
	}
	
	@Override
	public boolean accept(File pathname) 
	{
        return pathname.isDirectory() && pathname.getName().startsWith("package");
    }
}
