/*
 * CoordinatorLayout behaviour that lifts a floating actions menu above a snackbar, on phone
 * layouts only. layoutDependsOn links the child to snackbar views only when the is_phone boolean
 * resource is true. The coordinator then calls onDependentViewChanged as the snackbar moves, and
 * that shifts the menu by the snackbar's visible height.
 */
package com.evrinex.a360.ui.behaviours;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

import com.evrinex.a360.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior {

    public FloatingActionButtonBehavior() {
    }

    public FloatingActionButtonBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        boolean isPhone = parent.getResources().getBoolean(R.bool.is_phone);
        return isPhone && (dependency instanceof Snackbar.SnackbarLayout);
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        // The child must be a FloatingActionsMenu; any other view type throws ClassCastException
        // here.
        final FloatingActionsMenu fab = (FloatingActionsMenu) child;

        // For a 48px snackbar at rest (translation 0), this gives -48 and the menu rises 48px.
        // Slid fully out (translation 48), it gives 0, and min keeps the menu from ever moving
        // down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        fab.setTranslationY(translationY);

        return true;
    }
}
