package com.evrinex.lmv.controller;

/**
 * Derived by getPinType from part ids and points, not stored.
 */
public enum LmvViewerBus$PinEvent$ToViewer$PIN_TYPE {
    PointOnly,        // Standalone point only pin
    PartOnly,        // Standalone part only pin
    PartWPoint,        // Pin attached to a part with origin point
    SVG,            // Markup SVG loaded
}
