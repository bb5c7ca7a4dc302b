/*
 * Posted when native surface creation fails. It builds a fresh NwViewerError with SURFACE_ERROR
 * and a fixed message and passes it to onViewerLoadError.
 */
package com.evrinex.nwviewer;

/**
 * Reports, as a load error, that native code could not create its surface.
 */
final class SurfaceErrorTask implements Runnable {

    /**
     * The error code given to every surface-creation error built here.
     */
    static final int SURFACE_ERROR = -2;

    private final NwView mNwView;

    SurfaceErrorTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        // Always reported as a load error, whatever mIsLoadingComplete says, unlike
        // ReportErrorTask; skipped when no listener is set.
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onViewerLoadError(NwViewerError.createError(SURFACE_ERROR, "Surface creation problem"));
        }
    }
}
