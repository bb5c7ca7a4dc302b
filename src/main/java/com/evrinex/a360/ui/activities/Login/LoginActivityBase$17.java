/*
 * Click listener that logs an analytics event in MODE_TWO and then, when the application supplies
 * a non-empty URL, opens it with an ACTION_VIEW intent.
 */
package com.evrinex.a360.ui.activities.Login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

// click on LINK text ''FORGOT YOUR PASSWORD?''
class LoginActivityBase$17 implements View.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$17(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Analytics.logEvent(activity.getBaseContext(),
                TrackingMode.MODE_TWO,
                activity.getString(R.string.analytics_event_name_auth_forgot_password));

        // The URL getter is called twice, once for the check and once to build the intent. A null
        // or empty URL launches nothing, but the event has already been logged.
        if (!TextUtils.isEmpty(activity.application.getForgotPasswordUrl()))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.application.getForgotPasswordUrl()));
            activity.startActivity(intent);
        }
    }
}
