/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly;

/**
 * Visibility of the design's layers, by layer index.
 */
public final class FireflyLayer {

    private FireflyLayer() {
    }

    public static void showLayer(final FireflyView view, final int layer, final boolean show) {
        if (show) {
            view.hiddenLayers.remove(layer);
        } else {
            view.hiddenLayers.add(layer);
        }
    }

    public static void showLayers(final FireflyView view, final boolean show) {
        view.hiddenLayers.clear();
        view.allLayersVisible = show;
    }
}
