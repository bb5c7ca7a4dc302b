package com.evrinex.lmv.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evrinex.nwviewer.NwViewerError;

/**
 * A communication interface through which a ui  can drive the fetching of layers or parts as well as getting events from the {@link LmvFragment}
 */
public interface LmvFragment$LmvInterface {
    /**
     * Notification sent from the fragment when the viewer has entered into interactive state,
     * could use this to signal to the host app to hide things like tooltips, etc...
     */
    public void onBeginInteractions();

    /**
     * Notification sent from the fragment when the viewer is double tapped.
     */
    public void onDoubleTap();

    /**
     * Notify the host app that the fragment failed to get list of layers for the model,
     * the host app can implement how this failure is presented to the user (e.g. tooltip, dialog box)
     *
     * @param errorCode
     * @param errorMessage
     */
    public void onFetchingLayersFailed(int errorCode, String errorMessage);

    /**
     * Notify the host app that the fragment succeeded in getting the list of layers.
     *
     * @param startMillis          start time since January 1, 1970.
     * @param totalLayersFound     The total number of layers found.
     * @param loadedFromLocalCache true if loaded from local cache or a local file.
     */
    public void onFetchingLayersSuccess(long startMillis, int totalLayersFound, boolean loadedFromLocalCache);

    /**
     * Notify the host app that the fragment failed to get list of parts for the model,
     * the host app can implement how this failure is presented to the user (e.g. tooltip, dialog box)
     *
     * @param errorCode    The error code.
     * @param errorMessage The error message describing the error.
     */
    public void onFetchingPartsFailed(int errorCode, String errorMessage);

    /**
     * Notify the host app that the fragment succeeded in getting the list of parts.
     *
     * @param startMillis  start time since January 1, 1970.
     * @param extras       A bundle with the results returned by the parts list service.
     */
    public void onFetchingPartsSuccess(long startMillis, Bundle extras);

    /**
     * Notify the host app that the viewer has finished the first rendering,
     * after which {@link com.evrinex.lmv.controller.service.PartsListService} is run to fetch parts list
     */
    public void onFirstRenderingFinished();

    /**
     * Notify the host app that the viewer failed to load the model.
     *
     * @param nwError
     */
    public void onLoadError(NwViewerError nwError);

    /**
     * Callback for handling model loading canceling
     */
    public void onModelLoadCanceled();

    /**
     * Callback for handling model loading failure
     */
    public void onModelLoadFailed();

    /**
     * Callback for handling model loading success
     */
    public void onModelLoadSuccess();

    /**
     * Notification sent from the fragment when a part(s) are selected, could use this to signal to the host app to do something with the selected parts
     *
     * @param partIds the selected part ids
     */
    public void onPartsSelected(long[] partIds);

    /**
     * This method forwards the captured bitmap to listeners. This would usually be used to save the bitmap to a file or
     * other similar actions.
     *
     * @param bitmap the screenshot taken at the current state of the loaded model.
     */
    public void onScreenShotTaken(Bitmap bitmap);

    /**
     * Callback for handling viewer exception
     *
     * @param nwError the viewer error which caused the exception
     */
    public void onViewerException(NwViewerError nwError);

    /**
     * This method saves the converted markup SVG content to a file.
     *
     * @param markupSvg the content of the converted SVG file.
     * @return fileURL of the saved file
     */
    public String saveMarkupSvgToFile(String markupSvg);

    /**
     * This method saves the given bitmap as a screenshot image file.
     *
     * @param bitmap the bitmap that will become the image source for the screenshot image
     * @return String representing the path of the screenshot image.
     */
    public String saveScreenshotToFile(Bitmap bitmap);

    /**
     * Feedback on the progress of loading.
     *
     * @param progressPercent
     */
    public void setLoadingProgress(int progressPercent);

    /**
     * Feedback on the progress of loading.
     *
     * @param progressMessage a message with details on the progress.
     */
    public void setLoadingProgressMessage(String progressMessage);
}
