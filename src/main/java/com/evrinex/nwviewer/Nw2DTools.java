/*
 * Java front for the native 2D sheet controls of an NwView. The layer calls capture their
 * arguments in a Runnable for the view's queueEvent, so they return at once and take effect later
 * in queue order. A ShowAllLayers(false) therefore runs before a ShowLayer(id, true) issued after
 * it. The constructor's context argument is not kept.
 */
package com.evrinex.nwviewer;

import android.content.Context;

/**
 * Layers and paper of 2D sheets. Layer changes are queued on the view's event queue;
 * isPaperVisible calls native code directly on the caller's thread.
 */
public class Nw2DTools {

    protected NwView mGLView;

    public Nw2DTools(Context context, NwView glView) {
        mGLView = glView;
    }

    native protected void nativeShowLayer(int layerId, boolean visible);
    native protected void nativeShowAllLayers(boolean visible);
    native protected boolean nativeIsPaperVisible();

    public void ShowLayer(final int layerId, final boolean visible) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeShowLayer(layerId, visible);
            }
        });
    }

    /**
     * false hides every layer, as the first step of isolating one.
     */
    public void ShowAllLayers(final boolean visible) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeShowAllLayers(visible);
            }
        });
    }

    public boolean isPaperVisible() {
        return nativeIsPaperVisible();
    }
}
