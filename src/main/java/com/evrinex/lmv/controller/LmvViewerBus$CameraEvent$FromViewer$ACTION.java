package com.evrinex.lmv.controller;

/**
 * Sole action of FromViewer camera events; both post helpers use it.
 */
public enum LmvViewerBus$CameraEvent$FromViewer$ACTION {
    SendCurrentCamera
}
