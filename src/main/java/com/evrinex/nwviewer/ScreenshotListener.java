/*
 * Callback interface for screenshots; ScreenshotReadyTask calls it with each captured frame.
 */
package com.evrinex.nwviewer;

import android.graphics.Bitmap;

/**
 * Receives the frame NwView.requestScreenshot captured, on the UI thread.
 */
public interface ScreenshotListener {

    void screenshotTaken(Bitmap bitmap);
}
