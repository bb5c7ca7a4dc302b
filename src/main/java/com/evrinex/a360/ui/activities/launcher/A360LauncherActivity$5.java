/*
 * Listener for the password dialog that handlePublicLink shows for protected links. Entering a
 * password shows the progress bar again and repeats openPublicLink with it, keeping the loginFirst
 * flag. Cancelling logs a protection event without file info, clears the launch data, and
 * continues the ordinary launch through ensureExpansionFiles, which requires login only when
 * loginFirst is false.
 */
package com.evrinex.a360.ui.activities.launcher;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.storage.PasswordListener;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.sdk.model.launch.PublicLinkLaunchData;

final class A360LauncherActivity$5 implements PasswordListener {
    final A360LauncherActivity activity;
    final PublicLinkLaunchData launchData;
    final boolean loginFirst;

    A360LauncherActivity$5(A360LauncherActivity activity,
            PublicLinkLaunchData launchData, boolean loginFirst) {
        this.activity = activity;
        this.launchData = launchData;
        this.loginFirst = loginFirst;
    }

    @Override
    public final void onPasswordEntered(String password) {
        activity.findViewById(R.id.activity_launcher_progress_bar).setVisibility(View.VISIBLE);
        activity.openPublicLink(launchData, password, loginFirst);
    }

    @Override
    public final void onCancelled() {
        AnalyticsHelper.trackFileProtectionEvent(activity,
                R.string.analytics_event_name_url_scheme_public_link, null, true);
        activity.launchData = null;
        activity.ensureExpansionFiles(loginFirst ? false : true);
    }
}
