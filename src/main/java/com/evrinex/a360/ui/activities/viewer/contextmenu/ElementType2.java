package com.evrinex.a360.ui.activities.viewer.contextmenu;

/**
 * The entities contextual menus are launched for.
 */
public enum ElementType2 {
    /**
     * The two element kinds a contextual menu opens for.
     */
    Part,
    Layer
}
