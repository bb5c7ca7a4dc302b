/*
 * Fixed int ids 0 to 4 for the viewer's docked-bar tabs; the private constructor leaves the class
 * as a holder of constants only.
 */
package com.evrinex.a360.ui.activities.viewer.controls;

/**
 * The tabs of the viewer's docked bar, each opening one left panel.
 */
public final class ViewerTab {
    public static final int SHEETS = 0;
    public static final int LAYERS = 1;
    public static final int PARTS = 2;
    public static final int COMMENTS = 3;
    public static final int PROPERTIES = 4;

    private ViewerTab() {
    }
}
