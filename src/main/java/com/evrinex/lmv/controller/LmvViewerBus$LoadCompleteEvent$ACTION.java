package com.evrinex.lmv.controller;

/**
 * Viewer components fire OnComplete events after done loading. 
 * These are broadcast on the event bus.
 */
public enum LmvViewerBus$LoadCompleteEvent$ACTION {
    /**
     * Fired whenever LMV sheet or model has completed its full load
     */
    OnLmvLoadComplete
}
