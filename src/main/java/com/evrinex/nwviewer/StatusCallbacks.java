/*
 * Listener a host implements to follow one NwView from loading through rendering to errors. Load
 * errors and later exceptions arrive through separate methods, chosen by ReportErrorTask according
 * to whether loading is complete.
 */
package com.evrinex.nwviewer;

/**
 * Load and render status of an NwView. NwView posts every call here to the UI thread.
 */
public interface StatusCallbacks {

    void onLoadProgress(float loadTime);

    void onLoadMessage(String message);

    void onLoadFinished(boolean success);

    void onRenderingStarted();

    void onRenderingFinished();

    void onTexturesPending();

    void onPendingTexturesCompleted();

    void onViewerLoadError(NwViewerError error);

    void onViewerException(NwViewerError error);

    double getUsedMemorySize();
}
