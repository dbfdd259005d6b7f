/*
 * Keeps the chosen install location in default shared preferences and derives the data folders
 * from it. isInitialized treats setup as done when a positive install type is stored or
 * version.txt exists in the primary external files folder. getRootFolder picks the secondary
 * external folder for the external type and otherwise the primary one; getUserFolder nests "user"
 * inside that root.
 */
package com.obtarel.nwnandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class DataStore
{
	public static final int INSTALL_TYPE_INTERNAL = 1;
	public static final int INSTALL_TYPE_EXTERNAL = 2;
	
	private static final String PREF_INSTALL_TYPE = "PREF_INSTALL_TYPE";
	
	public static boolean isInitialized(Context context)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A value of 0 means no install type has been stored yet.
		final int installType = prefs.getInt(PREF_INSTALL_TYPE, 0);
		if (installType > 0)
			return true;
		
		final File versionFile = new File(context.getExternalFilesDir(null), "version.txt");
		if (versionFile.exists())
			return true;
		
		return false;
	}
	
	public static void setInstallType(Context context, int installType)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_INSTALL_TYPE, installType);
		editor.apply();
	}
	
	public static File getRootFolder(Context context)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final int installType = prefs.getInt(PREF_INSTALL_TYPE, 0);
		
		if (installType == INSTALL_TYPE_EXTERNAL)
		{
			final File[] filesFolders = context.getExternalFilesDirs(null);
			// Index 0 is primary storage, so index 1 is the first secondary volume; without one,
			// the primary folder is used.
			if (filesFolders.length >= 2)
				return filesFolders[1];
		}
		
		return context.getExternalFilesDir(null);
	}
	
	public static File getUserFolder(Context context)
	{
		return new File(getRootFolder(context), "user");
	}
	
	public static String convertByteSizeToString(long byteSize)
	{
		// Units are decimal, so 1500000 bytes gives "1.5 MB"; below 1000 the exact byte count is
		// printed.
		if (byteSize >= 1000000000)
			return String.format("%.1f GB", byteSize / 1e9f);
		else if (byteSize >= 1000000)
			return String.format("%.1f MB", byteSize / 1e6f);
		else if (byteSize >= 1000)
			return String.format("%.1f KB", byteSize / 1e3f);
		else
			return String.format("%d B", byteSize);
	}
}
