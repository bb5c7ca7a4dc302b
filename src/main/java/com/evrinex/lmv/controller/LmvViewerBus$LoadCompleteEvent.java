package com.evrinex.lmv.controller;

import java.io.Serializable;

/**
 * Viewer components fire OnComplete events after done loading. 
 * These are broadcast on the event bus.
 */
public class LmvViewerBus$LoadCompleteEvent implements Serializable {
    public final LmvViewerBus$LoadCompleteEvent$ACTION action;
    /**
     * Mutable after construction, unlike action; postLoadComplete sets it from its argument.
     */
    public boolean isPaperSheet;

    public LmvViewerBus$LoadCompleteEvent(LmvViewerBus$LoadCompleteEvent$ACTION action, boolean isPaperSheet) {
        this.action = action;
        this.isPaperSheet = isPaperSheet;
    }

    /**
     * Always uses OnLmvLoadComplete, the only action defined.
     */
    public static void postLoadComplete(boolean isPaperSheet) {
        LmvViewerBus.bus.post(new LmvViewerBus$LoadCompleteEvent(LmvViewerBus$LoadCompleteEvent$ACTION.OnLmvLoadComplete, isPaperSheet));
    }
}
