/*
 * Asks the user for a password in an alert dialog built from a layout with one text field. The
 * positive button passes the typed text to the listener and the negative button reports
 * cancellation; both then dismiss the dialog. The listener is a plain public field set by the
 * caller, so after the fragment is recreated it is null and the null checks skip the callbacks.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.evrinex.a360.R;

public final class PasswordProtectionDialog extends DialogFragment {

    public PasswordListener listener;

    public static PasswordProtectionDialog newInstance() {
        PasswordProtectionDialog fragment = new PasswordProtectionDialog();
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null root is passed because the dialog builder takes the view itself.
        final View fragmentView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_password_protection, null);

        final EditText passwordText = (EditText) fragmentView.findViewById(R.id.PasswordText);
        builder.setView(fragmentView);
        builder.setTitle(R.string.public_link_enter_password_title);
        // Add action buttons
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // The text is passed as typed, even when it is empty.
                            listener.onPasswordEntered(passwordText.getText().toString());
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                        dismiss();
                    }
                });

        return builder.create();
    }
}
