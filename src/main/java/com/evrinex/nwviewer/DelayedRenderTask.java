/*
 * Writes the view's package-visible mRequestedDelayedRedraw field directly, so this class and
 * NwView must stay in the same package.
 */
package com.evrinex.nwviewer;

/**
 * Serves a requestDelayedRender on the render thread: clears the pending flag and asks for a frame.
 */
final class DelayedRenderTask implements Runnable {

    private final NwView mNwView;

    DelayedRenderTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        mNwView.mRequestedDelayedRedraw = false;
        mNwView.requestRender();
    }
}
