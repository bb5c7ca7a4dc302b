/*
 * Checks a runtime permission for an activity and, if it is not granted, starts a request. When
 * the platform says a rationale should be shown, an explanation dialog comes first. The
 * PermissionType's ordinal is the request code, so a result code matches
 * PermissionType.values()[requestCode]. requestPermission returns true only when the permission is
 * already granted. A null activity, a started request or an open dialog all return false, so
 * callers learn the outcome only through the permission result.
 */
package com.evrinex.a360.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.SnackbarBus;

public final class PermissionHelper {

	@SuppressLint("NewApi")
	public static boolean requestPermission(final Activity activity, final String permission, final PermissionType type) {
		if (activity != null) {
			int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// Reached only when the permission is not yet granted. Here the dialog's OK
				// button, not this method, sends the request.
				if (activity.shouldShowRequestPermissionRationale(permission)) {
					new AlertDialog.Builder(activity)
							.setTitle(R.string.explain_permission_tite)
							.setMessage(type.messageRes)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(activity,
											new String[]{permission},
											type.ordinal());
								}
							})
							.setNegativeButton(R.string.explain_permission_no_thanks_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Pressing this button sends no request. The denial snackbar
									// names the permission by the type's titleRes string.
									final String permissionName = activity.getString(type.titleRes);
									//If permission denied in the scenario of 'download file'
									if (type.equals(PermissionType.DOWNLOAD_INFO_PANEL)) {
										SnackbarBus.postPermissionDenied(permissionName);
									} else {
										SnackbarBus.postPermissionDeniedSilently(permissionName);
									}

								}
							})
							.show();
				} else {
					// With no rationale to show, the request goes straight to the system prompt.
					ActivityCompat.requestPermissions(activity,
							new String[]{permission},
							type.ordinal());
				}
			} else {
				return true;
			}
		}
		return false;
	}
}
