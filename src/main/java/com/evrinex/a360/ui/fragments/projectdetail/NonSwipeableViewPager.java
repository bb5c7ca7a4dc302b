/*
 * ViewPager whose touch paging can be switched off. While swipeable is false both touch handlers
 * return false without passing events to ViewPager, so drags never move between pages.
 */
package com.evrinex.a360.ui.fragments.projectdetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves as a normal ViewPager until setSwipeable(false) is called.
     */
    private boolean swipeable = true;

    public NonSwipeableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NonSwipeableViewPager(final Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        return swipeable && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return swipeable && super.onTouchEvent(motionEvent);
    }

    public void setSwipeable(final boolean swipeable) {
        this.swipeable = swipeable;
    }

}
