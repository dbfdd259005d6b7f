/*
 * The flag is static, so destroying any one instance clears it for all.
 */
package com.obtarel.nwnandroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the game's screen. The native game engine that draws it through SDL is not part of
 * this project and is not rebuilt: this plain activity only records whether it runs.
 */
public class NWNSDLActivity extends Activity
{
	private static boolean sRunning = false;
	
	public static boolean isRunning()
	{
		return sRunning;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sRunning = true;
	}
	
	@Override
	protected void onDestroy()
	{
		sRunning = false;
		super.onDestroy();
	}
}
