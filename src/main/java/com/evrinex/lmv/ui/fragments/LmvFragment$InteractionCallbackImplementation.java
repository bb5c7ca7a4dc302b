package com.evrinex.lmv.ui.fragments;

import com.evrinex.lmv.controller.LmvViewerBus$FocalLengthEvent;
import com.evrinex.lmv.controller.LmvViewerBus$LayerInteractionEvent;
import com.evrinex.lmv.controller.LmvViewerBus$MeasureEvent;
import com.evrinex.lmv.controller.LmvViewerBus$PartInteractionEvent;
import com.evrinex.lmv.controller.LmvViewerBus$PinEvent$FromViewer;
import com.evrinex.lmv.controller.LmvViewerBus$PinEvent$ToViewer;
import com.evrinex.lmv.controller.LmvViewerBus$TextMarkupEvent;
import com.evrinex.lmv.controller.LmvViewerBus$ViewCubeEvent;
import com.evrinex.lmv.controller.LmvViewerBus$WalkthroughEvent;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions$InteractionEvent;
import com.evrinex.lmv.model.Events.LmvInteractions$InteractionEvent$ACTION;
import com.evrinex.nwviewer.NwView$InteractionCallbacks;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Implementation of interaction callbacks used by {@link com.evrinex.lmv.ui.fragments.LmvFragment} to receive events from the {@link com.evrinex.nwviewer.NwView}.
 * Most of these callbacks are forwarded to the {@link com.evrinex.lmv.controller.LmvViewerBus} or to the fragment's LmvInterface.
 */
public class LmvFragment$InteractionCallbackImplementation implements NwView$InteractionCallbacks {
    /**
     * A WeakReference to {@link LmvFragment} from which the callbacks will be called.
     */
    WeakReference<LmvFragment> lmv;

    /**
     * -1 means no layer. It is set on every selection and reset on unselect.
     */
    long currentLayerId = -1;


    public LmvFragment$InteractionCallbackImplementation(LmvFragment lmvFrag) {
        // A weak reference, so these callbacks do not keep the fragment reachable.
        lmv = new WeakReference<LmvFragment>(lmvFrag);
    }

    @Override
    public void createTextRedline(double x, double y) {
        LmvViewerBus$TextMarkupEvent.postPromptTextMarkup(x, y);
    }

    /**
     * Notify the LmvInterface that a user interaction session has started.
     */
    @Override
    public void onBeganInteractive() {
        // Unlike most callbacks here, this one has no null check, so the fragment and its
        // interface must still exist.
        lmv.get().mLmvInterface.onBeginInteractions();

    }

    @Override
    public void onDoubleTap() {
        if ((lmv != null) && (lmv.get() != null)) {
            lmv.get().mLmvInterface.onDoubleTap();
            lmv.get().mNwView.getSelectTool().zoomToSelectedItems(0.8, 0.8);
        }
    }

    /**
     * Nothing to do when a user interaction session has ended.
     */
    @Override
    public void onEndedInteractive() {
    }


    @Override
    public void onFocalLengthChanged(double angle) {
        LmvViewerBus$FocalLengthEvent.postFocalLengthChanged(angle);
    }

    @Override
    public void onMarkupPinSelectionChanged(int pinId) {
        // a negative id means no pin is selected
        if (pinId < 0) {
            LmvViewerBus$PinEvent$ToViewer.postClearMarkupPinSelection();
        } else {
            LmvViewerBus$PinEvent$FromViewer.postPinOnPartSelected(pinId);
        }
    }

    @Override
    public void onMeasurementAnchorAdded(long measurementAnchorId) {
        LmvViewerBus$MeasureEvent.postMeasurementAnchorAdded();
    }

    @Override
    public void onMeasurementResultChanged(double value, double dx, double dy, double dz) {
        LmvViewerBus$MeasureEvent.postMeasurementResultChanged();
    }

