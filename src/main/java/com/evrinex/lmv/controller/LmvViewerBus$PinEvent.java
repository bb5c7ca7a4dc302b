package com.evrinex.lmv.controller;

public abstract class LmvViewerBus$PinEvent<T> {
    /**
     * Sentinel that getPartId returns for a missing part; it is a mutable static shared by all pin
     * events.
     */
    public static long NO_PART = -1;

    public T action;
    public int pinId;
    public float[] pointsArray;
    public long[] partIds;
    public long[] hiddenPartsIds;
    public long[] isolatePartsIds;

    public LmvViewerBus$PinEvent(T action) {
        pinId = -1;
        partIds = new long[0];
        hiddenPartsIds = new long[0];
        isolatePartsIds = new long[0];
        this.action = action;
    }

    public LmvViewerBus$PinEvent(T action, int pinId) {
        this.pinId = -1;
        this.partIds = new long[0];
        this.hiddenPartsIds = new long[0];
        this.isolatePartsIds = new long[0];
        this.action = action;
        this.pinId = pinId;
    }

    /**
     * Only the first id counts; null or empty gives NO_PART.
     */
    public long getPartId() {
        return ((partIds == null || partIds.length <= 0) ? NO_PART : partIds[0]);
    }
}
