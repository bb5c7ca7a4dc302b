/*
 * Horizontal scroll view that blocks its parent from taking a touch gesture from the moment the
 * gesture starts. It hands the gesture back once a move turns more vertical than horizontal, or
 * when the gesture ends. The intercepting flag and the last touch point carry state between
 * successive onInterceptTouchEvent calls.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    private float lastX;
    private float lastY;
    /**
     * True once the parent has been allowed to intercept again.
     */
    private boolean intercepting;

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing true lets the parent intercept and sets the flag; passing false blocks the parent
     * and clears it.
     */
    private void requestParentDisallow(final boolean allow) {
        intercepting = allow;
        getParent().requestDisallowInterceptTouchEvent(!allow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean intercept = super.onInterceptTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with the parent blocked.
                requestParentDisallow(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are only checked while the parent is still blocked; after the hand-back,
                // later moves are not checked.
                if (!intercepting) {
                    // The move is measured against the previous event's point. For example, 3px
                    // across and 10px down gives dX 3 and dY 10, so the parent is allowed.
                    float dX = Math.abs(ev.getX() - lastX);
                    float dY = Math.abs(ev.getY() - lastY);

                    // A mostly vertical move hands the gesture back to the parent
                    if (Math.abs(dY) > Math.abs(dX)) {
                        requestParentDisallow(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing the block at the end means nothing carries over into the next gesture.
                requestParentDisallow(true);
                break;
        }

        // These points must be saved on every event, including down, so the next move compares
        // against them.
        lastX = ev.getX();
        lastY = ev.getY();

        return intercept;
    }

}
