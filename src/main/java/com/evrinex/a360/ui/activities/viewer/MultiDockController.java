/*
 * Drives a two-view dock made of a main view, a left panel and a docked bar, switching their
 * visibility with slide animations loaded from the given context. The left panel is animated in
 * only when it is not already visible, so repeated show calls do not replay the slide.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrinex.a360.R;

/**
 * DockController implementation used in viewer dock mode when two docking views are displayed.
 */
public final class MultiDockController implements DockController {

    private Context context;
    private final View mainView;
    private final View leftPanel;
    private final View dockedBar;

    public MultiDockController(final Context context, final View mainView, final View leftPanel, final View dockedBar) {
        this.context = context;
        this.mainView = mainView;
        this.leftPanel = leftPanel;
        this.dockedBar = dockedBar;
    }

    private void showLeftPanel() {
        if (leftPanel.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_in_from_left);
            leftPanel.setAnimation(animation);
            leftPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_from_right_to_left);
        mainView.setAnimation(animation);
        // The docked bar is removed from layout while the dock is shown.
        dockedBar.setVisibility(View.GONE);
        showLeftPanel();
    }

    @Override
    public void setSecondaryVisible(boolean showSecondaryControls) {
        // Only true has an effect; the panel is hidden through hideSecondary instead.
        if (showSecondaryControls) {
            showLeftPanel();
        }
    }

    @Override
    public void hideSecondary() {
        dockedBar.setVisibility(View.GONE);
        if (leftPanel.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_out_to_left);
            leftPanel.setAnimation(animation);
            leftPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        // Hiding drops the panel without animation and makes the docked bar only INVISIBLE, so it
        // keeps its layout space, unlike the GONE used in show.
        leftPanel.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_in_from_left);
        mainView.setAnimation(animation);
        dockedBar.setVisibility(View.INVISIBLE);
    }

}
