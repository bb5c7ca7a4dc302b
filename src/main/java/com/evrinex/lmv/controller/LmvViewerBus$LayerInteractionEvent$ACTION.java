package com.evrinex.lmv.controller;

/**
 * Single action; the event exists to carry the tapped layerId.
 */
public enum LmvViewerBus$LayerInteractionEvent$ACTION {
    LayerTapped                        // user tapped a layer
}
