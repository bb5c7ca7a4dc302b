/*
 * Routes taps on the viewer's docked bar and walkthrough controls to the owning ViewerActivity by
 * switching on the clicked view's id. Each case reads or changes state held on the activity, such
 * as its viewer manager, view-cube controller, current sheet and flags, and calls the activity's
 * panel, walkthrough, measure and navigation methods. Ids not listed fall through the switch with
 * no effect.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.MarkupEvent;
import com.evrinex.a360.ui.activities.viewer.controls.ToastLength;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

final class DockedBarClickListener implements View.OnClickListener {
    /**
     * The activity whose fields and methods every click case uses; it is set once by the
     * constructor.
     */
    final ViewerActivity activity;

    DockedBarClickListener(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Home shows a long toast, closes the drawer and goes home, then logs the analytics
            // event; the viewer manager is released last, after goHome has run.
            case R.id.viewer_docked_bar_home:
                activity.snackbarNotifier.showToast(R.string.viewer_home_button_on_click, ToastLength.LONG);
                activity.closeDrawer();
                activity.goHome();
                Analytics.logEvent(activity.getBaseContext(), TrackingMode.MODE_ONE, activity.getString(R.string.analytics_event_name_viewer_home));
                activity.viewerManager.release();
                break;
            // Walkthrough must be prepared before it is entered; the walking-man animation here
            // passes false as its second argument, while the snapshot branch below passes true.
            case R.id.viewer_walking_man_button:
                activity.prepareWalkthrough();
                activity.enterWalkthrough();
                activity.snackbarNotifier.showToast(R.string.viewer_walkthrough_button_on_click, ToastLength.LONG);
                activity.viewCubeController.animateWalkingMan(activity.isAecWalkthrough(), false);
                break;
            case R.id.viewer_docked_bar_snapshot:
                // Taps are ignored while a popup dismissal is already requested; otherwise popups
                // are closed before anything else happens.
                if (!activity.isPopupDismissRequested) {
                    activity.dismissPopups();
                    A360Application application = activity.application;
                    // When the debug preference is set (it defaults to false), the current sheet
                    // is handed to an external viewer activity instead of taking the normal
                    // loading path.
                    if (application.getPreferences()
                                   .getBoolean(R.string.pref_debug_open_in_lmv, false)) {
                        String url = activity.currentSheet.getFileUrl().replaceFirst("https", "a360");
                        Intent intent = new Intent();
                        // debug option: open the model in the external viewer test bed
                        intent.setComponent(new ComponentName("com.evrinex.nwviewtestbed", "com.evrinex.nwviewtestbed.activity.ViewerActivity"));
                        intent.putExtra("EXTRA_OAUTH_TOKEN", "Authorization:" + activity.currentSheet.getHeaders()
                                                                                                      .get("Authorization"));
                        intent.putExtra("EXTRA_URI", url);
                        activity.startActivity(intent);
                    } else {
                        activity.viewCubeController.animateWalkingMan(activity.isAecWalkthrough(), true);
                        activity.viewerManager.showLoading();
                    }
                }
                break;
            // Each tap flips the button's selected state and passes the new state to
            // setFullScreen, so taps alternate full screen on and off.
            case R.id.viewer_docked_bar_angle_expand:
                activity.closeDrawer();
                view.setSelected(!view.isSelected());
                activity.viewerManager.setFullScreen(view.isSelected(), activity);
                break;
            case R.id.viewer_docked_bar_sheets:
                activity.showSheetsPanel();
                break;
            case R.id.viewer_docked_bar_layers:
                activity.showLayersPanel();
                break;
            case R.id.viewer_docked_bar_parts:
                activity.showPartsPanel();
                break;
            case R.id.viewer_docked_bar_create_markup:
                MarkupEvent.postCreationStarted();
                break;
            case R.id.viewer_docked_bar_comments:
                activity.showCommentsPanel();
                break;
            case R.id.viewer_docked_bar_properties:
                activity.showPropertiesPanel();
                break;
            // The gravity flag is flipped first, so applyWalkthroughGravity, the toast and
            // applyGravityState all see the new value.
            case R.id.viewer_walkthrough_gravity_button:
                activity.viewCubeController.gravityEnabled = !activity.viewCubeController.gravityEnabled;
                activity.applyWalkthroughGravity();
                activity.showGravityToast();
                activity.applyGravityState(activity.viewCubeController.gravityEnabled);
                break;
            case R.id.viewer_docked_bar_measure:
                // Measuring is refused with a toast only on a 3D sheet when walkthrough is not
                // available; 2D sheets, or no current sheet at all, go straight to toggleMeasure.
                if (null != activity.currentSheet && activity.currentSheet.is3D() && !activity.isWalkthroughAvailable) {
                    activity.snackbarNotifier.showToast(R.string.measure_no_topology, ToastLength.LONG);
                    break;
                }
                activity.toggleMeasure();
                break;
        }
    }
}
