package com.obtarel.nwnandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class Migrations
{
	private static final String PREF_BETA_CDKEY_MIGRATED = "PREF_BETA_CDKEY_MIGRATED";
	private static final String PREF_64BIT_PREMIUMS_MIGRATED = "PREF_64BIT_PREMIUMS_MIGRATED";
	
	// Perform one-time data migrations, won't repeat for the same installation again
	public static void migrate(Context context, File userFolder)
	{
		revokeBetaCdKey(userFolder);
		uninstallPremiums(DataStore.getRootFolder(context)); // W CROWN, KINGMAKER, INFINITE DUNGEONS, SHADOWGUARD, PIRATES, WITCH'S WAKE
	}
	
	/**
	 * This function will return FALSE if the 'current installation' is definitely incompatible
	 * with the 'previous installation'.
	 * 
	 * @param currentInstallVersion Currently installed version of the software data
	 * @param previousInstallVersion Version of previous installation
	 * @return True if software data should be installed, False if software data must NOT be installed
	 */
	public static boolean isPatchingPossible(String currentInstallVersion, String previousInstallVersion)
	{
		// Versions that are missing or not exactly 10 characters can't be compared, so patching is
		// allowed.
		if (currentInstallVersion == null || previousInstallVersion == null)
			return true;
		
		if (currentInstallVersion.length() != 10 || previousInstallVersion.length() != 10)
			return true;
		
		try
		{
			// Only the last five characters are parsed; a non-numeric tail throws and falls
			// through to allowing patching.
			int currentVersionNumber = Integer.parseInt(currentInstallVersion.substring(5));
			int previousVersionNumber = Integer.parseInt(previousInstallVersion.substring(5));

			// Version 8 and up cannot patch over version 7 or lower
			if (currentVersionNumber >= 8 && previousVersionNumber <= 7)
			{
				return false;
			}

			// Reject patching for version 9 and up
			if (currentVersionNumber >= 9)
				return false;
		}
		catch (Exception e)
		{
			// A malformed version is only logged, and the method still returns true.
			Log.w("NWNEE", "Software data version format error: " + currentInstallVersion + " " + previousInstallVersion);
		}
		
		return true;
	}
	
	// Revoke the beta CDKEY
	private static void revokeBetaCdKey(File userFolder)
	{
		final SharedPreferences sharedPrefs = MainActivity.getPreferences();

		// Return if already migrated
		if (sharedPrefs.getBoolean(PREF_BETA_CDKEY_MIGRATED, false))
			return;
		
		// The flag is saved before deleting, so a failed delete is never retried.
		sharedPrefs.edit().putBoolean(PREF_BETA_CDKEY_MIGRATED, true).apply();
		
		// Delete old cdkey.ini
		try
		{
			final File cdKeyFile = new File(userFolder, "cdkey.ini");
			if (cdKeyFile.exists())
				cdKeyFile.delete();
		}
		catch (Exception e)
		{
			Log.e("NWNEE", "Could not revoke CD KEY because " + e.getMessage());
		}
	}
	
	// Uninstall encrypted Premium Modules (Wyvern Crown, Kingmaker, Infinite Dungeons, Shadowguard, Pirates of the Sword Coast, Witch's Wake)
	private static void uninstallPremiums(File rootFolder)
	{
		final SharedPreferences sharedPrefs = MainActivity.getPreferences();
		
		// Return if already migrated
		if (sharedPrefs.getBoolean(PREF_64BIT_PREMIUMS_MIGRATED, false))
			return;
		
		// Marked done before uninstalling, so a failure part way through is not retried.
		sharedPrefs.edit().putBoolean(PREF_64BIT_PREMIUMS_MIGRATED, true).apply();
		
		// Uninstall encrypted premiums
		try
		{
			File[] files = PackageCache.getFolder(rootFolder).listFiles();
			// listFiles returns null when the folder is missing or unreadable.
			if (files != null)
			{
				for (File file : files)
				{		
					PackageFile pck = new PackageFile(file.getPath());
					
					// Uninstall if the module name marks it as encrypted
					if (isEncryptedModule(pck.getModuleName()))
					{
						pck.uninstall();
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("NWNEE", "Could not uninstall premium modules because " + e.getMessage());
		}
	}
	
	private static boolean isEncryptedModule(String moduleName)
	{
		// Premiums by name are encrypted by default
		if (moduleName != null)
		{
			if (moduleName.equalsIgnoreCase("Neverwinter Nights - Wyvern Crown of Cormyr"))
				return true;
			
			if (moduleName.equalsIgnoreCase("Neverwinter Nights - Kingmaker"))
				return true;
			
			if (moduleName.equalsIgnoreCase("Neverwinter Nights - Infinite Dungeons"))
				return true;
			
			if (moduleName.equalsIgnoreCase("Neverwinter Nights - ShadowGuard"))
				return true;
			
			if (moduleName.equalsIgnoreCase("Neverwinter Nights - Pirates of the Sword Coast"))
				return true;
			
			if (moduleName.equalsIgnoreCase("Neverwinter Nights - Witch's Wake"))
				return true;
		}
		
		return false;
	}
}
