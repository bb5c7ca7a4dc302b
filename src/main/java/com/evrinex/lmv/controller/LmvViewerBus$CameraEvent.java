package com.evrinex.lmv.controller;

/**
 * Shared payload of camera events; no field is initialised except doAnimation.
 */
public abstract class LmvViewerBus$CameraEvent<T> {
    public T action;
    public boolean doAnimation = true;        // false = no animation. 'true' is default value.
    public LmvViewerBus$CameraEvent$Source source;
    public long[] partIds;
    public long[] isolatePartsIds;
    public long[] hiddenPartsIds;
    public String cameraJson;
}
