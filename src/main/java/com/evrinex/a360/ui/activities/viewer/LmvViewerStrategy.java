/*
 * Adapts an LmvFragment to the ViewerStrategy calls that ViewerManager makes, and relays the
 * fragment's LmvInterface callbacks to one ViewerListener. Commands go straight to the fragment.
 * Callbacks are renamed or trimmed on the way out, for example by dropping timestamps and layer
 * counts. The fragment reference comes from initViewer when it builds a new one, or from
 * attachFragment after a restore, and most commands assume one of these has already run. A
 * LongViewerState holds the sheet and the part selection, and each createViewerState call replaces
 * it.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.evrinex.nwviewer.NwOptions;
import com.evrinex.nwviewer.NwViewerError;

import java.util.HashMap;

public final class LmvViewerStrategy implements ViewerStrategy, LmvFragment.LmvInterface {
    private final ViewerListener listener;
    LmvFragment lmvFragment;
    /**
     * Created in the constructor and only ever replaced by another LongViewerState, so it is never
     * null here.
     */
    LongViewerState viewerState;

    public LmvViewerStrategy(ViewerListener viewerListener) {
        listener = viewerListener;
        createViewerState();
    }

    @Override
    public void setWalkToolPosition(float x, float y, float z) {
        // Like several commands below, this calls the fragment with no null check, so initViewer
        // or attachFragment must have set it first.
        lmvFragment.setWalkToolSizeAndPosition(x, y, z);
    }

    @Override
    public void initViewer(Context context, boolean is3D, String url, String urn, String modelGuid, String resourseUrl,
            int maxPartsToProcess, int maxPropertiesPerPartToProcess, boolean isFireflyOffline,
            boolean enableMeasureTool, boolean restoreViewState, HashMap<String, String> headers) {
        // A new fragment is built only when restoreViewState is true. Otherwise the fragment
        // already held, from an earlier call or from attachFragment, is reused and just rewired.
        if (restoreViewState) {
            lmvFragment = LmvFragment.newInstance(url, modelGuid, resourseUrl, is3D, isFireflyOffline,
                    enableMeasureTool, maxPartsToProcess, maxPropertiesPerPartToProcess, headers);
        }
        lmvFragment.setLmvInterface(this);
        String strInputs = "\n------------"
                + "\n------------"
                + "\n------------"
                + "\nInit LMV Viewer with data: "
                + "\n URL = %1$s"
                + "\noAuth = %2$s"
                + "\nmodel_guid = %3$s"
                + "\n\n------------"
                + "\n------------"
                + "\n------------\n";
        // Without headers, the Authorization slot of the text is empty.
        String auth = headers != null ? headers.get("Authorization") : "";
        String.format(strInputs, url, auth, modelGuid);
    }

    @Override
    public void attachFragment(Fragment fragment) {
        // Used when the fragment survives a restore. The cast needs it to be an LmvFragment, and
        // rewiring the interface sends its callbacks here again.
        lmvFragment = (LmvFragment) fragment;
        lmvFragment.setLmvInterface(this);
    }

    @Override
    public void setViewerState(ViewerStateBase viewerListener) {
        if (viewerListener instanceof LongViewerState) {
            viewerState = (LongViewerState) viewerListener;
        }
    }

    @Override
    public void applyOptions(NwOptions nwOptions) {
        if (lmvFragment != null) {
            lmvFragment.setOptions(nwOptions);
        }
    }

    @Override
    public void setWalkthroughGravity(boolean showProgress) {
        lmvFragment.onWalkthroughGravityClick(showProgress);
    }

    @Override
    public void setFullscreen(boolean fullscreen, Activity activity) {
        // Not supported by this viewer
    }

    @Override
    public void goHome() {
        lmvFragment.onHomeClick();
    }

    @Override
    public void startWalkthrough() {
        lmvFragment.onWalkthroughClick();
    }

    @Override
    public Fragment getFragment() {
        return lmvFragment;
    }

    @Override
    public void takeScreenshot() {
        lmvFragment.onScreenshotClicked();
    }

    @Override
    public void clearPartSelection() {
        if (lmvFragment == null) {
            return;
        }
        lmvFragment.onPartUnselectedForSelection();
    }

    @Override
    public boolean isMeasureAvailable() {
        // False while there is no fragment, so callers need no null check.
        return lmvFragment != null && lmvFragment.isMeasureAvailable();
    }

    @Override
    public boolean hasTopology() {
        return lmvFragment != null && lmvFragment.hasTopology();
    }

    @Override
    public void onBackPressed() {
        if (lmvFragment == null) {
            return;
        }
        lmvFragment.onFragmentBackPressed();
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
    public void onBeginInteractions() {
        listener.onBeginInteractions();
    }

    @Override
    public void onDoubleTap() {
        listener.onDoubleTap();
    }

    @Override
    public void onFetchingLayersFailed(int errorStatus, String errorMsg) {
        // The (int, String) argument order selects the onStatusChanged overload that takes a
        // report id first.
        listener.onStatusChanged(errorStatus, errorMsg);
    }

    @Override
    public void onFetchingLayersSuccess(long requestTimeStamp, int numberOfLayers, boolean hasFlatData) {
        // Only the fact of success is passed on; the timestamp, layer count and flat-data flag are
        // dropped.
        listener.onLayersFetched();
    }

    @Override
    public void onFetchingPartsFailed(int numberOfPartsRequested, String layerColor) {
        // The layer color is dropped; only the requested count is reported.
        listener.onPartsFetchFailed(numberOfPartsRequested);
    }

    @Override
    public void onFetchingPartsSuccess(long requestTimeStamp, Bundle pairs) {
        listener.onPartsFetched(requestTimeStamp, pairs);
    }

    @Override
    public void onFirstRenderingFinished() {
        listener.onFirstRenderingFinished();
    }

    @Override
    public void onLoadError(NwViewerError viewerError) {
        listener.onNwViewerError(viewerError);
    }

    @Override
    public void onModelLoadCanceled() {
        listener.onModelLoadCanceled();
    }

    @Override
    public void onModelLoadFailed() {
        // No request id is known here, so the fixed value -999 is passed.
        listener.onModelLoadFailed(-999l);
    }

    @Override
    public void onModelLoadSuccess() {
        listener.onModelLoadSuccess();
    }

    @Override
    public void onPartsSelected(long[] parameters) {
        // The selection is kept in the state the context menus and panels read.
        viewerState.partState.selectedPartIds = AppUtils.toBoxedLongs(parameters);
        // The state is updated before the listener runs, so a listener that reads it sees the new
        // selection.
        listener.onPartsSelected(parameters);
    }

    @Override
    public void onScreenShotTaken(Bitmap screenshot) {
        listener.onScreenshotTaken(screenshot);
    }

    @Override
    public void onViewerException(NwViewerError viewerError) {
        listener.onViewerError(viewerError);
    }

    @Override
    public String saveMarkupSvgToFile(String svgMarkup) {
        return listener.saveMarkupSvg(svgMarkup);
    }

    @Override
    public String saveScreenshotToFile(Bitmap bmp) {
        return listener.saveScreenshot(bmp);
    }

    @Override
    public void setLoadingProgress(int progress) {
        listener.setLoadingProgress(progress);
    }

    @Override
    public void setLoadingProgressMessage(String msg) {
        listener.setLoadingMessage(msg);
    }
}
