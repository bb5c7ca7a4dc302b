package com.evrinex.lmv.controller;

import com.evrinex.lmv.ui.fragments.LmvFragment$ViewerToolEnum;

import java.io.Serializable;

/**
 * One class for all markup actions; each post helper fills only the fields its action uses,
 * leaving the others at 0, false or null.
 */
public class LmvViewerBus$MarkupEvent implements Serializable {
    private static final long serialVersionUID = -7392008544585839432L;
    public final LmvViewerBus$MarkupEvent$ACTION action;
    public int color, size;
    public boolean hasUndo, hasRedo;
    public LmvFragment$ViewerToolEnum markupToolType;
    public String markupSvgPath;
    public String cameraJson;
    public String screenshotPath;

    public LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION action) {
        this.action = action;
    }

    public static void postClearUndo() {
        LmvViewerBus.bus.post(new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.ClearUndo));

    }
    /**
     * Only color is set; size stays 0, so listeners must read the field that matches the action.
     */
    public static void postChangeColor(int c) {
        LmvViewerBus$MarkupEvent event = new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.ChangeColor);
        event.color = c;
        LmvViewerBus.bus.post(event);
    }

    public static void postChangeSize(int s) {
        LmvViewerBus$MarkupEvent event = new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.ChangeSize);
        event.size = s;
        LmvViewerBus.bus.post(event);
    }
    public static void postConvertToSvg() {
        LmvViewerBus.bus.post(new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.ConvertToSvg));

    }
    /**
     * Sent once conversion is done; carries the SVG path, the camera and a screenshot path.
     */
    public static void postConvertedToSvg(String path, String cameraJson, String screenshotPath) {
        LmvViewerBus$MarkupEvent event = new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.ConvertedToSvg);
        event.markupSvgPath = path;
        event.cameraJson = cameraJson;
        event.screenshotPath = screenshotPath;
        LmvViewerBus.bus.post(event);
    }
    /**
     * Both flags are passed through; MarkupChanged is the only action that sets them.
     */
    public static void postMarkupChanged(boolean hasUndo, boolean hasRedo) {
        LmvViewerBus$MarkupEvent event = new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.MarkupChanged);
        event.hasUndo = hasUndo;
        event.hasRedo = hasRedo;
        LmvViewerBus.bus.post(event);
    }

    public static void postRedo() {
        LmvViewerBus.bus.post(new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.Redo));
    }

    public static void postSetTouchHandling() {
        LmvViewerBus.bus.post(new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.SetTouchHandling));

    }
    public static void postRestoreTouchHandling() {
        LmvViewerBus.bus.post(new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.RestoreTouchHandling));

    }

    /**
     * Start needs a tool type; a null type is posted as is.
     */
    public static void postStart(LmvFragment$ViewerToolEnum type) {
        LmvViewerBus$MarkupEvent event = new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.Start);
        event.markupToolType = type;
        LmvViewerBus.bus.post(event);
    }

    public static void postUndo() {
        LmvViewerBus.bus.post(new LmvViewerBus$MarkupEvent(LmvViewerBus$MarkupEvent$ACTION.Undo));
    }
}
