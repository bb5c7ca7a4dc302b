/*
 * Immutable description of an empty list's look, read by EmptyStateFragment.showEmptyState. The
 * shorter constructors pass 0, null or false for what they omit and chain to the full one, and a 0
 * resource id makes the fragment hide that part, so the two-argument form gives only an image,
 * with no texts, buttons, help or retry.
 */
package com.evrinex.a360.ui.base;

import android.view.View;

/**
 * What an empty list shows: an image, a title, a guidance text, up to three actions and, while
 * offline, a retry.
 */
public final class EmptyStateConfig {

    public final EmptyStateFragment fragment;
    public final int imageResId;
    public final int titleResId;
    public final int guidanceResId;
    public final int firstActionResId;
    public final View.OnClickListener firstActionListener;
    public final int secondActionResId;
    public final View.OnClickListener secondActionListener;
    /**
     * Drawn to the left of the help text; 0 leaves no icon.
     */
    public final int helpIconResId;
    public final int helpActionResId;
    public final View.OnClickListener helpActionListener;
    /**
     * The retry shows only when this is true and the device is offline at the moment the empty
     * state is shown.
     */
    public final boolean showRetry;

    /**
     * An imageResId of 0 here still shows the fragment's default image.
     */
    public EmptyStateConfig(EmptyStateFragment fragment, int imageResId) {
        this(fragment, imageResId, 0, 0, false);
    }

    public EmptyStateConfig(EmptyStateFragment fragment, int imageResId, int titleResId, int guidanceResId,
                            boolean showRetry) {
        this(fragment, imageResId, titleResId, guidanceResId, 0, null, 0, null, showRetry);
    }

    /**
     * Two actions without the help link: help ids are 0 and its listener null, so the help view is
     * hidden.
     */
    public EmptyStateConfig(EmptyStateFragment fragment, int imageResId, int titleResId, int guidanceResId,
                            int firstActionResId, View.OnClickListener firstActionListener,
                            int secondActionResId, View.OnClickListener secondActionListener,
                            boolean showRetry) {
        this(fragment, imageResId, titleResId, guidanceResId, firstActionResId, firstActionListener,
                secondActionResId, secondActionListener, 0, 0, null, showRetry);
    }

    public EmptyStateConfig(EmptyStateFragment fragment, int imageResId, int titleResId, int guidanceResId,
                            int firstActionResId, View.OnClickListener firstActionListener,
                            int secondActionResId, View.OnClickListener secondActionListener,
                            int helpIconResId, int helpActionResId, View.OnClickListener helpActionListener,
                            boolean showRetry) {
        this.fragment = fragment;
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.guidanceResId = guidanceResId;
        this.firstActionResId = firstActionResId;
        this.firstActionListener = firstActionListener;
        this.secondActionResId = secondActionResId;
        this.secondActionListener = secondActionListener;
        this.helpIconResId = helpIconResId;
        this.helpActionResId = helpActionResId;
        this.helpActionListener = helpActionListener;
        this.showRetry = showRetry;
    }
}
