/*
 * Handles the focal-length reset button by restoring the label to its bare prefix and disabling
 * the button. It logs a reset event with the dialog's analytics parameters plus a settings source
 * tag. It then posts a reset on the viewer bus instead of editing the options object.
 */
package com.evrinex.a360.ui.fragments.viewersettings;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.lmv.controller.LmvViewerBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Reset focal length for the current view
 */
final class FocalLengthResetClickListener implements View.OnClickListener {

    final ViewerSettingsDialog dialog;

    FocalLengthResetClickListener(final ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.focalLengthText.setText(R.string.viewer_focal_length_prefix);
        dialog.focalLengthResetButton.setEnabled(false);

        // The copy leaves the dialog's shared map unchanged for the other handlers that add their
        // own keys.
        final Map<String, String> params = new HashMap<String, String>(dialog.analyticsParams);
        params.put(dialog.getString(R.string.analytics_key_source), dialog.getString(R.string.analytics_value_source_settings));

        Analytics.logEvent(dialog.app, TrackingMode.MODE_ONE, R.string.analytics_event_name_viewer_focal_length_reset, params);

        LmvViewerBus.FocalLengthEvent.postFocalLengthReset();
    }
}
