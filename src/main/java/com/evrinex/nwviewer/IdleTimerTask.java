/*
 * Clears m_timer_active at once, then wraps runIdle in a Runnable for queueEvent, so the flag is
 * reset before runIdle runs.
 */
package com.evrinex.nwviewer;

/**
 * Idle tick on the UI thread: queues runIdle back onto the render thread.
 */
final class IdleTimerTask implements Runnable {

    private final NwView mNwView;

    IdleTimerTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        mNwView.m_timer_active = false;
        mNwView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mNwView.runIdle();
            }
        });
    }
}
