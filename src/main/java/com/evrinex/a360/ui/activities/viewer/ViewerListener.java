/*
 * Events that the viewer strategies raise toward the hosting screen: loading progress and results,
 * part selection and fetching, screenshots, errors and touches. LmvViewerStrategy and
 * WebGlViewerStrategy call only part of it.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;

import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.nwviewer.NwViewerError;

public interface ViewerListener {
    void onBeginInteractions();
    void onDoubleTap();
    void onFirstRenderingFinished();
    void onLmvError(ErrorHandler.ErrorCodes errorCodes, String errorMsg);
    void onModelLoadCanceled();
    /**
     * The strategies shown pass -999 when no request id is available.
     */
    void onModelLoadFailed(Long requestId);
    void onModelLoadSuccess();
    void onModelLoaded();
    void onNwViewerError(NwViewerError error);
    void onPartsSelected(long[] partParameters);
    void onPartsFetchFailed(int numberOfPartsRequested);
    void onPartsFetched(long requestId, Bundle partParameters);
    void onScreenshotTaken(Bitmap screenshot);
    /**
     * The two onStatusChanged overloads differ only in argument order; both strategies shown call
     * the (int, String) one.
     */
    void onStatusChanged(String errorMsg, int errorStatus);
    void onLayoutChanged();
    void onPanelClosed();
    void onStatusChanged(int reportID, String resource);
    void onTitleChanged(String title);
    void onUrlChanged(String url);
    void onViewerError(NwViewerError error);
    void onViewerReady();
    String saveMarkupSvg(String svg);
    String saveScreenshot(Bitmap screenshot);
    void onLayersFetched();
    void setLoadingProgress(int progress);
    void setLoadingMessage(String message);

    void onViewerTouch(MotionEvent motionEvent, final String token, final String documentId);
}
