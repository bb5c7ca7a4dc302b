package com.evrinex.lmv.ui.fragments;

/**
 * Values are the integer tool ids passed to NwView.setTool. isDefaultToolSelected treats 0 and 1
 * as non-markup and every other value as markup mode.
 */
public enum LmvFragment$ViewerToolEnum {
    TOOL_NONE(0),
    TOOL_SELECT(1),
    TOOL_MULTI_SELECT(2),
    TOOL_MEASURE_POINT_TO_POINT(3),
    TOOL_MEASURE_POINT_TO_MULTIPLE_POINTS(4),
    TOOL_MEASURE_POINT_LINE(5),
    TOOL_MEASURE_ACCUMULATE(6),
    TOOL_MEASURE_ANGLE(7),
    TOOL_MEASURE_AREA(8),

    TOOL_REDLINE_PEN(9),
    TOOL_REDLINE_LINE(10),
    TOOL_REDLINE_ELLIPSE(11),
    TOOL_REDLINE_CLOUD(12),
    TOOL_REDLINE_LINE_ARROW(13),
    TOOL_REDLINE_RECTANGLE(14),
    TOOL_REDLINE_TEXT(15);

    private int value;

    private LmvFragment$ViewerToolEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
