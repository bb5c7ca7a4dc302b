package com.evrinex.lmv.controller;

/**
 * Source carried by camera requests and replies: Object or Point.
 */
public enum LmvViewerBus$CameraEvent$Source {
    Object,
    Point
}
