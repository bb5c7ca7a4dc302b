/*
 * Captures loadTime at construction and reads mStatusCallbacks only when run, so a listener set or
 * cleared in between decides whether the value is delivered or dropped.
 */
package com.evrinex.nwviewer;

/**
 * Hands the native loader's progress to the status listener on the UI thread.
 */
final class LoadProgressTask implements Runnable {

    private final NwView mNwView;
    private final float mLoadTime;

    LoadProgressTask(NwView nwView, float loadTime) {
        mNwView = nwView;
        mLoadTime = loadTime;
    }

    @Override
    public void run() {
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onLoadProgress(mLoadTime);
        }
    }
}
