/*
 * Handles clicks on the view-cube switch by saving its state as the show-view-cube preference. It
 * logs a toggle event with the on/off state and a settings source tag on a copy of the dialog's
 * analytics parameters. It then notifies the host listener; the options object is passed on
 * unchanged.
 */
package com.evrinex.a360.ui.fragments.viewersettings;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Toggle the viewcube in the current view.
 */
final class ViewCubeClickListener implements View.OnClickListener {

    final ViewerSettingsDialog dialog;

    ViewCubeClickListener(final ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        // With no application reference, nothing is saved, but logging and notification still
        // happen.
        if (dialog.app != null) {
            /* Save the preferences */
            dialog.preferences.putBoolean(R.string.pref_show_view_cube, dialog.viewCubeSwitch.isChecked() ? true : false);
        }

        final int stateResId = dialog.viewCubeSwitch.isChecked() ? R.string.analytics_value_on : R.string.analytics_value_off;
        final Map<String, String> params = new HashMap<String, String>(dialog.analyticsParams);
        params.put(dialog.getString(R.string.analytics_key_state), dialog.getString(stateResId));
        params.put(dialog.getString(R.string.analytics_key_source), dialog.getString(R.string.analytics_value_source_settings));

        Analytics.logEvent(dialog.app, TrackingMode.MODE_ONE, R.string.analytics_event_name_viewcube_toggle, params);

        if (dialog.settingsListener != null) {
            dialog.settingsListener.onOptionsChanged(dialog.viewerOptions);
        }
    }
}
