package com.evrinex.lmv.controller;

import com.squareup.a.b_2;

public class LmvViewerBus extends b_2 {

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
