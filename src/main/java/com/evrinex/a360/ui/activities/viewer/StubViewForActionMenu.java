/*
 * An image view that turns down every request to bring part of itself onto the screen, so its
 * parents never scroll for it; the three constructors only pass their arguments on to the
 * AppCompat image view.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class StubViewForActionMenu extends AppCompatImageView {

    public StubViewForActionMenu(Context context) {
        super(context);
    }

    public StubViewForActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StubViewForActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Ignores all requests to scroll a rectangle of this view onto the screen.
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        // Returning false without calling super skips the default walk up the parent chain, and
        // tells the caller that no scrolling took place.
        return false;
    }

}
