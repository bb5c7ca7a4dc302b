package com.evrinex.helpers.view.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.evrinex.helpers.IntegerIds;
import com.evrinex.helpers.R;

public final class ViewUtils {

    /**
     * Does nothing when view is null. Otherwise the view is made visible before the slide-in
     * animation starts, so the animation plays on a shown view.
     */
    public static void show(Context ctx, View view) {
        if(view != null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.view_slide_in));
        }
    }

    /**
     * Updates visibility of the receiving view when is_phone attribute is true. Visibility is set to VISIBLE
     * if the orientation is ORIENTATION_PORTRAIT, otherwise set to GONE. Orientation is taken from config,
     * falling back to res.getConfiguration().
     */
    public static void updateVisibility(Resources res, Configuration config, View receiving) {
        // With null res or receiving, or when is_phone is false, visibility is left as it was.
        if(res != null && res.getBoolean(IntegerIds.is_phone) && receiving != null) {
            int orientation;
            if(config != null) {
                orientation = config.orientation;
            } else if(res.getConfiguration() != null) {
                orientation = res.getConfiguration().orientation;
            } else {
                // With no configuration at all, the view is treated as portrait and shown.
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
            receiving.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False when res or its configuration is null. Otherwise true in portrait, or in any
     * orientation when is_phone is false.
     */
    public static boolean isPortraitOrTablet(Resources res) {
        return res != null && res.getConfiguration() != null 
                && (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT 
                || !res.getBoolean(IntegerIds.is_phone));
    }

}
