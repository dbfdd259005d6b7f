/*
 * Only names the packages subfolder of the given root; new File creates nothing on disk.
 */
package com.obtarel.nwnandroid;

import java.io.File;

public class PackageCache
{
	private static final String PACKAGES_FOLDER = "packages";
	
	// Folder of the installed module packages under the game data root folder
	public static File getFolder(File rootFolder)
	{
		return new File(rootFolder, PACKAGES_FOLDER);
	}
}
