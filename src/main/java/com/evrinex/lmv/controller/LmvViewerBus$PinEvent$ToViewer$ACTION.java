package com.evrinex.lmv.controller;

/**
 * Viewer components fire OnClick and other events after happening. 
 * These are broadcast on the event bus.
 */
public enum LmvViewerBus$PinEvent$ToViewer$ACTION {
    /**
     * Add a markup pin at the currently-selected point (or at the centerpoint of the screen)
     */
    AddMarkupPinAtSelection,
    
    /**
     * Select a pin, given its Id
     */
    SelectMarkupPinById,
    
    /**
     * Visually de-select the selected pin. This does not affect data model or pin selection.
     */
    ClearMarkupPinSelection,
    
    /**
     * Clear the currently-drawn markup SVG
     */
    ClearMarkupSvg,
    
    /**
     * Disable markup drawing. This turns off the "start" ability so the models
     * no longer respond to our drawing.
     */
    DeselectMarkupTool,
    
    /**
     * Remove a previously-added pin
     */
    RemoveMarkupPinById,
    
    /**
     * Remove all visible pins. This only takes place in the viewer and doesn't affect
     * the model.
     */
    RemoveAllPins,

    /**
     * Hides a pin by id
     */
    HidePin,

    /**
     * Shows a pin by id
     */
    ShowPin,

    /**
     * Hides all pins
     */
    HideAllPins,

    /**
     * Shows all pins
     */
    ShowAllPins,

    /**
     * Gets the currently selected pin. Viewer is expected to post a GetSelectedPinResponse with results
     * of the call.
     */
    GetSelectedPin,
    
    /**
     * Add a markup pin
     */
    AddMarkupPin,
}
