/*
 * Callback for the sign-in service call. On success it records authenticate, optional sign-up and
 * elapsed-time analytics, then finishes the activity with a result. On a failure with a result
 * bundle it records a failure event, shows the error and closes the sign-in progress dialog. The
 * activity's signUpFocusLocked and screenTracked flags choose the source value that both paths
 * report. startTime is whatever the caller passed and is handed unchanged to addElapsedTime.
 */
package com.evrinex.a360.ui.activities.Login;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.AuthAction;
import com.evrinex.a360.utils.AuthAnalytics;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.ServiceCallbackWithResult;

class LoginActivityBase$6 implements ServiceCallbackWithResult
{
     final LoginActivityBase activity;
     /**
      * Start value supplied by the caller; it is read only on success, to compute elapsed time.
      */
     final long startTime;
 
    LoginActivityBase$6(LoginActivityBase activity, long startTime)
    {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onServiceFailure(int errCode, String message)
    {
    }

    @Override
    public void onServiceFailureWithResult(int errCode, String message, Bundle result)
    {
        new StringBuilder("Login Failed ").append(result);

        // Account creation counts as failed when either hub key is present in the bundle, whatever
        // its value. That changes the reported step from sign-in to get-hubs-list, and a null
        // bundle gives sign-in.
        boolean accountCreationFailed = result != null
                    && (result.containsKey("HubServiceRESPONSE_ACCOUNT_CREATION_FAILED_ON_GET_HUBS")
                    || result.containsKey("HubServiceBUNDLE_EXTRA_ACCOUNT_CREATION_FAILED_ON_CREATE_FIRST_HUB"));

        // The source is the sign-up alert when either flag is set and the login screen otherwise.
        // For example, screenTracked true with signUpFocusLocked false reports the sign-up alert
        // source and the yes value.
        AuthAnalytics.trackSignInFailed(activity.getBaseContext(), errCode, false,
        		(activity.signUpFocusLocked || activity.screenTracked) ? R.string.analytics_value_source_sign_up_alert
                        : R.string.analytics_value_source_login_screen,
                  (accountCreationFailed) ? R.string.analytics_value_step_get_hubs_list
                : R.string.analytics_value_step_sign_in, 
                  (activity.screenTracked) ? R.string.analytics_value_yes : R.string.analytics_value_no);

        activity.showAuthError(errCode, message);

        if (activity.signInProgressDialog != null && activity.signInProgressDialog.isShowing()) {
            activity.signInProgressDialog.dismiss();
        }
    }

    @Override
    public void onServiceSuccess(Bundle result)
    {
        // A missing hub-created flag reads as false, so the event reports LOGIN and trackSignUp is
        // skipped.
        boolean isCreated = result.getBoolean(
                "com.evrinex.sdk.controller.service.account.AccountService.RESPONSE_IS_HUB_CREATED", false);

        // Same call in both branches except the source, which is the login screen only when
        // neither flag is set.
        if (!activity.signUpFocusLocked && !activity.screenTracked) {
            AuthAnalytics.trackAuthenticate(activity,
                    R.string.analytics_value_type_manual,
                    isCreated ? AuthAction.SIGNUP : AuthAction.LOGIN,
                    R.string.analytics_value_source_login_screen);
        }
        else {
            AuthAnalytics.trackAuthenticate(activity,
                    R.string.analytics_value_type_manual,
                    isCreated ? AuthAction.SIGNUP : AuthAction.LOGIN,
                    R.string.analytics_value_source_sign_up_alert);
        }

        if (isCreated) {
            AuthAnalytics.trackSignUp(activity);
        }

        ArrayMap<String, String> params = new ArrayMap<String, String>();
        AnalyticsHelper.addElapsedTime(activity, params, startTime);
        Analytics.logEvent(activity, TrackingMode.MODE_ONE,
                activity.getString(R.string.analytics_event_name_time_sign_in), params);

        // The activity is finished with its result first, then the progress dialog is dismissed
        // only if it is still showing.
        activity.finishWithResult();

        if (activity.signInProgressDialog != null && activity.signInProgressDialog.isShowing()) {
            activity.signInProgressDialog.dismiss();
        }
    }
}
