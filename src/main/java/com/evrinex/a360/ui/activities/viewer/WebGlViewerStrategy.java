/*
 * Adapts an LmvViewerFragment to ViewerStrategy and acts as that fragment's fragment-side
 * ViewerListener. It translates the fragment's callbacks into calls on the activity-side
 * ViewerListener, for example showViewer into onModelLoadSuccess. The fragment is built in
 * initViewer or handed over by attachFragment, and in both cases its listener field is pointed
 * here. Walkthrough, fullscreen, options, back press and walk-tool calls do nothing, and both
 * capability queries answer false.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.a360.ui.fragments.viewer.LmvViewerFragment;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.nwviewer.NwOptions;

import java.util.HashMap;

public final class WebGlViewerStrategy implements ViewerStrategy, com.evrinex.a360.ui.fragments.viewer.ViewerListener {
    /**
     * Fully qualified because two ViewerListener types meet here: this one receives events, while
     * the implemented one from the fragments package sends them.
     */
    private final com.evrinex.a360.ui.activities.viewer.ViewerListener listener;
    private LmvViewerFragment webGlFragment;
    private LongViewerState viewerState;

    public WebGlViewerStrategy(com.evrinex.a360.ui.activities.viewer.ViewerListener listener) {
        this.listener = listener;
        createViewerState();
    }

    @Override
    public void dismissProgress() {
        // Reports a failed model load with the fixed id -999, as LmvViewerStrategy does.
        listener.onModelLoadFailed(-999l);
    }

    @Override
    public void setWalkToolPosition(float x, float y, float z) {
        // Not supported by this viewer
    }

    @Override
    public void setProgressMax(int progressMax) {
        // The maximum is passed on as a progress value.
        listener.setLoadingProgress(progressMax);
    }

    @Override
    public void showMessage(int code, String message) {
        listener.onStatusChanged(code, message);
    }

    @Override
    public void deliverResult(long timeStamp, Bundle bundle) {
        listener.onPartsFetched(timeStamp, bundle);
    }

    @Override
    public void initViewer(Context context, boolean is3D, String url, String urn, String modelGuid, String resourceUrl,
            int maxPartsToProcess, int maxPropertiesPerPartToProcess, boolean isFireflyOffline,
            boolean enableMeasureTool, boolean restoreViewState, HashMap<String, String> headers) {
        String token = "";

        if (headers != null) {
            // Example: an Authorization value of Bearer abc yields the token abc. Without headers,
            // the token stays empty.
            token = headers.get("Authorization").replace("Bearer ", "");
        }

        // A new fragment is built only when restoreViewState is true; otherwise the held one is
        // kept.
        if (restoreViewState) {
            webGlFragment = LmvViewerFragment.newInstance2(url, urn, modelGuid, token, resourceUrl,
                    "AutodeskProduction", headers, isFireflyOffline, enableMeasureTool,
                    maxPartsToProcess, maxPropertiesPerPartToProcess, is3D);
            // Without this link, the new fragment's callbacks would not reach this strategy.
            webGlFragment.listener = this;
        }

        String strInputs = "\n------------"
                + "\n------------"
                + "\n------------"
                + "\nInit LMV WebGL Viewer with data: "
                + "\n URL = %1$s"
                + "\noAuth = %2$s"
                + "\nmodel_guid = %3$s"
                + "\nurn = %4$s"
                + "\n\n------------"
                + "\n------------"
                + "\n------------\n";
        String.format(strInputs, url, token, modelGuid, urn);
    }

    @Override
    public void showScreenshot(Bitmap bitmap) {
        listener.onScreenshotTaken(bitmap);
    }

    @Override
    public void attachFragment(Fragment fragment) {
        webGlFragment = (LmvViewerFragment) fragment;
        webGlFragment.listener = this;
    }

    @Override
    public void setViewerState(ViewerStateBase viewerListener) {
        if (viewerListener instanceof LongViewerState) {
            // Only a LongViewerState is accepted; anything else, null included, leaves the current
            // state in place.
            viewerState = (LongViewerState) viewerListener;
        }
    }

    @Override
    public void showError(ErrorHandler.ErrorCodes errorCodes, String error) {
        // LMV error codes go to onLmvError, while showMessage goes to onStatusChanged.
        listener.onLmvError(errorCodes, error);
    }

    @Override
    public void applyOptions(NwOptions nwOptions) {
        // Not supported by this viewer
    }

    @Override
    public void setWalkthroughGravity(boolean showProgress) {
        // Not supported by this viewer
    }

    @Override
    public void setFullscreen(boolean fullscreen, Activity activity) {
        // Not supported by this viewer
    }

    @Override
    public void setSelectedParts(long[] ids) {
        // The ids are only forwarded. Unlike LmvViewerStrategy, this does not update the part
        // selection in viewerState.
        listener.onPartsSelected(ids);
    }

    @Override
    public void showViewer() {
        listener.onModelLoadSuccess();
    }

    @Override
    public void showProgress(int progress) {
        listener.setLoadingProgress(progress);
    }

    @Override
    public void showPartsFetchFailed(int count) {
        listener.onPartsFetchFailed(count);
    }

    @Override
    public void onRenderingComplete() {
        listener.onFirstRenderingFinished();
    }

    @Override
    public void goHome() {
        // Needs a fragment to be set already; the home view comes from its navigation controller.
        webGlFragment.navigationController.applyHomeView();
    }

    @Override
    public void startWalkthrough() {
        // Not supported by this viewer
    }

    @Override
    public Fragment getFragment() {
        return webGlFragment;
    }

    @Override
    public void takeScreenshot() {
        webGlFragment.onScreenshotClicked();
    }

    @Override
    public void clearPartSelection() {
        if (webGlFragment == null) {
            return;
        }
        webGlFragment.onPartUnselectedForSelection();
    }

    @Override
    public boolean isMeasureAvailable() {
        // Always false, so ViewerManager.isLoaded and isReady report false while this viewer is
        // active.
        return false;
    }

    @Override
    public boolean hasTopology() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Not supported by this viewer
    }

    @Override
    public ViewerStateBase getViewerState() {
        if (viewerState == null) {
            createViewerState();
        }
        return viewerState;
    }

    @Override
    public void createViewerState() {
        viewerState = new LongViewerState();
    }

    @Override
    public void updatePropertiesPanel() {
        // A properties-panel update surfaces as onLayersFetched.
        listener.onLayersFetched();
    }

    @Override
    public void refreshSelectionUi() {
        // A selection-UI refresh surfaces as onBeginInteractions.
        listener.onBeginInteractions();
    }
}
