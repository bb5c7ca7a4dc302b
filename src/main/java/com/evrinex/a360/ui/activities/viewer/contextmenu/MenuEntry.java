package com.evrinex.a360.ui.activities.viewer.contextmenu;

/**
 * Represents an entry menu option and its properties.
 */
public final class MenuEntry {
    /**
     * Fixed at creation and matches the key the builder stores it under.
     */
    final protected ContextMenuAction action;

    protected int iconRes;

    MenuEntry(int iconRes, ContextMenuAction action) {
        this.iconRes = iconRes;
        this.action = action;
    }
}
