/*
 * Callbacks the viewer fragment makes into its host. They cover the progress display, errors and
 * messages, the results of the parts and layers requests, screenshots, and selection updates.
 * Almost every fragment call checks first that a listener is set.
 */
package com.evrinex.a360.ui.fragments.viewer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evrinex.lmv.bridge.control.ErrorHandler;

public interface ViewerListener {
    void dismissProgress();

    void showProgress(int progress);

    void showMessage(int code, String message);

    void deliverResult(long requestTime, Bundle data);

    void showScreenshot(Bitmap screenshot);

    void showError(ErrorHandler.ErrorCodes errorCode, String error);

    void setSelectedParts(long[] selectedIds);

    void showViewer();

    void setProgressMax(int max);

    void onRenderingComplete();

    void updatePropertiesPanel();

    void refreshSelectionUi();

    void showPartsFetchFailed(int count);
}
