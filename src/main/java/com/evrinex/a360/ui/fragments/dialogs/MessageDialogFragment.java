/*
 * Asks the user to enable app notifications. If notifications are already enabled, the fragment
 * calls dismiss while building its dialog; otherwise OK opens the system application settings and
 * Cancel closes. The single factory always sets the finish flag, so both buttons finish the host
 * activity when the dialog is made through it.
 */
package com.evrinex.a360.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evrinex.sdk.controller.notification.NotificationHelper;

/**
 * Creates a dialog to show an error
 */
public final class MessageDialogFragment extends DialogFragment{
	public static final String TAG_NOTIFICATION_ENABLE_DIALOG_FRAGMENT = "TAG_NOTIFICATION_ENABLE_DIALOG_FRAGMENT";
	private static final String ARGS_MESSAGE = "ARGS_MESSAGE";
	private static final String ARGS_FINISH_ACTIVITY ="ARGS_FINISH_ACTIVITY";
	
	public static MessageDialogFragment newInstance(final String message) {

        final MessageDialogFragment fragment = new MessageDialogFragment();
        final Bundle args = new Bundle();
        // Always true here, so the dismiss-only branch of Cancel is reached only if the arguments
        // are set some other way.
        args.putBoolean(ARGS_FINISH_ACTIVITY, true);
        args.putString(ARGS_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        final String message = getArguments().getString(ARGS_MESSAGE);
        final boolean finishActivity = getArguments().getBoolean(ARGS_FINISH_ACTIVITY);
        
		alertBuilder.setMessage(message);

		final boolean areNotificationsEnabled = NotificationHelper.areNotificationsEnabled(getActivity());
        
        // The dialog is still built and returned after this dismiss call, but it carries no
        // buttons because they are added only in the else branch.
        if(areNotificationsEnabled)
        	dismiss();
        else{
        	alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int which) {
                	// Opens the settings list before finishing, so the user lands in settings
                	// instead of returning to the closed screen.
                	startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                	if (finishActivity) {
	                	getActivity().finish();
	                }
                }
            });
	        
	        alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if(finishActivity){
						getActivity().finish();
					} else {
						dismiss();
					}
				}
			});
        }

        return alertBuilder.create();
    }
}
