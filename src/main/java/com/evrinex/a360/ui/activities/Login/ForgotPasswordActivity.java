/*
 * Logs a forgot-password analytics event, then loads the url from
 * A360Application.getForgotPasswordUrl with JavaScript enabled. If no url is configured, the
 * screen closes at once.
 */
package com.evrinex.a360.ui.activities.Login;

import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.BaseWebPageActivity;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

/**
 * The password reset page the remote configuration names, in a web view.
 */
public class ForgotPasswordActivity extends BaseWebPageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation, so rotation neither logs the event again nor loads the
        // page again.
        if (savedInstanceState == null) {
            Analytics.logEvent(this, TrackingMode.MODE_TWO, getString(R.string.analytics_event_name_auth_forgot_password));
            final String url = application.getForgotPasswordUrl();
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }
            enableJavaScript();
            loadUrl(url);
        }
    }
}
