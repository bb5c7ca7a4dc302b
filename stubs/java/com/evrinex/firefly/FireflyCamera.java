/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly;

/**
 * The camera: standard views and which camera actions touches may perform.
 */
public final class FireflyCamera {

    private FireflyCamera() {
    }

    public static void setViewOption(final FireflyView view, final int option, final boolean animate, final boolean fit) {
        view.viewOption = option;
    }

    public static void enableActions(final FireflyView view, final int actions) {
        view.enabledActions = actions;
    }
}
