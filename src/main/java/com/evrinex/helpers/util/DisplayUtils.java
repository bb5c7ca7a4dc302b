/*
 * Thin static wrappers: dpToPx delegates to AppUtils, and width and height come from the context's
 * current resource display metrics.
 */
package com.evrinex.helpers.util;

import android.content.Context;

/**
 * Sizes of the screen, in pixels.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return AppUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
