package com.evrinex.lmv.controller;

/**
 * Only SelectMeasureTool, SetUnits, SetAngle, SetPrecision and SnapshotTaken carry a payload
 * field; the others post only the action.
 */
public enum LmvViewerBus$MeasureEvent$ACTION {
    SelectMeasureTool,                // user selected a measure tool
    ClearMeasurement,                // user clicked the "clear" button
    DeselectMeasureTool,            // user clicked "done" (or selected non-measure tool)
    MeasurementAnchorAdded,            // user placed anchor on model (not related to pins)
    MeasurementResultChanged,        // user has completed a measurement
    RequestSnapshot,                // request snapshot; look for snapshotTaken event in response
    SnapshotTaken,                    // snapshot is taken -- include the image path
    SetUnits,                        // make a measurement of a certain unit type
    SetAngle,
    SetPrecision
}
