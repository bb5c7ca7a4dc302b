/*
 * Wraps the native comment-pin calls so that each one runs through the view's event queue rather
 * than on the caller's thread. Every method that changes pins wraps one native call in a Runnable,
 * hands it to NwView.queueEvent and returns at once. Its effect therefore shows only after the
 * queued event has run. The one query, GetSelectedPinId, goes through runAndReturnValue instead.
 * The only state is the view reference set in the constructor.
 */
package com.evrinex.nwviewer;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Comment pins on the model. Pin changes are queued on the view's event queue; GetSelectedPinId
 * returns its answer through runAndReturnValue. The arrays are not copied.
 */
public class NwMarkupPinsTool {

    /**
     * GetSelectedPinId's answer while no pin is selected.
     */
    public static final int NO_PIN = -1;

    /**
     * The view whose event queue and runAndReturnValue every method uses.
     */
    protected NwView mGLView;

    public NwMarkupPinsTool(Context context, NwView glView) {
        mGLView = glView;
    }

    /**
     * The public methods never call these natives directly; each one is called from inside a
     * queued Runnable or from the runAndReturnValue callable.
     */
    native protected void nativeAddMarkupPin(int pinId, long[] partIds, int partCount, float[] point);
    native protected void nativeAddMarkupPinAtPoint(int pinId, float[] point);
    native protected void nativeAddMarkupPinAtSelection(int pinId);
    native protected void nativeSelectMarkupPinById(int pinId);
    native protected void nativeClearMarkupPinSelection();
    native protected int nativeGetSelectedPinId();
    native protected void nativeRemoveMarkupPinById(int pinId);
    native protected void nativeRemoveAllPins();
    native protected void nativeHidePin(int pinId, boolean hide);
    native protected void nativeHideAllPins(boolean hide);

    /**
     * A pin on the first partCount parts, without a point.
     */
    public void AddMarkupPin(int pinId, long[] partIds, int partCount) {
        // Takes the same queued path as the four-argument form, with a null point, so nothing
        // happens until that event runs.
        AddMarkupPin(pinId, partIds, partCount, null);
    }

    /**
     * A pin on the first partCount parts at the given model point (x, y, z); null puts it at the
     * parts' centre.
     */
    public void AddMarkupPin(final int pinId, final long[] partIds, final int partCount, final float[] point) {
        // The arrays are read when the event runs, not now. Changing partIds or point after this
        // call but before the event runs changes the pin that gets added.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeAddMarkupPin(pinId, partIds, partCount, point);
            }
        });
    }

    /**
     * Pins at a model point alone, with no parts named. The point array is read only when the
     * queued event runs.
     */
    public void AddMarkupPinAtPoint(final int pinId, final float[] point) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeAddMarkupPinAtPoint(pinId, point);
            }
        });
    }

    /**
     * Uses the viewer's selection as it stands when the queued event runs, not as it stood when
     * this method was called.
     */
    public void AddMarkupPinAtSelection(final int pinId) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeAddMarkupPinAtSelection(pinId);
            }
        });
    }

    /**
     * Returns before the selection changes; the change happens when the queued event runs.
     */
    public void SelectMarkupPinById(final int pinId) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSelectMarkupPinById(pinId);
            }
        });
    }

    public void ClearMarkupPinSelection() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeClearMarkupPinSelection();
            }
        });
    }

    /**
     * This method needs an answer, so it uses runAndReturnValue with NO_PIN as its first argument.
     * The callable boxes the native int to Integer, and it is unboxed again on return.
     */
    public int GetSelectedPinId() {
        return mGLView.runAndReturnValue(NO_PIN, new Callable<Integer>() {
            @Override
            public Integer call() {
                return nativeGetSelectedPinId();
            }
        });
    }

    /**
     * Queued like the other changes, so the pin stays until the event runs.
     */
    public void RemoveMarkupPinById(final int pinId) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeRemoveMarkupPinById(pinId);
            }
        });
    }

    /**
     * Clears every pin in one queued native call, not one event per pin.
     */
    public void RemoveAllPins() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeRemoveAllPins();
            }
        });
    }

    /**
     * The hide flag is passed as given: true and false both go through the same native call.
     */
    public void HidePin(final int pinId, final boolean hide) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeHidePin(pinId, hide);
            }
        });
    }

    public void HideAllPins(final boolean hide) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeHideAllPins(hide);
            }
        });
    }
}
