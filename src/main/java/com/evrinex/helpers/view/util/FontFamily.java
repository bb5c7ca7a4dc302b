/*
 * Maps each style constant to the Android system font family name it stands for, which the static
 * getFontName returns.
 */
package com.evrinex.helpers.view.util;

public enum FontFamily {
    Regular("sans-serif"),
    Light("sans-serif-light"),
    Condensed("sans-serif-condensed"),
    Thin("sans-serif-thin"),
    Medium("sans-serif-medium");

    private FontFamily(String fontFamilyName) {
        mFontFamilyName = fontFamilyName;
    }

    private final String mFontFamilyName;

    /**
     * A null argument fails here with NullPointerException.
     */
    public static String getFontName(FontFamily fontFamily) {
        return fontFamily.mFontFamilyName;
    }
}
