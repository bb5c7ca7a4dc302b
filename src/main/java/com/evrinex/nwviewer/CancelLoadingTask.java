/*
 * Holds only the view; each run calls nativeStop once and requests no new frame.
 */
package com.evrinex.nwviewer;

/**
 * Stops the native loader on the render thread.
 */
final class CancelLoadingTask implements Runnable {

    private final NwView mNwView;

    CancelLoadingTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        mNwView.nativeStop();
    }
}
