/*
 * Reads mIsLoadingComplete when it runs, not when it is created, and passes it as onLoadFinished's
 * flag; with no listener nothing happens.
 */
package com.evrinex.nwviewer;

/**
 * Tells the status listener, on the UI thread, whether the model loaded.
 */
final class ModelLoadedTask implements Runnable {

    private final NwView mNwView;

    ModelLoadedTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onLoadFinished(mNwView.mIsLoadingComplete);
        }
    }
}
