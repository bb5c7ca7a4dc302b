/*
 * Re-exports color resource identifiers from the app's generated R.color class under the same
 * names, so code in the sdk package can refer to them through ColorRes. Each field is a plain copy
 * with no logic. The class imports com.evrinex.a360.R, so every name on the right must exist there
 * or the file will not compile.
 */
package com.evrinex.sdk;

import com.evrinex.a360.R;

/**
 * Renaming or deleting a color resource means changing the matching line here too, because each
 * right-hand side is checked against R.color at compile time.
 */
public final class ColorRes {

    /**
     * These two entries sit ahead of the grouped list below; field order has no effect, since each
     * constant is reached by name.
     */
    public static final int notification_background_circle_color = R.color.notification_background_circle_color;
    public static final int material_blue_grey_950 = R.color.material_blue_grey_950;
    public static final int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
    /**
     * Names ending in _dark and _light are separate resources with separate identifiers; this
     * class does not choose between them, so the caller picks the variant that matches its theme.
     */
    public static final int accent_material_dark = R.color.accent_material_dark;
    public static final int accent_material_light = R.color.accent_material_light;
    public static final int actionbar_background_color = R.color.actionbar_background_color;
    public static final int background_floating_material_dark = R.color.background_floating_material_dark;
    public static final int background_floating_material_light = R.color.background_floating_material_light;
    public static final int background_material_dark = R.color.background_material_dark;
    public static final int background_material_light = R.color.background_material_light;
    public static final int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
    public static final int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
    public static final int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
    public static final int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
    public static final int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
    public static final int bright_foreground_material_light = R.color.bright_foreground_material_light;
    public static final int button_material_dark = R.color.button_material_dark;
    public static final int button_material_light = R.color.button_material_light;
    public static final int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
    public static final int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
    public static final int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
    public static final int dim_foreground_material_light = R.color.dim_foreground_material_light;
    public static final int foreground_material_dark = R.color.foreground_material_dark;
    public static final int foreground_material_light = R.color.foreground_material_light;
    public static final int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
    public static final int highlighted_text_material_light = R.color.highlighted_text_material_light;
    public static final int hint_foreground_material_dark = R.color.hint_foreground_material_dark;
    public static final int hint_foreground_material_light = R.color.hint_foreground_material_light;
    public static final int material_blue_grey_800 = R.color.material_blue_grey_800;
    public static final int material_blue_grey_900 = R.color.material_blue_grey_900;
    public static final int material_deep_teal_200 = R.color.material_deep_teal_200;
    public static final int material_deep_teal_500 = R.color.material_deep_teal_500;
    public static final int material_grey_100 = R.color.material_grey_100;
    public static final int material_grey_300 = R.color.material_grey_300;
    public static final int material_grey_50 = R.color.material_grey_50;
    public static final int material_grey_600 = R.color.material_grey_600;
    public static final int material_grey_800 = R.color.material_grey_800;
    public static final int material_grey_850 = R.color.material_grey_850;
    public static final int material_grey_900 = R.color.material_grey_900;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    public static final int primary_dark_material_light = R.color.primary_dark_material_light;
    public static final int primary_material_dark = R.color.primary_material_dark;
    public static final int primary_material_light = R.color.primary_material_light;
    /**
     * Text colors follow the same _dark/_light split, and the disabled variants are distinct
     * identifiers, not derived from the enabled ones by this class.
     */
    public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
    public static final int primary_text_default_material_light = R.color.primary_text_default_material_light;
    public static final int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
    public static final int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
    public static final int ripple_material_dark = R.color.ripple_material_dark;
    public static final int ripple_material_light = R.color.ripple_material_light;
    public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
    public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
    public static final int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
    public static final int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
    /**
     * Switch thumb colors come in disabled and normal variants for each theme, giving four
     * identifiers in this block.
     */
    public static final int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
    public static final int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
    public static final int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
    public static final int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
    /**
     * The three abc_search_url_text_ entries are separate identifiers for normal, pressed and
     * selected; abc_search_url_text further down is its own resource with its own identifier.
     */
    public static final int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
    public static final int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
    public static final int abc_search_url_text_selected = R.color.abc_search_url_text_selected;


    /**
     * From here many names repeat earlier ones with an abc_ prefix or an added part, such as
     * abc_primary_text_material_dark beside primary_text_default_material_dark; each is a
     * different resource and must not be swapped for its near namesake.
     */
    public static final int abc_color_highlight_material = R.color.abc_color_highlight_material;
    public static final int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
    public static final int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
    public static final int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
    public static final int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
    public static final int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
    public static final int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
    public static final int abc_search_url_text = R.color.abc_search_url_text;
    /**
     * The cache hint selectors are again split by theme suffix, with one identifier per theme.
     */
    public static final int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
    public static final int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
    /**
     * switch_thumb_material_dark and _light differ from the switch_thumb_normal_ and
     * switch_thumb_disabled_ entries above, which are separate names in R.color.
     */
    public static final int switch_thumb_material_dark = R.color.switch_thumb_material_dark;
    public static final int switch_thumb_material_light = R.color.switch_thumb_material_light;
    /**
     * Like notification_background_circle_color and actionbar_background_color, login_blue has a
     * single entry with no _dark or _light counterpart here.
     */
    public static final int login_blue = R.color.login_blue;
}
