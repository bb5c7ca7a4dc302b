package com.evrinex.lmv.controller;

import java.io.Serializable;

public class LmvViewerBus$FocalLengthEvent implements Serializable {
    public final LmvViewerBus$FocalLengthEvent$ACTION action;
    public double focalLength;

    /**
     * Leaves focalLength at 0.0, so reset events carry 0.0 rather than a length.
     */
    public LmvViewerBus$FocalLengthEvent(LmvViewerBus$FocalLengthEvent$ACTION action) {
        this.action = action;
    }

    public LmvViewerBus$FocalLengthEvent(LmvViewerBus$FocalLengthEvent$ACTION action, double fl) {
        this.action = action;
        this.focalLength = fl;
    }

    public static void postFocalLengthReset() {
        LmvViewerBus.bus.post(new LmvViewerBus$FocalLengthEvent(LmvViewerBus$FocalLengthEvent$ACTION.FocalLengthReset));
    }

    /**
     * The new length is passed as given, with no range check.
     */
    public static void postFocalLengthChanged(double fl) {
        LmvViewerBus.bus.post(new LmvViewerBus$FocalLengthEvent(LmvViewerBus$FocalLengthEvent$ACTION.FocalLengthChanged, fl));
    }
}
