/*
 * Keeps a progress dialog in step with login progress broadcasts. It uses the sign-in dialog while
 * that one is showing and the sign-up dialog otherwise, then sets the content text from the step
 * code in the intent extra.
 */
package com.evrinex.a360.ui.activities.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrinex.a360.R;
import com.evrinex.sdk.controller.service.account.LoginStep;

// login progress dialog updater
class LoginActivityBase$4 extends BroadcastReceiver
{
     final LoginActivityBase activity;

    LoginActivityBase$4(final LoginActivityBase activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        MaterialDialog dialog = ((activity.signInProgressDialog != null && activity.signInProgressDialog 
                .isShowing()) ? activity.signInProgressDialog
                : activity.signUpProgressDialog);

        // This case is reached when no sign-in dialog is showing and no sign-up dialog exists. The
        // broadcast then only creates and shows a non-cancelable indeterminate sign-up dialog, and
        // its step is not applied; later broadcasts find that dialog and update it.
        if (dialog == null)
        {
            activity.signUpProgressDialog = new MaterialDialog.Builder(activity)
                    .title(R.string.register_booting_your_account)
                    .progress(true, 0).cancelable(false).show();
        }
        else if (intent != null && intent.getIntExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", 0) == LoginStep.GetHubs.code)
        {
            dialog.setContent(activity.getString(
                    R.string.register_booting_your_account));
        }
        else if (intent != null
                && intent.getIntExtra("INTENT_EXTRA_LOGIN_PROGRESS_STEP", 0) == LoginStep.CreateFirstProject.code)
        {
            dialog.setContent(activity
                    .getString(R.string.login_creating_first_project));
        }
    }
}
