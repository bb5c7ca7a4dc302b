package com.evrinex.a360.ui.fragments.viewersettings;

import com.evrinex.nwviewer.NwOptions;

/**
 * Implemented by the hosting activity to be notified when the viewer
 * options change.
 */
public interface SettingsChangedListener {
    /**
     * Receives the dialog's own mutable NwOptions instance on every change, possibly twice for one
     * walkthrough toggle.
     */
    void onOptionsChanged(final NwOptions options);
}
