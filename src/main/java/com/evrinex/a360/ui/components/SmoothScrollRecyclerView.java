package com.evrinex.a360.ui.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SmoothScrollRecyclerView extends RecyclerView {

    public SmoothScrollRecyclerView(Context context) {
        super(context);
    }

    public SmoothScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scroll to the specified page.
     *
     * @param position index of the page. Indices start from 0.
     */
    public final void scrollToPositionSmoothly(int position) {
        // With no adapter, the upper bound is unlimited.
        final int pagesCount = (getAdapter() != null) ? getAdapter().getItemCount() : Integer.MAX_VALUE;
        // Position 0, an out-of-range position, or an empty view skips the adjustment.
        if ((getChildCount() > 0) && (position > 0) && (position < pagesCount)) {
            final int firstPage = getChildPosition(getChildAt(0));
            final int lastPage = getChildPosition(getChildAt(getChildCount() - 1));

            // Overshoots by half the visible children. Example: 6 children, last visible 10,
            // target 20 of 30 pages gives 23; a target above the first visible one is pulled back,
            // but never below 1.
            final int offset = getChildCount() / 2;

            // See if the page is too far way, and if yes then adjust the value
            if (position > lastPage) {
                position = Math.min(position + offset, pagesCount - 1);
            } else if (position < firstPage) {
                position = Math.max(position - offset, 1);
            }
        }

        // If we don't have anything to do then don't do anything
        if (position >= 0) {
            final int targetPosition = position;
            smoothScrollToPosition(targetPosition);

            // 1500 ms later the view jumps to the target even if the smooth scroll has not
            // finished.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stop the running smooth scroll before jumping to the target position
                    smoothScrollBy(0, 0);

                    try {
                        scrollToPosition(targetPosition);
                    }catch (NullPointerException e) {
                        // Retry with the position shifted back by the number of visible children
                        scrollToPosition(targetPosition - getChildCount());
                    }
                }
            }, 1500);
        }
    }
}
