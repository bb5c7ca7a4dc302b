/*
 * Runs once after the first frame to clear the view's background and set two flags that other view
 * code reads.
 */
package com.evrinex.nwviewer;

/**
 * Drops the placeholder background once the first frame is drawn; from then on the initial
 * rendering counts as finished, so applyHomeView and restoreFov take effect.
 */
final class RemoveInitialBackgroundTask implements Runnable {

    private final NwView mNwView;

    RemoveInitialBackgroundTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        // Clears the placeholder background drawable first, then marks removal as done and initial
        // rendering as finished.
        mNwView.setBackground(null);
        mNwView.mIsBackgroundNeedsRemoving = false;
        mNwView.mIsInitialRenderingFinished = true;
    }
}
