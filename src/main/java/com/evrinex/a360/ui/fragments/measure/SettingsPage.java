/*
 * Describes the four measure-settings screens: only Home is flagged as the home page and carries 0
 * for both view IDs, while each other page names a title string plus the IDs of its wrapper view
 * and description view.
 */
package com.evrinex.a360.ui.fragments.measure;

import com.evrinex.a360.R;

enum SettingsPage {
    Home(true, R.string.measure_tool_settings, 0, 0),
    Units(false, R.string.measure_tool_settings_units, R.id.fragment_measure_settings_units_wrapper, R.id.fragment_measure_settings_units_description),
    Angle(false, R.string.measure_tool_settings_angle, R.id.fragment_measure_settings_angle_wrapper, R.id.fragment_measure_settings_angle_description),
    Precision(false, R.string.measure_tool_settings_precision, R.id.fragment_measure_settings_precision_wrapper, R.id.fragment_measure_settings_precision_description);

    boolean isHome;
    int titleRes;
    int wrapperId;
    int descriptionId;

    SettingsPage(boolean isHome, int titleRes, int wrapperId, int descriptionId) {
        this.isHome = isHome;
        this.titleRes = titleRes;
        this.wrapperId = wrapperId;
        this.descriptionId = descriptionId;
    }
}
