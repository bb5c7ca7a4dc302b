/*
 * Posted by checkAndReportError with the error code and the built NwViewerError. run chooses which
 * StatusCallbacks method receives the error.
 */
package com.evrinex.nwviewer;

/**
 * Reports an error from checkAndReportError on the UI thread: as a load error while the model has
 * not loaded, as a viewer exception after that.
 */
final class ReportErrorTask implements Runnable {

    private final NwView mNwView;
    private final int mErrorCode;
    private final NwViewerError mError;

    ReportErrorTask(NwView nwView, int errorCode, NwViewerError error) {
        mNwView = nwView;
        mErrorCode = errorCode;
        mError = error;
    }

    @Override
    public void run() {
        // Without a listener, the error is dropped.
        if (mNwView.mStatusCallbacks == null) {
            return;
        }
        // mIsLoadingComplete is read when the task runs, not when it is posted. An error posted
        // just before loading completes is therefore reported as a viewer exception.
        if (mNwView.mIsLoadingComplete) {
            mNwView.mStatusCallbacks.onViewerException(mError);
        } else {
            mNwView.mStatusCallbacks.onViewerLoadError(mError);
        }
    }
}
