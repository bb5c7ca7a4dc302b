package com.evrinex.a360.ui.activities.viewer;

/**
 * DockController controls the UI docking.
 */
public interface DockController {
    /**
     * Single-view implementations ignore the two secondary-view calls.
     */
    void show();
    void setSecondaryVisible(boolean showSecondaryControls);
    void hideSecondary();
    void hide();

}
