package com.evrinex.lmv.controller;

import android.support.v4.util.Pair;

import java.io.Serializable;

public class LmvViewerBus$TextMarkupEvent implements Serializable {
    private static final long serialVersionUID = 8829392066696208605L;
    public final LmvViewerBus$TextMarkupEvent$ACTION action;
    public String text;
    public int color, size;
    public Pair<Double, Double> coordinates;

    public LmvViewerBus$TextMarkupEvent(LmvViewerBus$TextMarkupEvent$ACTION action) {
        this.action = action;
    }

    /**
     * promptEvent must be non-null; its coordinates object is shared, not copied. color and size
     * stay 0.
     */
    public static void postAddTextMarkup(LmvViewerBus$TextMarkupEvent promptEvent, String text) {
        LmvViewerBus$TextMarkupEvent event = new LmvViewerBus$TextMarkupEvent(LmvViewerBus$TextMarkupEvent$ACTION.AddTextMarkup);
        event.coordinates = promptEvent.coordinates;
        event.text = text;
        LmvViewerBus.bus.post(event);
    }

    /**
     * x and y are boxed into the pair in that order.
     */
    public static void postPromptTextMarkup(double x, double y) {
        LmvViewerBus$TextMarkupEvent event = new LmvViewerBus$TextMarkupEvent(LmvViewerBus$TextMarkupEvent$ACTION.PromptTextMarkup);
        event.coordinates = new Pair<Double, Double>(x, y);
        LmvViewerBus.bus.post(event);

    }
}
