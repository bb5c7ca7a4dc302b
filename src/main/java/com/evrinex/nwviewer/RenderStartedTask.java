/*
 * A Runnable the view posts to report the start of rendering to its StatusCallbacks.
 */
package com.evrinex.nwviewer;

/**
 * Tells the status listener that a frame started rendering.
 */
final class RenderStartedTask implements Runnable {

    private final NwView mNwView;

    RenderStartedTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        // Dropped silently when no listener is set.
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onRenderingStarted();
        }
    }
}
