/*
 * A Runnable the view posts to report the end of rendering to its StatusCallbacks.
 */
package com.evrinex.nwviewer;

/**
 * Tells the status listener that rendering finished.
 */
final class RenderFinishedTask implements Runnable {

    private final NwView mNwView;

    RenderFinishedTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        // Dropped silently when no listener is set.
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onRenderingFinished();
        }
    }
}
