package com.evrinex.a360.ui.activities.markup;

import android.graphics.Canvas;

import com.evrinex.a360.ui.components.MarkupPaint;

import java.util.ArrayList;

/**
 * Specialization of a drawing action which draws lines of user-entered text.
 */
public final class TextAction extends DrawingAction {
    ArrayList<String> lines = new ArrayList<String>();
    float lineSpacing;

    private float originX;
    private float originY;

    public TextAction(final MarkupPaint paint, final float originX, final float originY) {
        super(MarkupToolType.TEXT, paint);
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Draws the resolved lines starting at the originating coordinate determined by the user.
     * @param canvas Draw surface
     */
    @Override
    public final void draw(final Canvas canvas) {
        for(int x = 0; x < lines.size(); x++) {
            // originY is the baseline of the first line. With no stored lines nothing is drawn.
            canvas.drawText(lines.get(x), originX, originY + (x * lineSpacing), paint);
        }
    }
}
