/*
 * Reacts to the dark-background switch by mapping its checked state to DARK or LIGHT and saving
 * that choice under a paper-sheet or regular-sheet preference key. It logs an analytics event only
 * when the value differs from the current options. It then writes the value into the shared
 * options object and passes that object to the host listener.
 */
package com.evrinex.a360.ui.fragments.viewersettings;

import android.support.v4.util.ArrayMap;
import android.widget.CompoundButton;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.nwviewer.NwOptions.BackgroundTypeEnum;

import java.util.Map;

/**
 * Switches the viewer background to light or dark based on user choice.
 */
final class DarkBackgroundCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ViewerSettingsDialog dialog;

    DarkBackgroundCheckedListener(final ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isOn) {
        BackgroundTypeEnum background = BackgroundTypeEnum.LIGHT;

        if (isOn) {
            background = BackgroundTypeEnum.DARK;
        }

        // Preferences are written only when onCreateDialog has set the application reference.
        // Paper and regular sheets use separate keys, so toggling on one kind of sheet leaves the
        // other's saved choice alone.
        if (dialog.app != null) {
            /* Persist the update preference for next time. */
            if (dialog.isPaperSheet) {
                dialog.preferences.putBoolean(R.string.pref_dark_paper_sheet_background, isOn);
            } else {
                /* Otherwise, store the setting for non-paper sheets. */
                dialog.preferences.putBoolean(R.string.pref_dark_regular_sheet_background, isOn);
            }
        }

        // This comparison runs before the assignment below, so only a real change is logged: with
        // the options already DARK and isOn true, no event is logged. Moving the assignment above
        // this check would stop every event.
        if (background != dialog.viewerOptions.backgroundType) {
            final Map<String, String> map = new ArrayMap<String, String>();

            if (background != null) {
                map.put(dialog.getString(R.string.analytics_key_color), background.name());
            }

            map.put(dialog.getString(R.string.analytics_key_is_paper), dialog.getString(dialog.isPaperSheet ? R.string.analytics_value_yes
                    : R.string.analytics_value_no));
            Analytics.logEvent(dialog.getActivity(), TrackingMode.MODE_ONE, dialog.getString(R.string.analytics_event_name_change_background), map);
        }

        dialog.viewerOptions.backgroundType = background;

        if (dialog.settingsListener != null) {
            dialog.settingsListener.onOptionsChanged(dialog.viewerOptions);
        }
    }
}
