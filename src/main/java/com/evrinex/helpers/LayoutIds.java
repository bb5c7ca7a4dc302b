/*
 * Republishes layout resource ids from R.layout under the same names as public int constants. Each
 * field is a blank final set in its own static block, so its value is read from R.layout when
 * LayoutIds is first initialized rather than copied into callers at compile time. The blocks run
 * top to bottom during that one initialization, and each field gets exactly one assignment.
 */
package com.evrinex.helpers;

public final class LayoutIds {

    /**
     * Declared without an initializer, this field is not a compile-time constant; a caller that
     * reads it triggers class initialization of LayoutIds if that has not already happened.
     */
    public static final int abc_action_bar_up_container;

    static {
        // The compiler requires every blank final to be definitely assigned by the end of static
        // initialization, so a new field here needs its own assignment, and assigning one twice
        // will not compile.
        abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
    }

    /**
     * The order of the pairs has no effect on the values, since each assignment reads only
     * R.layout and none reads another field of this class.
     */
    public static final int abc_action_bar_title_item;

    static {
        abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
    }

    public static final int abc_action_menu_item_layout;

    static {
        abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
    }

    public static final int abc_expanded_menu_layout;

    static {
        abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
    }

    public static final int abc_screen_toolbar;

    static {
        abc_screen_toolbar = R.layout.abc_screen_toolbar;
    }

    public static final int abc_popup_menu_item_layout;

    static {
        abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
    }

    /**
     * Names are kept exactly as in R.layout; renaming a layout resource breaks the matching
     * assignment here at compile time, not at run time.
     */
    public static final int abc_action_bar_view_list_nav_layout;

    static {
        abc_action_bar_view_list_nav_layout = R.layout.abc_action_bar_view_list_nav_layout;
    }

    public static final int abc_action_mode_close_item_material;

    static {
        abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
    }

    public static final int abc_action_mode_bar;

    static {
        abc_action_mode_bar = R.layout.abc_action_mode_bar;
    }

    public static final int abc_list_menu_item_checkbox;

    static {
        abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
    }

    public static final int abc_screen_simple;

    static {
        abc_screen_simple = R.layout.abc_screen_simple;
    }

    public static final int abc_alert_dialog_material;

    static {
        abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
    }

    public static final int list_item_footer;

    static {
        list_item_footer = R.layout.list_item_footer;
    }

    public static final int abc_dialog_title_material;

    static {
        abc_dialog_title_material = R.layout.abc_dialog_title_material;
    }

    public static final int abc_list_menu_item_layout;

    static {
        abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
    }

    public static final int abc_screen_simple_overlay_action_mode;

    static {
        abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
    }

    public static final int abc_select_dialog_material;

    static {
        abc_select_dialog_material = R.layout.abc_select_dialog_material;
    }

    public static final int abc_list_menu_item_radio;

    static {
        abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
    }

    public static final int abc_alert_dialog_button_bar_material;

    static {
        abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
    }

    public static final int abc_search_dropdown_item_icons_2line;

    static {
        abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
    }

    public static final int abc_screen_content_include;

    static {
        abc_screen_content_include = R.layout.abc_screen_content_include;
    }

    public static final int support_simple_spinner_dropdown_item;

    static {
        support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
    }

    /**
     * The notification_ entries from here on follow the same one-field, one-block pattern; none
     * depends on the others, so an entry can be moved or removed on its own as long as callers
     * stop referencing a removed name.
     */
    public static final int notification_media_action;

    static {
        notification_media_action = R.layout.notification_media_action;
    }

    public static final int notification_media_cancel_action;

    static {
        notification_media_cancel_action = R.layout.notification_media_cancel_action;
    }

    /**
     * base_data_layout is read from the same R.layout class as the abc_ entries; because these
     * fields are not constant expressions, a switch statement cannot use them as case labels.
     */
    public static final int base_data_layout;

    static {
        base_data_layout = R.layout.base_data_layout;
    }

    public static final int select_dialog_item_material;

    static {
        select_dialog_item_material = R.layout.select_dialog_item_material;
    }

    public static final int select_dialog_multichoice_material;

    static {
        select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
    }

    /**
     * abc_action_menu_layout and abc_action_menu_item_layout are separate R.layout entries with
     * separate fields; the similar names do not make them share a value through this class.
     */
    public static final int abc_action_menu_layout;

    static {
        abc_action_menu_layout = R.layout.abc_action_menu_layout;
    }

    public static final int abc_search_view;

    static {
        abc_search_view = R.layout.abc_search_view;
    }

    public static final int abc_activity_chooser_view_list_item;

    static {
        abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
    }

    public static final int notification_template_big_media;

    static {
        notification_template_big_media = R.layout.notification_template_big_media;
    }

    public static final int notification_template_media;

    static {
        notification_template_media = R.layout.notification_template_media;
    }

    public static final int notification_template_big_media_narrow;

    static {
        notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
    }

    public static final int abc_list_menu_item_icon;

    static {
        abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
    }

    public static final int notification_template_part_chronometer;

    static {
        notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
    }

    public static final int abc_activity_chooser_view;

    static {
        abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
    }

    public static final int notification_template_part_time;

    static {
        notification_template_part_time = R.layout.notification_template_part_time;
    }

    public static final int select_dialog_singlechoice_material;

    static {
        select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
    }

    public static final int notification_template_lines;

    static {
        // Last entry; once its block runs, every field of the class has been assigned and
        // LayoutIds is fully initialized.
        notification_template_lines = R.layout.notification_template_lines;
    }

}
