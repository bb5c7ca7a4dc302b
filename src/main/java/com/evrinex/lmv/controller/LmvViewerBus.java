package com.evrinex.lmv.controller;

import com.squareup.otto.Bus;

public class LmvViewerBus extends Bus {

    private static final String TAG = LmvViewerBus.class.getSimpleName();
    static LmvViewerBus bus;
    static {
        // Created once when the class loads; getInstance always returns this same object.
        bus = new LmvViewerBus();
    }

    public static LmvViewerBus getInstance() {
        return bus;
    }

    private LmvViewerBus() {
        super(TAG);
    }
}
