package com.evrinex.lmv.controller;

import com.evrinex.lmv.ui.fragments.LmvFragment;

import java.io.Serializable;

/**
 * Viewer components fire OnClick and other events after happening. 
 * These are broadcast on the event bus.
 */
public class LmvViewerBus$PinEvent$FromViewer extends LmvViewerBus$PinEvent<LmvViewerBus$PinEvent$FromViewer$ACTION> implements Serializable {

    public String cameraJson;

    /**
     * Wraps one id in a single-element array; e.g. partId 42 gives partIds {42}. Not posted here.
     */
    public static LmvViewerBus$PinEvent$FromViewer createObjectSelected(long partId) {
        LmvViewerBus$PinEvent$FromViewer event = new LmvViewerBus$PinEvent$FromViewer(LmvViewerBus$PinEvent$FromViewer$ACTION.ObjectSelected);
        event.partIds = new long[]{partId};
        return event;
    }

    /**
     * pointsArray wins only when both partIds and pointsArray are non-empty; otherwise point3d is
     * used, even if null.
     */
    public static LmvViewerBus$PinEvent$FromViewer createPointSelected(float[] point3d, String cameraJson, long[] partIds, float[] pointsArray) {
        LmvViewerBus$PinEvent$FromViewer event = new LmvViewerBus$PinEvent$FromViewer(LmvViewerBus$PinEvent$FromViewer$ACTION.PointSelected);
        if (partIds != null && partIds.length > 0 && pointsArray != null && pointsArray.length > 0)
            event.pointsArray = pointsArray;
        else
            event.pointsArray = point3d;

        event.cameraJson = cameraJson;
        // Set after the check, so a null partIds replaces the empty default array.
        event.partIds = partIds;
        return event;
    }

    public static void postGetSelectedPinResponse(int pinId) {
        LmvViewerBus$PinEvent$FromViewer event = new LmvViewerBus$PinEvent$FromViewer(LmvViewerBus$PinEvent$FromViewer$ACTION.GetSelectedPinResponse, pinId);
        LmvViewerBus.bus.post(event);
    }

    /**
     * Posts through LmvFragment.getEventBus() rather than LmvViewerBus.bus; pinId stays -1.
     */
    public static void postObjectSelected(long[] partIds, long[] hiddenPartsIds, long[] isolatePartsIds, String cameraJson) {
        LmvViewerBus$PinEvent$FromViewer event = new LmvViewerBus$PinEvent$FromViewer(LmvViewerBus$PinEvent$FromViewer$ACTION.ObjectSelected);
        event.partIds = partIds;
        event.isolatePartsIds = isolatePartsIds;
        event.hiddenPartsIds = hiddenPartsIds;
        event.cameraJson = cameraJson;
        LmvFragment.getEventBus().post(event);
    }

    /**
     * pinId is posted as given; the constructors otherwise default it to -1.
     */
    public static void postPinOnPartSelected(int pinId) {
        LmvViewerBus$PinEvent$FromViewer event = new LmvViewerBus$PinEvent$FromViewer(LmvViewerBus$PinEvent$FromViewer$ACTION.PinOnPartSelected, pinId);
        LmvViewerBus.bus.post(event);
    }

    public LmvViewerBus$PinEvent$FromViewer(LmvViewerBus$PinEvent$FromViewer$ACTION action) {
        super(action);
    }

    public LmvViewerBus$PinEvent$FromViewer(LmvViewerBus$PinEvent$FromViewer$ACTION action, int pinId) {
        super(action, pinId);
    }

}
