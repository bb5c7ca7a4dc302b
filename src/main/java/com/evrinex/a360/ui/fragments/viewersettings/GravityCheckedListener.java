/*
 * Recomputes the walk mode when the gravity switch changes, reading both switches instead of the
 * passed state. If walkthrough is off the mode is WALKTHROUGH_OFF whatever gravity says; otherwise
 * gravity picks WITH or WITHOUT gravity. The result is stored in the shared options and sent to
 * the host listener.
 */
package com.evrinex.a360.ui.fragments.viewersettings;

import android.widget.CompoundButton;

import com.evrinex.nwviewer.NwOptions.WalkThroughEnum;

/**
 * Update the NwOptions according to the walkthrough and gravity switch state.
 */
final class GravityCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ViewerSettingsDialog dialog;

    GravityCheckedListener(final ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isOn) {
        // WalkThroughCheckedListener contains the same three-way mapping, so any change here
        // belongs in both.
        if (dialog.walkThroughSwitch.isChecked()) {
            if (dialog.gravitySwitch.isChecked()) {
                dialog.viewerOptions.walkType = WalkThroughEnum.WALKTHROUGH_WITH_GRAVITY;
            } else {
                dialog.viewerOptions.walkType = WalkThroughEnum.WALKTHROUGH_WITHOUT_GRAVITY;
            }
        } else {
            dialog.viewerOptions.walkType = WalkThroughEnum.WALKTHROUGH_OFF;
        }

        if (dialog.settingsListener != null) {
            dialog.settingsListener.onOptionsChanged(dialog.viewerOptions);
        }
    }
}
