package com.evrinex.lmv.controller;

public class LmvViewerBus$CameraEvent$FromViewer extends LmvViewerBus$CameraEvent<LmvViewerBus$CameraEvent$FromViewer$ACTION> {

    public LmvViewerBus$CameraEvent$FromViewer(LmvViewerBus$CameraEvent$FromViewer$ACTION action) {
        this.action = action;
    }

    /**
     * Re-posts the part arrays and camera as a pin ObjectSelected event; source and action are
     * dropped.
     */
    public static void postObjectSelectedEvent(LmvViewerBus$CameraEvent$FromViewer event) {
        LmvViewerBus$PinEvent$FromViewer.postObjectSelected(event.partIds, event.hiddenPartsIds, event.isolatePartsIds, event.cameraJson);
    }

    /**
     * Part id arrays stay null here, unlike pin events, which default them to empty.
     */
    public static void postSendCurrentCamera(String cameraJson, LmvViewerBus$CameraEvent$Source source) {
        LmvViewerBus$CameraEvent$FromViewer event = new LmvViewerBus$CameraEvent$FromViewer(LmvViewerBus$CameraEvent$FromViewer$ACTION.SendCurrentCamera);
        event.cameraJson = cameraJson;
        event.source = source;
        LmvViewerBus.bus.post(event);
    }

    public static void postSendCurrentCameraObject(String cameraJson, LmvViewerBus$CameraEvent$Source source, long[] partIds, long[] hidden, long[] isolate) {
        LmvViewerBus$CameraEvent$FromViewer event = new LmvViewerBus$CameraEvent$FromViewer(LmvViewerBus$CameraEvent$FromViewer$ACTION.SendCurrentCamera);
        event.cameraJson = cameraJson;
        event.source = source;
        event.partIds = partIds;
        event.hiddenPartsIds = hidden;
        event.isolatePartsIds = isolate;
        LmvViewerBus.bus.post(event);
    }
}
