package com.evrinex.helpers.imageloader;

/** Encapsulates an image asset and its duration on screen */
public final class Frame {
    /**
     * Milliseconds the frame stays on screen before the ticker posts the next one.
     */
    int duration;

    int resId;

    public Frame(int resId, int duration) {
        this.resId = resId;
        this.duration = duration;
    }
}
