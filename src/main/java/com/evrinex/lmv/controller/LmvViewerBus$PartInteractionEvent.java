package com.evrinex.lmv.controller;

import com.evrinex.lmv.model.Events.EventOrigin;

import java.io.Serializable;

/**
 * Immutable: every field is final and set once in the constructor.
 */
public class LmvViewerBus$PartInteractionEvent implements Serializable {
    public final LmvViewerBus$PartInteractionEvent$ACTION action;
    public final long partId;
    public final EventOrigin origin;

    public LmvViewerBus$PartInteractionEvent(LmvViewerBus$PartInteractionEvent$ACTION action, EventOrigin origin, long partId) {
        this.action = action;
        this.origin = origin;
        this.partId = partId;
    }

    /**
     * Origin is always ViewerCore here; other origins need the constructor directly.
     */
    public static void postPartTapped(long partId) {
        LmvViewerBus.bus.post(new LmvViewerBus$PartInteractionEvent(LmvViewerBus$PartInteractionEvent$ACTION.PartTapped, EventOrigin.ViewerCore, partId));
    }
}
