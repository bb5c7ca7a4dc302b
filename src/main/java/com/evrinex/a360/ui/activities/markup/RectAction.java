package com.evrinex.a360.ui.activities.markup;

import android.graphics.Canvas;

import com.evrinex.a360.ui.components.MarkupPaint;

/**
 * Specialization of a drawing action which controls the drawing of a single rectangular object on the canvas.
 */
public final class RectAction extends DrawingAction {
    private float startX;
    private float startY;

    private float left;
    private float top;
    private float right;
    private float bottom;

    float endX;
    float endY;

    /**
     * Basic constructor which prescribes the corners, or bounds as well as the brush to use to render
     *
     * @param paint Style/colors to use during rendering
     *
     * @param startX Origin X of rectangle
     * @param startY Origin Y of rectangle
     */
    public RectAction(final MarkupPaint paint, final float startX, final float startY) {
        super(MarkupToolType.RECT, paint);

        // End starts on the start point, so the rectangle has zero size until the first move.
        this.startX = this.endX = startX;
        this.startY = this.endY = startY;
    }

    /**
     * Orders the corners so that left/top hold the smaller coordinates whichever way the user dragged
     */
    private void normalizeBounds() {
        // Handles drags in any direction. For example, start (200,50) and end (100,150) give left
        // 100, top 50, right 200, bottom 150.
        left   = Math.min(startX, endX);
        top    = Math.min(endY, startY);
        right  = Math.max(startX, endX);
        bottom = Math.max(endY, startY);
    }

    /**
     * Stores extents/bounds in local variables for later optimization and prevents future modifications
     */
    @Override
    public final void finish() {
        super.finish();

        normalizeBounds();
    }

    /**
     * Draw a rectangle, the bounds for which, were determined by the user earlier.
     *
     * @param canvas Available draw surface
     */
    @Override
    public final void draw(Canvas canvas) {
        // Re-normalized while dragging. After finish the stored bounds are drawn even if endX or
        // endY change later.
        if(!finished) {
            normalizeBounds();
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
