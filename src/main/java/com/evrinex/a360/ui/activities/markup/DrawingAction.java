package com.evrinex.a360.ui.activities.markup;

import android.graphics.Canvas;

import com.evrinex.a360.ui.components.MarkupPaint;

import java.io.Serializable;

/**
 * Container for a given drawing action along with it's setup data
 * so we can 'replay' the draw action at any time. Stores actions
 * by enumeration.
 */
public abstract class DrawingAction implements Serializable {

    /* Simple name of the concrete class */
    protected final String className = getClass().getSimpleName();

    /** Identifies the nature of this as a path, text, line, etc */
    public int kind;

    /** Copy of the paint in use when this action was created, so each action keeps its own style */
    public MarkupPaint paint;

    /** States whether additional changes can be applied to this action */
    boolean finished = false;

    /** Basic constructor which prescribes a kind of graphic matched with the current paint parameters */
    public DrawingAction(final int kind, final MarkupPaint paint) {
        this.kind = kind;
        // Copied so later changes to the shared paint, or to this action's own style, never affect
        // other actions. Subclasses adjust this copy after calling super.
        this.paint = new MarkupPaint(paint);
    }

    /**
     * Overrides call super.finish() first, then freeze their geometry. After this, draw stops
     * recomputing it.
     */
    public void finish() {
        finished = true;
    }

    /**
     * Instructs the implementing action how to render itself onto a given drawing surface
     *
     * @param canvas Current accumulation of drawing actions.
     */
    public abstract void draw(final Canvas canvas);
}
