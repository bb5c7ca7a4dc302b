/*
 * Keeps a bottom bar above any snackbar. The coordinator is told the bar depends on every snackbar
 * view, with no phone check. Each snackbar move then offsets the bar by the snackbar's on-screen
 * height.
 */
package com.evrinex.a360.ui.behaviours;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ViewerBottomBarBehavior extends CoordinatorLayout.Behavior {

    public ViewerBottomBarBehavior() {
    }

    public ViewerBottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The child must be a LinearLayout, or this cast throws ClassCastException.
        final LinearLayout bottomBar = (LinearLayout) child;
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // Negative while the snackbar shows. For example, height 60 and translation 20 lift
            // the bar 40px, and the value is clamped at 0 so the bar never drops.
            float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
            bottomBar.setTranslationY(translationY);
        }

        return true;
    }
}
