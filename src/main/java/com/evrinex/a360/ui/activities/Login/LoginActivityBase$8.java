/*
 * Dialog button listener whose only action is to dismiss the dialog it belongs to; no activity
 * state is changed.
 */
package com.evrinex.a360.ui.activities.Login;

import android.content.DialogInterface;

class LoginActivityBase$8 implements DialogInterface.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$8(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
