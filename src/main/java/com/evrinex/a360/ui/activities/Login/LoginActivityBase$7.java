/*
 * Callback for the sign-up service call. Success records sign-up analytics and elapsed time,
 * finishes the activity with a result and closes the sign-up progress dialog. A failure whose
 * bundle flags a hub-creation failure means the account exists but the session is not complete:
 * the typed credentials move to the sign-in view, and a dialog offers to call signIn. Every other
 * failure goes through onServiceFailure, which tracks the sign-up step, shows the error and closes
 * the progress dialog.
 */
package com.evrinex.a360.ui.activities.Login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.AuthAction;
import com.evrinex.a360.utils.AuthAnalytics;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.ServiceCallbackWithResult;
import com.evrinex.helpers.network.HttpRequests;

class LoginActivityBase$7 implements ServiceCallbackWithResult
{
     final LoginActivityBase activity;
     /**
      * Start value supplied by the caller, passed to addElapsedTime on success.
      */
     final long startTime;
    

    LoginActivityBase$7(LoginActivityBase activity, long startTime)
    {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onServiceFailure(int errCode, String message)
    {
        // failures are only tracked while a network connection is available
        if (HttpRequests.isNetworkConnected(activity))
        {
            AuthAnalytics.trackSignUpFailed(activity, errCode, R.string.analytics_value_step_sign_up);
        }
        activity.showAuthError(errCode, message);

        if (activity.signUpProgressDialog != null && activity.signUpProgressDialog.isShowing()) {
            activity.signUpProgressDialog.dismiss();
        }
    }

    @Override
    public void onServiceFailureWithResult(int errCode, String message, Bundle result)
    {
        // Unlike the sign-in callback, which only checks whether a key is present, this one counts
        // a key only when its boolean value is true. A null bundle, or one with neither flag true,
        // takes the plain failure path.
        if (result != null) {
            boolean accountCreationFailed = result.getBoolean("HubServiceRESPONSE_ACCOUNT_CREATION_FAILED_ON_GET_HUBS", false) ||
                    result.getBoolean("HubServiceBUNDLE_EXTRA_ACCOUNT_CREATION_FAILED_ON_CREATE_FIRST_HUB", false);

                if (accountCreationFailed) {
                    if (HttpRequests.isNetworkConnected(activity)) {
                        AuthAnalytics.trackSignUpFailed(activity, errCode, R.string.analytics_value_step_get_hubs_list);
                    }

                    if (activity.signUpProgressDialog != null && activity.signUpProgressDialog.isShowing())
                    {
                        activity.signUpProgressDialog.dismiss();
                    }

                    // The progress dialog is closed and the buttons restored before the form
                    // switches, so the sign-in view is usable behind the prompt.
                    activity.restoreButtons();

                    // The email comes from emailAliasField, not signUpEmailField. Both values are
                    // captured before cleanSignUpFields runs so they can be copied into the
                    // sign-in fields below.
                    String signUpEmail = activity.emailAliasField.getText().toString();
                    String signUpPassword = activity.signUpPasswordField.getText().toString();

                    //clean sign up fields
                    activity.cleanSignUpFields();

                    activity.showSignIn(false, true);

                    // The screen event marks the sign-in screen as reached from a failed sign-up.
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put(activity.getString(R.string.analytics_key_source), activity.getString(R.string.analytics_value_source_sign_up_failed));
                    Analytics.logEvent(activity, TrackingMode.MODE_ONE,
                            activity.getString(R.string.analytics_event_name_screen_sign_in),
                            params);
                

                    // The fields are filled after showSignIn, so the values set here are the ones
                    // in place when the user returns to the form.
                    activity.emailField.setText(signUpEmail);
                    activity.passwordField.setText(signUpPassword);

                    // The message is formatted with the app name. The positive button retries
                    // through signIn using the prefilled fields, and the negative button has no
                    // listener, so it only closes the dialog.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                    builder.setMessage(StringResources.formatWithAppName(activity.getResources(), R.string.register_account_created_but_not_logged_in))
                            .setPositiveButton(R.string.title_activity_login, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    activity.signIn();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();


                } else {
                    // A bundle without a true creation flag is handled like a plain failure.
                    onServiceFailure(errCode, message);
                }
        } else {
            onServiceFailure(errCode, message);
        }
    }



    @Override
    public void onServiceSuccess(Bundle result)
    {
        // Success is reported as SIGNUP from the sign-up screen in every case; the result bundle
        // is not read.
        AuthAnalytics.trackAuthenticate(activity,
                R.string.analytics_value_type_manual,
                AuthAction.SIGNUP,
                R.string.analytics_value_source_sign_up_screen);
        AuthAnalytics.trackSignUp(activity);

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        AnalyticsHelper.addElapsedTime(activity, params, startTime);
        Analytics.logEvent(activity, TrackingMode.MODE_ONE,
                activity.getString(R.string.analytics_event_name_time_sign_up),
                params);

        // As in the sign-in callback, the activity finishes first and the dialog is dismissed
        // afterwards, only if it is still showing.
        activity.finishWithResult();

        if (activity.signUpProgressDialog != null && activity.signUpProgressDialog.isShowing()) {
            activity.signUpProgressDialog.dismiss();
        }
    }
}
