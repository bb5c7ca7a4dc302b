package com.evrinex.lmv.controller;

/**
 * Viewer components fire OnClick and other events after happening. 
 * These are broadcast on the event bus.
 */
public class LmvViewerBus$PinEvent$ToViewer extends LmvViewerBus$PinEvent<LmvViewerBus$PinEvent$ToViewer$ACTION> {

    public static void postClearMarkupPinSelection() {
        LmvViewerBus.bus.post(new LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION.ClearMarkupPinSelection));
    }

    public static void postClearMarkupSvg() {
        LmvViewerBus.bus.post(new LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION.ClearMarkupSvg));
    }

    public static void postDeselectMarkupTool() {
        LmvViewerBus.bus.post(new LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION.DeselectMarkupTool));
    }

    public static void postHideAllPins() {
        LmvViewerBus.bus.post(new LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION.HideAllPins));
    }

    /**
     * pinId is passed unchecked; the other helpers leave it at -1.
     */
    public static void postRemoveMarkupPinById(int pinId) {
        LmvViewerBus.bus.post(new LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION.RemoveMarkupPinById, pinId));
    }

    public static void postShowAllPins() {
        LmvViewerBus.bus.post(new LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION.ShowAllPins));
    }

    /**
     * Decided from the data, not the action: part id first, then points. E.g. partIds {7} with
     * points gives PartWPoint; no parts and no points gives SVG.
     */
    public LmvViewerBus$PinEvent$ToViewer$PIN_TYPE getPinType() {
        // possibilities: point only, part only, part+point; anything else is an SVG.
        if (partIds != null && partIds.length > 0 && getPartId() != NO_PART) {
            // Reached only when partIds[0] is not NO_PART; a first id of -1 falls to the
            // point-only branch.
            if (pointsArray != null && pointsArray.length > 0)
                return LmvViewerBus$PinEvent$ToViewer$PIN_TYPE.PartWPoint;
            else
                return LmvViewerBus$PinEvent$ToViewer$PIN_TYPE.PartOnly;
        } else {
            // With no usable part, any non-empty pointsArray makes a PointOnly pin.
            if (pointsArray != null && pointsArray.length > 0)
                return LmvViewerBus$PinEvent$ToViewer$PIN_TYPE.PointOnly;
            else
                return LmvViewerBus$PinEvent$ToViewer$PIN_TYPE.SVG;
        }
    }

    public LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION action) {
        super(action);
    }

    public LmvViewerBus$PinEvent$ToViewer(LmvViewerBus$PinEvent$ToViewer$ACTION action, int pinId) {
        super(action, pinId);
    }

}
