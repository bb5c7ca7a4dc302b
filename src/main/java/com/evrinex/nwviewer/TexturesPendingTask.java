/*
 * A Runnable the view posts to report waiting textures to its StatusCallbacks.
 */
package com.evrinex.nwviewer;

/**
 * Tells the status listener that the model still waits for textures.
 */
final class TexturesPendingTask implements Runnable {

    private final NwView mNwView;

    TexturesPendingTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        // Dropped silently when no listener is set.
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onTexturesPending();
        }
    }
}
