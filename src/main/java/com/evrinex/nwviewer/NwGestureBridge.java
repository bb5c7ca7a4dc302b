/*
 * Turns Android touch input into calls on native gesture and touch handlers. receiveTouchEvent
 * first gives each MotionEvent to a GestureDetector whose callbacks are the overrides here;
 * recognised taps, double taps and long presses are packed as interleaved x and y coordinates and
 * queued to the view. Events the detector does not consume are sent on as raw begin, move or end
 * touches. mOrderedPointers records the pointer ids seen on a down so that a later move can be
 * checked against them. The native code receives the touch slop once from the constructor.
 */
package com.evrinex.nwviewer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class NwGestureBridge extends GestureDetector.SimpleOnGestureListener {

    protected NwView mGLView;
    protected GestureDetector mGestureDetector;

    // Stores delivered pointers as unique list in received order
    private ArrayList<Integer> mOrderedPointers;

    /**
     * The constructor.
     *
     * @param  context    the context
     * @param  glView     the view receiving the gestures
     */
    public NwGestureBridge(Context context, NwView glView) {
        // Set up gesture detector
        mGestureDetector = new GestureDetector(context, this);

        // Filled on ACTION_DOWN and emptied on ACTION_UP or ACTION_CANCEL inside
        // receiveTouchEvent; no other method reads or writes it.
        mOrderedPointers = new ArrayList<Integer>();
        mGLView = glView;

        // Get and set touch slop
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Sends the platform touch slop, already scaled to screen density in pixels, so the native
        // side can use the same distance threshold as GestureDetector.
        nativeSetTouchSlop(configuration.getScaledTouchSlop());
    }

    /**
     * Releases the gesture detector.
     */
    public void destroy() {
        // Only the reference is dropped; receiveTouchEvent still calls the detector, so touches
        // must stop reaching this bridge once destroy has run.
        mGestureDetector = null;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int pointersCount = e.getPointerCount();

        //create array, two values (x and y) for each pointer.
        double[] regArray = new double[pointersCount * 2];
        // Coordinates are packed as x then y for each pointer, so two pointers at (10,20) and
        // (30,40) give {10,20,30,40}, and the native side reads pointersCount pairs.
        int i = 0;
        for (int pointerIndex = 0; pointerIndex < pointersCount; pointerIndex++) {
            regArray[i++] = e.getX(pointerIndex);
            regArray[i++] = e.getY(pointerIndex);
        }

        // The native call runs on the view's event queue.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeLongPress(pointersCount, regArray);
            }
        });
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        int pointersCount = e.getPointerCount();
        double[] regArray = new double[pointersCount * 2];
        int i = 0;
        for (int pointerIndex = 0; pointerIndex < pointersCount; pointerIndex++) {
            regArray[i++] = e.getX(pointerIndex);
            regArray[i++] = e.getY(pointerIndex);
        }

        // The native call runs on the view's event queue.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeDoubleTap(pointersCount, regArray);
            }
        });

        // The view's own onDoubleTap is called at once on the calling thread, so it can run before
        // the queued native double tap has been processed.
        mGLView.onDoubleTap();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // GestureDetector calls this only after the double-tap timeout passes with no second tap,
        // while onSingleTapUp fires on every tap, so one tap can reach both nativeSingleTap and
        // nativeSingleTapConfirmed.
        int pointersCount = e.getPointerCount();
        double[] regArray = new double[pointersCount * 2];
        int i = 0;
        for (int pointerIndex = 0; pointerIndex < pointersCount; pointerIndex++) {
            regArray[i++] = e.getX(pointerIndex);
            regArray[i++] = e.getY(pointerIndex);
        }

        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSingleTapConfirmed(pointersCount, regArray);
            }
        });

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        final int pointersCount = e.getPointerCount();
        double[] regArray = new double[pointersCount * 2];
        int i = 0;
        for (int pointerIndex = 0; pointerIndex < pointersCount; pointerIndex++) {
            regArray[i++] = e.getX(pointerIndex);
            regArray[i++] = e.getY(pointerIndex);
        }

        // The native call runs on the view's event queue.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSingleTap(pointersCount, regArray);
            }
        });

        // Returning false makes GestureDetector report this up event as not handled, so
        // receiveTouchEvent still forwards it as a raw touch end and clears the recorded pointers.
        return false;
    }

    public boolean receiveTouchEvent(MotionEvent e) {
        boolean consumedTouch = true;

        // Calling onTouchEvent() method for gesture detection
        if (!(consumedTouch = mGestureDetector.onTouchEvent(e))) {

			// ACTION_MASK strips the pointer index bits, so secondary pointer down or up actions
			// stay distinct values and fall into the default branches below.
			int action = (e.getAction() & MotionEvent.ACTION_MASK);
            int pointersCount = e.getPointerCount();
            double[] regArray = new double[pointersCount * 2];

            // Update number of pointers, and pointers Id
            for (int pointerIndex = 0; pointerIndex < pointersCount; pointerIndex++)
            {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // SimpleOnGestureListener's default onDown returns false, so a down
                        // reaches this point and its pointer id is recorded here before
                        // nativeTouchBegin is queued.
                        mOrderedPointers.add(pointerIndex, e.getPointerId(pointerIndex));
                        break;
                    case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mOrderedPointers.clear();
						break;
                    default:
                }
                // Checks if ACTION is MOVE and that pointers are the same and on the same order as on down/up events
                if (action == MotionEvent.ACTION_MOVE &&
                        (pointersCount == mOrderedPointers.size())) {

                    // Verify if we already have this pointer and in the same order
                    int i = 0;
                    // When the move has as many pointers as were recorded, each recorded id is
                    // compared with the current pointer's id; any mismatch returns true, so the
                    // move counts as consumed but nothing is queued to the native side.
                    while (i < mOrderedPointers.size()) {
                        if (mOrderedPointers.get(i) != e.getPointerId(pointerIndex)) {
                            // Pointer order changed: drop this move event
                            return true;
                        }
                        // Can send a move event
                        regArray[i*2] = e.getX(pointerIndex);
                        regArray[i*2 + 1] = e.getY(pointerIndex);
                        i++;
                    }
                }
                else {
                    // Every other action, and a move whose pointer count differs from the recorded
                    // list, copies the coordinates in MotionEvent index order.
                    regArray[pointerIndex * 2] = e.getX(pointerIndex);
                    regArray[pointerIndex * 2 + 1] = e.getY(pointerIndex);
                }
            }

            // action, pointersCount and regArray are captured, so the queued task uses the values
            // from this event even though it runs later on the view's queue.
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            nativeTouchBegin(pointersCount, regArray);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            nativeTouchMove(pointersCount, regArray);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            nativeTouchEnd(pointersCount, regArray);
                            break;
                    }
                }
            });

            // After raw forwarding the touch is always reported as consumed, so this method
            // returns true unless an earlier return already did.
            consumedTouch = true;
        }
		return consumedTouch;
    }

    native protected void nativeSetTouchSlop(int iTouchSlop);

    native protected boolean nativeLongPress(int pointersCount, double[] regArray);

    native protected boolean nativeDoubleTap(int pointersCount, double[] regArray);

    native protected boolean nativeSingleTap(int pointersCount, double[] regArray);

    native protected boolean nativeSingleTapConfirmed(int pointersCount, double[] regArray);

    native protected void nativeTouchBegin(int pointersCount, double[] regArray);

    native protected void nativeTouchMove(int pointersCount, double[] regArray);

    native protected void nativeTouchEnd(int pointersCount, double[] regArray);
}
