/*
 * Checks and requests Android runtime permissions for an activity, showing an explanatory dialog
 * before the system prompt when the platform reports that a rationale is due.
 */
package com.elveria.lib.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.elveria.lib.res.AuthStrings;

public class PermissionUtils {

	public static boolean hasPermissions(final Activity activity, String[] permissions) {

		// Before Android M permissions are granted at install time, so that case and a null
		// activity or list return true; otherwise a single missing grant returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	public static void requestPermissions(final Activity activity,
	                                      final String[] permissions, final int requestCode) {

		boolean permitted = false;
		// A rationale for any one permission brings up the dialog: OK requests all of them and
		// Cancel requests none. Results reach the activity's onRequestPermissionsResult with
		// requestCode.
		for (String permission : permissions) {
			permitted = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			if (permitted) break;
		}

		if (permitted) {
			new AlertDialog.Builder(activity)
					.setMessage("This application need some features")
					.setPositiveButton(activity.getString(AuthStrings.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(activity, permissions, requestCode);
						}
					})
					.setNegativeButton(activity.getString(AuthStrings.cancel), null)
					.create()
					.show();
		}
		else {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
	}

}
