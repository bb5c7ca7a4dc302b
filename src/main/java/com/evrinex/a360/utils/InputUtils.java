/*
 * Removes from typed names the nine characters backslash, slash, colon, asterisk, question mark,
 * double quote, less-than, greater-than and bar. Every other character, spaces included, passes
 * through.
 */
package com.evrinex.a360.utils;

import android.widget.EditText;

/**
 * Reads what the user typed into a name field.
 */
public final class InputUtils {

    private InputUtils() {
    }

    /**
     * @return the text without the characters a file or folder name may not hold; null stays null.
     */
    public static String sanitize(final String text) {
        // The backslash is escaped twice, once for Java and once for the regex. Example: a/b:c
        // becomes abc.
        return text == null ? null : text.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    /**
     * @return the field's text, sanitized.
     */
    public static String getText(final EditText field) {
        return sanitize(field.getText().toString());
    }
}
