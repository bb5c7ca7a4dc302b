/*
 * A Runnable the view posts to pass the completed-textures event on to its StatusCallbacks.
 */
package com.evrinex.nwviewer;

/**
 * Tells the status listener that the pending textures arrived.
 */
final class PendingTexturesCompletedTask implements Runnable {

    private final NwView mNwView;

    PendingTexturesCompletedTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        // With no listener set, the event is dropped.
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onPendingTexturesCompleted();
        }
    }
}
