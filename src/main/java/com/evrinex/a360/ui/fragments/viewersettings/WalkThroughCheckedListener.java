/*
 * On a walkthrough switch change, enables the gravity switch only while walkthrough is on and
 * unchecks gravity when walkthrough turns off. It then derives the walk mode from both switches,
 * stores it in the shared options and notifies the host listener.
 */
package com.evrinex.a360.ui.fragments.viewersettings;

import android.widget.CompoundButton;

import com.evrinex.nwviewer.NwOptions.WalkThroughEnum;

/**
 * Update the NwOptions according to the walkthrough and gravity switch state.
 */
final class WalkThroughCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ViewerSettingsDialog dialog;

    WalkThroughCheckedListener(final ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isOn) {
        dialog.gravitySwitch.setEnabled(isOn);

        if (!isOn) {
            // If gravity was on, this setChecked call fires GravityCheckedListener. That listener
            // computes and sends WALKTHROUGH_OFF first, so the host is notified twice for one tap.
            dialog.gravitySwitch.setChecked(false);
        }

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
