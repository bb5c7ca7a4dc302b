package com.evrinex.a360.ui.activities.markup;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evrinex.a360.ui.components.MarkupPaint;

/**
 * Represents the instance where a line should be drawn, optionally with a fully configurable callout specified by the user.
 */
public final class LineAction extends DrawingAction {

    float startX;
    float startY;
    float endX;
    float endY;

    private MarkupPaint thinPaint; // Renderer for end tick accents
    MarkupPaint labelPaint; // Formatting parameters for the callout

    private float labelX = 0f;
    private float labelY = 0f;
    String label = "";

    protected float gapStartX;
    protected float gapStartY;
    protected float gapEndX;
    protected float gapEndY;
    private float unitScale;

    /** Multiples of the current paint's configured stroke width */
    private final float thinRatio = 0.5f;
    /**
     * Main line width is 0.7 of the stroke and ticks are 0.5. For example, stroke 15 gives 10.5
     * and 7.5.
     */
    private final float thickRatio = 0.7f;

    /** Endcaps for dimension accents */
    private float tickX1;
    private float tickY1;
    private float tickX2;
    private float tickY2;
    private float tickX3;
    private float tickY3;
    private float tickX4;
    private float tickY4;

    public LineAction(final MarkupPaint paint, final float startX, final float startY) {
        super(MarkupToolType.LINE, paint);

        this.startX = this.endX = startX;
        this.startY = this.endY = startY;

        this.paint.setStrokeWidth(paint.getStrokeWidth() * thickRatio);
        // Copied from the argument paint, so the tick width scales the original stroke, not the
        // already-thinned line width.
        this.thinPaint = new MarkupPaint(paint);
        this.thinPaint.setStrokeWidth(paint.getStrokeWidth() * thinRatio);

        this.labelPaint = new MarkupPaint(paint);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void computeTicks() {
        // Vector along user-defined line.
        final float x = endX - startX;
        final float y = endY - startY;
        
        // Unit scale for line length. Higher value means longer ticks.
        final float lineLength = (float)Math.sqrt(x * x + y * y);
        // The tick vector has length equal to the text size. For example, text 38 gives a 76px
        // tick centred on each endpoint.
        unitScale = paint.getTextSize() / lineLength;
        
        // Lengthen before offset by 90 deg to make a perpendicular tick
        final float tickBaseX = unitScale * x;
        final float tickBaseY = unitScale * y;

        // Make endpoint accents
        tickX1 = endX + tickBaseY;
        tickY1 = endY - tickBaseX;
        tickX2 = endX - tickBaseY;
        tickY2 = endY + tickBaseX;
        tickX3 = startX + tickBaseY;
        tickY3 = startY - tickBaseX;
        tickX4 = startX - tickBaseY;
        tickY4 = startY + tickBaseX;
    }

    /**
     * Calculates positioning for a label based on the extents and size properties of the callout graphic
     */
    @Override
    public final void finish() {
        super.finish();

        layoutLabel();
    }

    /**
     * Generate the dimension geometry to publish on the canvas
     * @param canvas Graphic surface
     */
    @Override
    public final void draw(final Canvas canvas) {
        // With no label the whole line is drawn. With a label it is split around the gap. When the
        // gap is marked -1, only the ticks and the label are drawn.
        if(label.isEmpty()) {
            if(!finished) {
                computeTicks();
            }

            canvas.drawLine(startX, startY, endX, endY, paint);
        } else if(gapEndX != -1) {
            canvas.drawLine(gapStartX, gapStartY, endX, endY, paint);
            canvas.drawLine(startX, startY, gapEndX, gapEndY, paint);
        }

        // Draw the dimension accents
        canvas.drawLine(tickX2, tickY2, tickX1, tickY1, thinPaint);
        canvas.drawLine(tickX4, tickY4, tickX3, tickY3, thinPaint);

        if(finished) {
            // labelX of 0 marks a label that has not been laid out.
            if(labelX != 0) {
                canvas.drawText(label, labelX, labelY, labelPaint);
            }
        }
    }

    /**
     * Positions, styles, and sizes the line and callout such that they fit the defined bounds. Properties are interdependent so interpolation
     *      is required.
     */
    final void layoutLabel() {
        // Make sure start is always above target
        if(endY < startY) {
            float a = endX; endX = startX; startX = a;
            a = endY; endY = startY; startY = a;
        }

        computeTicks();

        // Compute the absolute midpoint of the dimension accent line
        labelX = (startX + endX) / 2;
        labelY = (startY + endY) / 2;

        // Get some extents on the text so we don't overrun the line or include unnecessary space
        final float lineThickness = paint.getTextSize();
        final float labelWide = labelPaint.measureText(label);

        // Gap is always above origin segment, same X unit and mirrored delta Y
        gapStartY = (startY + endY - lineThickness) / 2;
        gapStartX = startX / startY * gapStartY;

        // Horizontal change per unit of vertical change. Gap x values come from x = endX - (endY -
        // y) * delta.
        final float delta = (endX - startX) / (endY - startY);

        // Before trying to make sure the leader's text is at an ideal spot, determine if the line is too short.
        // The goal is to keep the dimension text in the same l/r orientation, taking care not to overflow the line.
        //      This operation takes advantage of symmetry across the y-axis, so the goal here is to treat the leader as if it were always
        //          facing up and to the right so we might apply a single formula.
        final float textSize = paint.getTextSize() / 2;
        // Requires the upper end to lie at least a text size plus half a text size above the
        // midpoint. For example, with text 38 that is 57px, so the vertical span must be at least
        // 114.
        final boolean hasRoom = startY <= labelY - lineThickness - textSize;
        if(hasRoom) {

            // The vertical gap runs from 57px above to 19px below the midpoint for text 38. The
            // line is drawn from start to gapEnd and from gapStart to end.
            gapEndY = labelY - lineThickness - textSize;
            gapStartY = labelY + textSize;

            gapEndX = endX - (endY - gapEndY) * delta;
            gapStartX = endX - (endY - gapStartY) * delta;

            // Flipping sign of delta can result in an incorrect location (but gaps will actually be correct), so when
            //      target segment hits the x axis it will slide to the left of the line. Fix it up after we get reasonable gap
            //      dims.
            if(gapEndX > gapStartX) {
                // The gap end is limited to half the label width plus half a text size from the
                // label centre. Its y is then recomputed so it stays on the line.
                final float maxL = (lineThickness / 2) + (labelWide / 2) + labelX;
                if(maxL < gapEndX) {
                    gapEndX = maxL;
                    gapEndY = endY - (endX - gapEndX) / delta;
                }
            } else {
                final float maxR = labelX - ((lineThickness / 2) + (labelWide / 2));
                if(maxR > gapEndX) {
                    gapEndX = maxR;
                    gapEndY = endY - (endX - gapEndX) / delta;
                }
            }
        } else if(labelX + ((labelWide / 2) + (paint.getTextSize() / 2)) < Math.max(endX, startX)) {
            //Draw dim line when there is sufficient room for the text (even extending beyond the
            //    initial line with callout)

            if(startX < endX) {
                gapEndX = labelX - ((labelWide / 2) + (paint.getTextSize() / 2));
                gapStartX = ((labelWide / 2) + (paint.getTextSize() / 2)) + labelX;
            } else {
                gapEndX = labelX + ((labelWide / 2) + (paint.getTextSize() / 2));
                gapStartX = labelX - ((labelWide / 2) + (paint.getTextSize() / 2));
            }

            gapEndY = endY - (endX - gapEndX) / delta;
            gapStartY = endY - (endX - gapStartX) / delta;
        } else {
            // Don't use gap when line's too short, and we cannot accommodate it.
            gapEndX = gapStartX = gapEndY = gapStartY = -1;
        }
    }
}
