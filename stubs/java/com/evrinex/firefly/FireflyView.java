/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * The surface a design is shown on, with the viewer state the Firefly calls work on.
 */
public class FireflyView extends View {

    /**
     * Receives a picture of the view.
     */
    public interface ScreenshotListener {
        void onScreenshotTaken(Bitmap bitmap);
    }

    String selectedNodeName;
    String selectedLayerName;
    String isolatedNodeName;
    final Set<String> hiddenNodes = new HashSet<>();
    final Set<Integer> hiddenLayers = new HashSet<>();
    boolean allLayersVisible = true;
    int viewOption = -1;
    int enabledActions;
    String backgroundImage;

    public FireflyView(final Context context) {
        super(context);
    }

    /**
     * The view as it is drawn now, at its size (1 x 1 before layout).
     */
    public Bitmap takeScreenshot() {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}
