/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly;

/**
 * Display helpers.
 */
public final class FireflyUtil {

    private FireflyUtil() {
    }

    /**
     * Uses the image of that name in the app's files folder as the background.
     */
    public static void setBackgroundWithImage(final FireflyView view, final String imageName) {
        view.backgroundImage = imageName;
    }
}
