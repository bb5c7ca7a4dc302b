/*
 * A click listener that opens, from the activity it holds, the system settings page showing that
 * activity's app details.
 */
package com.evrinex.a360.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system settings page of this app, where the user can grant a denied permission.
 */
public final class OpenSettingsClickListener implements View.OnClickListener {

    private final Activity activity;

    public OpenSettingsClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The package Uri names the app whose details page opens. Using the activity's own package
        // name makes it this app.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // Started from the held activity, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
