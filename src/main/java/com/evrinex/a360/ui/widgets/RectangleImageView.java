/*
 * Image view whose height is set to half its measured width, whatever height the layout asks for.
 */
package com.evrinex.a360.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RectangleImageView extends ImageView {

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        // The cast truncates: a width of 600 gives 300, and 301 gives 150.
        int proportionateHeight = (int) (measuredWidth * 0.5);

        // Replaces the height measured by the superclass while keeping its width.
        setMeasuredDimension(measuredWidth, proportionateHeight);
    }
}
