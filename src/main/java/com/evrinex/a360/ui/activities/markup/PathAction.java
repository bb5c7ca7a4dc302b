package com.evrinex.a360.ui.activities.markup;

import android.graphics.Canvas;

import com.evrinex.a360.ui.components.MarkupPaint;
import com.evrinex.a360.ui.components.MarkupPath;

/**
 * Specialization of a drawing action which controls a freehand path stroke.
 */
public final class PathAction extends DrawingAction {
    private MarkupPath path;

    public PathAction(final MarkupPaint paint, final MarkupPath pathData) {
        super(MarkupToolType.PATH, paint);
        // Kept by reference. The view keeps appending to this same path during MOVE, so the stroke
        // grows live.
        path = pathData;
    }

    /**
     * Draw PathAction onto a given canvas.
     *
     * @param canvas Available drawing context
     */
    @Override
    public final void draw(final Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
