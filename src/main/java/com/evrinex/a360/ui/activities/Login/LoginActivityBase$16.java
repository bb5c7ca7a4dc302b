/*
 * Click listener that logs an analytics event in MODE_ONE and then switches the activity to its
 * sign-in view with showSignIn(true, true).
 */
package com.evrinex.a360.ui.activities.Login;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

class LoginActivityBase$16 implements View.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$16(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Analytics.logEvent(activity,
                TrackingMode.MODE_ONE,
                activity.getString(R.string.sign_up_button_clicked_from_sign_in));
        // The event is logged before the view switch, with the activity itself as the analytics
        // context.
        activity.showSignIn(true, true);
    }
}
