package com.evrinex.a360.ui.activities.markup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evrinex.a360.ui.components.MarkupPaint;
import com.evrinex.a360.ui.components.MarkupPath;

/**
 * Represents the instances where a single directed arrow is to be drawn
 */
public final class Arrow extends DrawingAction {
    /**
     * Weight of the tip when averaging the head triangle's centre. 1.2 pulls the centre toward the
     * tip, e.g. (L + R + 1.2T) / 3.2.
     */
    private final float headRatio = 1.2f;//Weight of the tip when centering the arrow head
    private final float tailRatio = 2f;

    private float startX; //User-defined stem origin
    private float startY;

    float tipX; //User-defined arrow head
    float tipY;

    /**
     * Text size divided by shaft length. For example, 38 / 190 gives 0.2.
     */
    private float scale; //Ratio of head wing offset to draw head

    private float wingLeftX; //Two wings of arrow head
    private float wingLeftY;
    private float wingRightX;
    private float wingRightY;

    private float ctrl1X; //Two stem control points (one per side)
    private float ctrl1Y;
    private float ctrl2X;
    private float ctrl2Y;

    private MarkupPath arrowPath;

    public Arrow(final MarkupPaint paint, final float startX, final float startY) {
        super(MarkupToolType.ARROW, paint);

        //Arrow is drawn as a filled outline
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Overrides the tool width on this action's own paint copy only.
        this.paint.setStrokeWidth(1f);

        // Tip starts on the start point, giving zero length until the first move.
        this.tipX = this.startX = startX;
        this.tipY = this.startY = startY;
    }

    /**
     * Compute the control points, arrow head wings, and body.
     */
    private void buildPath() {
        //Vector along user-defined base line
        float x = tipX - startX;
        float y = tipY - startY;
        //Canonical length scaled to approximate head wing depth
        final float magnitude = (float) Math.sqrt(x * x + y * y);
        scale = paint.getTextSize()/ magnitude;

        //Wings offset from user defined tip along the base line
        final float diffX = (1 - scale) * x + scale * y;
        // Wings sit one text size behind the tip along the shaft and one text size to each side.
        // For example, a length of 190 with text 38 puts them at 152 along, 38 out.
        final float diffY = (1 - scale) * y - scale * x;
        wingRightX = startX + diffX;
        wingRightY = startY + diffY;
        wingLeftX = startX + ((1 - scale) * x - scale * y);
        wingLeftY = x * scale + y * (1 - scale) + startY;

        //Center of enclosing triangle
        x = (wingLeftX + wingRightX + tipX * headRatio) / (2 + headRatio);
        y = (wingLeftY + wingRightY + tipY * headRatio) / (2 + headRatio);

        //Control points on side marks of first wing homed to smoothed center
        ctrl1X = (wingLeftX + x * 2) / 3;
        ctrl1Y = (wingLeftY + y * 2) / 3;

        //Other side
        ctrl2X = (x * 2 + wingRightX) / 3;
        ctrl2Y = (y * 2 + wingRightY) / 3;

        //NOTE the vertex connectivity
        arrowPath = new MarkupPath();
        // Vertex order is start, ctrl1, left wing, tip, right wing, ctrl2, start. Changing it
        // changes the filled outline.
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        arrowPath.moveTo(startX, startY);
        arrowPath.lineTo(ctrl1X, ctrl1Y);
        arrowPath.lineTo(wingLeftX, wingLeftY);
        arrowPath.lineTo(tipX, tipY);
        arrowPath.lineTo(wingRightX, wingRightY);
        arrowPath.lineTo(ctrl2X, ctrl2Y);
        arrowPath.lineTo(startX, startY);
        arrowPath.close();
    }

    /**
     * Calculate the fixed wing geometry
     */
    @Override
    public final void finish() {
        super.finish();

        buildPath();
    }

    /**
     * Draw shaft and arrow head.
     * @param canvas Context for all drawing operations
     */
    @Override
    public final void draw(final Canvas canvas) {
        // Rebuilt on every draw while dragging. After finish the geometry stays fixed.
        if(!finished) {
            buildPath();
        }
        canvas.drawPath(arrowPath, paint);
    }
}
