/*
 * Keeps the docked bar, title and walking-man animation in step with the drawer. In any state
 * other than idle the docked-bar tabs are not clickable. When the drawer settles idle, tabs are
 * re-enabled, and open or closed follow-up runs before the title is refreshed. The opened, slide
 * and closed callbacks do nothing.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.entities.FileEntity;

/** Drawer listener for ViewerActivity's drawer. */
public final class ViewerDrawerListener implements android.support.v4.widget.DrawerLayout.DrawerListener {
    /**
     * The activity whose controllers and flags are updated on each state change.
     */
    ViewerActivity activity;

    public ViewerDrawerListener(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(final View drawerview) {
    }

    @Override
    public void onDrawerSlide(final View drawerview,
                  final float slideoffset) {
    }

    @Override
    public void onDrawerClosed(final View drawerview) {
    }

    @Override
    public void onDrawerStateChanged(final int newstate) {
        ViewerActivity act = activity;
        // Only the idle state re-enables the tabs; every other state disables them.
        if (newstate == android.support.v4.widget.DrawerLayout.STATE_IDLE) {
            act.dockedBarController.setTabsClickable(true);
            if (act.isLeftPanelOpen()) {
                if (act.isPortraitOnly()) {
                    // In portrait-only mode, the value returned by animateWalkingMan is stored in
                    // isSheetDirty and read again when the panel closes.
                    act.isSheetDirty = act.viewCubeController.animateWalkingMan(act.isAecWalkthrough(), false);
                }
                // notify the left panel fragments that it's been shown
                if (act.commentsLeftPanelFragment != null && act.canShowFragment(act.commentsLeftPanelFragment)) {
                    act.commentsLeftPanelFragment.onPanelShown();
                }
            } else {
                FileEntity file = act.viewerModel.file;
                // When the panel closes, the icon is animated back only for AEC or maybe-AEC files
                // marked dirty, and clearing the flag keeps this to one run per opening.
                if (act.isPortraitOnly() && (file.isAecFile() || file.isMaybeAecFile()) && act.isSheetDirty) {
                    act.viewCubeController.animateWalkingMan(act.isAecWalkthrough(), true);
                    act.isSheetDirty = false;
                }
                // Closing deselects all docked bar buttons and hides the drawer layout.
                for (View button : act.dockedBarController.buttons) {
                    button.setSelected(false);
                }
                AppUtils.hide(act.drawerLayout);
                // The dock is shown only when the fullscreen-off control is hidden and neither
                // comment creation nor measuring is active.
                if (!act.isFullscreenOffVisible()) {
                    if (!act.isCommentCreationActive && !act.isMeasureActive) {
                        act.dockController.show();
                    }
                }
            }
            // The title is refreshed on each idle state, whether the panel ended open or closed.
            act.setTitle(act.getDisplayTitle());
        } else {
            act.dockedBarController.setTabsClickable(false);
        }
    }
}
