/*
 * Receives the calls that JavaScript in a WebView makes through the bridge and forwards each one
 * to the object that owns that concern: progress, sheets, properties, interactions, selection,
 * animation, screenshots or errors. The WebView invokes these methods on a thread other than the
 * main one. Each forwarding method therefore wraps its work in a task and posts it through runOnUi
 * to a Handler on the main looper. Arguments are captured by the lambdas and passed on unchanged
 * when the task runs. All tasks go through one Handler, so calls posted from the same thread reach
 * the receivers in the order the script made them.
 */
package com.evrinex.lmv.bridge.model;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.control.InteractionsController;
import com.evrinex.lmv.bridge.control.ProgressController;
import com.evrinex.lmv.bridge.control.PropertiesController;
import com.evrinex.lmv.bridge.control.SheetsController;
import com.evrinex.lmv.bridge.functionalities.ScreenShotFunctionality;
import com.evrinex.lmv.bridge.functionalities.SelectionFunctionality;
import com.evrinex.lmv.bridge.tools.AnimationTool;

/**
 * Handles all JS -> Android calls from the LMV libray using @JavascriptInterface annotations
 * This class is simply redirecting its callbacks to specific controller instances
 */
public class LmvJsCallbacks {

    private static final String TAG = "LmvJsCallbacks";

    /**
     * Created lazily on the first runOnUi call and reused afterward, which is why it is not final
     * or set in the constructor.
     */
    private Handler mHandler;

    /**
     * Used here only to reach the main looper for the handler.
     */
    private final Context mContext;
    private final SelectionFunctionality mSelectionFunctionality;
    private final ProgressController mProgressController;
    private final InteractionsController mInteractionsController;
    private final SheetsController mSheetsController;
    private final PropertiesController mPropertiesController;
    private final AnimationTool mAnimationTool;
    private final ScreenShotFunctionality mScreenShotFunctionality;
    private final ErrorHandler mErrorHandler;

    public LmvJsCallbacks(Context context,
                          ProgressController progressController,
                          SheetsController sheetsController,
                          PropertiesController propertiesController,
                          InteractionsController interactionsController,
                          AnimationTool animationTool,
                          SelectionFunctionality selectionFunctionality,
                          ScreenShotFunctionality screenShotFunctionality,
                          ErrorHandler errorHandler) {
        mContext = context;
        mProgressController = progressController;
        mSheetsController = sheetsController;
        mPropertiesController = propertiesController;
        mInteractionsController = interactionsController;
        mAnimationTool = animationTool;
        mSelectionFunctionality = selectionFunctionality;
        mScreenShotFunctionality = screenShotFunctionality;
        mErrorHandler = errorHandler;
    }

