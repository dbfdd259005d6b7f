/*
 * Wraps a path to a package file, reads just its first line as the module name, and deletes the
 * file to uninstall it.
 */
package com.obtarel.nwnandroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

// One package in the PackageCache folder; its first line is the name of the module it holds
public class PackageFile
{
	private final File mFile;
	
	public PackageFile(String path)
	{
		mFile = new File(path);
	}
	
	// Null when the package can't be read
	public String getModuleName()
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(mFile)))
		{
			// readLine also gives null for an empty file, so null doesn't only mean a read error.
			return reader.readLine();
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	public boolean uninstall()
	{
		// False when the file is missing or can't be deleted.
		return mFile.delete();
	}
}
