package com.evrinex.lmv.controller;

/**
 * Viewer components fire OnClick and other events after happening. 
 * These are broadcast on the event bus.
 */
public enum LmvViewerBus$PinEvent$FromViewer$ACTION {
    /**
     * User has selected a new part for the current pin. Pin ID will be included.
     */
    PinOnPartSelected,
    /**
     * Response to GetSelectedPin. Includes the currently-selected pin.
     */
    GetSelectedPinResponse,
    /**
     * Built by createPointSelected, which returns the event and leaves posting to the caller.
     */
    PointSelected,
    
    /**
     * User selected a new object, and no pin was involved (not pin insertion)
     */
    ObjectSelected,
}
