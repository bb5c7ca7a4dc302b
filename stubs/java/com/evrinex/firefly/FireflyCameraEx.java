/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly;

import android.os.Bundle;

/**
 * Camera state across recreation, and the home view.
 */
public final class FireflyCameraEx {

    private static final String STATE_VIEW_OPTION = "firefly_view_option";

    private FireflyCameraEx() {
    }

    /**
     * Takes the camera view back from a saved state; restore false keeps the current one.
     */
    public static void restoreViewData(final FireflyView view, final Bundle state, final Boolean restore) {
        if (state != null && Boolean.TRUE.equals(restore)) {
            view.viewOption = state.getInt(STATE_VIEW_OPTION, view.viewOption);
        }
    }

    public static void applyToHomeView(final FireflyView view) {
        view.viewOption = -1;
    }
}
