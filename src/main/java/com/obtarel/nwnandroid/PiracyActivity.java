package com.obtarel.nwnandroid;

import android.app.Activity;

interface PiracyActivity
{
	// return a valid Android Activity type
	public Activity getActivity();

	/**
	 * Receives the license check outcome with its reason and policy codes.
	 */
	public void onLicenseChecked(boolean allow, int reason, int policy);
}
