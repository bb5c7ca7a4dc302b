package com.evrinex.a360.ui.fragments.storage;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.a.t;
import android.view.View;
import android.widget.EditText;

import com.evrinex.a360.R;

public final class PasswordProtectionDialog extends DialogFragment {

    /**
     * Set by the caller. When it is null, the entered password and cancellations are dropped.
     */
    public PasswordListener listener;

    public static PasswordProtectionDialog newInstance() {
        PasswordProtectionDialog fragment = new PasswordProtectionDialog();
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        t builder = new t(getActivity());
        final View fragmentView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_password_protection, null);

        final EditText passwordText = (EditText) fragmentView.findViewById(R.id.PasswordText);
        builder.a(fragmentView);
        builder.a(R.string.public_link_enter_password_title);
        // Add action buttons
        builder.a(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onPasswordEntered(passwordText.getText().toString());
                        }
                        dismiss();
                    }
                })
                .b(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                        dismiss();
                    }
                });

        return builder.a();
    }
}
