package com.evrinex.lmv.controller;

/**
 * Actions for camera events posted toward the viewer.
 */
public enum LmvViewerBus$CameraEvent$ToViewer$ACTION {
    RequestCurrentCamera,
    ChangeCurrentCamera
}
