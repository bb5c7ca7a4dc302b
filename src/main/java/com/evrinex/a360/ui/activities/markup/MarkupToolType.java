/*
 * Int constants 0 to 5 in a class that cannot be instantiated. FREEHAND shares 0 with PATH, so a
 * switch can have a case for only one of them.
 */
package com.evrinex.a360.ui.activities.markup;

/**
 * What a touch on DrawableImageView draws (its draw mode) and the kind of each DrawingAction.
 * Freehand drawing is a path, so FREEHAND and PATH are the same mode.
 */
public final class MarkupToolType {
    public static final int PATH = 0;
    public static final int FREEHAND = PATH;
    public static final int TEXT = 1;
    public static final int RECT = 2;
    public static final int LINE = 3;
    public static final int ARROW = 4;
    public static final int ERASER = 5;

    private MarkupToolType() {
    }
}
