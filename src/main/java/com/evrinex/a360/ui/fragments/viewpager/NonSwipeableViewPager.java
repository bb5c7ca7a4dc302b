/*
 * A ViewPager whose finger paging can be switched off. While the flag is false, both touch hooks
 * report the event as unhandled, so the pager neither intercepts drags from its pages nor scrolls
 * itself; only touch handling is gated.
 */
package com.evrinex.a360.ui.fragments.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves normally until setSwipeable(false) is called.
     */
    private boolean swipeable = true;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }


    public NonSwipeableViewPager(Context context, AttributeSet attr){
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeable) {
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeable) {
            return false;
        }

        return super.onTouchEvent(event);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
