/*
 * Embeds the web-based viewer as a fragment and relays its callbacks to a host-supplied
 * ViewerListener. Creation packs the model and service settings into the argument bundle, and
 * later steps read them back under the same keys. Between onCreateView and onDestroyView the
 * fragment listens on the shared viewer bus and on the inherited controllers and functionalities.
 * Bus events about parts and layers become calls on the inherited visibility, isolation and
 * selection helpers. When rendering completes, it stops the previous parts-list service work and
 * asks the parts-list service for the parts, plus the layers for 2D models. Those answers reach
 * the listener through asynchronous intent callbacks.
 */
package com.evrinex.a360.ui.fragments.viewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.helpers.util.DisplayUtils;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.util.intentaccessor.IntentAccessorListener;
import com.evrinex.helpers.util.intentaccessor.IntentResources;
import com.evrinex.lmv.bridge.LmvWebFragment;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.control.InteractionsController;
import com.evrinex.lmv.bridge.control.ProgressController;
import com.evrinex.lmv.bridge.control.PropertiesController;
import com.evrinex.lmv.bridge.control.SheetsController;
import com.evrinex.lmv.bridge.functionalities.ScreenShotFunctionality;
import com.evrinex.lmv.bridge.functionalities.SelectionFunctionality;
import com.evrinex.lmv.bridge.model.Sheet;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.service.PartsListService;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.ui.fragments.ViewerInterface;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * LMV embedded Viewer implementation
 */
