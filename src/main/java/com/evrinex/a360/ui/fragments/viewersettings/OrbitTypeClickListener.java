/*
 * Both orbit radio buttons share this handler. On either click it sets CONSTRAINT when the
 * constraint radio is checked and FREE otherwise, then sends the updated options to the host
 * listener.
 */
package com.evrinex.a360.ui.fragments.viewersettings;

import android.view.View;

import com.evrinex.nwviewer.NwOptions.OrbitTypesEnum;

/**
 * Updates the orbit type of the viewer when settings is changed.
 */
final class OrbitTypeClickListener implements View.OnClickListener {

    final ViewerSettingsDialog dialog;

    OrbitTypeClickListener(final ViewerSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.viewerOptions.orbitType = dialog.constraintOrbitRadio.isChecked() ? OrbitTypesEnum.CONSTRAINT : OrbitTypesEnum.FREE;

        if (dialog.settingsListener != null) {
            dialog.settingsListener.onOptionsChanged(dialog.viewerOptions);
        }
    }
}
