package com.evrinex.lmv.controller;

import java.io.Serializable;

/**
 * Immutable once built: action and layerId are final and set only by the constructor.
 */
public class LmvViewerBus$LayerInteractionEvent implements Serializable {
    public final LmvViewerBus$LayerInteractionEvent$ACTION action;
    public final long layerId;

    public LmvViewerBus$LayerInteractionEvent(LmvViewerBus$LayerInteractionEvent$ACTION action, long layerId) {
        this.action = action;
        this.layerId = layerId;
    }

    public static void postLayerTapped(long layerId) {
        LmvViewerBus.bus.post(new LmvViewerBus$LayerInteractionEvent(LmvViewerBus$LayerInteractionEvent$ACTION.LayerTapped, layerId));
    }
}
