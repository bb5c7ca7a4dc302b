/*
 * Contract between the viewer host and its rendering fragment. The host reads the GL surface, the
 * capability flags and the selected node ids, and sends back selection changes, isolation changes
 * and screenshot requests.
 */
package com.evrinex.lmv.ui.fragments;

import android.opengl.GLSurfaceView;

/**
 * What a viewer host asks of the fragment that shows the model, whichever renderer it uses.
 */
public interface ViewerInterface {

    GLSurfaceView getViewer();

    boolean isMeasureAvailable();

    boolean hasTopology();

    long[] getSelectedNodes();

    /**
     * Loads a design by uri and guid; callback runs once it has loaded. startTime is when the
     * user asked for it.
     */
    void loadDesignData(String uri, String guid, Runnable callback, long startTime);

    void onScreenshotClicked();

    void onPartUnselectedForSelection();

    void onPartUnselectedForIsolation();

    void onPartsSelectedForSelection(long[] partIds);

    void onPartsSelectedForIsolation(long[] partIds);
}