public final class LmvViewerFragment extends LmvWebFragment implements ErrorHandler.ErrorListener,
        InteractionsController.InteractionsListener, ProgressController.ProgressListener,
        PropertiesController.PropertiesListener, SheetsController.SheetListener,
        ScreenShotFunctionality.ScreenShotListener, SelectionFunctionality.SelectionListener,
        ViewerInterface {

    /**
     * Builds the fragment with every setting stored as an argument, and each key must match the
     * one read back later. For example, the embedded-sample flag decides which parts-list intent
     * is built and which stop intent is cancelled. Headers are stored as a Serializable HashMap
     * and cast back on read.
     */
    public static LmvViewerFragment newInstance2(String url
            , String urn
            , String guid
            , String authorizationToken
            , String resourceServerEndpointUrl
            , String fsStorageRegion
            , HashMap<String, String> headers
            , boolean isSampleDesign
            , boolean isEmbeddedSampleDesign
            , int maxPartsToLoad
            , int maxPropertiesToLoad
            , boolean is3DModel) {

        Bundle args = new Bundle();
        args.putString("com.evrinex.lmv.bridge.LmvFragment.url", url);
        args.putString("com.evrinex.lmv.bridge.LmvFragment.urn", urn);
        args.putString("com.evrinex.lmv.bridge.LmvFragment.guid", guid);
        args.putString("com.evrinex.lmv.bridge.LmvFragment.token-auth1", authorizationToken);
        args.putString("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_RESOURCE_URL", resourceServerEndpointUrl);
        args.putString("com.evrinex.lmv.bridge.LmvFragment.environment", fsStorageRegion);
        args.putSerializable("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_AUTH_HEADERS_LIST", headers);
        args.putBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_SAMPLE_DESIGN", isSampleDesign);
        args.putBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_EMBEDDED_SAMPLE_DESIGN", isEmbeddedSampleDesign);
        args.putBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", is3DModel);
        args.putInt("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PARTS_TO_LOAD", maxPartsToLoad);
        args.putInt("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PROPERTIES_TO_LOAD", maxPropertiesToLoad);

        LmvViewerFragment fragment = new LmvViewerFragment();
        fragment.setArguments(args);

        // A static factory can only assign a static field here, so this switches the DEBUG flag
        // off for every instance, not just the new one.
        DEBUG = false;

        return fragment;
    }

    /**
     * Set by the host after creation. Most callbacks below do nothing while it is null, so events
     * that arrive before it is set are dropped.
     */
    public ViewerListener listener;

    /**
     * Becomes true on RENDERING_COMPLETED and never goes back to false in this class. It gates
     * both error handling and posting of pending events.
     */
    private boolean renderingDone;
    /**
     * Holds the latest context-menu tap until rendering is done. A newer tap overwrites an unsent
     * one, so at most one is ever queued.
     */
    private LmvInteractions.InteractionEvent pendingEvent = null;
    private int pendingObjectId = -1;

    /**
     * Posts the held event only after rendering has completed. It then clears the field so the
     * same event is never posted twice.
     */
    private void postPendingEvent() {
        if (renderingDone && pendingEvent != null) {
            LmvViewerBus.getInstance().post(pendingEvent);
            pendingEvent = null;
        }
    }

    @Subscribe
    public void PartIsolationEvent(LmvInteractions.PartIsolationEvent partIsolationEvent) {
        // Events stamped with the ViewerCore origin are skipped entirely. ViewerCore is the origin
        // this fragment puts on the events it posts itself.
        if (partIsolationEvent.origin != EventOrigin.ViewerCore) {
            switch (partIsolationEvent.action) {
                case PartIsolation:
                    // Isolation only runs while a listener exists, because the isolation handler
                    // calls the listener without checking for null.
                    if (listener != null) {
                        onPartsSelectedForIsolation(partIsolationEvent.partIds);
                    }
                    break;
                case ClearIsolation:
                    onPartUnselectedForIsolation();
                    break;
            }
        }
    }

    @Subscribe
    public void PartVisibilityEvent(LmvInteractions.PartVisibilityEvent partVisibilityEvent) {
        // The whole switch is skipped without a listener, even for actions that never touch it.
        if (listener != null) {
            // A null partId leaves an empty array behind, and the hide and show branches then skip
            // their calls altogether.
            long[] selectedIds = new long[0];
            if (partVisibilityEvent.partId != null) {
                selectedIds = new long[partVisibilityEvent.partId.length];
                int i = 0;
                for (long selected : partVisibilityEvent.partId) {
                    selectedIds[i++] = selected;
                }
            }
            switch (partVisibilityEvent.action) {
                case HidePart:
                    if (partVisibilityEvent.partId != null) {
                        visibiltyFunctionality.hideObjects(selectedIds);
                    }
                    break;
                case ShowPart:
                    if (partVisibilityEvent.partId != null) {
                        visibiltyFunctionality.showObjects(selectedIds);
                    }
                    break;
                case ShowAll:
                    // ShowAll restores every part and clears the selection whether or not ids came
                    // with the event.
                    if (partVisibilityEvent.partId != null) {
                        mIsolationFunctionality.showAll();
                    }
                    mIsolationFunctionality.showAll();
                    selectionFunctionality.clearSelection();
                    break;
                case UnSelectAll:
                    selectionFunctionality.clearSelection();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration has to happen before the superclass builds the view, so early controller
        // callbacks already reach this fragment.
        LmvViewerBus.getInstance().register(this);

        progressController.register(this);
        sheetsController.register(this);
        propertiesController.register(this);
        interactionsController.register(this);
        mErrorHandler.register(this);
        selectionFunctionality.register(this);
        mScreenShotFunctionality.register(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregisters exactly the same set that onCreateView registered. If the two lists drift
        // apart, callbacks can arrive after the view is gone, or a later create can register
        // twice.
        super.onDestroyView();
        LmvViewerBus.getInstance().unregister(this);

        progressController.unregister(this);
        sheetsController.unregister(this);
        propertiesController.unregister(this);
        interactionsController.unregister(this);
        mErrorHandler.unregister(this);
        selectionFunctionality.unregister(this);
        mScreenShotFunctionality.unregister(this);
    }

    @Override
    public void onError(String error, ErrorHandler.ErrorCodes code) {
        if (isAdded() && listener != null) {
            // Progress is only dismissed while rendering is still pending; after completion the
            // viewer has already replaced it.
            if (!renderingDone) {
                listener.dismissProgress();
            }

            listener.showError(code, error);
        }
    }

    @Override
    public void onProgressChanged(ProgressController.ProgressState progressState, int progressLevel) {
        new StringBuilder("onProgressChanged state ").append(progressState)
                .append(" progressLevel ").append(progressLevel);
        if (listener != null) {
            // Only two states matter here: RENDERING passes its level through, and
            // RENDERING_COMPLETED starts the data requests. Every other state is ignored.
            if (progressState == ProgressController.ProgressState.RENDERING) {
                listener.showProgress(progressLevel);
            } else if (progressState == ProgressController.ProgressState.RENDERING_COMPLETED) {
                renderingDone = true;
                listener.onRenderingComplete();
                listener.showViewer();

                if (isAdded() || this != null) {
                    // Cancels the earlier work of the service variant that matches the
                    // embedded-sample flag before new requests are sent.
                    Intent intent = getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_EMBEDDED_SAMPLE_DESIGN", false) ?
                            PartsListService.getEmbeddedSampleDesignsStopServiceIntent(getActivity()) :
                            PartsListService.getStopPartsListServiceIntent(getActivity());

                    IntentAccessor.cancel(getActivity(), intent);
                }
                // The flag defaults to true here when it is missing, so only models explicitly
                // marked as not 3D ask for layers.
                if(!getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", true)) {
                    Intent layersListIntent = PartsListService.getLayersListIntent(getActivity(), getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.url"), getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.guid"), getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_SAMPLE_DESIGN"), (HashMap<String, String>) getArguments().getSerializable("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_AUTH_HEADERS_LIST"));
                    // The send time is captured before dispatch and is still in scope when the
                    // asynchronous result arrives.
                    final long requestTime = System.currentTimeMillis();
                    IntentAccessor.send(getActivity(), layersListIntent, new IntentAccessorListener() {
                        @Override
                        public void onResult(long id, Bundle data) {
                            // The result can arrive long after the request, so the listener is
                            // checked again at that point.
                            if (listener != null) {
                                setLayers(data, requestTime);
                            }
                        }
                    });
                }

                if (isAdded() && getActivity() != null) {
                    String url = getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.url");
                    int maxPartsToLoad = getArguments().getInt(
                            "com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PARTS_TO_LOAD");
                    int maxPropertiesToLoad = getArguments().getInt(
                            "com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PROPERTIES_TO_LOAD");

                    // Embedded sample designs need only the url and the parts limit. Other designs
                    // pass the full set of service settings.
                    Intent partsListIntent = getArguments().getBoolean(
                            "com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_EMBEDDED_SAMPLE_DESIGN", false) ?
                            PartsListService.getEmbeddedSampleDesignPartsListIntent(getActivity(),
                                    url, maxPartsToLoad) :
                            PartsListService.getPartsListIntent(getActivity(),
                                    getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.url"),
                                    getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.guid"),
                                    getArguments().getString(
                                            "com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_RESOURCE_URL"),
                                    getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_SAMPLE_DESIGN"),
                                    getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL") ? false : true,
                                    maxPartsToLoad, maxPropertiesToLoad,
                                    (HashMap<String, String>) getArguments().getSerializable(
                                            "com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_AUTH_HEADERS_LIST"));

                    final long requestTime = System.currentTimeMillis();
                    IntentAccessor.send(getActivity(), partsListIntent, new IntentAccessorListener() {
                        @Override
                        public void onResult(long id, Bundle data) {
                            if (listener != null) {
                                // The parts result is paired with the time the request was sent,
                                // which lets the listener order or time the responses.
                                setPartsList(data, requestTime);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The layers service's answer: a failure (its bundle carries the error hint) goes to the
     * listener as a message, a success as an update of the panels.
     */
    private void setLayers(final Bundle data, final long requestTime) {
        if (data != null && data.containsKey(IntentResources.RESULT_ERROR_HINT)) {
            listener.showMessage(0, data.getString(IntentResources.RESULT_ERROR_HINT));
        } else {
            listener.updatePropertiesPanel();
        }
    }

    /**
     * The parts service's answer goes to the listener with the time the request was sent; a
     * failure reports that no parts came.
     */
    private void setPartsList(final Bundle data, final long requestTime) {
        if (data != null && data.containsKey(IntentResources.RESULT_ERROR_HINT)) {
            listener.showPartsFetchFailed(0);
        } else {
            listener.deliverResult(requestTime, data);
        }
    }

    @Override
    public void onSheetsReady(ArrayList<Sheet> sheets) {
    }

    @Override
    public void onPropertiesReady(HashMap<String, String> properties,
                                  PropertiesController.RetriveStatus batchCompleted) {
    }

    @Override
    public void onPartsSelectedForSelection(long[] selectedObjectIds) {
        selectionFunctionality.selectObjects(selectedObjectIds);
    }

    @Override
    public void onPartUnselectedForSelection() {
        selectionFunctionality.clearSelection();
    }

    /**
     * The listener must be non-null, because refreshSelectionUi is called on it unchecked.
     */
    @Override
    public void onPartsSelectedForIsolation(long[] isolatedObjectIds) {
        mIsolationFunctionality.isolate(isolatedObjectIds);
        // The camera focuses on the isolated parts only for 3D models. Here a missing flag counts
        // as not 3D, so no focus happens.
        if (this.getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", false)) {
            mIsolationFunctionality.focus(isolatedObjectIds);
        }
        listener.refreshSelectionUi();
    }

    @Override
    public void onPartUnselectedForIsolation() {
        // Clearing isolation is done by showing every part again.
        mIsolationFunctionality.showAll();
    }

    /**
     * This viewer draws through the web view, so it exposes no GL surface.
     */
    @Override
    public GLSurfaceView getViewer() {
        return null;
    }

    @Override
    public void loadDesignData(String uri, String guid, Runnable callback, long startTime) {
        // NOOP
    }

    @Override
    public void onScreenshotClicked() {
        // Asks for a capture at the full screen size in pixels. The image comes back
        // asynchronously through onScreenShotTaken.
        mScreenShotFunctionality.getScreenShot(DisplayUtils.getScreenWidth(getActivity()), DisplayUtils.getScreenHeight(getActivity()));
    }

    @Override
    public void onScreenShotTaken(String data) {
        if (isAdded() && listener != null) {
            // The capture arrives as Base64 text and is decoded to bytes and then to a Bitmap.
            // BitmapFactory returns null if the bytes do not form an image.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap screenshot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            listener.showScreenshot(screenshot);
        }
    }

    @Override
    public void onSelectionChanged(long[] selectedIds) {
        if (isAdded() && listener != null) {
            listener.setSelectedParts(selectedIds);
            listener.refreshSelectionUi();
        }
    }

    @Override
    public void getSelectionCallback(Long[] selectedPartIds) {
    }

    @Override
    public long[] getSelectedNodes() {
        return null;
    }

    @Override
    public void onDoubleTap(int x, int y) {

    }

    @Override
    public void onLongTap(int x, int y) {

    }

    @Override
    public void onTriggerContextMenu(long x, long y, long objectId) {
        // Tap coordinates are multiplied by the display density to give pixels. For example, at
        // density 2.0 a tap at (100, 50) becomes (200.0, 100.0).
        float pixelDensity = getContext().getResources().getDisplayMetrics().density;
        float[] contextMenuLocation = new float[]{x * pixelDensity, y * pixelDensity};
        long[] selectedObjectIds = new long[]{objectId};
        new StringBuilder("onObjectSelected : contextMenuLocation ").append(Arrays.toString(contextMenuLocation))
                .append(", selectedObjectIds : ").append(selectedObjectIds).append(", layerId: null, objectId : ");
        // An objectId of 0 means nothing was hit. A nonzero id is sent as a one-element selection
        // and keeps the current pendingObjectId.
        if (objectId != 0) {
            pendingEvent = new LmvInteractions.InteractionEvent(EventOrigin.ViewerCore,
                    LmvInteractions.InteractionEvent.ACTION.locationTapped, contextMenuLocation, null, null,
                    selectedObjectIds,
                    pendingObjectId, null);
            postPendingEvent();
        } else if (objectId == 0) {
            // For an empty tap the object id is reset to -1 and the selection array is empty.
            pendingObjectId = -1;
            pendingEvent = new LmvInteractions.InteractionEvent(EventOrigin.ViewerCore,
                    LmvInteractions.InteractionEvent.ACTION.locationTapped, contextMenuLocation, null, null,
                    new long[0],
                    pendingObjectId, null);
            postPendingEvent();
        }
    }

    @Override
    public void onSingleTap(int x, int y) {

    }

    /**
     * Topology and measuring are not offered by this viewer.
     */
    @Override
    public boolean hasTopology() {
        return false;
    }

    @Override
    public boolean isMeasureAvailable() {
        return false;
    }

    @Subscribe
    public void showAllLayers(LmvInteractions.AllLayerVisibilityEvent allLayerVisibilityEvent) {
        visibiltyFunctionality.showAllLayers();
    }

    @Subscribe
    public void changeLayerVisibility(LmvInteractions.LayerVisibilityEvent changeLayerEvent) {
        // The id is narrowed to int before being widened back into a long array, so only its low
        // 32 bits are kept.
        long[] layerId = {(int) changeLayerEvent.layerId};
        switch (changeLayerEvent.action) {
            case ShowLayer:
                visibiltyFunctionality.setLayerVisibility(layerId, true);
                break;
            case HideLayer:
                visibiltyFunctionality.setLayerVisibility(layerId, false);
                break;
            case IsolateLayer:
                // Isolating a layer goes through the isolation helper; showing and hiding go
                // through the visibility helper.
                mIsolationFunctionality.isolateLayer(layerId);
                break;
            default:
                break;
        }
    }

    /**
     * These bus subscriptions accept their events but take no action in this viewer.
     */
    @Subscribe
    public void performViewCubeEvent(LmvViewerBus.TextMarkupEvent re) {

    }

    @Subscribe
    public void resetFocalLength(LmvViewerBus.FocalLengthEvent re) {

    }

    @Subscribe
    public void performWalkthroughEvent(LmvViewerBus.WalkthroughEvent re) {

    }

    @Subscribe
    public void performViewCubeEvent(LmvViewerBus.ViewCubeEvent re) {

    }

    @Subscribe
    public void performMarkupEvent(LmvViewerBus.MarkupEvent re) {

    }

    @Subscribe
    public void performMeasureEvent(LmvViewerBus.MeasureEvent re) {

    }

    @Subscribe
    public void performCameraEvent(LmvViewerBus.CameraEvent.ToViewer re) {

    }

    @Subscribe
    public void performPinEvent(LmvViewerBus.PinEvent.ToViewer re) {

    }
}
