/*
 * Settings screen. Each creation keeps the default preferences in a static field, runs Migrations
 * on the user folder when DataStore reports itself initialized, and then loads the preference
 * list.
 */
package com.obtarel.nwnandroid;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class MainActivity extends PreferenceActivity
{
	/**
	 * Null until the first onCreate.
	 */
	private static SharedPreferences sPreferences;
	
	// The app's default preferences, the store DataStore uses too
	public static SharedPreferences getPreferences()
	{
		return sPreferences;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (DataStore.isInitialized(this))
			Migrations.migrate(this, DataStore.getUserFolder(this));
		
		addPreferencesFromResource(R.xml.preferences);
	}
}
