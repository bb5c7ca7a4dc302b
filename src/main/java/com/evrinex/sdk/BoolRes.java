/*
 * Holds seven int constants written as fixed literal numbers, unlike the sibling resource classes,
 * whose fields copy their values from the generated R class.
 */
package com.evrinex.sdk;

public final class BoolRes {

    public static final int is_phone = 2131492866;
    public static final int protrait_only = 2131492868;
    public static final int abc_action_bar_embed_tabs = 2131492864;
    public static final int abc_allow_stacked_button_bar = 2131492869;
    public static final int abc_config_actionMenuItemAllCaps = 2131492870;
    public static final int abc_config_closeDialogWhenTouchOutside = 2131492871;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131492872;
}
