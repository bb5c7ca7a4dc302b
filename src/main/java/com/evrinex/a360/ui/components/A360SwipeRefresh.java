/*
 * Swipe-to-refresh layout that takes its spinner colours from a resource array and suppresses two
 * kinds of failure raised while drawing.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.evrinex.a360.R;

public class A360SwipeRefresh extends SwipeRefreshLayout {

    public A360SwipeRefresh(Context context) {
        super(context);
    }

    public A360SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void applyProgressColors() {

        final int[] progressBarColors = getResources().getIntArray(R.array.progress_bar_colors);
        // The progress_bar_colors array needs at least three entries, or indexing throws. The
        // first colour is passed again as the fourth.
        setColorSchemeColors(progressBarColors[0], progressBarColors[1], progressBarColors[2], progressBarColors[0]);
    }

    @Override
    public void draw(Canvas canvas) {
        // Errors thrown while drawing the refresh indicator are ignored
        try {
            // Any IndexOutOfBoundsException or StackOverflowError from the parent draw ends this
            // frame's drawing without crashing the app.
            super.draw(canvas);
        }
        catch (IndexOutOfBoundsException ex) {

        }
        catch (StackOverflowError ex) {

        }
    }
}
