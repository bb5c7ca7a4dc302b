/*
 * Posted with the captured bitmap. It reads and clears the view's mScreenshotListener, then passes
 * the bitmap on.
 */
package com.evrinex.nwviewer;

import android.graphics.Bitmap;

/**
 * Hands the captured frame to the listener of the last requestScreenshot, once.
 */
final class ScreenshotReadyTask implements Runnable {

    private final NwView mNwView;
    private final Bitmap mBitmap;

    ScreenshotReadyTask(NwView nwView, Bitmap bitmap) {
        mNwView = nwView;
        mBitmap = bitmap;
    }

    @Override
    public void run() {
        ScreenshotListener listener = mNwView.mScreenshotListener;
        // Cleared before the call, so a listener that calls requestScreenshot again from
        // screenshotTaken keeps its new listener. A later ready task with no new request finds
        // null and drops its bitmap.
        mNwView.mScreenshotListener = null;
        if (listener != null) {
            listener.screenshotTaken(mBitmap);
        }
    }
}
