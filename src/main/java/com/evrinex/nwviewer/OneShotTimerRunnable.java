/*
 * Runs when a one-shot timer fires. It removes the timer's entry from the view's shared timer
 * collection under mTimersLock, then calls nativeOnTimer with the id.
 */
package com.evrinex.nwviewer;

/**
 * Fires a one-shot timer on the render thread; the timer is done, so its entry leaves the list.
 */
final class OneShotTimerRunnable implements Runnable {

    private final NwView mNwView;
    private final int mTimerId;

    OneShotTimerRunnable(NwView nwView, int timerId) {
        mNwView = nwView;
        mTimerId = timerId;
    }

    @Override
    public void run() {
        mNwView.mTimersLock.lock();
        try {
            mNwView.mTimersList.remove(mTimerId);
        } finally {
            mNwView.mTimersLock.unlock();
        }
        // Called after the lock is released, so native timer handling runs without holding
        // mTimersLock.
        mNwView.nativeOnTimer(mTimerId);
    }
}
