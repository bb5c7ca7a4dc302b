/*
 * Click handler for the launcher's retry button, installed by showRetryMessage. It hides the
 * button, shows the progress bar, and logs a retry-click event only when a network connection
 * exists. It then restarts the flow with proceedWithMigration(true), which fetches the config
 * again if maintenance is still flagged.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.network.HttpRequests;

final class A360LauncherActivity$8 implements View.OnClickListener {
    final A360LauncherActivity activity;

    A360LauncherActivity$8(A360LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.findViewById(R.id.activity_launcher_retry).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.VISIBLE);
        if (HttpRequests.isNetworkConnected(activity)) {
            Analytics.logEvent(activity,
                    TrackingMode.MODE_ONE,
                    R.string.analytics_event_name_debug_launcher_maintenance_retry_clicked,
                    null);
        }
        activity.proceedWithMigration(true);
    }
}
