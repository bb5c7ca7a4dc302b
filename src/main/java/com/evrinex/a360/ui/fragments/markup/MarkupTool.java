/*
 * Int ids of the markup tools. PEN equals FREEHAND (0), so a test on either name matches the same
 * selected tool.
 */
package com.evrinex.a360.ui.fragments.markup;

/**
 * The markup tools of the tool bar. The model markup calls the freehand tool its pen, so PEN and
 * FREEHAND are the same tool.
 */
final class MarkupTool {
    static final int FREEHAND = 0;
    static final int PEN = FREEHAND;
    static final int ARROW = 1;
    static final int TEXT = 2;
    static final int RECTANGLE = 3;
    static final int ERASER = 4;

    private MarkupTool() {
    }
}
