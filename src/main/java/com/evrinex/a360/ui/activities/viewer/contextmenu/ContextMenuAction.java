package com.evrinex.a360.ui.activities.viewer.contextmenu;

import com.evrinex.a360.R;

/**
 * Enum values for actions that should be present in the context menu.
 * - Note: Responsibility of isolate/hide/show actions are delegated to the callback functions. There is no default
 * implementation exists.
 */
public enum ContextMenuAction {
    isolate(R.id.actions_menu_isolate, R.string.contextual_menu_isolate),
    showAll(R.id.actions_menu_show_all, R.string.contextual_menu_show_all),
    show(R.id.actions_menu_show, R.string.contextual_menu_show),
    hide(R.id.actions_menu_hide, R.string.contextual_menu_hide),
    addComment(R.id.actions_menu_add_comment, R.string.contextual_menu_add_comment),
    openProperties(R.id.actions_menu_properties, R.string.contextual_menu_properties);

    /**
     * Used to add the item and then to find it again, so values must stay distinct across
     * constants.
     */
    final int menuId;
    /**
     * String resource used as the item title.
     */
    final int titleRes;

    ContextMenuAction(int menuId, int titleRes) {
        this.menuId = menuId;
        this.titleRes = titleRes;
    }
}
