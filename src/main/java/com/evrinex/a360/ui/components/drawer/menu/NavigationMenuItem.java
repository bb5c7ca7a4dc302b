/*
 * An immutable value for one drawer row: four int ids set once in the constructor and read through
 * public final fields, so a row never changes after it is built.
 */
package com.evrinex.a360.ui.components.drawer.menu;

/**
 * One row of the navigation drawer: its title, its icon when idle and when selected, and the view
 * id that names the tab it opens.
 */
public final class NavigationMenuItem {

    public final int titleRes;
    public final int iconRes;
    public final int selectedIconRes;
    public final int id;

    public NavigationMenuItem(int titleRes, int iconRes, int selectedIconRes, int id) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.id = id;
    }
}
