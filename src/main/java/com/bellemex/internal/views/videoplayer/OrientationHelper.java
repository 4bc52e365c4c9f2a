/*
 * Pins the activity to its current physical orientation and later restores the requested
 * orientation saved beforehand. lockOrientation chooses portrait or landscape, normal or reverse,
 * from the configuration and the display rotation. The saved value is one static field, so a
 * second lock before an unlock overwrites it.
 */
package com.bellemex.internal.views.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

/**
 * 
 * Helper for locking and unlocking orientation
 * 
 */
@SuppressLint("NewApi")
public class OrientationHelper {

	/** Remember original orientation to revert */
	private static int savedOrientation;

	

	/**
	 * Locks orientation to current
	 */
	@SuppressLint("InlinedApi")
	public static void lockOrientation(Activity activity) {
		
		savedOrientation = activity.getRequestedOrientation();
		
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			
			// Before Froyo only the plain portrait and landscape constants are set.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

				// In portrait, rotation 90 or 180 picks reverse portrait.
				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
				final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

				// In landscape, rotation 0 or 90 keeps normal landscape; the other rotations pick
				// reverse landscape.
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}

			break;

		}
	}

	/**
	 * Reverts orientation to what is was before current mode
	 */
	public static void unlockOrientation(Activity activity) {
		activity.setRequestedOrientation(savedOrientation);
	}

}
