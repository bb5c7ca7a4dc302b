/*
 * Drives the native walk tool from any thread. Every change is wrapped in a Runnable and handed to
 * the view's queueEvent, so the method returns before the change happens. The enabled check goes
 * through runAndReturnValue instead, with false as its first argument. Enabling, disabling,
 * gravity and placement are separate native calls, and the only state kept here is the view
 * reference.
 */
package com.evrinex.nwviewer;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * First-person walk navigation. Changes are queued on the view's event queue; isWalkToolEnabled
 * returns its answer through runAndReturnValue.
 */
public class NwWalkTool {

    protected NwView mGLView;

    public NwWalkTool(Context context, NwView glView) {
        mGLView = glView;
    }

    native protected void nativeEnableWalkTool();
    native protected void nativeDisableWalkTool(boolean restoreCamera);
    native protected boolean nativeIsWalkToolEnabled();
    native protected void nativeSetGravity(boolean enabled);
    native protected void nativeSetWalkToolSizeAndPosition(float x, float y, float size);

    /**
     * Returns at once; isWalkToolEnabled reflects the change only after the queued event has run.
     */
    public void enableWalkTool() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeEnableWalkTool();
            }
        });
    }

    /**
     * @param restoreCamera whether the camera returns to where it was before walking.
     */
    public void disableWalkTool(final boolean restoreCamera) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDisableWalkTool(restoreCamera);
            }
        });
    }

    public boolean isWalkToolEnabled() {
        // The callable boxes the native boolean, and false goes to runAndReturnValue as its first
        // argument.
        return mGLView.runAndReturnValue(false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nativeIsWalkToolEnabled();
            }
        });
    }

    /**
     * Gravity is sent on its own; nothing here checks that the walk tool is enabled first.
     */
    public void setGravity(final boolean enabled) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetGravity(enabled);
            }
        });
    }

    /**
     * Places the on-screen walk control: its centre x, y and its size, in pixels.
     */
    public void setWalkToolSizeAndPosition(final float x, final float y, final float size) {
        // The three floats are captured as final values, so later changes by the caller do not
        // affect the queued call.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetWalkToolSizeAndPosition(x, y, size);
            }
        });
    }
}
