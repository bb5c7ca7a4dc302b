package com.evrinex.a360.ui.viewpager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evrinex.a360.R;

/**
 * HTTP auth prompt for a host and realm. Results go to the public listeners, which may be null.
 */
public final class HttpAuthDialog {

    private final Context context;
    private final String host;
    private final String realm;

    public TextView usernameEdit;
    TextView passwordEdit;

    public AlertDialog dialog;
    
    public CredentialsListener credentialsListener;
    
    public CancelListener cancelListener;

    public HttpAuthDialog(final Context context, final String host, final String realm) {
        this.context = context;
        this.host = host;
        this.realm = realm;


        // prepare custom layout
        View view = LayoutInflater.from(this.context).inflate(R.layout.http_authentication, null);
        this.usernameEdit = (TextView) view.findViewById(R.id.username_edit);
        this.passwordEdit = (TextView) view.findViewById(R.id.password_edit);

        // Pressing Done in the password field submits as if OK were tapped. Other IME actions are
        // left to the default handling.
        this.passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // dialog is assigned later in the constructor. This only runs after the dialog
                    // is shown, so it is not null here.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // The string resource uses literal %s1 and %s2 markers, not format specifiers, so plain
        // replace fills them.
        final String title = this.context.getText(R.string.action_sign_in_short).toString()
                .replace("%s1", this.host)
                .replace("%s2", this.realm);

        // build dialog
        dialog = new AlertDialog.Builder(this.context)
                .setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setView(view)
                .setPositiveButton(R.string.video_player_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        // on pressed "OK" button
                        // pass username and password to the listener
                        if (credentialsListener != null) {
                            // Passes the raw field text, which may be empty. Nothing is sent when
                            // no listener is set.
                            credentialsListener.onCredentials(usernameEdit.getText().toString(), passwordEdit.getText().toString());
                        }
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        if(cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if(cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .create();
        // Requests the soft keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
