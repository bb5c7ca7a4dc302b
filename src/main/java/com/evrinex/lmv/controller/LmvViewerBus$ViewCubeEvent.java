package com.evrinex.lmv.controller;

import java.io.Serializable;

/**
 * At most one of touchLocation and viewOption is non-null; show and hide set neither.
 */
public class LmvViewerBus$ViewCubeEvent implements Serializable {
    private static final long serialVersionUID = 319073220605813276L;
    public final LmvViewerBus$ViewCubeEvent$ACTION action;
    public final Float[] touchLocation;
    public final Integer viewOption;

    public LmvViewerBus$ViewCubeEvent(LmvViewerBus$ViewCubeEvent$ACTION action) {
        this(action, null, null);
    }

    public LmvViewerBus$ViewCubeEvent(LmvViewerBus$ViewCubeEvent$ACTION action, Float[] touchLocation, Integer viewOption) {
        this.action = action;
        this.touchLocation = touchLocation;
        this.viewOption = viewOption;
    }

    public static void postHideViewCube() {
        LmvViewerBus.bus.post(new LmvViewerBus$ViewCubeEvent(LmvViewerBus$ViewCubeEvent$ACTION.HideViewCube));
    }

    public static void postSelectViewOption(float x, float y) {
        // Two elements in x, y order; e.g. a tap at (120, 48) gives {120f, 48f}.
        Float[] f = {Float.valueOf(x), Float.valueOf(y)};
        LmvViewerBus.bus.post(new LmvViewerBus$ViewCubeEvent(LmvViewerBus$ViewCubeEvent$ACTION.SelectViewOption, f, null));

    }

    /**
     * viewIndex is boxed and may be null; it is posted unchecked.
     */
    public static void postSetViewOption(Integer viewIndex) {
        LmvViewerBus.bus.post(new LmvViewerBus$ViewCubeEvent(LmvViewerBus$ViewCubeEvent$ACTION.SetViewOption, null, viewIndex));
    }

    public static void postShowViewCube() {
        LmvViewerBus.bus.post(new LmvViewerBus$ViewCubeEvent(LmvViewerBus$ViewCubeEvent$ACTION.ShowViewCube));
    }
}
