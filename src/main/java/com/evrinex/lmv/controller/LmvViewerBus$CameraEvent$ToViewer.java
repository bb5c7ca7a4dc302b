package com.evrinex.lmv.controller;

public class LmvViewerBus$CameraEvent$ToViewer extends LmvViewerBus$CameraEvent<LmvViewerBus$CameraEvent$ToViewer$ACTION> {

    public String markupSvgFileUrl;

    public LmvViewerBus$CameraEvent$ToViewer(LmvViewerBus$CameraEvent$ToViewer$ACTION action) {
        this.action = action;
    }

    /**
     * Only cameraJson and the markup URL are set; source and part arrays stay null.
     */
    public static void postChangeCurrentCamera(String cameraJson, String markupSvgFileUrl) {
        LmvViewerBus$CameraEvent$ToViewer event = new LmvViewerBus$CameraEvent$ToViewer(LmvViewerBus$CameraEvent$ToViewer$ACTION.ChangeCurrentCamera);
        event.cameraJson = cameraJson;
        event.markupSvgFileUrl = markupSvgFileUrl;
        LmvViewerBus.bus.post(event);
    }

    /**
     * Sets source and part arrays but leaves cameraJson null; doAnimation stays true.
     */
    public static void postRequestCurrentCamera(LmvViewerBus$CameraEvent$Source source, long[] partIds, long[] hiddenParts, long[] isolateParts) {
        LmvViewerBus$CameraEvent<LmvViewerBus$CameraEvent$ToViewer$ACTION> event = new LmvViewerBus$CameraEvent$ToViewer(LmvViewerBus$CameraEvent$ToViewer$ACTION.RequestCurrentCamera);

        event.source = source;
        event.hiddenPartsIds = hiddenParts;
        event.isolatePartsIds = isolateParts;
        event.partIds = partIds;

        LmvViewerBus.bus.post(event);
    }
}
