/*
 * Holds int constants set from literals; as compile-time constants they are inlined into readers,
 * so changing one requires recompiling every caller.
 */
package com.evrinex.helpers;

public final class IntegerIds {

	public static final int abc_allow_stacked_button_bar = 2131492869;
	public static final int abc_config_actionMenuItemAllCaps = 2131492870;
	public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131492872;
	public static final int abc_config_closeDialogWhenTouchOutside = 2131492871;
	public static final int is_phone = 2131492866;
	public static final int abc_action_bar_embed_tabs = 2131492864;
}
