/*
 * Builds an alert that explains a refused permission and can send the user to the app's system
 * settings page to grant it.
 */
package com.mail.sendsafe.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mail.sendsafe.R;

public class PermissionUtils {

	/** Tells why a refused permission is needed and offers the app's settings page to grant it. */
	public static void showPermissionDeclineDialog(final Activity activity, String permission, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The package URI makes the settings screen open this app's own details
						// page; Cancel just closes the dialog.
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null)));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