    /**
     * Posts the task instead of running it directly, so the receivers run on the main thread
     * rather than on the bridge thread that invoked the callback. Handler.post queues the task and
     * returns at once, so the script is not blocked while the work runs. The handler is bound to
     * the context's main looper, so it targets the UI thread no matter which thread first creates
     * it.
     */
    private void runOnUi(Runnable task) {
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper());
        }
        mHandler.post(task);
    }

    // ************************************************************************************
    // * PROGRESS CONTROLLER
    // ************************************************************************************
    @JavascriptInterface
    public void geometryLoaded() { runOnUi(mProgressController::geometryLoaded); }

    @JavascriptInterface
    public void objectTreeCreated() { runOnUi(mProgressController::objectTreeCreated); }

    @JavascriptInterface
    public void setToPaused() {}

    @JavascriptInterface
    public void hideLoadingView() {}

    @JavascriptInterface
    public void setLoadingProgress(int loadingState, int progressLevel) {
        // Both values are captured and passed through unchanged; ProgressController alone decides
        // what loadingState and progressLevel mean.
        runOnUi(() -> mProgressController.setLoadingProgressLevel(loadingState, progressLevel));
    }

    @JavascriptInterface
    public void onDeviceMemoryInsufficient() {}


    // ************************************************************************************
    // * SHEETS CONTROLLER
    // ************************************************************************************
    @JavascriptInterface
    public void putSheets(String guid, String name) {
        // Each call adds one sheet, so a document with three sheets produces three posted addSheet
        // tasks, which run in call order.
        runOnUi(() -> mSheetsController.addSheet(guid, name));
    }

    @JavascriptInterface
    public void loadSheetFailed() {}


    // ************************************************************************************
    // * PROPERTIES CONTROLLER
    // ************************************************************************************
    @JavascriptInterface
    public void putProperties(String dbId, String properties) {
        // Properties arrive one database id at a time. If the script calls putProperties for ids 1
        // and 2 and then onPropertyRetrievedSuccess, the two put tasks are queued ahead of
        // populateFinished, so they run first on the main thread.
        runOnUi(() -> mPropertiesController.put(dbId, properties));
    }

    @JavascriptInterface
    public void onPropertyRetrievedFailOrEmptyProperties() {
        // Ends a property retrieval with the FAILED status; the SUCCESS status is sent by
        // onPropertyRetrievedSuccess below.
        runOnUi(() -> mPropertiesController.populateFinished(PropertiesController.RetriveStatus.FAILED));
    }

    @JavascriptInterface
    public void onPropertyRetrievedSuccess() {
        runOnUi(() -> mPropertiesController.populateFinished(PropertiesController.RetriveStatus.SUCCESS));
    }


    // ************************************************************************************
    // * INTERACTIONS CONTROLLER
    // ************************************************************************************
    @JavascriptInterface
    public void onLongTap(int x, int y) {
        // Coordinates come from the script as integers and are forwarded as they are; no
        // conversion between web and device pixels happens here.
        runOnUi(() -> mInteractionsController.onLongTap(x, y));
    }

    @JavascriptInterface
    public void onSingleTap(int x, int y) {
        runOnUi(() -> mInteractionsController.onSingleTap(x, y));
    }

    @JavascriptInterface
    public void onDoubleTap(int x, int y) {
        runOnUi(() -> mInteractionsController.onDoubleTap(x, y));
    }

    @JavascriptInterface
    public void onTriggerContextMenu(long clientX, long clientY, long propertiesSize) {
        // The position and propertiesSize arrive as long rather than int and are passed through
        // without narrowing.
        runOnUi(() -> mInteractionsController.onTriggerContextMenu(clientX, clientY, propertiesSize));
    }


    // ************************************************************************************
    // * SELECTION FUNCTIONALITY
    // ************************************************************************************
    @JavascriptInterface
    public void onSelectionChanged(long[] array) {
        // The array reference itself is captured, so the main thread sees whatever the array holds
        // when the task runs.
        runOnUi(() -> mSelectionFunctionality.onSelectionChanged(array));
    }


    // ************************************************************************************
    // * ANIMATION TOOL
    // ************************************************************************************
    @JavascriptInterface
    public void animationReady() {
        runOnUi(() -> mAnimationTool.animationReady());
    }

    @JavascriptInterface
    public void updateAnimationTime(double currentTime) {
        // Each call posts its own task, so every reported time reaches the animation tool in
        // order, not only the latest one.
        runOnUi(() -> mAnimationTool.updateAnimationTime(currentTime));
    }

    @JavascriptInterface
    public void resetAnimationStatus() {
        runOnUi(() -> mAnimationTool.resetAnimationStatus());
    }


    // ************************************************************************************
    // * SCREENSHOT FUNCTIONALITY
    // ************************************************************************************
    @JavascriptInterface
    public void onScreenShotTaken(String uri) {
        // The uri string is forwarded untouched, and ScreenShotFunctionality handles it.
        runOnUi(() -> mScreenShotFunctionality.onScreenShotTaken(uri));
    }

    // ************************************************************************************
    // * ERROR HANDLER
    // ************************************************************************************
    @JavascriptInterface
    public void onError(String error) {
        // Like every other callback, the error is delivered asynchronously, so onError returns to
        // the script before the error handler has run.
        runOnUi(() -> mErrorHandler.onError(error));
    }


}