    @Override
    public void onObjectSelected(final float[] viewport,
                                 final float[] point,
                                 final long[] nodeIds,
                                 final long layerId,
                                 final float[] cutoff,
                                 final long dbId) {
        new StringBuilder("onObjectSelected : touchLocation ").append(Arrays.toString(viewport)).append(", hitPoint ")
                .append(Arrays.toString(point)).append(", selectedObjectIds : ").append(Arrays.toString(nodeIds))
                .append(", layerId: ").append(layerId).append(", offset : ").append(Arrays.toString(cutoff))
                .append(", objectId : ").append(dbId);
        currentLayerId = layerId;
        // A negative layerId means no layer was hit, and nothing is posted for it.
        if (layerId >= 0) {
            LmvViewerBus$LayerInteractionEvent.postLayerTapped(layerId);
        }
        if (nodeIds != null) {
            if (nodeIds.length > 0) {
                // Only the first node id is posted as the tapped part. The full array goes into
                // the tap event.
                LmvViewerBus$PartInteractionEvent.postPartTapped(nodeIds[0]);
                // Stored on the fragment and posted now if the first frame has rendered, otherwise
                // from onRenderingFinished.
                lmv.get().mTappedEvent = new LmvInteractions$InteractionEvent(
                        EventOrigin.ViewerCore, LmvInteractions$InteractionEvent$ACTION.locationTapped,
                        viewport, point, lmv.get().getCamera(), nodeIds, layerId, cutoff);
                lmv.get().postTapEventIfFirstRenderFinished();
            }
        }
    }

    @Override
    public void onObjectUnselected(final float[] touchLocation) {
        currentLayerId = -1;
        // The unselect event carries whatever is still selected, layer -1 and no hit point.
        long[] selectedObjects = lmv.get().mNwView.getSelectTool().getSelectedNodes();
        lmv.get().mTappedEvent = new LmvInteractions$InteractionEvent(
                EventOrigin.ViewerCore, LmvInteractions$InteractionEvent$ACTION.locationTapped,
                touchLocation, null, lmv.get().getCamera(), selectedObjects, currentLayerId, null);
        lmv.get().postTapEventIfFirstRenderFinished();
    }

    @Override
    public void onRedlinesChanged() {
        if ((lmv != null) && (lmv.get() != null)) {
            lmv.get().undoRedoStatusMarkupAction();
        }
    }

    @Override
    public void onRedlinesDrawingBegan() {

    }

    @Override
    public void onSingleTap(float[] onScreenTouchPoint) {

        if ((lmv == null) || (lmv.get() == null)) {
            return;
        }

        // In markup or measure mode a tap does not move the pivot.
        if (isOnMarkupMode()) {
            return;
        }
        // Expects at least two values: x at index 0 and y at index 1.
        lmv.get().mNwView.setPivotPoint(onScreenTouchPoint[0], onScreenTouchPoint[1], true);
    }

    /**
     * If we are on markup mode (tool type is not none or select) we are not moving the pivot,
     * so we handle that as a special case.
     * @return true if on markup mode
     */
    private boolean isOnMarkupMode(){
        boolean isOnMarkupMode = false;
        if ((lmv != null) && (lmv.get() != null)) {
            // True for any tool other than TOOL_NONE and TOOL_SELECT.
            isOnMarkupMode = LmvFragment.isDefaultToolSelected(lmv.get().mNwView.getTool());
        }
        return isOnMarkupMode;
    }

    @Override
    public void onViewcubeSingleTap(float[] mouseCoords) {
        LmvViewerBus$ViewCubeEvent.postSelectViewOption(mouseCoords[0], mouseCoords[1]);

    }

    @Override
    public void walkStatusChanged(boolean isOn, boolean gravity) {
        LmvViewerBus$WalkthroughEvent.postWalkStatusChanged(isOn, gravity);
    }

    @Override
    public void walkthroughDisabled() {
        if ((lmv != null) && (lmv.get() != null)) {
            // Completes the screenshot that onScreenshotClicked deferred while the walk tool was
            // being disabled.
            if (lmv.get().mIsWaitingForScreenShot) {
                lmv.get().requestScreenShot();
            }
        }
    }

}
