package com.evrinex.lmv.controller;

import com.evrinex.lmv.ui.fragments.LmvFragment$ViewerMeasureAngleEnum;
import com.evrinex.lmv.ui.fragments.LmvFragment$ViewerMeasureUnitsEnum;
import com.evrinex.lmv.ui.fragments.LmvFragment$ViewerToolEnum;

import java.io.Serializable;

/**
 * One class for all measure actions; every helper sets at most one field, so the others stay null
 * or 0.
 */
public class LmvViewerBus$MeasureEvent implements Serializable {
    private static final long serialVersionUID = 3582813511443414399L;
    public final LmvViewerBus$MeasureEvent$ACTION action;
    public LmvFragment$ViewerMeasureUnitsEnum units;
    public LmvFragment$ViewerToolEnum tool;
    public LmvFragment$ViewerMeasureAngleEnum angle;
    public int precision;
    public String snapshotPath;

    public LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION action) {
        this.action = action;
    }

    public static void postClearMeasurement() {
        LmvViewerBus.bus.post(new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.ClearMeasurement));
    }

    public static void postDeselectMeasureTool() {
        LmvViewerBus.bus.post(new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.DeselectMeasureTool));
    }

    public static void postMeasurementAnchorAdded() {
        LmvViewerBus.bus.post(new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.MeasurementAnchorAdded));
    }

    public static void postMeasurementResultChanged() {
        LmvViewerBus.bus.post(new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.MeasurementResultChanged));
    }

    public static void postRequestSnapshot() {
        LmvViewerBus.bus.post(new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.RequestSnapshot));
    }

    /**
     * tool is set only for SelectMeasureTool; deselecting posts no tool.
     */
    public static void postSelectMeasureTool(LmvFragment$ViewerToolEnum tool) {
        LmvViewerBus$MeasureEvent e = new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.SelectMeasureTool);
        e.tool = tool;
        LmvViewerBus.bus.post(e);
    }

    /**
     * angle and units each travel in their own event, never together.
     */
    public static void postSetAngle(LmvFragment$ViewerMeasureAngleEnum angle) {
        LmvViewerBus$MeasureEvent e = new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.SetAngle);
        e.angle = angle;
        LmvViewerBus.bus.post(e);
    }

    /**
     * The value is not range-checked; other actions leave precision at 0, so read it only for
     * SetPrecision.
     */
    public static void postSetPrecision(int precision) {
        LmvViewerBus$MeasureEvent e = new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.SetPrecision);
        e.precision = precision;
        LmvViewerBus.bus.post(e);
    }

    public static void postSetUnits(LmvFragment$ViewerMeasureUnitsEnum units) {
        LmvViewerBus$MeasureEvent e = new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.SetUnits);
        e.units = units;
        LmvViewerBus.bus.post(e);
    }

    /**
     * snapshotPath is the only output field, and only this helper sets it.
     */
    public static void postSnapshotTaken(String path) {
        LmvViewerBus$MeasureEvent e = new LmvViewerBus$MeasureEvent(LmvViewerBus$MeasureEvent$ACTION.SnapshotTaken);
        e.snapshotPath = path;
        LmvViewerBus.bus.post(e);
    }
}
