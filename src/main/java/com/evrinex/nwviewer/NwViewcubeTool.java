/*
 * Controls the view cube that native code draws. The size and text-size accessors call native code
 * immediately and return its values. Showing, hiding and choosing a view option are wrapped in
 * Runnables and passed to the view's queueEvent, so they take effect later. The view reference
 * from the constructor is the only state.
 */
package com.evrinex.nwviewer;

import android.content.Context;

/**
 * The view cube in the corner of the 3D view. Size getters and setters call native code directly
 * on the caller's thread; showing, hiding and turning to a view option are queued on the view.
 */
public class NwViewcubeTool {

    /**
     * Only the queued methods use this; the size accessors never touch it.
     */
    protected NwView mGLView;

    public NwViewcubeTool(Context context, NwView glView) {
        mGLView = glView;
    }

    native protected int nativeGetViewcubeSize();
    native protected void nativeSetViewcubeSize(int size);
    native protected int nativeGetViewcubeTextSize();
    native protected void nativeSetViewcubeTextSize(int size);
    native protected void nativeShowViewcube(boolean visible);
    native protected void nativeSetViewOption(int viewOption, boolean animate, boolean fitToView);

    /**
     * Reads the size straight from native code on the calling thread, bypassing the event queue,
     * so it may run while queued events are still pending.
     */
    public int getViewcubeSize() {
        return nativeGetViewcubeSize();
    }

    public void setViewcubeSize(int size) {
        nativeSetViewcubeSize(size);
    }

    public int getViewcubeTextSize() {
        return nativeGetViewcubeTextSize();
    }

    public void setViewcubeTextSize(int size) {
        nativeSetViewcubeTextSize(size);
    }

    /**
     * showViewcube and hideViewcube differ only in the flag they pass to nativeShowViewcube.
     */
    public void showViewcube() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeShowViewcube(true);
            }
        });
    }

    public void hideViewcube() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeShowViewcube(false);
            }
        });
    }

    /**
     * Turns the camera to one of the cube's standard views.
     */
    public void setViewOption(final Integer viewOption, final boolean animate, final boolean fitToView) {
        // viewOption is an Integer that is unboxed only when the event runs. A null argument
        // therefore throws there, on the queue's thread, and not in this call.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetViewOption(viewOption, animate, fitToView);
            }
        });
    }
}
