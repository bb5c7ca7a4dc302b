package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrinex.a360.R;

/**
 * DockController implementation used in viewer dock mode when only one docking view is displayed.
 */
public final class SingleDockController implements DockController {

    private Context context;
    private final View view;

    public SingleDockController(final Context context, final View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void show() {
        // Animates only on an actual change, so calling show again on a visible view does not
        // replay the slide.
        if (view.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_in_from_bottom);
            view.setAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSecondaryVisible(boolean showSecondaryControls) {
        // a single dock has no secondary view
    }

    @Override
    public void hideSecondary() {
        // a single dock has no secondary view
    }

    @Override
    public void hide() {
        // Same guard as show: a view that is already GONE is not animated again.
        if (view.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.viewer_dock_slide_out_to_bottom);
            view.setAnimation(animation);
            view.setVisibility(View.GONE);
        }
    }

}
