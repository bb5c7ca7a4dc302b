/*
 * Plays the frames list on an ImageView. start() sets running and, unless a tick is already
 * scheduled, posts a FrameTicker to a Handler bound to the constructing thread's looper; each tick
 * shows the next frame and reposts itself after that frame's duration. stop() only clears running,
 * so the chain ends at the next tick.
 */
package com.evrinex.helpers.imageloader;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class FrameAnimator implements AnimationTarget {
    public static FrameAnimator instance = null;

    boolean running;
    boolean scheduled;
    Handler handler;
    int index;
    boolean playOnce = false;
    public ArrayList<Frame> frames = new ArrayList<>();
    SoftReference<ImageView> target;

    public FrameAnimator(ImageView target) {
        super();
        this.target = new SoftReference<>(target);
        handler = new Handler();
        if (scheduled)
            stop();
        running = false;
        scheduled = false;
        // Starting at -1 lets the first tick's increment land on frame 0.
        index = -1;
    }

    public final synchronized void start() {
        running = true;
        if (!scheduled) {
            Runnable ticker = new FrameTicker(this);
            handler.post(ticker);
        }
    }

    public final synchronized void stop() {
        running = false;
    }
}
