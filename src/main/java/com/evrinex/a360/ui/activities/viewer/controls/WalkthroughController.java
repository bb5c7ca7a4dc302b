/*
 * Drives the viewer's walkthrough controls: the walking-man button, the gravity button, pins and
 * the view cube. Show and hide requests post LmvViewerBus events for pins and the view cube and
 * toggle the two buttons, while animateWalkingMan slides the walking-man button in or out only
 * when its visibility actually changes. The public flags viewCubeShown and walkthroughOnAec are
 * set from outside and decide whether showing the walkthrough brings back the view cube or resets
 * the view for AEC files.
 */
package com.evrinex.a360.ui.activities.viewer.controls;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerView;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.FileEntity;

public final class WalkthroughController {
    public ViewerActivity activity;
    public UserSession sdkManager;
    public View walkingManButton;

    public ImageView gravityButton;
    public boolean walkthroughRunning = false;
    /**
     * Read by showViewCube; when false, showWalkthrough leaves the view cube hidden.
     */
    public boolean viewCubeShown;
    /**
     * When true, showWalkthrough resets the viewer view for files that are AEC.
     */
    public boolean walkthroughOnAec;
    /**
     * Whether walking keeps the camera on the floor; the gravity button flips it.
     */
    public boolean gravityEnabled;

    public WalkthroughController(final ViewerActivity activity) {
        this.activity = activity;
        sdkManager = UserSession.getInstance();

        walkingManButton = activity.findViewById(R.id.viewer_walking_man_button);
        // Both buttons share the activity's docked-bar click listener, so their taps are handled
        // there rather than here.
        activity.assignButtonToDockedBarListener(walkingManButton);

        gravityButton = (ImageView) activity.findViewById(R.id.viewer_walkthrough_gravity_button);
        activity.assignButtonToDockedBarListener(gravityButton);

    }

    public final void showViewCube() {
        if (viewCubeShown) {
            LmvViewerBus.ViewCubeEvent.postShowViewCube();
        }
    }

    public final void layoutGravityButton(ViewerView viewerView) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        int screenWidth = size.x;

        // The integer resource sets how many 40 dp slots the walkthrough controls sit from the
        // right edge.
        int position = activity.getResources().getInteger(R.integer.viewer_walkthrough_position_factor);
        float buttonSize = AppUtils.dpToPx(activity, 40.0F);
        float bottomOffset = buttonSize + AppUtils.dpToPx(activity, 20.0F) + AppUtils.dpToPx(activity, 40.0F);
        // Example with a factor of 2 on a screen 1080 wide with one pixel per dp: bottomOffset =
        // 40 + 20 + 40 = 100 and x = 1080 - 20 - 80 = 980.
        final float x = screenWidth - AppUtils.dpToPx(activity, 20.0F) - AppUtils.dpToPx(activity, 40.0F) * position;
        viewerView.setViewPosition(x, bottomOffset, AppUtils.dpToPx(activity, 40.0F));

        // place the gravity button next to the walkthrough controls
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gravityButton.getLayoutParams();
        // With the same factor of 2, the right margin is 3 * 40 + 10 + 20 = 150, one button slot
        // beyond the walkthrough controls, and the bottom margin below is 100 - 40 = 60; the cast
        // requires the button's parent to be a RelativeLayout.
        layoutParams.rightMargin = (int) ((position + 1) * buttonSize + AppUtils.dpToPx(activity, 20.0F) / 2.0F + AppUtils.dpToPx(activity, 20.0F));
        layoutParams.bottomMargin = (int) (bottomOffset - buttonSize);
        gravityButton.setLayoutParams(layoutParams);
    }

    public final void hideWalkthrough(final boolean compatible) {
        LmvViewerBus.PinEvent.ToViewer.postHideAllPins();
        LmvViewerBus.ViewCubeEvent.postHideViewCube();

        AppUtils.gone(gravityButton);

        // When the file is not compatible, the walking man is hidden without animation.
        animateWalkingMan(compatible, false);
    }

    public final void showWalkthrough(final boolean compatible, final FileEntity fileEntity,
                                      final ViewerView viewerView) {

        LmvViewerBus.PinEvent.ToViewer.postShowAllPins();

        showViewCube();

        // A null file skips the walking-man and reset logic, but pins, the view cube and viewer
        // options are still handled.
        if (fileEntity != null) {
            if (fileEntity.isAecFile()) {

                if (walkthroughOnAec) {
                    viewerView.reset();
                }
            } else if (fileEntity.isMaybeAecFile()) {
                // Only files that might be AEC bring the walking-man button back here.
                animateWalkingMan(compatible, true);
            }
        }

        // Re-applies the activity's current viewer options last, after the bus events and button
        // changes.
        this.activity.applyViewerOptions(this.activity.viewerOptions);
    }

    /**
     * Returns true only when a slide animation was started; a button already in the requested
     * state yields false, and an incompatible file always ends with the button gone and returns
     * false.
     */
    public final boolean animateWalkingMan(final boolean walkthroughCompatible, final boolean show) {
        if (walkthroughCompatible) {
            if (show) {
                // Checking the current visibility keeps a repeated call from replaying the
                // animation.
                if (walkingManButton.getVisibility() != View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_right_short);
                    walkingManButton.setAnimation(animation);
                    AppUtils.show(walkingManButton);

                    return true;
                }
            } else {
                if (walkingManButton.getVisibility() != View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right_medium);
                    walkingManButton.setAnimation(animation);
                    AppUtils.gone(walkingManButton);
                    return true;
                }

            }
        } else {
            AppUtils.gone(walkingManButton);
        }
        return false;
    }

    public final void setGravityButtonVisible(final boolean visible) {

        if (visible) {
            AppUtils.show(gravityButton);
        } else {
            AppUtils.gone(gravityButton);
        }
    }
}
