/*
 * Wraps each Runnable handed to the view's queueEvent.
 */
package com.evrinex.nwviewer;

/**
 * Runs a queued event on the render thread. The count queueEvent raised drops first, so runIdle
 * called from the event does not yield to the event itself.
 */
final class QueuedEventTask implements Runnable {

    private final NwView mNwView;
    private final Runnable mEvent;

    QueuedEventTask(NwView nwView, Runnable event) {
        mNwView = nwView;
        mEvent = event;
    }

    @Override
    public void run() {
        // Synchronized on the view object, so the decrement is atomic and visible to other threads
        // that also synchronize on the view.
        synchronized (mNwView) {
            --mNwView.m_queued_events;
        }
        mEvent.run();
    }
}
